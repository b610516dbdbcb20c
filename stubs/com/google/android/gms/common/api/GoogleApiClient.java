// Plain stand-in for Google Play services' GoogleApiClient, needing no device services.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() always succeeds: onConnected is called on the main looper, and isConnected() is true
 * from then until disconnect().
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;

        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * A connection never fails here, so the listener is never called.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;

    private final List<ConnectionCallbacks> callbacks;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Location updates requested through this client. disconnect() stops them.
     */
    private final List<LocationListener> locationListeners = new ArrayList<>();

    private boolean connected;

    private final Runnable connectRunner = new Runnable() {
        @Override
        public void run() {
            connected = true;
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        }
    };

    GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = new ArrayList<>(callbacks);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        handler.post(connectRunner);
    }

    /**
     * A connect still waiting on the main looper is dropped, and the location updates requested
     * through this client stop.
     */
    public void disconnect() {
        handler.removeCallbacks(connectRunner);
        connected = false;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener listener : locationListeners) {
            locationManager.removeUpdates(listener);
        }
        locationListeners.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Used by FusedLocationProviderApi: the listener is removed from LocationManager on
     * disconnect().
     */
    public void addLocationListener(LocationListener listener) {
        locationListeners.add(listener);
    }
}
