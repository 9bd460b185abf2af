/*
 * Robolectric tests of the station map. Each test stores a last location on the application, may
 * name stops through intent extras, builds MapActivity, and waits until the camera has bounds.
 * Markers, polylines and camera bounds are read back from the test map. assertBounds recomputes
 * the expected padded frame from the stations the camera should enclose. Load failure, a missing
 * location and direct calls to done cover the other paths.
 */
package com.ixlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixlevio.model.StationInfo;
import com.ixlevio.ui.StationInfoWindowAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private MapActivity activity;

    /**
     * The location is stored on the application before the activity is built, because the map
     * reads it from there.
     */
    private GoogleMap open(double latitude, double longitude, String... stopIds) throws InterruptedException {
        ((IxleVioApplication) Device.app()).setLastLocation(Device.location(latitude, longitude));
        Intent intent = new Intent(Device.app(), MapActivity.class);
        // With no stop ids, neither extra is sent, and the activity chooses what to frame.
        if (stopIds.length > 0) {
            intent.putExtra(MapActivity.CURRENT_STATIONS, new ArrayList<String>(Arrays.asList(stopIds)));
            intent.putExtra(MapActivity.STARTED_FROM_STATION, true);
        }
        activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        GoogleMap map = map();
        // Bounds appear only after the stations load off the main thread and the camera moves.
        Device.settle(() -> map.getCamera().bounds != null);
        return map;
    }

    private GoogleMap map() {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void showsTheStationsAndLinesAndFramesYouAndTheNextStops() throws Exception {
        GoogleMap map = open(45.5052, -73.6480);

        List<String> names = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            names.add(marker.getTitle());
            // Every station uses the same marker drawable.
            assertEquals(R.drawable.station_marker, marker.getIcon().resourceId);
        }
        // The markers run west to east by longitude, from -73.70 to -73.50.
        assertEquals(Arrays.asList("Westfield", "Oak Street", "Central", "Harbour", "Eastport"), names);
        // Index 3 is Harbour.
        assertEquals(45.508, map.getMarkers().get(3).getPosition().latitude, 1e-9);
        // The eastbound line runs from Westfield to Harbour and the westbound line from Eastport
        // to Oak Street, so each line leaves out the station it does not serve.
        assertLine(map.getPolylines().get(0), -73.70, -73.65, -73.60, -73.55);
        assertLine(map.getPolylines().get(1), -73.50, -73.55, -73.60, -73.65);
        // Oak Street is nearest both ways; Central is next eastbound, and none follows westbound.
        assertBounds(map, 45.505, 45.510, -73.650, -73.600);

        // The info window contents hold the station name in their first child.
        TextView title = (TextView) ((ViewGroup) map.getInfoWindowAdapter().getInfoContents(map.getMarkers().get(2))).getChildAt(0);
        assertTrue(map.getInfoWindowAdapter() instanceof StationInfoWindowAdapter);
        assertEquals("Central", title.getText().toString());
        assertNotNull(Device.withText(activity, "Menu"));
    }

    @Test
    public void framesTheNearestAndNextStopEachWay() throws Exception {
        // Eastport has no eastbound stop, so Harbour is nearest that way, and next westbound.
        assertBounds(open(45.5020, -73.5050), 45.502, 45.508, -73.550, -73.500);
    }

    @Test
    public void framesTheNearestStopOfALineThatRunsOneWay() throws Exception {
        GoogleMap map = open(45.5052, -73.6480);
        // done replaces the stations with an eastbound-only line. The frame is still Oak Street to
        // Central, so the missing direction adds nothing.
        activity.done(Arrays.asList(eastboundStop("Westfield", 45.500, -73.700, 1),
                eastboundStop("Oak Street", 45.505, -73.650, 2), eastboundStop("Central", 45.510, -73.600, 3)));
        assertBounds(map, 45.505, 45.510, -73.650, -73.600);
    }

    @Test
    public void showsTheStationsWithoutALocationFixAndLeavesTheCamera() throws Exception {
        // Built with no intent and, since each test gets a new application, with no stored
        // location.
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        GoogleMap map = map();
        Device.settle(() -> !map.getMarkers().isEmpty());
        assertEquals(5, map.getMarkers().size());
        // The camera is never moved, so the test map reports none.
        assertNull(map.getCamera());
    }

    @Test
    public void framesTheRequestedStopsAndUpClosesTheMap() throws Exception {
        // The requested stops WFD-E and CEN-W set the frame instead of the nearest stops: from
        // Westfield at 45.500 to Central at 45.510.
        assertBounds(open(45.5052, -73.6480, "WFD-E", "CEN-W"), 45.500, 45.510, -73.700, -73.600);
        // When opened for given stops, the screen shows no Menu.
        assertNull(Device.withText(activity, "Menu"));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoWindowTapOpensThatStationsSchedule() throws Exception {
        GoogleMap map = open(45.5052, -73.6480);
        // Harbour's marker; its schedule opens with the eastbound stop id.
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(3));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("HAR-E", intent.getStringExtra(ScheduleActivity.STOP_ID));
    }

    @Test
    public void toastsWhenStationsCannotBeLoaded() throws Exception {
        // open waits for bounds that never come, so it returns after the ten-second limit.
        Device.through(Device.NO_SERVER, () -> open(45.5052, -73.6480));
        GoogleMap map = map();
        assertEquals("Unable to load station data!", ShadowToast.getTextOfLatestToast());
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());
    }

    /**
     * Only the eastbound sequence is set, and the stop id is the station's name.
     */
    private static StationInfo eastboundStop(String name, double latitude, double longitude, int sequence) {
        StationInfo station = new StationInfo();
        station.setName(name);
        station.setLatitude(latitude);
        station.setLongitude(longitude);
        station.setStopIds(Arrays.asList(name));
        station.setEastboundSequence(sequence);
        return station;
    }

    /**
     * Checks the longitudes only, in order.
     */
    private static void assertLine(PolylineOptions line, double... longitudes) {
        assertEquals(longitudes.length, line.getPoints().size());
        for (int i = 0; i < longitudes.length; i++) {
            assertEquals(longitudes[i], line.getPoints().get(i).longitude, 1e-9);
        }
    }

    /** The framed span, each side padded by a quarter of it, the far side after the near one moved. */
    private static void assertBounds(GoogleMap map, double minLat, double maxLat, double minLon, double maxLon) {
        LatLngBounds bounds = map.getCamera().bounds;
        // For example, 45.505 to 45.510 spans 0.005, so the minimum becomes 45.50375. The maximum
        // then pads by a quarter of the new span, 0.00625, and becomes 45.5115625.
        minLat -= (maxLat - minLat) * 0.25;
        maxLat += (maxLat - minLat) * 0.25;
        minLon -= (maxLon - minLon) * 0.25;
        maxLon += (maxLon - minLon) * 0.25;
        assertEquals(minLat, bounds.southwest.latitude, 1e-9);
        assertEquals(minLon, bounds.southwest.longitude, 1e-9);
        assertEquals(maxLat, bounds.northeast.latitude, 1e-9);
        assertEquals(maxLon, bounds.northeast.longitude, 1e-9);
    }
}
