// Stand-in for ActiveAndroid: a small ORM over android.database.sqlite, written for this app; only the members the app calls.
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/**
 * Base application class. The subclass initializes ActiveAndroid with its own Configuration in
 * onCreate; the database is closed on terminate.
 */
public class Application extends android.app.Application {

    @Override
    public void onTerminate() {
        super.onTerminate();
        ActiveAndroid.dispose();
    }
}
