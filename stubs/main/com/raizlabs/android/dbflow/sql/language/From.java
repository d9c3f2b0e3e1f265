/*
 * Part of the DBFlow query stand-in: reads every row of a model's table, in insertion order.
 */
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class From<T> {
    private final ModelAdapter<T> adapter;

    From(Class<T> table) {
        adapter = new ModelAdapter<>(table);
    }

    public List<T> queryList() {
        List<T> rows = new ArrayList<>();
        // Rows are sorted by rowid, whereas DBFlow's plain select adds no ORDER BY, so its order
        // is not fixed.
        try (Cursor cursor = adapter.database().rawQuery("SELECT * FROM " + adapter.getTableName() + " ORDER BY rowid", null)) {
            while (cursor.moveToNext()) {
                rows.add(adapter.fromCursor(cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public T querySingle() {
        List<T> rows = queryList();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
