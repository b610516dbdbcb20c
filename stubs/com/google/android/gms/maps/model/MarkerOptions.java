// Plain stand-in for Google Maps' MarkerOptions, needing no device services.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng position;

    private String title;

    private BitmapDescriptor icon;

    /**
     * A map without tiles draws no marker, so the anchor is not kept.
     */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * null keeps the default icon.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
