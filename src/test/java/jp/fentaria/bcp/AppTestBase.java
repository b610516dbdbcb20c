package jp.fentaria.bcp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import jp.fentaria.bcp.ui.BaseActivity;
import stubserver.ApiServer;

/**
 * Test base: a fresh stub API server and app state for each test, and the steps a user takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // The app keeps its Setting in a static field: a new test starts from a new application.
        Field setting = BaseActivity.class.getDeclaredField("setting");
        setting.setAccessible(true);
        setting.set(null, null);
        server = ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Screens.idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the alert dialog on screen. */
    protected static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Starts the next activity the given one started, as the system would. */
    protected static Activity next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity started = Screens.start(intent);
        Screens.idle();
        return started;
    }

    /** Logs in from the launcher's form; returns the screen shown next. */
    protected static Activity login(String id, String password) {
        Activity activity = Screens.launch();
        Screens.idle();
        type(activity, R.id.login_inputuserid, id);
        type(activity, R.id.login_inputpassword, password);
        click(activity, R.id.login_start);
        return next(activity);
    }
}
