// Stand-in for ActiveAndroid: a small ORM over android.database.sqlite, written for this app; only the members the app calls.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point: opens the database for a Configuration, knows the registered model tables and
 * wraps SQLiteDatabase transactions.
 */
public final class ActiveAndroid {

    private static DatabaseHelper sHelper;
    private static Map<Class<?>, TableInfo> sTables = new LinkedHashMap<>();

    private ActiveAndroid() {}

    /**
     * Registers the configuration's models and opens its database. A second call replaces the
     * first one.
     */
    public static synchronized void initialize(Configuration configuration) {
        dispose();
        Map<Class<?>, TableInfo> tables = new LinkedHashMap<>();
        for (Class<? extends Model> type : configuration.getModelClasses()) {
            tables.put(type, new TableInfo(type));
        }
        sTables = tables;
        sHelper = new DatabaseHelper(configuration, tables);
    }

    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        sTables = new LinkedHashMap<>();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    static synchronized TableInfo getTableInfo(Class<?> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            throw new IllegalArgumentException("Model class not registered: " + type.getName());
        }
        return info;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Map<Class<?>, TableInfo> mTables;

        DatabaseHelper(Configuration configuration, Map<Class<?>, TableInfo> tables) {
            super(configuration.getContext(), configuration.getDatabaseName(), null,
                    configuration.getDatabaseVersion());
            mTables = tables;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (TableInfo table : mTables.values()) {
                for (String statement : table.getCreateStatements()) {
                    db.execSQL(statement);
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only creates the tables of models added since; existing tables are kept as they are.
            onCreate(db);
        }
    }
}
