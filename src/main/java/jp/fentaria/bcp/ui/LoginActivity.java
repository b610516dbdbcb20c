/*
 * Entry screen that hides the action bar and makes sure a Firebase messaging token is stored in
 * user preferences. Once login completes, it asks for storage permission and moves on to the user
 * detail screen or the terms-of-use screen.
 */
package jp.fentaria.bcp.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.eaglesakura.lib.android.game.util.GameUtil;
import com.eaglesakura.lib.android.game.util.LogUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.util.Util;

public class LoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
    }

    @Override
    protected boolean isAnalyticsExist() {
        // Analytics are reported only while the user is not logged in.
        return !getSetting().isLogin();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume with no stored token starts a new token request; once a token is stored, it
        // is only logged.
        if (GameUtil.isEmpty(getSetting().getGcmToken())) {
            // 未登録のため登録する
            registerGcm();
        } else {
            // OK
            LogUtil.log("sender id :: " + getString(R.string.gcm_senderId));
            LogUtil.log("GcmToken :: " + getSetting().getGcmToken());
        }
    }


    void registerGcm() {
        try {
            pushProgress();
            try {
                // The token arrives asynchronously. A failed task is ignored, and a successful one
                // is saved to the gcmToken preference, so later resumes skip registration.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    return;
                                }

                                // Get new FCM registration token
                                String token = task.getResult();
                                LogUtil.log("GCM Registered :: " + token);
                                if (GameUtil.isEmpty(token)) {
                                    throw new IllegalArgumentException("register id is null");
                                }

                                getSetting().getUserPref().gcmToken().put(token);
                            }
                        });
            } catch (Exception e) {
                // Only exceptions thrown while starting the request are caught here. The finally
                // block pops the progress once the listener is attached, not when the token
                // arrives.
                LogUtil.log(e);
            }
        } finally {
            popProgress();
        }
    }


    public void onLoginCompleted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 外部ストレージにアクセス許可を要求する
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, no permission request is made at all.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 説明の必要がない場合、パーミッションのリクエストを走らせる

                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            }
        }


        // requestPermissions does not block, so the next screen starts without waiting for the
        // answer. Initialized users go to the user details and others to the terms of use; this
        // activity finishes either way.
        if (getSetting().getUserPref().initialized().get()) {
            startActivity(new Intent(this, Util.annotation(UserDetailActivity.class)));
            finish();
        } else {
            startActivity(new Intent(this, Util.annotation(TermsOfUseActivity.class)));
            finish();
        }
    }
}
