/*
 * Robolectric tests that drive the account screens with AppTestBase's steps, then check the result
 * on the stub API server with raw HTTP calls through response(). The base class gives each test a
 * fresh server and a fresh app state. The helpers at the end chain click, next and back into flows
 * such as opening the create form, picking a prefecture or birth year, and opening the edit form
 * from the settings tab. assertError checks the server's 400 error answer against an ErrorType's
 * name and message.
 */
package jp.fentaria.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.fentaria.bcp.model.error.ErrorType;
import jp.fentaria.bcp.ui.CodePickActivity_;
import jp.fentaria.bcp.ui.LisenceDialog;
import jp.fentaria.bcp.ui.LoginActivity_;
import jp.fentaria.bcp.ui.TermsOfUseActivity_;
import jp.fentaria.bcp.ui.UserDetailActivity_;
import jp.fentaria.bcp.ui.UserInfomationChangeActivity_;
import jp.fentaria.bcp.util.Setting;

/**
 * The account jobs: create an account, terms of use, edit user information, log out, licences,
 * and the server's account rules with the app's dialogs for them.
 */
public class AccountTest extends AppTestBase {

    /**
     * Row indexes in the prefecture picker. Row 12 is expected to show 東京都 and to reach the server
     * as "13", as in getTodoufukenCodes, where index i becomes String.format("%02d", i + 1).
     */
    static final int TOKYO = 12;
    /**
     * Row 26 is expected to show 大阪府, the 27th entry of the same list.
     */
    static final int OSAKA = 26;

    @Test
    public void createAccountLogsInAndOpensTerms() throws Exception {
        Activity form = openCreateForm();
        fillAccount(form, "taro@example.jp", "pass1234", "山田 太郎");
        pickPrefecture(form, TOKYO);
        pickBirthYear(form, 1985);
        ((Spinner) form.findViewById(R.id.gender_selector)).setSelection(2);
        Screens.idle();
        assertEquals("東京都", text(form, R.id.pickarea_todoufuken));
        assertEquals("1985", text(form, R.id.pick_birthyear));

        click(form, R.id.userinfomationchange_complete);
        // ok() then presses this dialog's positive button to confirm the creation.
        assertEquals("ユーザを新規作成しますが、よろしいですか？", alert());
        ok();

        // next() starts the activity the form launched. The form finishing shows the create screen
        // closed itself rather than staying in the back stack.
        Activity terms = next(form);
        assertEquals(TermsOfUseActivity_.class, terms.getClass());
        assertTrue(form.isFinishing());
        // A new Setting read from the terms screen holds the new id, so creating the account also
        // logged it in.
        Setting setting = new Setting(terms);
        assertEquals("taro@example.jp", setting.getUserId());
        // An empty-string body still makes response() send a POST with zero bytes, where null
        // would send a GET; "model" is the parsed modelJson.
        JsonNode info = response("connectinfo", setting.getUserId(), setting.getApiToken(), "").get("model");
        assertEquals("13", info.get("todofuken").asText());
        assertEquals("1985", info.get("yearOfBirth").asText());
        assertEquals("1", info.get("sex").asText());
    }

    /** The prefecture list, started without a list to pick from, closes as cancelled. */
    @Test
    public void pickerWithoutAListCancels() {
        // A bare intent with no extras; the picker is expected to finish at once with
        // RESULT_CANCELED.
        Activity picker = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CodePickActivity_.class));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void takenIdShowsItsAlert() throws Exception {
        Activity form = openCreateForm();
        fillAccount(form, "hanako@example.jp", "other5678", "別人");
        click(form, R.id.userinfomationchange_complete);
        ok();

        assertEquals(form.getString(R.string.usermake_useridexist, "hanako@example.jp"), alert());
        assertFalse(form.isFinishing());
        // No next started activity means the refusal kept the user on the form.
        assertNull(shadowOf(form).getNextStartedActivity());
        // The existing account still logs in with its old password, so the failed creation did not
        // overwrite it; with no token, no userid header is sent.
        assertEquals(200, response("login", null, null, "{\"id\":\"hanako@example.jp\",\"password\":\"hanako1234\"}").get("code").asInt());
    }

    @Test
    public void termsLinksOpenBrowserNextOpensHomeBackLogsOut() {
        // login() returns the screen shown after logging in, here the terms screen.
        Activity terms = login("hanako@example.jp", "hanako1234");
        // Back on the terms screen returns to login and clears the saved login state.
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LoginActivity_.class, next(terms).getClass());
        assertFalse(new Setting(terms).isLogin());

        // The back press logged the user out, so a new login is needed for the link checks.
        terms = login("hanako@example.jp", "hanako1234");
        // Each link button must start an ACTION_VIEW intent whose data is the URL from the
        // matching string resource.
        assertBrowser(terms, R.id.terms_of_use, R.string.terms_of_use_url);
        assertBrowser(terms, R.id.privacy_policy, R.string.privacy_url);
        assertBrowser(terms, R.id.google_privacy_policy, R.string.google_privacy_url);
        click(terms, R.id.next);
        assertEquals(UserDetailActivity_.class, next(terms).getClass());
        assertTrue(terms.isFinishing());
        // Pressing next is what sets the initialized user preference to true.
        assertTrue(new Setting(terms).getUserPref().initialized().get());
    }

    @Test
    public void editUserInfoPrefillsAndUpdates() throws Exception {
        // home() logs out any earlier user, logs in and accepts the terms, so the test starts from
        // the home screen.
        Activity home = home("hanako@example.jp", "hanako1234");
        Activity edit = openEditForm(home);
        assertEquals("hanako@example.jp", text(edit, R.id.userID_text));
        assertEquals("佐藤 花子", text(edit, R.id.username_text));
        assertEquals("埼玉県", text(edit, R.id.pickarea_todoufuken));
        assertEquals("1985", text(edit, R.id.pick_birthyear));
        assertEquals("女性", ((Spinner) edit.findViewById(R.id.gender_selector)).getSelectedItem());
        // With nothing changed yet, the complete button starts disabled.
        assertFalse(edit.findViewById(R.id.userinfomationchange_complete).isEnabled());

        type(edit, R.id.username_text, "佐藤 華子");
        type(edit, R.id.password_text, "hanako5678");
        pickPrefecture(edit, OSAKA);
        click(edit, R.id.userinfomationchange_complete);
        // The confirmation lists each changed field on its own line, in the order name, password,
        // prefecture.
        assertEquals("下記の情報を変更しますが、よろしいですか？\n・氏名\n・パスワード\n・都道府県", alert());
        ok();
        assertEquals("更新しました", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());

        // Tab 0 is TOP, which is expected to show the new name at once.
        tab(home, 0);
        assertEquals("佐藤 華子", text(home, R.id.userinfo_name));
        assertEquals("大阪府", text(openEditForm(home), R.id.pickarea_todoufuken));
        String login = "{\"id\":\"hanako@example.jp\",\"password\":\"%s\"}";
        // The old password is now refused with PASSWORD_UNMATCH and the new one accepted, proving
        // the password reached the server.
        assertError(response("login", null, null, String.format(login, "hanako1234")), ErrorType.PASSWORD_UNMATCH);
        assertEquals(200, response("login", null, null, String.format(login, "hanako5678")).get("code").asInt());
    }

    @Test
    public void logoutWipesLocalDataAndEndsTheToken() throws Exception {
        Activity home = home("hanako@example.jp", "hanako1234");
        // The token is saved before logout so the server can be checked afterwards.
        String token = new Setting(home).getApiToken();
        tab(home, 2);
        click(home, R.id.usersetting_logout);
        assertEquals("ログアウトしますか?", alert());
        ok();

        assertEquals(LoginActivity_.class, next(home).getClass());
        assertTrue(home.isFinishing());
        assertFalse(new Setting(home).isLogin());
        // Logout is expected to delete the local users.db file in the app's files directory.
        assertFalse(new File(home.getFilesDir(), "users.db").exists());
        // The server refuses the old token with UNAUTHORIZED, so logout ended it on the server as
        // well as on the device.
        assertError(response("connectinfo", "hanako@example.jp", token, ""), ErrorType.UNAUTHORIZED);
    }

    @Test
    public void licencesShowTheLicenseText() throws Exception {
        Activity home = home("hanako@example.jp", "hanako1234");
        tab(home, 2);
        click(home, R.id.usersetting_lisence);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LisenceDialog && dialog.isShowing());
        // The dialog text must equal the raw license resource read as UTF-8; try-with-resources
        // closes the stream.
        try (InputStream in = home.getResources().openRawResource(R.raw.license)) {
            String license = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(license, ((android.widget.TextView) dialog.findViewById(R.id.lisence_text)).getText().toString());
        }
        // The close button is expected to dismiss the dialog.
        dialog.findViewById(R.id.lisence_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginElsewhereEndsTheOldTokenAndTheAppOffersLogout() throws Exception {
        Activity home = home("hanako@example.jp", "hanako1234");
        String oldToken = new Setting(home).getApiToken();
        // A second login for the same account outside the app gets a new token and ends the old
        // one, as the next two checks show.
        JsonNode other = response("login", null, null, "{\"id\":\"hanako@example.jp\",\"password\":\"hanako1234\"}");
        String newToken = other.get("model").get("token").asText();
        assertError(response("connectinfo", "hanako@example.jp", oldToken, ""), ErrorType.UNAUTHORIZED);
        assertEquals(200, response("connectinfo", "hanako@example.jp", newToken, "").get("code").asInt());

        // Opening the edit form makes the app call the server with its old token, which is
        // answered with the UNAUTHORIZED alert.
        Activity edit = openEditForm(home);
        assertEquals(ErrorType.UNAUTHORIZED.messageText(), alert());
        // The alert offers only one button, ログアウト, so ok() presses it.
        assertEquals(Arrays.asList("ログアウト"), buttons());
        ok();
        assertEquals(LoginActivity_.class, next(edit).getClass());
        assertTrue(edit.isFinishing());
        assertFalse(new Setting(edit).isLogin());
    }

    @Test
    public void emojiInNameIsRefusedWithAnOkOnlyAlert() throws Exception {
        Activity home = home("hanako@example.jp", "hanako1234");
        Activity edit = openEditForm(home);
        // The surrogate pair adds a character outside the Basic Multilingual Plane to the name.
        type(edit, R.id.username_text, "花子\uD83D\uDE00");
        click(edit, R.id.userinfomationchange_complete);
        // This confirms the change dialog; the refusal appears after it.
        ok();

        assertEquals(ErrorType.EMOJI_RECEIVED.messageText(), alert());
        // Only an OK button is visible, unlike the UNAUTHORIZED alert's logout button.
        assertEquals(Arrays.asList(edit.getString(R.string.OK)), buttons());
        assertFalse(edit.isFinishing());
        tab(home, 0);
        // The TOP tab still shows the old name, so nothing was saved.
        assertEquals("佐藤 花子", text(home, R.id.userinfo_name));
    }

    // ------------------------------------------------------------ steps

    static Activity openCreateForm() {
        // Screens.launch starts the launcher screen, which has the create_user button.
        Activity login = Screens.launch();
        Screens.idle();
        click(login, R.id.create_user);
        Activity form = next(login);
        assertEquals(UserInfomationChangeActivity_.class, form.getClass());
        return form;
    }

    /**
     * Fills only the three text fields; nothing is checked until complete is pressed.
     */
    static void fillAccount(Activity form, String id, String password, String name) {
        type(form, R.id.userID_text, id);
        type(form, R.id.password_text, password);
        type(form, R.id.username_text, name);
    }

    /** Opens the prefecture list, taps the row, and hands its result back as the system would. */
    static void pickPrefecture(Activity form, int row) {
        // Opens the picker and taps the given row, as a user would.
        click(form, R.id.pickarea_todoufuken);
        Activity picker = next(form);
        clickRow(picker, row);
        // The picker must finish itself after the tap, or back() would hand back no result.
        assertTrue(picker.isFinishing());
        // back() delivers the picker's result code and intent to the form, then pauses and resumes
        // it as on a phone.
        back(form, picker);
    }

    static void pickBirthYear(Activity form, int year) {
        click(form, R.id.pick_birthyear);
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.findViewById(R.id.date);
        // Only the year changes; the picker keeps its current month and day.
        picker.updateDate(year, picker.getMonth(), picker.getDayOfMonth());
        dialog.findViewById(R.id.commit).performClick();
        Screens.idle();
    }

    static Activity openEditForm(Activity home) {
        // Tab 2 is the settings tab, which holds the user-info change button.
        tab(home, 2);
        click(home, R.id.usersetting_change);
        return next(home);
    }

    static void assertBrowser(Activity terms, int button, int url) {
        click(terms, button);
        assertLinkOpened(terms.getString(url));
    }

    /**
     * A refusal must come back as HTTP 400 with status "ERROR", the enum's name as errorType, and
     * its messageText as message.
     */
    static void assertError(JsonNode answer, ErrorType type) {
        assertEquals(400, answer.get("code").asInt());
        assertEquals("ERROR", answer.get("status").asText());
        assertEquals(type.name(), answer.get("model").get("errorType").asText());
        assertEquals(type.messageText(), answer.get("model").get("message").asText());
    }
}
