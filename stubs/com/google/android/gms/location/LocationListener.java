// Plain stand-in for Google Play services' location LocationListener, needing no device services.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
