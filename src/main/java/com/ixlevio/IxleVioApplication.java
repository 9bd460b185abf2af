/*
 * Keeps one location on the application object, so every activity in the process reads the same
 * value. It is null until something sets it.
 */
package com.ixlevio;

import android.app.Application;
import android.location.Location;

/**
 * Keeps the last location fix, which LoadScheduleTask stores and the map and station list read.
 */
public class IxleVioApplication extends Application {
    private Location lastLocation;

    public Location getLastLocation() {
        return this.lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }
}
