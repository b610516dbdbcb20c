// Plain stand-in for Google Maps' OnMapReadyCallback, needing no device services.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
