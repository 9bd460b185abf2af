// Stand-in for Google Play services maps, which no registry serves: a host and renderer, not
// rebuilt. It draws no map and keeps what the app hands it, for a run or a test to read back.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    /**
     * The library's type exposes no resourceId.
     */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
