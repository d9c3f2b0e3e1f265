/*
 * Part of the DBFlow stand-in: maps a @Table class to a table of its simple name whose columns are
 * its @Column and @PrimaryKey fields, creating the table on first use.
 */
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ModelAdapter<T> {
    private final Class<T> table;
    private final List<Field> columns = new ArrayList<>();

    /**
     * Columns are found by reflection when the adapter is made, whereas DBFlow uses adapters
     * generated at compile time.
     */
    public ModelAdapter(Class<T> table) {
        this.table = table;
        for (Class<?> c = table; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) || field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    columns.add(field);
                }
            }
        }
    }

    public SQLiteDatabase database() {
        SQLiteDatabase db = FlowManager.getWritableDatabase();
        // This runs CREATE TABLE IF NOT EXISTS on every call, so a table appears on first use,
        // whereas DBFlow creates its tables when the database itself is created.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table.getSimpleName() + " (");
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            sql.append(i == 0 ? "" : ", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }

    public String getTableName() {
        return table.getSimpleName();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == Double.class || type == double.class || type == Float.class || type == float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    public void save(Object model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns) {
            Object value = field.get(model);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Boolean) {
                values.put(field.getName(), (Boolean) value ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(field.getName(), ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(field.getName(), ((Number) value).longValue());
            } else {
                values.put(field.getName(), value.toString());
            }
        }
        SQLiteDatabase db = database();
        for (Field field : columns) {
            if (field.isAnnotationPresent(PrimaryKey.class) && field.get(model) != null
                    && db.update(getTableName(), values, field.getName() + " = ?", new String[]{values.getAsString(field.getName())}) > 0) {
                return;
            }
        }
        db.insert(getTableName(), null, values);
    }

    public T fromCursor(Cursor cursor) throws ReflectiveOperationException {
        T model = table.getDeclaredConstructor().newInstance();
        for (Field field : columns) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(model, cursor.getString(index));
            } else if (type == Double.class || type == double.class) {
                field.set(model, cursor.getDouble(index));
            } else if (type == Float.class || type == float.class) {
                field.set(model, cursor.getFloat(index));
            } else if (type == Long.class || type == long.class) {
                field.set(model, cursor.getLong(index));
            } else if (type == Boolean.class || type == boolean.class) {
                field.set(model, cursor.getLong(index) != 0);
            } else {
                field.set(model, cursor.getInt(index));
            }
        }
        return model;
    }
}
