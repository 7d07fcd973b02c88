package com.google.android.gms.maps;

/**
 * Stand-in for Google Play Services Maps (not served here): the callback that
 * SupportMapFragment.getMapAsync hands its map to.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
