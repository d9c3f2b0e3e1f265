/*
 * Stand-in for DBFlow's BaseModel: save() writes the row to SQLite, updating the row with the same
 * primary key in place; values are bound as parameters.
 */
package com.raizlabs.android.dbflow.structure;

public class BaseModel {
    public boolean save() {
        try {
            new ModelAdapter<>(getClass()).save(this);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
