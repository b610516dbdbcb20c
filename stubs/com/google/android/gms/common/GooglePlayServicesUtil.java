// Plain stand-in for Google Play services' GooglePlayServicesUtil, needing no device services.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /**
     * The stand-ins are part of the app itself, so the services are always present.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
