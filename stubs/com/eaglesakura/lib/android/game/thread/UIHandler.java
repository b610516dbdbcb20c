// Stand-in for the eaglesakura library's UIHandler, written from the app's callers.
package com.eaglesakura.lib.android.game.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main looper; postUI and postDelayedUI post to it in order.
 */
public class UIHandler extends Handler {
    private static final UIHandler instance = new UIHandler();

    private UIHandler() {
        super(Looper.getMainLooper());
    }

    public static UIHandler getInstance() {
        return instance;
    }

    public static void postUI(Runnable runnable) {
        instance.post(runnable);
    }

    public static void postDelayedUI(Runnable runnable, long delay) {
        instance.postDelayed(runnable, delay);
    }
}
