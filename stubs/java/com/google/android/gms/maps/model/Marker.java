// Stand-in for Google Play services maps, which no registry serves: a host and renderer, not
// rebuilt. It draws no map and keeps what the app hands it, for a run or a test to read back.
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;

    /**
     * Public here, while the library's markers come only from addMarker.
     */
    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }
}
