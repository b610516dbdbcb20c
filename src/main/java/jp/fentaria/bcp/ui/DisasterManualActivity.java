/*
 * Shows a manual list that newIntent passes in as JSON. It hosts a DisasterManualFragment and
 * hands it the decoded list each time the activity resumes.
 */
package jp.fentaria.bcp.ui;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.model.manual.ManualListModel;
import jp.fentaria.bcp.ui.manual.DisasterManualFragment;
import jp.fentaria.bcp.util.JSON;
import jp.fentaria.bcp.util.Util;

public class DisasterManualActivity extends BaseActivity {
    DisasterManualFragment manualFragment;

    /**
     * Intent extra key under which newIntent carries the list as JSON, so each instance keeps its
     * own.
     */
    static final String EXTRA_MANUALLIST_JSON = "EXTRA_MANUALLIST_JSON";
    /**
     * Decoded in onCreate; null when the extra is absent or does not decode, and then passed to
     * the fragment as is.
     */
    ManualListModel manualListModel;
    public static Intent newIntent(Context context, ManualListModel manualList) {
        Intent intent = new Intent(context,
                Util.annotation(DisasterManualActivity.class));
        intent.putExtra(EXTRA_MANUALLIST_JSON, JSON.encodeOrNull(manualList));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decoded before the fragment is created; onResume, which follows onCreate, pushes this
        // value.
        manualListModel = JSON.decodeOrNull(getIntent().getStringExtra(EXTRA_MANUALLIST_JSON), ManualListModel.class);

        manualFragment = Util.newFragment(DisasterManualFragment.class);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace puts the one fragment into the content container under its TAG. commit does not
        // run the transaction at once, and the list is delivered later from onResume.
        transaction.replace(R.id.content, manualFragment, DisasterManualFragment.TAG);
        transaction.commit();

        setActionbarTitle(R.drawable.tab_groupsummary, "防災マニュアル", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-sends the same decoded list on every resume.
        onReceiveManuals();
    }

    protected void onReceiveManuals() {
        // Skips the push when no fragment exists.
        if (manualFragment != null) {
            manualFragment.updateManuals(manualListModel);
        }
    }
}
