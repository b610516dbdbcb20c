/*
 * Handles the login screen. It validates the user ID and password, sends a login request through
 * the API behind a progress dialog, stores the result in the settings, and tells LoginActivity
 * that login has finished. onResume short-circuits when the settings already report a login: it
 * logs out if the user preference is not initialized, and otherwise completes the login at once
 * and refills the fields. A failed request can retry through onRetryStart, which calls
 * connectLogin again with the listener's RequestSave.
 */
package jp.fentaria.bcp.ui.login;

import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.model.PlatformType;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.user.UserLoginModel;
import jp.fentaria.bcp.model.user.UserLoginResultModel;
import jp.fentaria.bcp.ui.LoginActivity;
import jp.fentaria.bcp.ui.UserInfomationChangeActivity;
import jp.fentaria.bcp.ui.frag.BaseFragment;
import jp.fentaria.bcp.util.Util;

public class UserLoginFragment extends BaseFragment {
    static final int REQUEST_ACCOUNT_CREATE = 0x3103;

    /**
     * Assigned from the layout in UserLoginFragment_.onViewChanged and cleared in its
     * onDestroyView, so both fields are null outside the view lifetime.
     */
    EditText editUserId;
    EditText editPassword;

    @Override
    public void onResume () {
        super.onResume();
        if (getSetting().isLogin()){
            // A stored login whose user preference is not initialized is treated as incomplete and
            // cleared, instead of being passed on to the activity.
            if (!getSetting().getUserPref().initialized().get()) {
                getSetting().onLogout();
            }else {
                ((LoginActivity) getActivity()).onLoginCompleted();

                editUserId.setText(getSetting().getUserId());
                editPassword.setText("password");
            }

        }
    }

    /**
     * requestSave is null on the first attempt from onStartLogin and non-null when onRetryStart
     * retries. A retry re-reads and re-checks the current field contents.
     */
    private void connectLogin(final RequestSave requestSave){
        // The ID is checked before the password, so when both are empty only the ID alert appears.
        if (editUserId.getText().toString().isEmpty()) {
            getBaseActivity().showAlertDialog(R.string.login_idnotfound);
            return;
        }
        if (editPassword.getText().toString().isEmpty()) {
            getBaseActivity().showAlertDialog(R.string.login_passnotfound);
            return;
        }

        Util.closeIME(getView().findFocus(), getActivity());

        UserLoginModel request = new UserLoginModel();
        request.id = editUserId.getText().toString();
        request.password = editPassword.getText().toString();

        request.gcmRegisterId = getSetting().getGcmToken();
        request.platformType = PlatformType.Android;

        // Stops before any network call if the model fails its own validity check, showing a long
        // toast instead.
        if (!request.valid()) {
            toast("通信エラーです", true);
            return;
        }

        ProgressModelRequestListener<UserLoginResultModel> listener = new ProgressModelRequestListener<UserLoginResultModel>(this,requestSave){
            @Override
            public void onSuccessResponse(UserLoginResultModel response) {
                writeLoginDatabase(response);
            }

            @Override
            protected void onRetryStart(RequestSave requestSave, ApiErrorModel error, VolleyError volleyError){
                connectLogin(requestSave);
            }
        };
        listener.setMessage(getString(R.string.login_progress));
        // The request is stored on the listener before showDialog, which ties the progress dialog
        // to this request and to requestSave for retries.
        listener.setRequest(getAPI().getUserAPI().login(listener,request)).showDialog();
    }

    public void onStartLogin(View v) {
        ((LoginActivity)getActivity()).onResume();
        this.connectLogin(null);
    }

    void writeLoginDatabase(UserLoginResultModel response) {
        try {
            // Progress is pushed before saving and popped in finally, so the counter stays
            // balanced even if onLogin or onLoginSuccess throws.
            pushProgress();
            getSetting().onLogin(response);
            this.onLoginSuccess();

        }
        finally {
            popProgress();
        }

    }

    void onLoginSuccess() {
        ((LoginActivity)getActivity()).onLoginCompleted();
    }

    public void onStartCreateUser(View v) {
        startActivity(UserInfomationChangeActivity.newIntent(getBaseActivity(),true));
    }


}
