/*
 * Base service that lazily builds one Setting per service instance and reports whether the GPS
 * provider is enabled; binding is not supported, since onBind returns null.
 */
package jp.fentaria.bcp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;

import jp.fentaria.bcp.util.Setting;

public class BaseService extends Service {

    private Setting setting;

    /**
     * Built on the first call and reused afterwards, so every caller on this service instance
     * shares one Setting.
     */
    public Setting getSetting() {
        if (setting == null) {
            setting = new Setting(this);
        }
        return setting;
    }

    public boolean isDeviceGpsSensorEnable() {
        // 位置情報センサーのステータス
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
