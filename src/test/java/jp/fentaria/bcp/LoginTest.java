/*
 * Covers the login screen. Valid credentials open the terms-of-use screen and leave the logged-in
 * flag and user id in Setting. Each wrong input gets its own alert while the screen stays on
 * login.
 */
package jp.fentaria.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import jp.fentaria.bcp.model.error.ErrorType;
import jp.fentaria.bcp.ui.LoginActivity_;
import jp.fentaria.bcp.ui.TermsOfUseActivity_;
import jp.fentaria.bcp.util.Setting;

/**
 * Logging in, and the alert for each wrong input.
 */
public class LoginTest extends AppTestBase {

    @Test
    public void loginOpensTermsAndStoresSession() {
        Activity terms = login("admin@example.jp", "admin1234");

        assertEquals(TermsOfUseActivity_.class, terms.getClass());
        Setting setting = new Setting(terms);
        assertTrue(setting.isLogin());
        assertEquals("admin@example.jp", setting.getUserId());
    }

    @Test
    public void eachWrongInputShowsItsAlert() {
        Activity activity = Screens.launch();
        Screens.idle();

        // Each step corrects only the previous fault, so each alert names the first check still
        // failing: empty id, then empty password, then wrong password, then unknown id.
        click(activity, R.id.login_start);
        assertEquals(activity.getString(R.string.login_idnotfound), alert());

        type(activity, R.id.login_inputuserid, "admin@example.jp");
        click(activity, R.id.login_start);
        assertEquals(activity.getString(R.string.login_passnotfound), alert());

        type(activity, R.id.login_inputpassword, "wrong");
        click(activity, R.id.login_start);
        assertEquals(ErrorType.PASSWORD_UNMATCH.messageText(), alert());

        // The wrong password is still typed, yet the alert is the unknown-user one.
        type(activity, R.id.login_inputuserid, "nobody@example.jp");
        click(activity, R.id.login_start);
        assertEquals(ErrorType.UNKNOWN_USER.messageText(), alert());
        // After all four failures the activity is still the login screen and has started nothing.
        assertTrue(activity instanceof LoginActivity_);
        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
