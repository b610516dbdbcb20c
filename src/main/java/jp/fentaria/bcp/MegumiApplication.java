/*
 * At process start, logs whether the app is debuggable and turns log output on only in that case.
 */
package jp.fentaria.bcp;

import android.app.Application;

import com.eaglesakura.lib.android.game.util.LogUtil;

import jp.fentaria.bcp.util.Util;

public class MegumiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.log("MApp-Debuggable :: " + Util.isDebuggable(this));
        LogUtil.setOutput(Util.isDebuggable(this));
    }
}
