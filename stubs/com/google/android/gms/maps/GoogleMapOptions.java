// Plain stand-in for Google Maps' GoogleMapOptions, needing no device services.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class GoogleMapOptions {
    private boolean zOrderOnTop;

    private boolean compassEnabled = true;

    private boolean zoomControlsEnabled = true;

    private CameraPosition camera;

    public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public boolean getZOrderOnTop() {
        return zOrderOnTop;
    }

    public boolean getCompassEnabled() {
        return compassEnabled;
    }

    public boolean getZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
