/*
 * Tests the safety-check flows end to end against the stub server. Each test first seeds data
 * through device(...) calls: checks sent as the admin, and answers sent by members. It then logs
 * in with home(...) and walks the screens by clicking, typing and opening rows. It asserts on view
 * texts and icons, on the incident database the app writes locally, and on what the server has
 * recorded. The seeding has to come before the login, because the checks are compared with what
 * home(...) stores locally.
 */
package jp.fentaria.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.eaglesakura.lib.android.db.DBType;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.db.incident.Incident;
import jp.fentaria.bcp.model.incident.MissionModel;
import jp.fentaria.bcp.ui.AnpiAddMessageActivity_;
import jp.fentaria.bcp.ui.AnswerReferenceActivity_;
import jp.fentaria.bcp.ui.AnswerReferenceDetailActivity_;
import jp.fentaria.bcp.ui.IncidentDetailActivity_;
import jp.fentaria.bcp.ui.SendAnpiCheckActivity_;
import jp.fentaria.bcp.ui.UserDetailActivity_;
import jp.fentaria.bcp.util.Setting;

/**
 * Home, issuing a check, history, detail, adding a message and the answer summary,
 * each from its start in the running app.
 */
public class SafetyCheckTest extends AppTestBase {

    /**
     * The send screen's message field must equal this text exactly, so any change to the prefilled
     * text in the app has to be copied here.
     */
    static final String DEFAULT_MESSAGE = "災害が発生しました。\n身の安全を確保したうえで、ご自身とご家族の状況、自宅の被害、出社の可否を回答してください。";

    /**
     * Opens the app's local incident database in Read mode and lists what the app stored. dispose
     * sits in finally so that the database is closed even when listing throws.
     */
    static List<Incident> storedIncidents(Activity activity) {
        IncidentDatabase db = new IncidentDatabase(activity, DBType.Read);
        try {
            return db.listIncidentsSummary();
        } finally {
            db.dispose();
        }
    }

    /**
     * Returns the drawable resource id that Robolectric's shadow recorded for the ImageView with
     * this id under row. It fails with a ClassCastException when that view is not an ImageView.
     */
    static int drawable(Activity activity, View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * One training check goes to all staff before hanako logs in, so after home(...) exactly one
     * incident is stored locally and its unique id is remembered as the last replied one.
     */
    @Test
    public void homeShowsProfileSendsPushTokenAndSyncsHistory() throws Exception {
        // sendCheck returns the check's unique id, which is compared with the id that Setting
        // keeps.
        String uniqueId = device("admin@example.jp", "admin1234").sendCheck("全社員", true, "訓練です");

        Activity home = home("hanako@example.jp", "hanako1234");

        assertEquals(UserDetailActivity_.class, home.getClass());
        assertEquals("佐藤 花子", text(home, R.id.userinfo_name));
        assertEquals("hanako@example.jp", text(home, R.id.userinfo_id));
        assertEquals("株式会社めぐみ商事", text(home, R.id.userinfo_companyName));
        assertEquals("株式会社めぐみ商事", text(home, R.id.companyinfo_name));
        // The icon is searched from the window's decor view, which shows that drawable works on
        // any view tree and not only on list rows.
        assertEquals(R.drawable.logo_login, drawable(home, home.getWindow().getDecorView(), R.id.comapnyinfo_icon));
        assertFalse(home.findViewById(R.id.anpi_button).isShown());
        String token = new Setting(home).getGcmToken();
        assertFalse(token.isEmpty());
        // The token kept on the phone equals the one the stub server recorded for hanako, so
        // registration reached the server and not just local storage.
        assertEquals(token, server.user("hanako@example.jp").gcmRegisterId);
        List<Incident> incidents = storedIncidents(home);
        assertEquals(1, incidents.size());
        // The 【訓練】 prefix follows from the true training flag passed to sendCheck.
        assertEquals("【訓練】【安否確認】全社員", incidents.get(0).getOverview());
        assertEquals(uniqueId, new Setting(home).getLastReplyIncidentUniqueId());
    }

    @Test
    public void adminIssuesTrainingCheckThatMembersReceive() throws Exception {
        Activity home = home("admin@example.jp", "admin1234");
        click(home, R.id.v_anpi_button);
        Activity send = next(home);

        assertEquals(SendAnpiCheckActivity_.class, send.getClass());
        assertEquals(DEFAULT_MESSAGE, text(send, R.id.message));
        Spinner groups = send.findViewById(R.id.group_selector);
        // The server offers exactly two groups, and the spinner keeps the server's order: 全社員
        // first, then 総務部.
        assertEquals(2, groups.getCount());
        assertEquals(Arrays.asList("全社員", "総務部"), Arrays.asList(groups.getItemAtPosition(0), groups.getItemAtPosition(1)));
        // Clicking the training CheckedTextView toggles it on; the next assert confirms the state
        // before sending.
        click(send, R.id.check_kunren);
        assertTrue(((CheckedTextView) send.findViewById(R.id.check_kunren)).isChecked());
        click(send, R.id.sendanpi);
        // Sending finishes the screen. The check is then verified only through another user's
        // login, not through the admin's screens.
        assertTrue(send.isFinishing());

        // jiro's own login pulls the check into the local database, where it must be flagged as
        // both anpi and training.
        Activity member = home("jiro@example.jp", "jiro1234");
        List<Incident> incidents = storedIncidents(member);
        assertEquals(1, incidents.size());
        assertTrue(incidents.get(0).isAnpi());
        assertTrue(incidents.get(0).isTraining());
        assertEquals("【訓練】【安否確認】全社員", incidents.get(0).getOverview());
    }

    /**
     * Two checks, a training one and then a real one, make the list show newest first: the real
     * 総務部 check is row 0.
     */
    @Test
    public void historyTabListsNewestFirstWithTypeReadStateAndAnswerRate() throws Exception {
        Device admin = device("admin@example.jp", "admin1234");
        admin.sendCheck("全社員", true, "訓練です");
        admin.sendCheck("総務部", false, "本番です");

        Activity home = home("hanako@example.jp", "hanako1234");
        tab(home, 1);

        List<List<String>> rows = Screens.rows(home);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).contains("【安否確認】総務部"));
        assertTrue(rows.get(1).contains("【訓練】【安否確認】全社員"));
        // A member's row has no answer-rate label; only the admin's list shows it.
        assertFalse(rows.get(0).contains("回答率："));
        assertEquals(R.drawable.icon_anpi, drawable(home, Screens.row(home, 0), R.id.incident_type_icon));
        assertEquals(R.drawable.icon_anpi_training, drawable(home, Screens.row(home, 1), R.id.incident_type_icon));
        // Row 0 has not been opened yet, so it shows the unopened-mail icon.
        assertEquals(R.drawable.icon_mail_noopen, drawable(home, Screens.row(home, 0), R.id.incident_readed_icon));

        Activity adminHome = home("admin@example.jp", "admin1234");
        tab(adminHome, 1);
        // subList(3, 5) takes the fourth and fifth texts of the admin's first row, the rate label
        // and its value. Nobody has answered, so the value is 0%.
        assertEquals(Arrays.asList("回答率：", "0%"), Screens.rows(adminHome).get(0).subList(3, 5));
    }

    @Test
    public void openingRowShowsDetailWithMissionAndMarksItRead() throws Exception {
        String uniqueId = device("admin@example.jp", "admin1234").sendCheck("全社員", true, "訓練です");
        Activity home = home("hanako@example.jp", "hanako1234");
        tab(home, 1);

        Activity detail = openRow(home, 0);

        assertEquals(IncidentDetailActivity_.class, detail.getClass());
        List<String> texts = Screens.texts(detail.findViewById(R.id.content));
        assertTrue(texts.contains("【訓練】【安否確認】全社員"));
        assertTrue(texts.contains("訓練です"));
        IncidentDatabase db = new IncidentDatabase(detail, DBType.Read);
        // The mission holds three persons, matching the three staff members who appear in the
        // answer summary test.
        MissionModel mission = db.loadMission(uniqueId);
        // Opening the detail screen alone has set the stored incident's read flag.
        assertTrue(db.loadIncidentDetail(uniqueId).isReaded());
        db.dispose();
        assertEquals(3, mission.persons.size());
        assertTrue(detail.findViewById(R.id.answer_input).isEnabled());
        assertTrue(detail.findViewById(R.id.answer_reference).isShown());
        assertFalse(detail.findViewById(R.id.anpi_button).isShown());

        // The detail is finished and the tabs are switched away and back, so the history list is
        // shown again before its icon is checked.
        detail.finish();
        tab(home, 0);
        tab(home, 1);
        // After that round trip, the row's icon has changed to the opened-mail one.
        assertEquals(R.drawable.icon_mail_open, drawable(home, Screens.row(home, 0), R.id.incident_readed_icon));
    }

    @Test
    public void adminAddsMessageThatMembersSeeAtTheirNextSync() throws Exception {
        device("admin@example.jp", "admin1234").sendCheck("全社員", false, "本番です");
        Activity home = home("admin@example.jp", "admin1234");
        tab(home, 1);
        Activity detail = openRow(home, 0);
        // For the admin, the detail screen's button leads to the add-message screen, and its label
        // says so.
        assertEquals("追加メッセージ (送信画面)", text(detail, R.id.v_anpi_button));

        click(detail, R.id.v_anpi_button);
        Activity add = next(detail);

        assertEquals(AnpiAddMessageActivity_.class, add.getClass());
        // The add screen lists one row, the check's first mail, before anything is added.
        assertEquals(1, Screens.rows(add).size());
        // Sending stays disabled until a message is typed.
        assertFalse(add.findViewById(R.id.addmessage).isEnabled());
        type(add, R.id.message, "本社は無事です。");
        assertTrue(add.findViewById(R.id.addmessage).isEnabled());
        click(add, R.id.addmessage);
        assertTrue(add.isFinishing());

        Activity member = home("hanako@example.jp", "hanako1234");
        tab(member, 1);
        // hanako opens the check after her next login and sees two mails. In the second row, text
        // 0 is the title with the 【追加メッセージ】 prefix and text 2 is the added body.
        List<List<String>> mails = Screens.rows(openRow(member, 0));
        assertEquals(2, mails.size());
        assertEquals(Arrays.asList("【追加メッセージ】【安否確認】全社員", "本社は無事です。"),
                Arrays.asList(mails.get(1).get(0), mails.get(1).get(2)));
    }

    @Test
    public void answerSummaryListsTargetsFiltersAndOpensOneAnswer() throws Exception {
        String uniqueId = device("admin@example.jp", "admin1234").sendCheck("全社員", true, "訓練です");
        // Only hanako answers, so of the three targets she alone counts as answered.
        device("hanako@example.jp", "hanako1234").answer(uniqueId, "1", "1", "0", "2", "足を怪我しました");
        Activity home = home("admin@example.jp", "admin1234");
        tab(home, 1);
        Activity detail = openRow(home, 0);

        click(detail, R.id.answer_reference);
        Activity summary = next(detail);

        assertEquals(AnswerReferenceActivity_.class, summary.getClass());
        List<List<String>> all = Screens.rows(summary);
        // Rows keep the server's order of targets. An unanswered row shows only the name and 未回答.
        assertEquals(Arrays.asList("山田 一郎", "未回答"), all.get(0));
        assertEquals("佐藤 花子", all.get(1).get(0));
        assertTrue(all.get(1).containsAll(Arrays.asList("負傷", "可能")));
        assertEquals(Arrays.asList("鈴木 次郎", "未回答"), all.get(2));
        // Each filter is checked against rows captured under the all filter, so filtering must not
        // change a row's texts. Unanswered keeps rows 0 and 2, all brings back three rows, and
        // answered keeps only hanako's.
        click(summary, R.id.reference_unanswered);
        assertEquals(Arrays.asList(all.get(0), all.get(2)), Screens.rows(summary));
        click(summary, R.id.reference_all);
        assertEquals(3, Screens.rows(summary).size());
        click(summary, R.id.reference_already);
        assertEquals(Arrays.asList(all.get(1)), Screens.rows(summary));

        // With the answered filter on, row 0 is hanako's answer.
        Activity answer = openRow(summary, 0);

        assertEquals(AnswerReferenceDetailActivity_.class, answer.getClass());
        // The four codes hanako sent show as the words asserted here, each in its own field, with
        // her comment unchanged.
        assertEquals("負傷", text(answer, R.id.ans_detail_jishin));
        assertEquals("負傷", text(answer, R.id.ans_detail_kazoku));
        assertEquals("可能", text(answer, R.id.ans_detail_syussya));
        assertEquals("損壊", text(answer, R.id.ans_detail_kaoku));
        assertEquals("足を怪我しました", text(answer, R.id.ans_detail_comment));
    }

    /** Each check's message, answer summary and one answer screens keep to it while those of another check are open. */
    @Test
    public void screensOfOneCheckKeepToItWhileThoseOfAnotherAreOpen() throws Exception {
        // Both checks have the same group and message, so the screens can only stay apart by the
        // check's unique id.
        Device admin = device("admin@example.jp", "admin1234");
        String first = admin.sendCheck("全社員", false, "本番です");
        String second = admin.sendCheck("全社員", false, "本番です");
        // hanako answers only the first check and jiro only the second, so each summary's one
        // answered row belongs to a different person.
        device("hanako@example.jp", "hanako1234").answer(first, "1", "1", "0", "2", "足を怪我しました");
        device("jiro@example.jp", "jiro1234").answer(second, "0", "0", "0", "0", "無事です");
        Activity home = home("admin@example.jp", "admin1234");
        List<Activity> adds = new ArrayList<>();
        List<Activity> summaries = new ArrayList<>();
        // For each check, its detail, add-message screen and answer summary are opened in turn.
        // The screens of both checks are then open at once.
        for (String uniqueId : Arrays.asList(first, second)) {
            Activity detail = openIncident(home, uniqueId);
            click(detail, R.id.v_anpi_button);
            adds.add(next(detail));
            click(detail, R.id.answer_reference);
            summaries.add(next(detail));
        }
        // Controllers are kept, not just activities, so that an answer screen can be paused and
        // resumed later.
        List<ActivityController<Activity>> answers = new ArrayList<>();
        for (Activity summary : summaries) {
            click(summary, R.id.reference_already);
            clickRow(summary, 0);
            answers.add(nextController(summary));
        }

        // The first check's answer screen is paused and resumed after the second check's screens
        // were opened. It must still show hanako's comment, not jiro's.
        answers.get(0).pause().resume();
        assertEquals("足を怪我しました", text(answers.get(0).get(), R.id.ans_detail_comment));
        // The message is added from the first check's screen while the second check's screens are
        // open.
        type(adds.get(0), R.id.message, "本社は無事です。");
        click(adds.get(0), R.id.addmessage);
        // The server's history for hanako lists the newest check first, so index 1 is the first
        // check. It must now hold two mails, which shows the message went to the right check.
        JsonNode incidents = device("hanako@example.jp", "hanako1234").call("histories", null).get("incidents");
        assertEquals(first, incidents.get(1).get("uniqueId").asText());
        assertEquals(2, incidents.get(1).get("mails").size());
    }
}
