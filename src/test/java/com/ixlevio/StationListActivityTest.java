/*
 * Robolectric checks of StationListActivity: its rows, the image marking the row nearest a
 * location set on the application, the scroll to that row, the screens a row click and the Info
 * control start, and an empty list under Device.NO_SERVER. Each test sets any location before
 * calling open.
 */
package com.ixlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h200dp") // a screen that shows fewer rows than there are stations
public class StationListActivityTest {
    private StationListActivity activity;
    private ListView list;

    private void open() throws InterruptedException {
        // setup() runs create, start and resume and makes the activity visible, all before the
        // list is looked up.
        activity = Robolectric.buildActivity(StationListActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.stationListView);
        // Rows are read only after the settle check sees an adapter on the list and Device.idle
        // has run.
        Device.settle(() -> list.getAdapter() != null);
        Device.idle();
    }

    @Test
    public void listsTheStationsAndMarksTheNearest() throws Exception {
        ((IxleVioApplication) Device.app()).setLastLocation(Device.location(45.5090, -73.6100));
        open();

        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Westfield", Device.rowText(list, 0));
        assertEquals("Eastport", Device.rowText(list, 4));
        assertNotNull(Device.rowImage(list, 2).getDrawable());
        assertNull(Device.rowImage(list, 3).getDrawable());
        // The list scrolls so that the marked row, 2, is the first one visible.
        assertEquals(2, list.getFirstVisiblePosition());

        // Clicking row 2, the marked one, starts ScheduleActivity with that row's stop id "CEN-E".
        shadowOf(list).performItemClick(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("CEN-E", intent.getStringExtra(ScheduleActivity.STOP_ID));

        Device.withText(activity, "Info").performClick();
        assertEquals(GeneralInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void marksNoStationWithoutAFix() throws Exception {
        open();

        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertNull(Device.rowImage(list, i).getDrawable());
        }
        // With no fix, the list stays at its top.
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void staysEmptyWhenTheStationsCannotBeLoaded() throws Exception {
        Device.through(Device.NO_SERVER, this::open);
        assertEquals(0, list.getAdapter().getCount());
    }
}
