// Plain stand-in for Google Maps' GoogleMapOptions, needing no device services.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Keeps the starting camera; a map without tiles has no layering, compass or zoom controls.
 */
public class GoogleMapOptions {
    private CameraPosition camera;

    public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
