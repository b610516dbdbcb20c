/*
 * Drives the safety-check reply screen against the stub server. A member picks answers, a comment
 * and the GPS switch, sends, and the answer stored at the server is inspected. Other tests check
 * four things: the reopened screen restores the saved choices, a reply goes to the check its
 * screen was opened for, the GPS switch branches on permission, provider and missing fix, and the
 * questionnaire type depends on the last stored mail's title. receiveMails writes an incident
 * straight into IncidentDatabase so a test can choose its mails.
 */
package jp.fentaria.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.widget.Switch;

import com.eaglesakura.lib.android.db.DBType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;

import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.model.incident.IncidentModel;
import jp.fentaria.bcp.model.incident.IncidentStatus;
import jp.fentaria.bcp.model.incident.IncidentType;
import jp.fentaria.bcp.model.incident.MailModel;

import jp.fentaria.bcp.ui.AnpiReplyActivity_;

/**
 * A member answers a safety check from its detail screen, and finds the answer again.
 */
public class ReplyTest extends AppTestBase {

    @Test
    public void memberAnswersAndReopeningShowsTheAnswer() throws Exception {
        String incident = issueCheck();
        Activity detail = openIncident(home("hanako@example.jp", "hanako1234"), incident);

        Activity reply = openReply(detail);
        assertEquals(AnpiReplyActivity_.class, reply.getClass());
        click(reply, R.id.jishin_fusyou);
        click(reply, R.id.kazoku_mikakunin);
        click(reply, R.id.fuka);
        click(reply, R.id.sonkai);
        type(reply, R.id.comment, "足を怪我しました");
        click(reply, R.id.answer);
        // With GPS off, sending first warns that the position will not be shared, and nothing
        // reaches the server until the alert is answered.
        assertEquals("GPS情報の送信が無効になっています。\nあなたの現在位置が共有されません。", alert());
        assertNull(server.storedAnswer(incident, "hanako@example.jp"));
        ok();

        // Sending finishes the reply screen, and the confirmation appears on the detail screen
        // after returning to it.
        assertTrue(reply.isFinishing());
        back(detail, reply);
        assertEquals("回答を送信しました。", alert());
        Map<String, Object> answer = server.storedAnswer(incident, "hanako@example.jp");
        // The buttons map to these codes: jishin_fusyou gives selfState 1, kazoku_mikakunin gives
        // familyState 2, fuka gives gotoOffice 1 and sonkai gives homeState 2.
        assertEquals("1", answer.get("selfState"));
        assertEquals("2", answer.get("familyState"));
        assertEquals("1", answer.get("gotoOffice"));
        assertEquals("2", answer.get("homeState"));
        // The GPS switch stayed off, so the answer carries no position.
        assertNull(answer.get("loc"));

        Activity again = openReply(detail);
        // The reopened screen marks each saved choice by making it unclickable, while the other
        // choice of each pair stays clickable.
        for (int chosen : new int[]{R.id.jishin_fusyou, R.id.kazoku_mikakunin, R.id.fuka, R.id.sonkai}) {
            assertFalse(again.findViewById(chosen).isClickable());
        }
        for (int other : new int[]{R.id.jishin_mukizu, R.id.kazoku_mukizu, R.id.kanou, R.id.nashi}) {
            assertTrue(other + "", again.findViewById(other).isClickable());
        }
        assertEquals("足を怪我しました", text(again, R.id.comment));
        // The switch comes back off, as it was when the answer was sent.
        assertFalse(((Switch) again.findViewById(R.id.gps_switch)).isChecked());
    }

    /** A reply screen answers its own check, though a reply screen for another check was opened after it. */
    @Test
    public void replyGoesToItsOwnCheckWhileAnotherReplyScreenIsOpen() throws Exception {
        String first = issueCheck();
        String second = issueCheck();
        Activity home = home("hanako@example.jp", "hanako1234");
        Activity reply = openReply(openIncident(home, first));
        // The second reply screen is opened later but never used, so a stored answer for the
        // second check would mean the first screen took the newer check's id.
        openReply(openIncident(home, second));

        click(reply, R.id.answer);
        ok();
        assertNotNull(server.storedAnswer(first, "hanako@example.jp"));
        assertNull(server.storedAnswer(second, "hanako@example.jp"));
    }

    /** The GPS switch's branches: no permission, device GPS off, and no position yet. */
    @Test
    public void gpsSwitchNeedsPermissionAndGpsAndSaysWhenThereIsNoPosition() throws Exception {
        String incident = issueCheck();
        Activity detail = openIncident(home("hanako@example.jp", "hanako1234"), incident);
        Activity reply = openReply(detail);
        Switch gps = reply.findViewById(R.id.gps_switch);

        // Without location permission the switch only shows a toast and stays off.
        click(reply, R.id.gps_switch);
        assertEquals(reply.getString(R.string.permission_location), ShadowToast.getTextOfLatestToast());
        assertFalse(gps.isChecked());

        grantLocation();
        click(reply, R.id.gps_switch);
        assertTrue(gps.isChecked());
        // Starts the queued location service by hand; no position is fed anywhere in this test.
        runStartedService();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is turned off after the switch is on, so sending is refused with an
        // alert and the screen stays open with nothing stored.
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(reply, R.id.answer);
        assertEquals("GPS機能が許可されていません。", alert());
        ok();
        assertFalse(reply.isFinishing());
        assertNull(server.storedAnswer(incident, "hanako@example.jp"));

        // With the provider back and still no fix, sending goes ahead after a notice. The stored
        // location is flagged inaccurate and gpsDate is left out.
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(reply, R.id.answer);
        assertEquals("あなたの現在位置を取得出来ませんでした。", alert());
        ok();
        assertTrue(reply.isFinishing());
        Map<?, ?> loc = (Map<?, ?>) server.storedAnswer(incident, "hanako@example.jp").get("loc");
        assertEquals(true, loc.get("inaccuracy"));
        assertNull(server.storedAnswer(incident, "hanako@example.jp").get("gpsDate"));
    }

    /** The questionnaire type sent follows the last mail's title only: "1" when it tells of an earthquake. */
    @Test
    public void anpiTypeFollowsTheLastMailTitle() throws Exception {
        String incident = issueCheck();
        Activity home = home("hanako@example.jp", "hanako1234");
        Activity detail = openIncident(home, incident);

        // The earthquake title is listed last, so it decides the type and anpiType is "1".
        receiveMails(home, incident, "【訓練】【安否確認】全社員", "【地震】震度5強 千代田区");
        Activity reply = openReply(detail);
        click(reply, R.id.answer);
        ok();
        assertEquals("1", server.storedAnswer(incident, "hanako@example.jp").get("anpiType"));

        back(detail, reply);
        // With the order swapped, a non-earthquake title is last and anpiType is "0", though an
        // earthquake mail is still stored.
        receiveMails(home, incident, "【地震】震度5強 千代田区", "【訓練】【追加メッセージ】全社員");
        reply = openReply(detail);
        click(reply, R.id.answer);
        ok();
        assertEquals("0", server.storedAnswer(incident, "hanako@example.jp").get("anpiType"));
    }

    /** The incident as a sync stores it, with mails of these titles, oldest first. */
    static void receiveMails(Context context, String incident, String... titles) {
        IncidentModel model = new IncidentModel();
        model.uniqueId = incident;
        model.type = IncidentType.Anpi;
        model.status = IncidentStatus.UNSOLVED;
        model.training = true;
        model.percentOfResponses = "0%";
        model.created = model.modified = new Date();
        for (String title : titles) {
            MailModel mail = new MailModel();
            mail.title = title;
            mail.message = "安否を回答してください。";
            mail.date = new Date();
            model.mails.add(mail);
        }
        // Storing needs a read-write handle, which is disposed right after the update.
        IncidentDatabase db = new IncidentDatabase(context, DBType.ReadWrite);
        db.update(new IncidentModel[]{model});
        db.dispose();
    }

}
