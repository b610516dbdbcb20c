// Plain stand-in for Google Play services' LocationRequest, needing no device services.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private float smallestDisplacement;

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
