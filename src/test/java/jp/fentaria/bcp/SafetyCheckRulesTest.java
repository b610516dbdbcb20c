/*
 * Checks the rules behind the safety-check flows, partly below the screens. Builder helpers make
 * IncidentModel and CompanyMailModel values that go straight into IncidentDatabase, while the stub
 * server and extra devices supply issued checks and answers. Probe extends
 * ProgressModelRequestListener to count retries and cancels and to switch auto-retry. Its fail
 * method feeds in an error model with an HTTP status so each error dialog can be read and
 * answered. The last test points ModelRequest at a local HttpServer to see how a 200 error
 * envelope and an unanswered POST end.
 */
package jp.fentaria.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ApiServer.obj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.eaglesakura.lib.android.db.DBType;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.api.UserAPI;
import jp.fentaria.bcp.api.request.ModelRequest;
import jp.fentaria.bcp.api.request.ModelResponseListener;
import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.incident.Incident;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.VoidModel;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.error.ErrorType;
import jp.fentaria.bcp.model.incident.CompanyMailModel;
import jp.fentaria.bcp.model.incident.IncidentModel;
import jp.fentaria.bcp.model.incident.IncidentStatus;
import jp.fentaria.bcp.model.incident.IncidentType;
import jp.fentaria.bcp.model.incident.MailModel;
import jp.fentaria.bcp.model.user.UserDetailModel;
import jp.fentaria.bcp.ui.BaseActivity;
import jp.fentaria.bcp.ui.LoginActivity_;
import jp.fentaria.bcp.util.Setting;

/**
 * The rules the safety-check jobs rest on: what the incident database keeps and in which order,
 * the answer rate and the summary's filter, the safety-check screen's refusals, and the error
 * branches of ProgressModelRequestListener.
 */
public class SafetyCheckRulesTest extends AppTestBase {

    /** The seeded users' registration time. */
    static final long USER_CREATED = 1711897200000L;

    /**
     * Builds an unsolved incident whose mails keep the order given, each dated at the modified
     * time with a body built from its title. The summary takes the last title as the overview, as
     * the plain incident's second title shows.
     */
    static IncidentModel incident(String uniqueId, IncidentType type, long created, long modified, String... titles) {
        IncidentModel model = new IncidentModel();
        model.uniqueId = uniqueId;
        model.type = type;
        model.status = IncidentStatus.UNSOLVED;
        model.created = new Date(created);
        model.modified = new Date(modified);
        model.percentOfResponses = "0%";
        for (String title : titles) {
            MailModel mail = new MailModel();
            mail.title = title;
            mail.message = title + "の本文";
            mail.date = new Date(modified);
            model.mails.add(mail);
        }
        return model;
    }

    /**
     * Whether such a mail is kept depends on its company code and isAutoSafety, as the first test
     * traces; its date is always the current time.
     */
    static CompanyMailModel companyMail(String companyCode, boolean autoSafety, String title) {
        CompanyMailModel mail = new CompanyMailModel();
        mail.companycode = companyCode;
        mail.isAutoSafety = autoSafety;
        mail.title = title;
        mail.date = new Date();
        return mail;
    }

    static List<String> titles(MailModel[] mails) {
        List<String> titles = new ArrayList<>();
        for (MailModel mail : mails) {
            titles.add(mail.title);
        }
        return titles;
    }

    @Test
    public void incidentDatabaseKeepsIncidentsAfterRegistrationWithOwnCompanyMailsNewestFirst() {
        // The logged-in user's company is 100000000, the code whose company mails are kept below.
        Activity home = home("hanako@example.jp", "hanako1234");
        long t = USER_CREATED + 1000;
        // One incident is created a millisecond before registration and one exactly at it. Neither
        // is listed, so only incidents created strictly after registration are kept.
        IncidentModel before = incident("before", IncidentType.Anpi, USER_CREATED - 1, t, "登録前");
        IncidentModel same = incident("same", IncidentType.Anpi, USER_CREATED, t, "登録と同時");
        IncidentModel company = incident("company", IncidentType.Info, t, t + 1, "通常");
        // The no-code mail and the company's own auto-safety mail are kept; its own manual mail
        // and the other company's auto-safety mail are not. The kept auto-safety mail makes this
        // Info incident count as a safety check, with that mail's title as its overview.
        company.companyMails.addAll(Arrays.asList(
                companyMail("", false, "全社宛"),
                companyMail("100000000", true, "自社安否"),
                companyMail("100000000", false, "自社手動"),
                companyMail("200000000", true, "他社安否")));
        IncidentModel plain = incident("plain", IncidentType.Anpi, t, t + 2, "第一報", "続報");

        IncidentDatabase db = new IncidentDatabase(home, DBType.ReadWrite);
        // The summary lists the newest-modified first, so plain at t+2 comes before company at
        // t+1.
        db.update(new IncidentModel[]{before, same, company, plain});
        List<Incident> stored = db.listIncidentsSummary();

        assertEquals(2, stored.size());
        assertEquals("plain", stored.get(0).getUniqueId());
        assertEquals("続報", stored.get(0).getOverview());
        assertEquals(2, stored.get(0).getNumMails());
        // Unsolved, but last modified more than 36 hours ago.
        assertEquals(IncidentStatus.FINISHED, stored.get(0).getStatus());
        Incident fromCompany = stored.get(1);
        assertTrue(fromCompany.isAnpi());
        assertEquals("自社安否", fromCompany.getOverview());
        assertEquals(2, fromCompany.getNumMails());
        assertEquals(Arrays.asList("全社宛", "自社安否"), titles(db.loadMails("company")));

        // Moving modified to t+3 puts company ahead of plain. With its company mails cleared, the
        // renamed regular mail becomes the overview. The list still holds two incidents, so the
        // update replaced the stored incident rather than adding one.
        company.modified = new Date(t + 3);
        company.mails.get(0).title = "更新";
        company.companyMails.clear();
        db.update(new IncidentModel[]{company});
        stored = db.listIncidentsSummary();
        db.dispose();

        assertEquals(2, stored.size());
        assertEquals("company", stored.get(0).getUniqueId());
        assertEquals("更新", stored.get(0).getOverview());
    }

    @Test
    public void answerRateCountsAnsweredTargetsAndSummaryKeepsItsFilterOnRefresh() throws Exception {
        String uniqueId = device("admin@example.jp", "admin1234").sendCheck("全社員", false, "本番です");
        // One of the three targets answers, so the rate is 33%: one third, rounded down.
        device("hanako@example.jp", "hanako1234").answer(uniqueId, "0", "0", "0", "0", "");
        Activity home = home("admin@example.jp", "admin1234");
        tab(home, 1);
        // Columns 3 and 4 of the first row hold the rate label and its value.
        assertEquals(Arrays.asList("回答率：", "33%"), Screens.rows(home).get(0).subList(3, 5));
        Activity detail = openRow(home, 0);
        click(detail, R.id.answer_reference);
        // The controller is kept so the summary can later be paused and resumed like a screen
        // coming back to the front.
        ActivityController<Activity> summary = nextController(detail);
        // reference_already limits the summary to members who answered, of whom there is one so
        // far.
        click(summary.get(), R.id.reference_already);
        assertEquals(1, Screens.rows(summary.get()).size());

        device("jiro@example.jp", "jiro1234").answer(uniqueId, "0", "0", "1", "0", "");
        // Pausing and resuming refreshes the summary. It must keep the answered filter and now
        // list both members who answered, in this order.
        summary.pause().resume();
        Screens.idle();

        List<List<String>> answered = Screens.rows(summary.get());
        assertEquals(2, answered.size());
        assertEquals("佐藤 花子", answered.get(0).get(0));
        assertEquals("鈴木 次郎", answered.get(1).get(0));
        IncidentDatabase db = new IncidentDatabase(home, DBType.Read);
        // The stored rate is now 66%: two thirds, again rounded down.
        assertEquals("66%", db.loadMission(uniqueId).percentOfResponses);
        db.dispose();
    }

    @Test
    public void safetyCheckScreenRefusesUserWithoutRightAndNeedsAMessage() throws Exception {
        Activity member = home("hanako@example.jp", "hanako1234");
        // The right as the app stored it before the company withdrew it.
        User self = UserDatabase.loadSelf(member, new Setting(member));
        // The right is set only in the app's local copy, while the server still withholds it.
        UserDetailModel detail = self.getUserDetailModel();
        detail.isSafetyConfirmation = true;
        new Setting(member).onUpdateUser(detail, self.getCompanyModel());
        // Switching to tab 2 and back to tab 0 lets the home tab use the altered record before the
        // button is pressed.
        tab(member, 2);
        tab(member, 0);
        click(member, R.id.v_anpi_button);
        Activity refused = next(member);

        // The send screen opens and then refuses. Afterwards the local record is back to false,
        // matching the server.
        assertEquals("安否確認を発動する権限がありません。", alert());
        ok();
        assertTrue(refused.isFinishing());
        assertFalse(UserDatabase.loadSelf(member, new Setting(member)).getSafetyConfirmation());

        // This earlier check is the first of the two incidents the history shows at the end.
        device("admin@example.jp", "admin1234").sendCheck("全社員", true, "訓練です");
        Activity home = home("admin@example.jp", "admin1234");
        click(home, R.id.v_anpi_button);
        Activity send = next(home);
        View sendButton = send.findViewById(R.id.sendanpi);
        // A message that is empty or only spaces and newlines leaves the send button disabled.
        type(send, R.id.message, "");
        assertFalse(sendButton.isEnabled());
        type(send, R.id.message, " \n \n");
        assertFalse(sendButton.isEnabled());
        type(send, R.id.message, "再送です");
        assertTrue(sendButton.isEnabled());

        click(send, R.id.sendanpi);
        // The first attempt raises the group_notfound alert, and its negative button keeps the
        // screen open. The second attempt, once its alert is answered, sends and finishes the
        // screen.
        assertEquals(send.getString(R.string.group_notfound), alert());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(send.isFinishing());
        click(send, R.id.sendanpi);
        ok();
        assertTrue(send.isFinishing());
        // The history of another member now holds the earlier check and this resend.
        assertEquals(2, device("jiro@example.jp", "jiro1234").call("histories", null).get("incidents").size());
    }

    @Test
    public void safetyCheckScreenWithoutGroupsSendsNothing() {
        // With the company's groups cleared on the stub server, sending fails with GROUP_NOT_FOUND
        // and the screen stays open.
        server.companies.get("100000000").groups.clear();
        Activity home = home("admin@example.jp", "admin1234");
        click(home, R.id.v_anpi_button);
        Activity send = next(home);

        click(send, R.id.sendanpi);
        assertEquals(ErrorType.GROUP_NOT_FOUND.messageText(), alert());
        assertFalse(send.isFinishing());
    }

    /**
     * Counts the retry and cancel hooks instead of resending, and lets a test turn auto-retry on.
     */
    static class Probe extends ProgressModelRequestListener<VoidModel> {
        int retries;
        int cancels;
        boolean autoRetry;

        Probe(BaseActivity activity, RequestSave save) {
            super(activity, save);
            // Idling after construction settles anything already queued on the main looper before
            // the first failure is fed.
            shadowOf(Looper.getMainLooper()).idle();
        }

        void fail(ErrorType type, int status) {
            ApiErrorModel model = new ApiErrorModel();
            model.errorType = type;
            model.message = type.messageText();
            // The VolleyError wraps a NetworkResponse with the given status and an empty body, so
            // the status-based branches can be reached. Idling afterwards lets the resulting
            // dialog appear.
            onErrorResponse(model, new VolleyError(new NetworkResponse(status, new byte[0], Collections.<String, String>emptyMap(), false)));
            shadowOf(Looper.getMainLooper()).idle();
        }

        @Override
        protected void onRetryStart(RequestSave save, ApiErrorModel model, VolleyError err) {
            retries++;
        }

        @Override
        protected void onRetryCanceled() {
            cancels++;
        }

        @Override
        protected boolean isAutoRetry() {
            return autoRetry;
        }

        @Override
        public void onSuccessResponse(VoidModel response) {
        }
    }

    @Test
    public void progressListenerErrorBranches() {
        BaseActivity activity = (BaseActivity) home("admin@example.jp", "admin1234");
        String retry = activity.getString(R.string.retry);
        String cancel = activity.getString(R.string.cancel);
        String ok = activity.getString(R.string.OK);

        Probe probe = new Probe(activity, null);
        // A plain 400 with an unknown error offers retry and cancel, and the retry hook then runs
        // once.
        probe.fail(ErrorType.UNKNOWN, 400);
        assertEquals(activity.getString(R.string.common_networkfail), alert());
        assertEquals(Arrays.asList(retry, cancel), buttons());
        ok();
        assertEquals(1, probe.retries);
        // The negative button of a GROUP_NOT_FOUND dialog runs the cancel hook once.
        probe.fail(ErrorType.GROUP_NOT_FOUND, 400);
        assertEquals(ErrorType.GROUP_NOT_FOUND.messageText(), alert());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, probe.cancels);

        // A RequestSave that has counted ten errors offers no retry, only an OK button.
        RequestSave spent = new RequestSave();
        for (int i = 0; i < 10; i++) {
            spent.incError();
        }
        new Probe(activity, spent).fail(ErrorType.UNKNOWN, 400);
        assertEquals(Arrays.asList(ok), buttons());
        ok();

        // A 5xx status and auto-retry both show a progress dialog and retry by themselves after a
        // delay. Before the looper advances, neither has retried; 11 seconds of looper time gives
        // one retry each.
        Probe on5xx = new Probe(activity, null);
        on5xx.fail(ErrorType.UNKNOWN, 503);
        Probe automatic = new Probe(activity, null);
        automatic.autoRetry = true;
        automatic.fail(ErrorType.UNKNOWN, 400);
        assertTrue(dialog() instanceof ProgressDialog);
        assertEquals(0, on5xx.retries + automatic.retries);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, on5xx.retries);
        assertEquals(1, automatic.retries);

        // A password mismatch is shown with its own message and a single OK button.
        new Probe(activity, null).fail(ErrorType.PASSWORD_UNMATCH, 400);
        assertEquals(ErrorType.PASSWORD_UNMATCH.messageText(), alert());
        assertEquals(Arrays.asList(ok), buttons());
        ok();

        // PARAMETER_INVALID and a 501 both ask for an app update, and confirming opens the app's
        // store page.
        new Probe(activity, null).fail(ErrorType.PARAMETER_INVALID, 400);
        assertEquals(activity.getString(R.string.common_appupdate), alert());
        assertEquals(Arrays.asList("アップデート", activity.getString(R.string.close)), buttons());
        press(DialogInterface.BUTTON_NEGATIVE);
        new Probe(activity, null).fail(ErrorType.UNKNOWN, 501);
        assertEquals(activity.getString(R.string.common_appupdate), alert());
        ok();
        assertLinkOpened("market://details?id=jp.fentaria.bcp");

        // GROUP_NO_PERMISSION offers only close, and answering it finishes the activity.
        new Probe(activity, null).fail(ErrorType.GROUP_NO_PERMISSION, 400);
        assertEquals(Arrays.asList(activity.getString(R.string.close)), buttons());
        ok();
        assertTrue(activity.isFinishing());

        // UNAUTHORIZED offers only logout, which clears the session and starts the login screen.
        new Probe(activity, null).fail(ErrorType.UNAUTHORIZED, 400);
        assertEquals(ErrorType.UNAUTHORIZED.messageText(), alert());
        assertEquals(Arrays.asList("ログアウト"), buttons());
        ok();
        assertFalse(new Setting(activity).isLogin());
        assertEquals(LoginActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A server that answers 200 with an error envelope keeps its error; a POST it never answers goes once. */
    @Test
    public void requestKeepsAnErrorAnsweredWith200AndSendsAPostOnce() throws Exception {
        // calls counts the requests the local server received. answer sits in a one-slot array so
        // the handler lambda sees the test clearing it later.
        final int[] calls = new int[1];
        // The body is an ERROR envelope with the error model serialized as a string under
        // modelJson, sent with HTTP status 200.
        final byte[][] answer = {JSON.writeValueAsBytes(obj("status", "ERROR", "modelJson", JSON.writeValueAsString(
                obj("errorType", "GROUP_NOT_FOUND", "message", "グループが見つかりません。", "norestore", true))))};
        // Port 0 lets the system pick a free port, read back when building the URL.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            calls[0]++;
            // Once answer is cleared the handler sends nothing, so that request gets no reply.
            if (answer[0] != null) {
                ex.sendResponseHeaders(200, answer[0].length);
                ex.getResponseBody().write(answer[0]);
                ex.close();
            }
        });
        other.start();
        final List<ErrorType> errors = new ArrayList<>();
        ModelResponseListener<VoidModel> listener = new ModelResponseListener<VoidModel>() {
            public void onErrorResponse(ApiErrorModel error, VolleyError volleyError) {
                errors.add(error.errorType);
            }

            public void onSuccessResponse(VoidModel response) {
            }

            public void onFinished() {
            }
        };
        UserAPI api = new UserAPI(RuntimeEnvironment.getApplication(), new Setting(RuntimeEnvironment.getApplication()));
        String url = "http://127.0.0.1:" + other.getAddress().getPort() + "/api/1/sendanpicheck";
        // The GET is answered with the envelope, so the listener must get GROUP_NOT_FOUND although
        // the status is 200.
        api.getApiRequests().add(new ModelRequest<>(api, VoidModel.class, Request.Method.GET, url, listener));
        Screens.idle();
        // Clearing the answer before the POST leaves that request unanswered.
        answer[0] = null;
        api.getApiRequests().add(new ModelRequest<>(api, VoidModel.class, Request.Method.POST, url, listener));
        Screens.idle();
        other.stop(0);

        // The unanswered POST ends in MODEL_NOT_RECEIVED. Two calls in all show the POST was sent
        // once and not repeated.
        assertEquals(Arrays.asList(ErrorType.GROUP_NOT_FOUND, ErrorType.MODEL_NOT_RECEIVED), errors);
        assertEquals(2, calls[0]);
    }
}
