/*
 * Shows the terms-of-use screen with the action bar hidden and routes the user onward. Completing
 * initialization marks the user preference as initialized and opens the user detail screen.
 * Pressing Back logs out and returns to login. Both paths finish this activity so it is not left
 * behind them.
 */
package jp.fentaria.bcp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.eaglesakura.lib.android.game.thread.UIHandler;

import jp.fentaria.bcp.util.Util;

public class TermsOfUseActivity extends BaseActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initializationCompletion(){
        UIHandler.postUI(new Runnable() {
            @Override
            public void run() {
                // The flag is written before onMenu starts the next screen and finishes this one.
                getSetting().getUserPref().initialized().put(true);
                onMenu();
            }
        });
    }

    private void onMenu() {
        Intent intent = new Intent(this, Util.annotation(UserDetailActivity.class));
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Logout runs before the login screen is started.
            getSetting().onLogout();
            Intent intent = new Intent(this, Util.annotation(LoginActivity.class));
            startActivity(intent);
            finish();
            return false;
        }
        // Every other key gets the framework's default handling.
        return super.onKeyDown(keyCode, event);
    }
}
