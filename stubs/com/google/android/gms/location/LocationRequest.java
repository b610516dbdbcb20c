// Plain stand-in for Google Play services' LocationRequest, needing no device services.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private float smallestDisplacement;

    /** Play services' default: an hour between updates. */
    private long interval = 60 * 60 * 1000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * LocationManager's providers are used whatever the priority.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    /**
     * Milliseconds wanted between updates; LocationManager's providers take it as their minimum time.
     */
    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Metres the device must move before the next update is delivered.
     */
    public LocationRequest setSmallestDisplacement(float smallestDisplacementMeters) {
        this.smallestDisplacement = smallestDisplacementMeters;
        return this;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
