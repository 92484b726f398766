/*
 * Thin static wrapper that writes a debug-level line through android.util.Log.
 */
package com.garrenex.erobot.framework.log;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
