/*
 * Static helpers over Robolectric's shadows, used by the activity tests and by Launch. Location
 * tests call grantLocation before building an activity, then giveFix, then settle until the screen
 * shows the result. Network failures and fake servers go through the through helper, which
 * replaces the JVM-wide proxy selector for the length of one step.
 */
package com.ixlevio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's and its user's part for the tests and the launcher: the location permission,
 * a location fix, and time for the main thread to handle what the network threads hand it.
 */
class Device {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantLocation() {
        // Both fine and coarse location are granted, so either permission check the app makes
        // passes.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static Location location(double latitude, double longitude) {
        // Always tagged GPS at first; giveFix sets the provider afterwards.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** A fix from every provider, as the one the app asked for may be any of them. */
    static void giveFix(double latitude, double longitude) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            // A new Location is made for each provider, because each simulated location carries
            // its own provider name.
            Location location = location(latitude, longitude);
            location.setProvider(provider);
            shadowOf(lm).simulateLocation(location);
        }
        // Idling delivers the listeners' callbacks on the main looper before the method returns.
        idle();
    }

    static void idle() {
        // Runs only the tasks already due on the paused main looper; delayed tasks wait for
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's messages until the condition holds, for ten seconds at most. */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds. The loop returns quietly when time runs out,
        // so callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // A real sleep gives background threads, such as network loads, time to finish and
            // post to the main looper.
            Thread.sleep(50);
            idle();
        }
    }

    /** The shown view on the activity's screen whose text holds the given text, or null. */
    static View withText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }

    static String rowText(ListView list, int position) {
        // A new row is built from the adapter instead of reading the list's children, so rows that
        // are off screen can be read as well.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.scheduleTextView)).getText().toString();
    }

    static ImageView rowImage(ListView list, int position) {
        return (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.scheduleImageView);
    }

    /** A closed port: connections sent there fail as when the server can't be reached. */
    static final InetSocketAddress NO_SERVER = new InetSocketAddress("127.0.0.1", 9);

    /**
     * Like Runnable, but it may throw, so test bodies that wait fit in a lambda.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Runs the step with every connection sent to the given address, then restores the routes. */
    static void through(InetSocketAddress address, Step step) throws Exception {
        // The old selector is saved first and restored in finally, even when the step fails, so
        // later tests connect normally.
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, loopback included, goes through an HTTP proxy at the address. With a
                // local server as that address, the server answers every request.
                return Arrays.asList(new Proxy(Proxy.Type.HTTP, address));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            step.run();
        } finally {
            ProxySelector.setDefault(proxies);
        }
    }
}
