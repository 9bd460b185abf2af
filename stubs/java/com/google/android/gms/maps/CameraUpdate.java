// Stand-in for Google Play services maps, which no registry serves: a host and renderer, not
// rebuilt. It draws no map and keeps what the app hands it, for a run or a test to read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Either a target with a zoom, or bounds with a padding. */
public class CameraUpdate {
    /**
     * These fields are public here, while the library's CameraUpdate has nothing to read.
     */
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
