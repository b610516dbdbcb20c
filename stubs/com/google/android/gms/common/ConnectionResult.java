// Plain stand-in for Google Play services' ConnectionResult, needing no device services.
package com.google.android.gms.common;

/**
 * The result of connecting to the services. The stand-ins always connect, so only SUCCESS exists.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
