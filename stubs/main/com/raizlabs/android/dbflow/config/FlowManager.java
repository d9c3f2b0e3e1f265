/*
 * Stand-in for DBFlow's FlowManager: opens the app's SQLite database that the model stand-ins
 * read and write.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class FlowManager {
    private static SQLiteDatabase database;

    public static void init(Context context) {
        database = context.openOrCreateDatabase("trackcar.db", Context.MODE_PRIVATE, null);
    }

    public static SQLiteDatabase getWritableDatabase() {
        if (database == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return database;
    }
}
