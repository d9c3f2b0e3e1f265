/*
 * Stand-in for KLog: debug lines to android.util.Log.
 */
package com.socks.library;

import android.util.Log;

public class KLog {
    public static void d(String message) {
        Log.d("KLog", message);
    }
}
