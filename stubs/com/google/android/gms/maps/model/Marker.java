// Plain stand-in for Google Maps' Marker, needing no device services.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map. It copies its options when added, so later changes to the MarkerOptions do
 * not reach it.
 */
public class Marker {
    private final List<Marker> mapMarkers;

    private LatLng position;

    private final String title;

    private BitmapDescriptor icon;

    private boolean visible = true;

    /**
     * mapMarkers is the list of the map the marker is on; remove() takes the marker out of it.
     */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
