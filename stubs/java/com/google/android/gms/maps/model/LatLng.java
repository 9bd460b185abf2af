// Stand-in for Google Play services maps, which no registry serves: a host and renderer, not
// rebuilt. It draws no map and keeps what the app hands it, for a run or a test to read back.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Kept unclamped and unwrapped, unlike the library.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
