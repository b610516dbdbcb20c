package jp.fentaria.bcp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ApiServer.obj;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.ui.BaseActivity;
import jp.fentaria.bcp.ui.IncidentDetailActivity;
import jp.fentaria.bcp.util.Setting;
import stubserver.ApiServer;

/**
 * Test base: a fresh stub API server and app state for each test, the steps a user takes, and
 * other devices that call the server over HTTP as their app would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final ObjectMapper JSON = new ObjectMapper();

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // The app keeps its Setting in a static field: a new test starts from a new application.
        Field setting = BaseActivity.class.getDeclaredField("setting");
        setting.setAccessible(true);
        setting.set(null, null);
        server = ApiServer.start(ApiServer.DEFAULT_PORT);
        Screens.setQueueRunning(false);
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

    /** The alert dialog on screen, or null. */
    protected static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the alert dialog on screen. */
    protected static String alert() {
        AlertDialog dialog = dialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The texts of the visible buttons of the alert on screen: positive, then negative. */
    protected static List<String> buttons() {
        AlertDialog dialog = dialog();
        List<String> texts = new ArrayList<>();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
                texts.add(dialog.getButton(which).getText().toString());
            }
        }
        return texts;
    }

    /** Presses a button of the alert on screen. */
    protected static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Screens.idle();
    }

    /** Presses the positive button (OK) of the alert on screen. */
    protected static void ok() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Starts the next activity the given one started, as the system would. */
    protected static Activity next(Activity activity) {
        return nextController(activity).get();
    }

    /** Starts the next activity the given one started, kept under its controller to leave and come back. */
    protected static ActivityController<Activity> nextController(Activity activity) {
        ActivityController<Activity> started = Screens.controller(shadowOf(activity).getNextStartedActivity());
        Screens.idle();
        return started;
    }

    /** The started screen has finished: its result goes back to the caller, which resumes, as on a phone. */
    protected static void back(Activity caller, Activity started) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
        Screens.idle();
    }

    /** The next activity the app started views this link (in a browser, the store). */
    protected static void assertLinkOpened(String link) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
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

    /** Logs in on this device (ending whoever was logged in), accepts the terms; the home screen, synced. */
    protected static Activity home(String id, String password) {
        new Setting(RuntimeEnvironment.getApplication()).onLogout();
        Activity terms = login(id, password);
        click(terms, R.id.next);
        return next(terms);
    }

    /** Selects a tab of the screen's action bar, as a tap on it does; on home 0 TOP, 1 受信履歴, 2 設定. */
    protected static void tab(Activity activity, int index) {
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(index));
        Screens.idle();
    }

    /** Taps row `row` of the screen's list; a row the list disables takes no tap. */
    protected static void clickRow(Activity activity, int row) {
        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        if (adapter.isEnabled(row)) {
            list.performItemClick(adapter.getView(row, null, list), row, adapter.getItemId(row));
            Screens.idle();
        }
    }

    /** Taps a row of the screen's list; returns the screen it opens. */
    protected static Activity openRow(Activity activity, int row) {
        clickRow(activity, row);
        return next(activity);
    }

    /** Opens the synced incident from home, as a tap on its history row does. */
    protected static Activity openIncident(Activity home, String uniqueId) {
        Activity detail = Screens.start(IncidentDetailActivity.newIncidentPreviewIntent(home,
                IncidentDatabase.loadIncident(home, uniqueId), false, false));
        Screens.idle();
        return detail;
    }

    /** The reply screen, opened with answer_input on the incident's detail screen. */
    protected static Activity openReply(Activity detail) {
        click(detail, R.id.answer_input);
        return next(detail);
    }

    protected static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Creates and starts the service the app last started, as the system would. */
    protected static Service runStartedService() {
        Service service = Screens.startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Screens.idle();
        return service;
    }

    /** The device's GPS reports this position. */
    protected static void moveTo(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Screens.idle();
    }

    /** The admin's app issues a training check to all members; returns the new incident's id. */
    protected static String issueCheck() throws Exception {
        return device("admin@example.jp", "admin1234").sendCheck("全社員", true, "安否を回答してください。");
    }

    /**
     * One call to the stub server's API as an app makes it: a POST of the body (JSON text, or an
     * object to write as JSON), or a GET without one. The answer: {code, status, model}.
     */
    protected static JsonNode response(String path, String userId, String token, Object body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/api/1/" + path).openConnection();
        if (token != null) {
            c.setRequestProperty("userid", userId);
            c.setRequestProperty("access_token", token);
        }
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8) : JSON.writeValueAsBytes(body));
            }
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            JsonNode envelope = JSON.readTree(in);
            return JSON.createObjectNode().put("code", code).put("status", envelope.get("status").asText())
                    .set("model", JSON.readTree(envelope.get("modelJson").asText()));
        }
    }

    /** A user's app on another device, logged in over HTTP. */
    protected static Device device(String id, String password) throws Exception {
        return new Device(id, password);
    }

    protected static class Device {
        final String userId;
        final String token;
        final String companyCode;

        Device(String userId, String password) throws Exception {
            this.userId = userId;
            // No token yet: the login goes without one.
            JsonNode login = call("login", obj("id", userId, "password", password,
                    "platformType", "Android", "gcmRegisterId", "device-of-" + userId));
            this.token = login.get("token").asText();
            this.companyCode = login.get("companys").get(0).get("companyCode").asText();
        }

        /** One call from this device; the model of the answer, which must be 200. */
        JsonNode call(String path, Object body) throws Exception {
            JsonNode response = response(path, userId, token, body);
            if (response.get("code").asInt() != 200) {
                throw new IllegalStateException(path + ": " + response);
            }
            return response.get("model");
        }

        /** Issues a safety check to a group of the user's company; returns its incident id. */
        String sendCheck(String group, boolean training, String message) throws Exception {
            call("sendanpicheck", obj("id", userId, "company_code", companyCode, "group_name", group,
                    "message", message, "training", training ? "1" : "0"));
            return call("histories", null).get("incidents").get(0).get("uniqueId").asText();
        }

        /** Answers a check as the reply screen does, without a position. */
        void answer(String uniqueId, String self, String family, String office, String home, String comment)
                throws Exception {
            call("anpireply", obj("id", userId, "uniqueId", uniqueId, "company_code", companyCode,
                    "anpiType", "0", "selfState", self, "familyState", family, "gotoOffice", office,
                    "homeState", home, "message", comment, "selfLocation", null));
        }
    }
}
