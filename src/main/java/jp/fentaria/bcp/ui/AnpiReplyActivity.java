/*
 * Screen for answering an incident that shows one of two fragments in R.id.content. onCreate
 * chooses the fragment once, from whether the stored self user reports getCreatedUser. newIntent
 * stores the incident id and the training flag in the intent. The getters read those back and also
 * return the location held by GetLocationService.
 */
package jp.fentaria.bcp.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.service.GetLocationService;
import jp.fentaria.bcp.ui.anpi.AnpiConnectFragment;
import jp.fentaria.bcp.ui.anpi.AnpiReplyFragment;
import jp.fentaria.bcp.util.Util;

/**
 * 安否回答の入力、またはJ-anpiとの連携を行う
 */
public class AnpiReplyActivity extends BaseActivity {
    /**
     * Intent extra keys under which newIntent carries the incident, so each instance keeps its own.
     */
    static final String EXTRA_INCIDENT_UNIQUEID = "EXTRA_INCIDENT_UNIQUEID";
    static final String EXTRA_INCIDENT_TRAINING = "EXTRA_INCIDENT_TRAINING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes a self user is stored; a null result would fail at getCreatedUser.
        User self = UserDatabase.loadSelf(this, getSetting());

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // True shows the connect fragment and false the reply-entry fragment, each with its own
        // title.
        if (self.getCreatedUser()) {
            setActionbarTitle(R.drawable.tab_reply, "J-anpiへ連携", false);

            AnpiConnectFragment fragment = Util.newFragment(AnpiConnectFragment.class);
            // replace removes whatever R.id.content already holds, and the new fragment is tagged
            // with its simple class name.
            ft.replace(R.id.content, fragment, AnpiConnectFragment.class.getSimpleName());

        } else {
            setActionbarTitle(R.drawable.tab_reply, "安否回答入力", false);

            AnpiReplyFragment fragment = Util.newFragment(AnpiReplyFragment.class);
            ft.replace(R.id.content, fragment, AnpiReplyFragment.class.getSimpleName());
        }
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static Intent newIntent(Context context, String incidentUniqueId, boolean incidentTraining) {
        Intent intent = new Intent(context, Util.annotation(AnpiReplyActivity.class));
        intent.putExtra(EXTRA_INCIDENT_UNIQUEID, incidentUniqueId);
        intent.putExtra(EXTRA_INCIDENT_TRAINING, incidentTraining);
        return intent;
    }

    public String getIncidentUniqueId() {
        return getIntent().getStringExtra(EXTRA_INCIDENT_UNIQUEID);
    }

    public boolean isTraining() {
        // An intent without the flag, such as one not built by newIntent, reads as false.
        return getIntent().getBooleanExtra(EXTRA_INCIDENT_TRAINING, false);
    }

    public Location getLocation() {
        return GetLocationService.getLocation();
    }
}
