/*
 * Robolectric tests of a stop's schedule screen. Each test opens ScheduleActivity for a stop id,
 * waits for the list adapter, and reads the tabs, title and rows. Times are checked against trains
 * every ten minutes from an offset after midnight UTC that depends on stop and direction. A local
 * HTTP server covers parsing, and the closed port covers load failure.
 */
package com.ixlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.ixlevio.model.ScheduleTime;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {
    private ScheduleActivity activity;
    private ListView list;

    private ActionBar open(String stopId) throws InterruptedException {
        Intent intent = new Intent(Device.app(), ScheduleActivity.class).putExtra(ScheduleActivity.STOP_ID, stopId);
        activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.listView);
        // The adapter is set once the times load; the extra idle lets the list lay out and scroll.
        Device.settle(() -> list.getAdapter() != null);
        Device.idle();
        return activity.getSupportActionBar();
    }

    @Test
    public void showsTheStopsTimesWithTheNextOneMarked() throws Exception {
        ActionBar bar = open("OAK-W");

        TextView title = (TextView) bar.getCustomView().findViewById(R.id.titleLabel);
        assertEquals("Oak Street", title.getText().toString());
        // Oak Street serves both directions, so there are two tabs; 144 rows is 24 hours times six
        // trains an hour.
        assertEquals(2, bar.getTabCount());
        assertEquals("Eastbound", bar.getTabAt(0).getText());
        // Oak Street is the 2nd stop eastbound: trains every 10 minutes from 00:03 UTC; the next
        // is the first not yet gone, and none after the day's last.
        assertEquals(144, list.getAdapter().getCount());
        long now = System.currentTimeMillis();
        // Midnight UTC in epoch milliseconds, found by truncating to whole days.
        long midnight = now / 86400000 * 86400000;
        int next = nextRow();
        // Row i is midnight plus 3 minutes plus i × 10 minutes, so row 2 is 00:23. With no row
        // flagged, index 144 gives 00:03 of the next day.
        long time = midnight + 180000 + (next < 0 ? 144 : next) * 600000L;
        // The next train left at most five seconds ago, and the one before it has already gone.
        assertTrue(time >= now - 5000 && time - 600000 < now);
        if (next >= 0) {
            assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)), Device.rowText(list, next));
            assertNotNull(Device.rowImage(list, next).getDrawable());
            // The row before it, or row 1 when the next row is the first, has no marker image.
            assertNull(Device.rowImage(list, next == 0 ? 1 : next - 1).getDrawable());
            // The list has scrolled so the next row is on screen.
            assertTrue(list.getFirstVisiblePosition() <= next && next <= list.getLastVisiblePosition());
        }

        // Selecting the westbound tab changes the list's contents.
        bar.selectTab(bar.getTabAt(1));
        // ... and the 4th westbound: from 00:09 UTC.
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(midnight + 540000)), Device.rowText(list, 0));

        // Show on map passes only this stop's id.
        Device.withText(activity, "Show on map").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("OAK-W"), intent.getStringArrayListExtra(MapActivity.CURRENT_STATIONS));
        assertTrue(intent.getBooleanExtra(MapActivity.STARTED_FROM_STATION, false));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hasATabForEachDirectionServed() throws Exception {
        // Eastport has only a westbound stop, so there is one tab.
        ActionBar bar = open("EPT-W");

        assertEquals(1, bar.getTabCount());
        assertEquals("Westbound", bar.getTabAt(0).getText());
        assertEquals(144, list.getAdapter().getCount());
    }

    @Test
    public void leavesOutATimeThatCannotBeParsed() throws Exception {
        // Port 0 picks a free port. The proxy route sends the app's request here, whatever host it
        // names.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Three times: the middle one is not an ISO timestamp, and both the middle and the
            // last are flagged next.
            byte[] body = ("{\"eastbound\": {\"stop\": {\"stop_name\": \"Central\"}, \"stop_times\": ["
                    + "{\"time\": \"2026-12-15T10:00:00Z\"}, {\"time\": \"10:10\", \"next\": true},"
                    + " {\"time\": \"2026-12-15T10:20:00Z\", \"next\": true}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Device.through(server.getAddress(), () -> open("CEN-E"));
        } finally {
            // Stopped even if opening fails, so the port is freed.
            server.stop(0);
        }

        // The unparsable time is dropped, leaving two rows; the last row, now index 1, keeps the
        // next flag.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, nextRow());
    }

    @Test
    public void showsNoTabsWhenTheTimesCannotBeLoaded() throws Exception {
        Device.through(Device.NO_SERVER, () -> {
            Intent intent = new Intent(Device.app(), ScheduleActivity.class).putExtra(ScheduleActivity.STOP_ID, "OAK-W");
            activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
            // No station name came with the times.
            Device.settle(() -> activity.getTitle() == null);
        });
        // With no times loaded, no tabs are made.
        assertEquals(0, activity.getSupportActionBar().getTabCount());
    }

    /**
     * Index of the first row flagged next, or -1 if none is.
     */
    private int nextRow() {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ScheduleTime) list.getAdapter().getItem(i)).isNextTime()) {
                return i;
            }
        }
        return -1;
    }
}
