/*
 * Holds the name string of the app's maps receive permission.
 */
package com.ixlevio;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.ixlevio.permission.MAPS_RECEIVE";
    }
}
