/*
 * Settings panel for the user detail screen with three actions: open the user information change
 * screen, log out after a yes/no confirmation, and show the bundled license text in a dialog.
 * Logout sends a request through the user API. On success it clears login state through the
 * settings object, starts the login screen and finishes the current activity. The license text is
 * read from a raw resource between pushProgress and popProgress and passed to showLisenceDialog;
 * the underscore subclass reads on a background thread and shows the dialog on the UI thread.
 */
package jp.fentaria.bcp.ui.usr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.android.volley.VolleyError;
import com.eaglesakura.lib.android.game.util.GameUtil;
import com.eaglesakura.lib.android.game.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.model.VoidModel;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.ui.LisenceDialog;
import jp.fentaria.bcp.ui.LoginActivity;
import jp.fentaria.bcp.ui.UserInfomationChangeActivity;
import jp.fentaria.bcp.ui.frag.BaseFragment;
import jp.fentaria.bcp.util.Util;

/**
 * ユーザ詳細ボタン設定用
 */
public class UserDetailSettingFragment extends BaseFragment {
    public static final String TAG = UserDetailSettingFragment.class.getSimpleName();

    void clickUserinfoChange(View v) {
        startActivity(UserInfomationChangeActivity.newIntent(getBaseActivity(), false));
    }

    void clickLogoutButton(View v) {
        AlertDialog.Builder builder = Util.newAlertBuilder(getActivity());
        builder.setTitle("確認");
        builder.setMessage("ログアウトしますか?");
        // Only the yes button leads to logout; the no button has a null listener and just closes
        // the dialog.
        builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.setNegativeButton("いいえ", null);
        builder.show();
    }

    void logout() {
        ProgressModelRequestListener<VoidModel> listener = new ProgressModelRequestListener<VoidModel>(this, null) {
            @Override
            public void onSuccessResponse(VoidModel responseModel) {
                // Login state is cleared before the login screen starts. Finishing the activity
                // removes it from the back stack, so back does not return to it.
                UserDetailSettingFragment.this.getSetting().onLogout();

                Intent intent = new Intent(UserDetailSettingFragment.this.getActivity(), Util.annotation(LoginActivity.class));
                UserDetailSettingFragment.this.startActivity(intent);
                UserDetailSettingFragment.this.getActivity().finish();
            }

            @Override
            protected void onRetryStart(RequestSave save, ApiErrorModel error, VolleyError volleyError) {

            }
        };

        listener.setRequest(getAPI().getUserAPI().logout(listener, "")).showDialog();
    }

    void clickLisenceButton(View v) {
        loadLisenceText();
    }

    void loadLisenceText() {
        InputStream is = null;
        try {
            // Progress is pushed before the read and popped in finally, so the indicator is
            // removed whether reading succeeds or fails.
            pushProgress();

            is = getResources().openRawResource(R.raw.license);
            // Reads the whole resource into memory and decodes it with the platform default
            // charset.
            showLisenceDialog(new String(GameUtil.toByteArray(is)));
        } catch (IOException e) {
            // A read failure is only logged, and no dialog is shown.
            LogUtil.log(e);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                LogUtil.log(e);
            }
            popProgress();
        }
    }

    void showLisenceDialog(String lisence) {
        LisenceDialog dialog = new LisenceDialog(getActivity());
        dialog.setLisence(lisence);
        dialog.show();
    }
}
