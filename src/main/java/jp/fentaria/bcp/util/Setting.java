/*
 * Keeps the signed-in user's session in a preference store: API token, GCM token, user id and the
 * id of the last incident replied to. Being logged in means only that a non-empty API token is
 * stored. onLogin runs onLogout first, which wipes the files directory, the database directory,
 * every preference and every notification, and then writes the user id, the user and company rows,
 * and finally the token. getLastReplyIncident reads the stored id and loads that incident from the
 * database.
 */
package jp.fentaria.bcp.util;

import android.app.NotificationManager;
import android.content.Context;

import com.eaglesakura.lib.android.db.DBType;
import com.eaglesakura.lib.android.game.util.FileUtil;
import com.eaglesakura.lib.android.game.util.GameUtil;

import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.incident.Incident;
import jp.fentaria.bcp.model.company.CompanySummaryModel;
import jp.fentaria.bcp.model.user.UserDetailModel;
import jp.fentaria.bcp.model.user.UserLoginResultModel;
import jp.fentaria.bcp.preference.UserPreference_;

public class Setting {

    final private Context context;

    private final UserPreference_ userPref;

    public Setting(Context context) {
        // The application context is kept rather than the caller's context, so this object does
        // not hold on to an activity.
        this.context = context.getApplicationContext();
        userPref = new UserPreference_(this.context);
    }

    public boolean isLogin() {
        return !GameUtil.isEmpty(userPref.apiToken().get());
    }

    public String getApiToken() {
        return userPref.apiToken().get();
    }

    public String getGcmToken() {
        return userPref.gcmToken().get();
    }

    public String getUserId() {
        return userPref.userId().get();
    }

    public UserPreference_ getUserPref() {
        return userPref;
    }

    public void onLogin(UserLoginResultModel model) {

        // Clearing first means no file, row or preference from a previous user survives into the
        // new session.
        onLogout();

        getUserPref().userId().put(model.user.userId);
        // Only the first company is checked, so companys must hold at least one entry; a match
        // sets isCreatedUser before the user row is written.
        if (model.companys[0].companyCode.equals("999900001")) {
            model.user.isCreatedUser = true;
        } else {
            model.user.isCreatedUser = false;
        }

        UserDatabase db = new UserDatabase(context, DBType.Write);
        db.update(new UserDetailModel[]{model.user}, model.companys);
        db.dispose();

        // The token is stored last, so isLogin turns true only after the user and company rows
        // have been saved.
        getUserPref().apiToken().put(model.token);
    }

    public void onUpdateUser(UserDetailModel user, CompanySummaryModel company) {

        UserDatabase db = new UserDatabase(context, DBType.Write);
        db.update(user, company);
        db.dispose();
    }

    /**
     * 最後に返信したインシデントを返す。
     * 返信が無い場合はnull
     * 既に終了しているインシデントはnull
     *
     * @return 最後に返信したインシデント
     */
    public Incident getLastReplyIncident() {
        String incidentId = userPref.lastReplyIncidentId().get();
        if (GameUtil.isEmpty(incidentId)) {
            return null;
        }
        IncidentDatabase db = new IncidentDatabase(context, DBType.Read);
        Incident incident = db.loadIncidentDetail(incidentId);
        db.dispose();
        if (incident == null || incident.isFinished()) {
            // Clearing the stored id when the incident is missing or finished means later calls
            // return null without a database lookup.
            setLastReplyIncident("");
            return null;
        }

        return incident;
    }

    public String getLastReplyIncidentUniqueId() {
        return userPref.lastReplyIncidentId().get();
    }

    /**
     * 最後に返信したインシデントを設定する
     */
    public void setLastReplyIncident(String incidentUniqueId) {
        userPref.lastReplyIncidentId().put(incidentUniqueId);
    }

    /**
     * 最後になんらかの返信をしたインシデントであるか
     */
    public boolean isLastReplyIncident(String reference) {
        String incidentId = userPref.lastReplyIncidentId().get();

        if (GameUtil.isEmpty(incidentId)) {
            return false;
        } else {
            // reference must not be null while an id is stored, since equals is called on it.
            return reference.equals(incidentId);
        }
    }

    public void onLogout() {
        FileUtil.delete(context.getFilesDir());
        // temp.db is only used to locate the database directory; its parent directory, with every
        // database in it, is deleted.
        FileUtil.delete(context.getDatabasePath("temp.db").getParentFile());

        userPref.clear();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();

    }
}
