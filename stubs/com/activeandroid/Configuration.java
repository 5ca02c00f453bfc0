// Stand-in for ActiveAndroid: a small ORM over android.database.sqlite, written for this app; only the members the app calls.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Database settings: the context, the file name, the schema version and the model classes whose
 * tables are created.
 */
public class Configuration {

    static final String DEFAULT_DATABASE_NAME = "Application.db";
    static final int DEFAULT_DATABASE_VERSION = 1;

    private final Context mContext;
    private final List<Class<? extends Model>> mModelClasses;

    private Configuration(Context context, List<Class<? extends Model>> modelClasses) {
        mContext = context;
        mModelClasses = Collections.unmodifiableList(modelClasses);
    }

    Context getContext() {
        return mContext;
    }

    String getDatabaseName() {
        return DEFAULT_DATABASE_NAME;
    }

    int getDatabaseVersion() {
        return DEFAULT_DATABASE_VERSION;
    }

    List<Class<? extends Model>> getModelClasses() {
        return mModelClasses;
    }

    public static class Builder {
        private final Context mContext;
        private final List<Class<? extends Model>> mModelClasses = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        @SafeVarargs
        public final Builder addModelClasses(Class<? extends Model>... modelClasses) {
            Collections.addAll(mModelClasses, modelClasses);
            return this;
        }

        public Configuration create() {
            return new Configuration(mContext, new ArrayList<>(mModelClasses));
        }
    }
}
