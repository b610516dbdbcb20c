// Stand-in for the eaglesakura library's LogUtil, written from the app's callers.
package com.eaglesakura.lib.android.game.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";

    private static boolean output = true;

    /** Turns output to android.util.Log on or off. */
    public static void setOutput(boolean on) {
        output = on;
    }

    public static void log(String message) {
        if (output) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void log(Throwable e) {
        if (output) {
            Log.w(TAG, e);
        }
    }
}
