package jp.fentaria.bcp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.ui.IncidentDetailActivity;
import jp.fentaria.bcp.util.Setting;
import stubserver.ApiServer;

/**
 * Steps shared by the reply, location and map tests (J9, J21, J8): a safety check issued by the
 * admin's app, a user's way from login to the incident and its reply screen, and the location
 * service started as the system would.
 */
public abstract class AnswerSteps extends AppTestBase {

    static final ObjectMapper JSON = new ObjectMapper();

    /** One call to the stub server as an app makes it; returns the decoded modelJson. */
    static JsonNode call(String path, String body, String userId, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/api/1/" + path).openConnection();
        if (userId != null) {
            c.setRequestProperty("userid", userId);
            c.setRequestProperty("access_token", token);
        }
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JSON.readTree(JSON.readTree(in).get("modelJson").asText());
        }
    }

    static String token(String id, String password) throws Exception {
        return call("login", "{\"id\":\"" + id + "\",\"password\":\"" + password
                + "\",\"platformType\":\"Android\",\"gcmRegisterId\":\"token-" + id + "\"}", null, null).get("token").asText();
    }

    /** The admin's app issues a training check to all members; returns the new incident's id. */
    static String issueCheck() throws Exception {
        String token = token("admin@example.jp", "admin1234");
        call("sendanpicheck", "{\"id\":\"admin@example.jp\",\"company_code\":\"100000000\",\"group_name\":\"全社員\","
                + "\"message\":\"安否を回答してください。\",\"training\":\"1\"}", "admin@example.jp", token);
        return call("histories", null, "admin@example.jp", token).get("incidents").get(0).get("uniqueId").asText();
    }

    /** Logs in on this device (ending whoever was logged in), accepts the terms; the home screen, synced. */
    static Activity home(String id, String password) {
        new Setting(RuntimeEnvironment.getApplication()).onLogout();
        Activity terms = login(id, password);
        click(terms, R.id.next);
        return next(terms);
    }

    /** Opens the synced incident from home, as a tap on its history row does. */
    static Activity openIncident(Activity home, String uniqueId) {
        Activity detail = Screens.start(IncidentDetailActivity.newIncidentPreviewIntent(home,
                IncidentDatabase.loadIncident(home, uniqueId), false, false));
        Screens.idle();
        return detail;
    }

    /** The reply screen, opened with answer_input on the incident's detail screen. */
    static Activity openReply(Activity detail) {
        click(detail, R.id.answer_input);
        return next(detail);
    }

    /** The started screen has finished: its result goes back to the caller, which resumes, as on a phone. */
    static void back(Activity caller, Activity started) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
        Screens.idle();
    }

    /** Presses OK on the alert on screen. */
    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Creates and starts the service the app last started, as the system would. */
    @SuppressWarnings("unchecked")
    static Service runStartedService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Service service = Robolectric.buildService(c, intent).create().startCommand(0, 1).get();
        Screens.idle();
        return service;
    }

    /** The device's GPS reports this position. */
    static void moveTo(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Screens.idle();
    }

    Map<String, Object> storedAnswer(String uniqueId, String userId) {
        return server.storedAnswer(uniqueId, userId);
    }
}
