// Stand-in for ActiveAndroid: a small ORM over android.database.sqlite, written for this app; only the members the app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.HashMap;
import java.util.List;

/**
 * The table and optional WHERE clause of a query. The clause's "?" take the arguments in order.
 */
public class From {

    private final Class<? extends Model> mType;
    private String mWhere = null;
    private String[] mWhereArgs = null;

    From(Class<? extends Model> type) {
        mType = type;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mWhereArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mWhereArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return (List<T>) Model.select(mType, mWhere, mWhereArgs, null, new HashMap<>());
    }

    public <T extends Model> T executeSingle() {
        @SuppressWarnings("unchecked")
        List<T> models = (List<T>) Model.select(mType, mWhere, mWhereArgs, "1", new HashMap<>());
        return models.isEmpty() ? null : models.get(0);
    }
}
