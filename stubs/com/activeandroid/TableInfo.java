// Stand-in for ActiveAndroid: a small ORM over android.database.sqlite, written for this app; only the members the app calls.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table name and @Column fields of one model class (its own fields and those of its superclasses
 * up to Model), with the SQL that creates the table.
 */
final class TableInfo {

    static final String ID_COLUMN = "Id";

    private final Class<? extends Model> mType;
    private final String mName;
    private final Map<String, Field> mColumns = new LinkedHashMap<>();
    private final List<String> mIndexedColumns = new ArrayList<>();

    TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mName = table != null ? table.name() : type.getSimpleName();

        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            hierarchy.add(c);
        }
        Collections.reverse(hierarchy);
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                String name = column.name().isEmpty() ? field.getName() : column.name();
                field.setAccessible(true);
                mColumns.put(name, field);
                if (column.index()) {
                    mIndexedColumns.add(name);
                }
            }
        }
    }

    Class<? extends Model> getType() {
        return mType;
    }

    String getName() {
        return mName;
    }

    Map<String, Field> getColumns() {
        return mColumns;
    }

    List<String> getCreateStatements() {
        StringBuilder create = new StringBuilder();
        create.append("CREATE TABLE IF NOT EXISTS \"").append(mName).append("\" (\"")
                .append(ID_COLUMN).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : mColumns.entrySet()) {
            create.append(", \"").append(column.getKey()).append("\" ")
                    .append(sqlType(column.getValue().getType()));
        }
        create.append(")");

        List<String> statements = new ArrayList<>();
        statements.add(create.toString());
        for (String column : mIndexedColumns) {
            statements.add("CREATE INDEX IF NOT EXISTS \"index_" + mName + "_" + column + "\" ON \""
                    + mName + "\" (\"" + column + "\")");
        }
        return statements;
    }

    /**
     * Only String, enum, boolean, int, long, Date and Model field types get an SQL type in this
     * stub, and any other type throws, whereas ActiveAndroid also stores types such as float,
     * double and byte arrays.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == boolean.class || type == Boolean.class
                || type == int.class || type == Integer.class
                || type == long.class || type == Long.class
                || type == Date.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("Unsupported column type: " + type.getName());
    }
}
