// Plain stand-in for Google Maps' MapFragment, needing no device services.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

/**
 * A fragment holding one GoogleMap (see GoogleMap); it shows no map view.
 */
public class MapFragment extends Fragment {

    private GoogleMapOptions options;

    private GoogleMap map;

    public static MapFragment newInstance(GoogleMapOptions options) {
        MapFragment fragment = new MapFragment();
        fragment.options = options;
        return fragment;
    }

    /**
     * The callback gets this fragment's map, on the main looper.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(getMap());
            }
        });
    }

    /**
     * This fragment's map, made on first use with the options' starting camera.
     */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(options != null ? options.getCamera() : null);
        }
        return map;
    }
}
