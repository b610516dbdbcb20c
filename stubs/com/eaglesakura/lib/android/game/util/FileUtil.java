// Stand-in for the eaglesakura library's FileUtil, written from the app's callers.
package com.eaglesakura.lib.android.game.util;

import java.io.File;

public class FileUtil {
    /** Deletes file, or a folder with everything in it; a missing path gives false. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
