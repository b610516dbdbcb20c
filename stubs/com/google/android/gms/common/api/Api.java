// Plain stand-in for Google Play services' Api, needing no device services.
package com.google.android.gms.common.api;

/**
 * Names an API a GoogleApiClient is built with (e.g. LocationServices.API).
 */
public class Api {
}
