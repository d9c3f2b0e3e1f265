/*
 * Stand-in for DBFlow's query language, as far as the app uses it:
 * SQLite.select().from(Model.class).queryList() or querySingle().
 */
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {
    public static Select select() {
        return new Select();
    }
}
