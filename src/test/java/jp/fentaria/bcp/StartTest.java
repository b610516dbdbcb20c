/*
 * Launches the app from its manifest launcher with no one logged in. It checks that the first
 * screen is the login form, with user id and password fields, a start button and a visible
 * create-user control, and that a push token is already stored.
 */
package jp.fentaria.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;

import jp.fentaria.bcp.ui.LoginActivity_;
import jp.fentaria.bcp.util.Setting;

/**
 * The app starts from its launcher on the login form and stores its push token.
 */
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsLoginFormAndStoresPushToken() {
        Activity activity = Screens.launch();
        // The app's requests go out only while idle runs, so it must come before any assertion on
        // what background work or the server produces.
        Screens.idle();

        assertEquals(LoginActivity_.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.login_inputuserid) instanceof EditText);
        assertTrue(activity.findViewById(R.id.login_inputpassword) instanceof EditText);
        assertTrue(activity.findViewById(R.id.login_start) instanceof Button);
        assertTrue(activity.findViewById(R.id.create_user).isShown());
        assertFalse(new Setting(activity).getGcmToken().isEmpty());
    }
}
