/*
 * Keeps the latest device location in a static field that any caller can read through
 * getLocation(). On creation the service connects a Google Play services client only when the user
 * is logged in, and otherwise stops itself. Once connected, it requests fused location updates if
 * GPS is on and no location permission checked for the running API level is denied. Each update
 * then replaces the stored location. A new connection or a connection failure resets the location
 * to null, and destroying the service disconnects the client.
 */
package jp.fentaria.bcp.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.PermissionChecker;

import com.eaglesakura.lib.android.game.util.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import jp.fentaria.bcp.util.Util;

public class GetLocationService extends BaseService {

    /**
     * Static, so it outlives the service instance; it is null until the first update arrives and
     * is reset to null on each connect or connection failure.
     */
    public static Location loc;
    GoogleApiClient locationClient;
    private final GoogleApiClient.ConnectionCallbacks connectionCallback = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle bundle) {
            // Clears the previous fix, so getLocation() returns null until this connection
            // delivers an update.
            loc = null;
            if (Util.isDeviceGpsSensorEnable(GetLocationService.this)) {
                // Updates arrive as often as the device has them, but only after a move of at least
                // 3 metres.
                final LocationRequest request = LocationRequest.create().setInterval(0).setSmallestDisplacement(3.0f);

                // Each flag turns true when its permission is denied. Coarse is checked only from
                // API 31 and fine only from API 23, so on older versions both stay false and
                // updates are requested without a check.
                boolean coarse = false;
                boolean fine = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (PermissionChecker.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PermissionChecker.PERMISSION_GRANTED
                    ) {
                        coarse = true;
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionChecker.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PermissionChecker.PERMISSION_GRANTED
                    ) {
                        fine = true;
                    }
                }

                // Updates are requested only when neither flag was set.
                if (!(coarse || fine)) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, request, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            LogUtil.log("service onLocationChanged");
                            loc = location;
                        }
                    });
                }
            }
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };
    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // With no connection there is no current fix, so readers see null.
            loc = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Tracking runs only for a logged-in user; otherwise the service stops right after
        // creation and no client is built.
        if (getSetting().isLogin()) {
            startMissionUpdate();
        } else {
            stopSelf();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the logged-out path, where no client was built; clearing the field
        // keeps a later call from disconnecting the same client again.
        if (locationClient != null) {
            locationClient.disconnect();
            locationClient = null;
        }
    }

    void startMissionUpdate() {
        locationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallback)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
        // connect() returns at once; the callbacks above run when the connection succeeds or
        // fails.
        locationClient.connect();
    }

    public final static void startService(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), Util.annotation(GetLocationService.class));
        context.getApplicationContext().startService(intent);
    }

    public final static void stopService(Context context) {
        // Builds the same intent as startService, so the stop targets the component that was
        // started.
        Intent intent = new Intent(context.getApplicationContext(), Util.annotation(GetLocationService.class));
        context.getApplicationContext().stopService(intent);
    }

    public static Location getLocation() {
        return loc;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
