package jp.fentaria.bcp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

/**
 * Starts the app as a phone does (the manifest's launcher, against the stub API server), writes
 * what the screen shows to target/screen.png and prints its visible texts.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT);
        try {
            Activity activity = Screens.launch();
            Screens.idle();
            Screens.png(activity, "target/screen.png");
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> target/screen.png");
            for (String text : Screens.texts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
        }
    }
}
