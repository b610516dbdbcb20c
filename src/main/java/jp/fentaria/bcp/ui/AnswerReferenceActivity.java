/*
 * Shows who in an incident's mission has answered, with filters for everyone, answered and
 * unanswered. onCreate reads the incident id, installs the list fragment, builds missionHelper and
 * loads the incident. onResume requests fresh mission data, redraws from the cache at once and
 * sets the banner from whether the incident is finished. A mission update goes through
 * writeDatabase, which stores it, reloads the incident and redraws. The three filter buttons act
 * as a radio group whose selected button is made non-clickable, and updateView reads that flag to
 * pick the filter.
 */
package jp.fentaria.bcp.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.eaglesakura.lib.android.db.DBType;

import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.incident.Incident;
import jp.fentaria.bcp.db.incident.MissionHelper;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.incident.MissionModel;
import jp.fentaria.bcp.model.incident.MissionUserInfomationModel;
import jp.fentaria.bcp.ui.anpi.AnswerReferenceFragment;
import jp.fentaria.bcp.util.Util;

/**
 * 回答参照アクティビティ
 */
public class AnswerReferenceActivity extends BaseActivity {
    /**
     * Intent extra key under which newIntent carries the incident. onCreate reads it into
     * incidentUniqueId, which builds missionHelper and loads incident.
     */
    static final String EXTRA_INCIDENT_UNIQUEID = "EXTRA_INCIDENT_UNIQUEID";
    String incidentUniqueId;
    MissionHelper missionHelper;
    /**
     * The fragment from this instance's onCreate. updateView and the filter handlers all update
     * that one.
     */
    AnswerReferenceFragment detailFragment;
    /**
     * Replaced by a fresh load on each mission update. onResume and isIncidentFinished dereference
     * it, so a null load result makes them throw.
     */
    private Incident incident = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        incidentUniqueId = getIntent().getStringExtra(EXTRA_INCIDENT_UNIQUEID);

        setActionbarTitle(R.drawable.tab_reply, "回答参照", false);
        detailFragment = Util.newFragment(AnswerReferenceFragment.class);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content, detailFragment, AnswerReferenceFragment.TAG);
        ft.commit();

        missionHelper = new MissionHelper(this, getSetting(), incidentUniqueId);

        // Opened only for this one read and disposed right after it.
        IncidentDatabase acc = new IncidentDatabase(this, DBType.ReadWrite);
        incident = acc.loadIncidentDetail(incidentUniqueId);
        acc.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateView draws from the cache right away without waiting for the request; the response
        // redraws later through writeDatabase.
        updateMissionData();
        updateView();

        User self = UserDatabase.loadSelf(AnswerReferenceActivity.this, getSetting());
        boolean adHidden = self.getCompanyModel().isAdHidden ? true : false;

        // When the company hides ads the banner is left untouched; otherwise it is enabled only
        // for a finished incident.
        if (!adHidden) {
            if (incident.isFinished()) {
                bannarView.setBannarEnable(true);
            } else {
                bannarView.setBannarEnable(false);
            }
        }
    }

    /**
     * 最新のミッション情報を取得する。
     */
    public void updateMissionData() {
        missionHelper.requestUpdate(new MissionHelper.MissionListener() {
            @Override
            public void onMissionUpdated(MissionHelper helper, MissionModel model) {
                writeDatabase(model);
            }

            @Override
            public boolean isAutoRetry() {
                // Auto-retry is reported only when getUpdateNum is above zero, so with zero
                // updates it is false.
                return missionHelper.getUpdateNum() > 0;
            }

            @Override
            public boolean isDialogShowing() {
                // Always reports a dialog as showing.
                return true;
            }
        }, null);
    }

    void writeDatabase(MissionModel model) {
        // A model without a uniqueId is not stored, but the incident is still reloaded and redrawn
        // with the model's response percentage.
        if (model.uniqueId != null) {
            missionHelper.writeDatabase(model);
        }

        incident = IncidentDatabase.loadIncident(AnswerReferenceActivity.this, incidentUniqueId);
        // The percentage from the model is set only on the freshly loaded incident in memory;
        // nothing here writes it back.
        incident.setPercentOfResponses(model.percentOfResponses);
        updateView();
    }

    /**
     * Picks the filter by which button is non-clickable, checking answered before unanswered; if
     * neither is, everyone is shown. With A answered (modifiedAnswerDate set) and B not, answered
     * shows [A], unanswered shows [B], and otherwise [A, B].
     */
    void updateView() {
        AQuery aq = new AQuery(this);
        List<MissionUserInfomationModel> persons = missionHelper.getMissionCache().persons;

        if (aq.id(R.id.reference_already).getButton().isClickable() == false) {
            List<MissionUserInfomationModel> users = new ArrayList<>();
            for (int i = 0; i < persons.size(); i++) {
                if (persons.get(i).modifiedAnswerDate != null) users.add(persons.get(i));
            }
            detailFragment.updateUsers(users);
        } else if (aq.id(R.id.reference_unanswered).getButton().isClickable() == false) {
            List<MissionUserInfomationModel> users = new ArrayList<>();
            for (int i = 0; i < persons.size(); i++) {
                if (persons.get(i).modifiedAnswerDate == null) users.add(persons.get(i));
            }
            detailFragment.updateUsers(users);
        } else {
            detailFragment.updateUsers(persons);
        }
    }

    //全員　押下
    public void onReferenceAll(View view) {
        AQuery aq = new AQuery(this);

        if (aq.id(R.id.reference_all).getButton().isClickable() == true) {
            aq.id(R.id.reference_all).getButton().setClickable(false);
            aq.id(R.id.reference_all).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.reference_all).textColor(Color.WHITE);
            aq.id(R.id.reference_already).getButton().setClickable(true);
            aq.id(R.id.reference_already).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.reference_already).textColor(Color.BLACK);
            aq.id(R.id.reference_unanswered).getButton().setClickable(true);
            aq.id(R.id.reference_unanswered).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.reference_unanswered).textColor(Color.BLACK);
            List<MissionUserInfomationModel> all = missionHelper.getMissionCache().persons;
            detailFragment.updateUsers(all);
        }
    }

    //回答済み　押下
    public void onReferenceAlready(View view) {
        // The same radio swap as onReferenceAll, for the answered button. Its list keeps persons
        // whose modifiedAnswerDate is set, the same rule updateView uses.
        AQuery aq = new AQuery(this);

        if (aq.id(R.id.reference_already).getButton().isClickable() == true) {
            aq.id(R.id.reference_already).getButton().setClickable(false);
            aq.id(R.id.reference_already).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.reference_already).textColor(Color.WHITE);
            aq.id(R.id.reference_all).getButton().setClickable(true);
            aq.id(R.id.reference_all).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.reference_all).textColor(Color.BLACK);
            aq.id(R.id.reference_unanswered).getButton().setClickable(true);
            aq.id(R.id.reference_unanswered).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.reference_unanswered).textColor(Color.BLACK);
            List<MissionUserInfomationModel> persons = missionHelper.getMissionCache().persons;
            List<MissionUserInfomationModel> users = new ArrayList<>();
            for (int i = 0; i < persons.size(); i++) {
                if (persons.get(i).modifiedAnswerDate != null) users.add(persons.get(i));
            }
            detailFragment.updateUsers(users);
        }
    }

    //未回答　押下
    public void onReferenceUnanswered(View view) {
        // Unanswered counterpart: selects this button and keeps persons with no
        // modifiedAnswerDate, matching updateView's unanswered branch.
        AQuery aq = new AQuery(this);

        if (aq.id(R.id.reference_unanswered).getButton().isClickable() == true) {
            aq.id(R.id.reference_unanswered).getButton().setClickable(false);
            aq.id(R.id.reference_unanswered).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.reference_unanswered).textColor(Color.WHITE);
            aq.id(R.id.reference_all).getButton().setClickable(true);
            aq.id(R.id.reference_all).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.reference_all).textColor(Color.BLACK);
            aq.id(R.id.reference_already).getButton().setClickable(true);
            aq.id(R.id.reference_already).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.reference_already).textColor(Color.BLACK);
            List<MissionUserInfomationModel> persons = missionHelper.getMissionCache().persons;
            List<MissionUserInfomationModel> users = new ArrayList<>();
            for (int i = 0; i < persons.size(); i++) {
                if (persons.get(i).modifiedAnswerDate == null) users.add(persons.get(i));
            }
            detailFragment.updateUsers(users);
        }
    }

    public static Intent newIntent(Context context, String incidentUniqueId) {
        Intent intent = new Intent(context, Util.annotation(AnswerReferenceActivity.class));
        intent.putExtra(EXTRA_INCIDENT_UNIQUEID, incidentUniqueId);
        return intent;
    }

    public String getIncidentUniqueId() {
        // Returns the value onCreate copied from the intent, so it is null before onCreate.
        return incidentUniqueId;
    }

    public boolean isIncidentFinished() {
        // Reflects the incident from the latest load, not a fresh read.
        return incident.isFinished();
    }
}
