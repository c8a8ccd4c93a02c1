// Stand-in for play-services-maps' OnMapReadyCallback (play-services-maps is not served by any
// registry): the called members only. SupportMapFragment.getMapAsync hands the map to it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
