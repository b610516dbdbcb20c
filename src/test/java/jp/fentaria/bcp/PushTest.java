/*
 * Simulates Play services' message delivery. deliver turns a data map into the RECEIVE broadcast,
 * then starts each service the receiver queued. The tests read posted notifications from the
 * NotificationManager shadow and the stored incident from IncidentDatabase. Pushes come from a
 * second logged-in device issuing checks through the stub server, which records each push with its
 * target token. The tests check that each incident notification opens its own incident, that other
 * push types store and notify nothing, and that an incident the device does not hold opens no
 * detail screen.
 */
package jp.fentaria.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.eaglesakura.lib.android.db.DBType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.db.incident.Incident;
import jp.fentaria.bcp.ui.IncidentDetailActivity;
import jp.fentaria.bcp.ui.IncidentDetailActivity_;
import jp.fentaria.bcp.util.Setting;
import stubserver.ApiServer;

/**
 * Incident pushes reach the app as Play services delivers them, are stored and notified, and
 * each notification opens its own incident.
 */
public class PushTest extends AppTestBase {

    @Test
    public void twoPushedIncidentsEachOpenTheirOwn() throws Exception {
        // Logging in first gives this device the token the pushes are addressed to, read back from
        // Setting below.
        Activity home = home("hanako@example.jp", "hanako1234");
        Device admin = device("admin@example.jp", "admin1234");
        admin.sendCheck("全社員", true, "全社員の安否を回答してください。");
        admin.sendCheck("総務部", true, "総務部の安否を回答してください。");
        String token = new Setting(home).getGcmToken();
        // The server records pushes for all targets, and only those carrying this device's token
        // are delivered.
        for (ApiServer.Push push : server.pushes) {
            if (push.token.equals(token)) {
                deliver(push.data);
            }
        }

        // Two checks give two notifications, and each must open its own incident rather than the
        // same one.
        List<Notification> notifications = notifications();
        assertEquals(2, notifications.size());
        List<String> opened = new ArrayList<>();
        for (Notification notification : notifications) {
            // Sending the PendingIntent only queues an activity start, so it is taken from the
            // application shadow and launched by hand.
            notification.contentIntent.send();
            Screens.idle();
            Activity detail = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            Screens.idle();
            assertEquals(IncidentDetailActivity_.class, detail.getClass());
            IncidentDetailActivity incident = (IncidentDetailActivity) detail;
            assertEquals(notification.extras.getString(Notification.EXTRA_TITLE), incident.getIncident().getOverview());
            opened.add(incident.getIncident().getUniqueId());
        }
        // Different ids show that each notification carried its own incident.
        assertNotEquals(opened.get(0), opened.get(1));
    }

    @Test
    public void onlyIncidentPushesAreStoredAndNotified() throws Exception {
        Activity home = home("hanako@example.jp", "hanako1234");
        // The message contains an equals sign, a comma and braces, so the notification text must
        // show it exactly as sent.
        device("admin@example.jp", "admin1234").sendCheck("総務部", true, "集合場所=本社, 3階 {大会議室}");
        ApiServer.Push push = server.pushes.get(server.pushes.size() - 1);
        // The incident push carries its model as a JSON string under GCMKEY_MODEL, and its
        // uniqueId finds the stored copy.
        String uniqueId = JSON.readTree(push.data.get("GCMKEY_MODEL")).get("incident").get("uniqueId").asText();

        // The same payload goes out under every other type and with the type removed, and none of
        // these may notify or store.
        for (String type : new String[]{"UPDATE_INCIDENT", "MESSAGE", "UNKNOWN", null}) {
            Map<String, String> data = new HashMap<>(push.data);
            data.put("GCMKEY_PUSHTYPE", type);
            deliver(data);
        }
        assertEquals(0, notifications().size());
        assertNull(stored(home, uniqueId));

        // The original incident push then both notifies and stores, and the notification title
        // equals the stored overview.
        deliver(push.data);

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("【訓練】【安否確認】総務部", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("集合場所=本社, 3階 {大会議室}", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("【訓練】【安否確認】総務部", stored(home, uniqueId).getOverview());
    }

    /**
     * A notification's incident that the device could not store opens no detail screen: it
     * finishes in onCreate, after which a phone runs no onStart or onResume.
     */
    @Test
    public void notificationOfAnIncidentNotStoredOpensNothing() throws Exception {
        Activity home = home("hanako@example.jp", "hanako1234");
        // The id comes from a check just issued on the server, which this device has not stored;
        // the other fields are left empty.
        Intent intent = IncidentDetailActivity.newIncidentPreviewIntent(home,
                new Incident(issueCheck(), null, null, null, 0, null, null, null), false, false);
        // Only create is run, so isFinishing reflects the decision made in onCreate.
        assertTrue(Robolectric.buildActivity(IncidentDetailActivity_.class, intent).create().get().isFinishing());
    }

    /**
     * Returns the incident detail as the app stored it; the test above expects null when absent.
     * The read handle is disposed even if loading throws.
     */
    static Incident stored(Context context, String uniqueId) {
        IncidentDatabase db = new IncidentDatabase(context, DBType.Read);
        try {
            return db.loadIncidentDetail(uniqueId);
        } finally {
            db.dispose();
        }
    }

    /** Play services' delivery: the RECEIVE broadcast, then the service the receiver starts. */
    static void deliver(Map<String, String> data) {
        Application app = RuntimeEnvironment.getApplication();
        // Besides the data map, the intent carries the extras a real delivery has: a sender and a
        // message id made unique with nanoTime.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(app.getPackageName());
        intent.putExtra("from", "gcm-sender");
        intent.putExtra("google.message_id", "0:" + System.nanoTime());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // The broadcast runs the receiver. Robolectric only queues the services it starts, so the
        // loop starts each one until none remain.
        app.sendBroadcast(intent);
        Screens.idle();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Screens.startService(service);
        }
        // A final idle runs the work the services left on the main looper before notifications are
        // read.
        Screens.idle();
    }

    /**
     * Every notification posted so far in the test, so the count grows across deliveries.
     */
    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
