// Plain stand-in for Google Maps' CameraUpdate, needing no device services.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: either to a whole position, or to a target and zoom keeping tilt and bearing.
 */
public class CameraUpdate {
    private final CameraPosition position;

    private final LatLng target;

    private final float zoom;

    CameraUpdate(CameraPosition position) {
        this.position = position;
        this.target = null;
        this.zoom = 0;
    }

    CameraUpdate(LatLng target, float zoom) {
        this.position = null;
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * current may be null when the map has no camera position yet.
     */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        if (current == null) {
            return new CameraPosition(target, zoom, 0, 0);
        }
        return new CameraPosition(target, zoom, current.tilt, current.bearing);
    }
}
