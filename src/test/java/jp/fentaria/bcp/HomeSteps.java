package jp.fentaria.bcp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer;

/**
 * Steps shared by the employee list, manual, ad and push tests: reaching the home screen, tapping
 * list rows, and another user's app calling the server.
 */
public abstract class HomeSteps extends AppTestBase {

    static final ObjectMapper MAPPER = new ObjectMapper();

    /** Logs in for the first time and accepts the terms; returns the home screen. */
    protected static Activity home(String id, String password) {
        Activity terms = login(id, password);
        click(terms, R.id.next);
        return next(terms);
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

    /** The texts of the screen's list rows. */
    protected static String[] rows(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        String[] result = new String[adapter.getCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = String.join(" ", visibleTexts(adapter.getView(i, null, list)));
        }
        return result;
    }

    /** The texts of a row's visible TextViews (a row need not be on screen). */
    static List<String> visibleTexts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /** Another user's app: logs in and returns its token. */
    protected static String apiLogin(String id, String password) throws Exception {
        return api("POST", "1/login", null, null,
                Map.of("id", id, "password", password, "platformType", "Android", "gcmRegisterId", "other-device"))
                .get("token").asText();
    }

    /** Another user's app issues a safety check to a group, as SendAnpiCheckFragment sends it. */
    protected static void sendAnpiCheck(String id, String password, String companyCode, String group, String message)
            throws Exception {
        String token = apiLogin(id, password);
        api("POST", "1/sendanpicheck", id, token, Map.of("id", id, "company_code", companyCode,
                "group_name", group, "message", message, "training", "1"));
    }

    /** One call to the stub server's API; returns the model inside the envelope. */
    protected static JsonNode api(String method, String path, String userId, String token, Object body)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/api/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("userid", userId == null ? "" : userId);
        connection.setRequestProperty("access_token", token == null ? "" : token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(MAPPER.writeValueAsBytes(body));
            }
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException(path + ": HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            JsonNode payload = MAPPER.readTree(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return MAPPER.readTree(payload.get("modelJson").asText());
        }
    }
}
