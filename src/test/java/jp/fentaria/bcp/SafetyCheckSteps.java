package jp.fentaria.bcp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.fentaria.bcp.util.Setting;

/**
 * Steps of the safety-check jobs: reaching the home screen, its tabs and lists, and a second
 * user's device that talks to the stub server over HTTP as that user's app would.
 */
public abstract class SafetyCheckSteps extends AppTestBase {

    /** Logs in from the launcher and goes past the terms: the home screen. */
    protected static Activity home(String id, String password) {
        Activity terms = login(id, password);
        click(terms, R.id.next);
        return next(terms);
    }

    /** Ends the session on this device as the app's logout does, so another user can log in. */
    protected static void signOut(Activity activity) {
        new Setting(activity).onLogout();
    }

    /** Selects a home tab: 0 TOP, 1 受信履歴, 2 設定. */
    protected static void tab(Activity home, int index) {
        home.getActionBar().setSelectedNavigationItem(index);
        Screens.idle();
    }

    /** The visible texts of each row of the screen's list. */
    protected static List<List<String>> rows(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(Screens.texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** A row of the screen's list. */
    protected static View row(Activity activity, int position) {
        return ((ListView) activity.findViewById(android.R.id.list)).getChildAt(position);
    }

    /** Taps a row of the screen's list; returns the screen it opens. */
    protected static Activity openRow(Activity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(position), position, position);
        Screens.idle();
        return next(activity);
    }

    /** Starts the next activity the given one started, kept under its controller to leave and come back. */
    @SuppressWarnings("unchecked")
    protected static ActivityController<Activity> nextController(Activity activity) throws Exception {
        Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(c, intent).setup();
        Screens.idle();
        return controller;
    }

    /** Presses a button of the alert on screen. */
    protected static void press(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        Screens.idle();
    }

    protected static void ok() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Another device of a user, logged in over HTTP. */
    protected Device device(String id, String password) throws Exception {
        return new Device(id, password);
    }

    protected class Device {
        final ObjectMapper mapper = new ObjectMapper();
        final String userId;
        final String token;

        Device(String userId, String password) throws Exception {
            this.userId = userId;
            this.token = call("POST", "login", obj("id", userId, "password", password,
                    "platformType", "Android", "gcmRegisterId", "device-of-" + userId)).get("token").asText();
        }

        /** Issues a safety check from this device; returns its incident id. */
        public String sendCheck(String group, boolean training, String message) throws Exception {
            call("POST", "sendanpicheck", obj("id", userId, "company_code", "100000000", "group_name", group,
                    "message", message, "training", training ? "1" : "0"));
            JsonNode incidents = call("GET", "histories", null).get("incidents");
            return incidents.get(0).get("uniqueId").asText();
        }

        /** Answers a check as the reply screen does. */
        public void answer(String uniqueId, String self, String family, String office, String home, String comment)
                throws Exception {
            Map<String, Object> body = obj("id", userId, "uniqueId", uniqueId, "company_code", "100000000",
                    "anpiType", "0", "selfState", self, "familyState", family, "gotoOffice", office,
                    "homeState", home, "message", comment);
            body.put("selfLocation", null);
            call("POST", "anpireply", body);
        }

        JsonNode call(String method, String path, Object body) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(
                    "http://127.0.0.1:" + server.getPort() + "/api/1/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("access_token", token);
                c.setRequestProperty("userid", userId);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(mapper.writeValueAsBytes(body));
                }
            }
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException(path + ": " + new String(c.getErrorStream().readAllBytes(), "UTF-8"));
            }
            try (InputStream in = c.getInputStream()) {
                return mapper.readTree(mapper.readTree(in).get("modelJson").asText());
            }
        }
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
