/*
 * Shows the terms-of-use screen. Its links open the terms, privacy and Google privacy URL string
 * resources in an external viewer through ACTION_VIEW, and onNext hands control back to the
 * hosting TermsOfUseActivity.
 */
package jp.fentaria.bcp.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.ui.TermsOfUseActivity;
import jp.fentaria.bcp.ui.frag.BaseFragment;

public class TermsOfUseFragment extends BaseFragment {

    @Override
    public void onResume () {
        super.onResume();
    }

    public void onTermsOfUse(View v) {
        startUrl(getString(R.string.terms_of_use_url));
    }

    public void onPrivacyPolicy(View v) {
        startUrl(getString(R.string.privacy_url));
    }

    public void onGooglePrivacyPolicy(View v) {
        startUrl(getString(R.string.google_privacy_url));
    }

    /**
     * The cast requires the host activity to be a TermsOfUseActivity; any other host throws
     * ClassCastException.
     */
    public void onNext(View v) {
        ((TermsOfUseActivity)getActivity()).initializationCompletion();
    }

    private void startUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the viewer as its own task. startActivity throws
        // ActivityNotFoundException if no app handles the URL.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


}
