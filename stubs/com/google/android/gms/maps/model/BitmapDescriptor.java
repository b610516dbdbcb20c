// Plain stand-in for Google Maps' BitmapDescriptor, needing no device services.
package com.google.android.gms.maps.model;

/**
 * A marker icon, kept as the drawable resource it comes from.
 */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
