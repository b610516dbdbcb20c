// Stand-in for the eaglesakura library's GameUtil, written from the app's callers.
package com.eaglesakura.lib.android.game.util;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GameUtil {
    /** true for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** true on the main looper's thread. */
    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Reads the stream to its end; the caller closes it. */
    public static byte[] toByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        }
        return os.toByteArray();
    }
}
