// Stand-in for ActiveAndroid: a small ORM over android.database.sqlite, written for this app; only the members the app calls.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class of the persisted models. Each row has an "Id" INTEGER PRIMARY KEY AUTOINCREMENT
 * column; the @Column fields are read and written by reflection. Column types: String, boolean,
 * int, long, Date (milliseconds), enum (constant name) and Model (the referenced row's id).
 * Subclasses need a no-argument constructor (it may be private).
 */
public abstract class Model {

    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row when it has no id yet, else updates it. A referenced model is stored by its
     * id, so it must be saved first (an unsaved one is stored as NULL).
     */
    public final Long save() {
        TableInfo info = ActiveAndroid.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> column : info.getColumns().entrySet()) {
            putValue(values, column.getKey(), readField(column.getValue()));
        }

        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insertOrThrow(info.getName(), null, values);
        } else {
            ActiveAndroid.getDatabase().update(info.getName(), values, TableInfo.ID_COLUMN + " = ?",
                    new String[]{mId.toString()});
        }
        return mId;
    }

    /**
     * Deletes the row. The object keeps its id.
     */
    public final void delete() {
        TableInfo info = ActiveAndroid.getTableInfo(getClass());
        ActiveAndroid.getDatabase().delete(info.getName(), TableInfo.ID_COLUMN + " = ?",
                new String[]{String.valueOf(mId)});
    }

    /**
     * Rows of the given type whose foreignKey column holds this model's id. Their reference back
     * to this model is this very object.
     */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        Map<String, Model> loaded = new HashMap<>();
        loaded.put(key(ActiveAndroid.getTableInfo(getClass()), mId), this);
        return select(type, foreignKey + " = ?", new String[]{String.valueOf(mId)}, null, loaded);
    }

    // ============================================
    // Loading rows
    // ============================================

    /**
     * SELECT * on the type's table (used by query.From). "loaded" maps table#id to the objects
     * already built by the current query, so a row referenced twice (or a reference cycle) gives
     * the same object.
     */
    public static <T extends Model> List<T> select(Class<T> type, String where, String[] args,
                                                   String limit, Map<String, Model> loaded) {
        TableInfo info = ActiveAndroid.getTableInfo(type);
        List<T> models = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase().query(info.getName(), null, where, args,
                null, null, null, limit);
        try {
            int idIndex = cursor.getColumnIndexOrThrow(TableInfo.ID_COLUMN);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                Model model = loaded.get(key(info, id));
                if (model == null) {
                    model = newInstance(type);
                    model.mId = id;
                    loaded.put(key(info, id), model);
                    model.loadColumns(info, cursor, loaded);
                }
                models.add(type.cast(model));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    private void loadColumns(TableInfo info, Cursor cursor, Map<String, Model> loaded) {
        for (Map.Entry<String, Field> column : info.getColumns().entrySet()) {
            Field field = column.getValue();
            Class<?> type = field.getType();
            int index = cursor.getColumnIndexOrThrow(column.getKey());
            Object value;

            if (cursor.isNull(index)) {
                if (type.isPrimitive()) {
                    continue;
                }
                value = null;
            } else if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == Date.class) {
                value = new Date(cursor.getLong(index));
            } else if (type.isEnum()) {
                value = enumValue(type, cursor.getString(index));
            } else {
                value = loadReference(type.asSubclass(Model.class), cursor.getLong(index), loaded);
            }
            writeField(field, value);
        }
    }

    private static Model loadReference(Class<? extends Model> type, long id, Map<String, Model> loaded) {
        TableInfo info = ActiveAndroid.getTableInfo(type);
        Model model = loaded.get(key(info, id));
        if (model != null) {
            return model;
        }
        List<? extends Model> models = select(type, TableInfo.ID_COLUMN + " = ?",
                new String[]{String.valueOf(id)}, null, loaded);
        return models.isEmpty() ? null : models.get(0);
    }

    // ============================================
    // Helpers
    // ============================================

    private static String key(TableInfo info, Long id) {
        return info.getName() + "#" + id;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Enum) {
            values.put(column, ((Enum<?>) value).name());
        } else if (value instanceof Model) {
            values.put(column, ((Model) value).getId());
        } else {
            throw new IllegalArgumentException("Unsupported column type: " + value.getClass().getName());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name);
    }

    private static <T extends Model> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot instantiate " + type.getName(), e);
        }
    }

    private Object readField(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeField(Field field, Object value) {
        try {
            field.set(this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
