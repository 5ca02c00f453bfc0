// Stand-in for ActiveAndroid: a small ORM over android.database.sqlite, written for this app; only the members the app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Start of a query: new Select().from(Type.class).where(...).execute().
 */
public class Select {

    /**
     * All columns; the same as a plain Select.
     */
    public Select all() {
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
