/*
 * Robolectric tests of the countdown clock screen, driven through Device. Each test launches
 * ClockActivity with location granted, gives it a location, and runs the main looper until the
 * expected clock page appears. Pages are found by their caption text. Countdowns are checked
 * against a timetable that has a train every ten minutes, offset for each stop and direction.
 * Reload, pause and resume, error messages and the map intent are covered too, and one test skips
 * the network by passing JSON straight to done.
 */
package com.ixlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {
    /**
     * Caption of a page whose train is still to come; page() searches a pager's children for this
     * text.
     */
    static final String YOUR_TRAIN = "Your train is scheduled to arrive:";

    private ActivityController<ClockActivity> controller;
    private ClockActivity activity;

    /**
     * Location is granted before setup so the activity can ask for a location at once. Each test
     * supplies the location later, so the loading texts can be seen first.
     */
    @Before
    public void launch() {
        Device.grantLocation();
        controller = Robolectric.buildActivity(ClockActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void showsCountdownsToTheTrainsAtTheNearestStation() throws Exception {
        // With no location yet, the status shows the location step. Once a location comes, it
        // moves to loading and the location is stored in the application.
        assertEquals("Getting Location...", text(activity.findViewById(R.id.loadingStatus)));

        Device.giveFix(45.5052, -73.6480);
        assertEquals("Loading Schedule...", text(activity.findViewById(R.id.loadingStatus)));
        assertEquals(-73.6480, ((IxleVioApplication) activity.getApplication()).getLastLocation().getLongitude(), 1e-9);
        View eastbound = waitForYourTrain(R.id.viewPager1, "Oak Street");

        // Oak Street is the 2nd stop eastbound and the 4th westbound: trains pass it 3 and 9
        // minutes past each 10-minute mark.
        assertYourTrain(eastbound, "EASTBOUND", 180);
        // The second pager holds the westbound trains, which come 540 s, or 9 minutes, past each
        // ten-minute mark.
        assertYourTrain(page(R.id.viewPager2, YOUR_TRAIN), "WESTBOUND", 540);
        // With three pages the current item is index 1, so there is one page on each side of it.
        for (int pager : new int[] {R.id.viewPager1, R.id.viewPager2}) {
            assertEquals(3, pager(pager).getAdapter().getCount());
            assertEquals(1, pager(pager).getCurrentItem());
        }
        // One dot shows per page, so a three-page pager shows all three.
        assertDots(eastbound, View.VISIBLE, View.VISIBLE, View.VISIBLE);
        // withText searches only visible children of the decor view, so these check that the items
        // are on screen.
        assertNotNull(Device.withText(activity, "Menu"));
        assertNotNull(Device.withText(activity, "Reload"));
    }

    @Test
    public void reloadLoadsAgainAndRefusesATapWhileLoading() throws Exception {
        Device.giveFix(45.5052, -73.6480);
        // The first load's seconds digit is kept so the test can check, after the reload, that it
        // no longer updates.
        TextView firstLoadSeconds = (TextView) waitForYourTrain(R.id.viewPager1, "Oak Street").findViewById(R.id.secondsView2);

        // Reload starts a new load that waits for a new location. Until then the item is gone from
        // the screen.
        Device.withText(activity, "Reload").performClick();
        Device.idle();
        assertNull(Device.withText(activity, "Reload"));
        // The item is hidden now; a tap that came before it was hidden:
        Field reloadItem = ClockActivity.class.getDeclaredField("reloadItem");
        reloadItem.setAccessible(true);
        // The handler is called directly with the hidden item. The activity answers with a toast
        // instead of starting a second load.
        activity.onOptionsItemSelected((MenuItem) reloadItem.get(activity));
        assertEquals("Data is already reloading", ShadowToast.getTextOfLatestToast());

        // A location near Central makes the second load choose a different stop, which shows the
        // pages were rebuilt.
        Device.giveFix(45.5100, -73.6000);
        waitForYourTrain(R.id.viewPager1, "Central");
        assertNotNull(Device.withText(activity, "Reload"));
        // The first load's clocks went with their layout, and stopped counting.
        firstLoadSeconds.setText("x");
        // A running clock would overwrite the x within one second of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("x", text(firstLoadSeconds));

        // Pausing and resuming also starts a new load. Here a location near Harbour answers it,
        // and the result shows in the westbound pager.
        controller.pause().resume();
        Device.giveFix(45.5080, -73.5550);
        waitForYourTrain(R.id.viewPager2, "Harbour");
    }

    @Test
    public void arrowOpensTheMapOnThatPagersStops() throws Exception {
        Device.giveFix(45.5052, -73.6480);
        // The arrow on a westbound page leads to the map.
        waitForYourTrain(R.id.viewPager2, "Oak Street").findViewById(R.id.arrowView).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // The westbound stop id is sent three times, matching the pager's three pages.
        assertEquals(Arrays.asList("OAK-W", "OAK-W", "OAK-W"), intent.getStringArrayListExtra(MapActivity.CURRENT_STATIONS));
        assertTrue(intent.getBooleanExtra(MapActivity.STARTED_FROM_STATION, false));
    }

    @Test
    public void putsTheFirstOfEachSlotInTheFirstPagerAndShowsPastAndFarTrains() throws Exception {
        // Three trains at Oak Street in one slot: 125 s ago, two hours ahead and one minute ahead.
        // They go straight to done, with no network and no location.
        long now = System.currentTimeMillis();
        activity.done(new JSONArray("[[" + train(now - 125_000) + ", " + train(now + 7_200_000) + ", " + train(now + 60_000) + "]]"), null);

        // Only the slot's first train goes to the first pager, so that pager has one page and
        // nothing to swipe to.
        assertEquals(1, pager(R.id.viewPager1).getAdapter().getCount());
        assertEquals(0, pager(R.id.viewPager1).getCurrentItem());
        View past = page(R.id.viewPager1, "The previous train was scheduled to arrive:");
        assertEquals(View.VISIBLE, past.findViewById(R.id.negativeView).getVisibility());
        // 125 s is 02:05. train() drops milliseconds, and time passes before the check, so 02:06
        // is accepted as well.
        assertTrue(Arrays.asList("02:05", "02:06").contains(digits(past)));
        assertEquals(0xffff4d4d, ((TextView) past.findViewById(R.id.colonView)).getCurrentTextColor());
        assertDots(past, View.VISIBLE, View.GONE, View.GONE);

        // The rest of the slot fills the second pager: two pages, with the second one selected.
        assertEquals(2, pager(R.id.viewPager2).getAdapter().getCount());
        assertEquals(1, pager(R.id.viewPager2).getCurrentItem());
        View far = page(R.id.viewPager2, "The previous train was scheduled to arrive:");
        // A train two hours away shows dashes instead of digits, and no minus sign.
        assertEquals("--:--", digits(far));
        assertEquals(View.INVISIBLE, far.findViewById(R.id.negativeView).getVisibility());
        assertDots(far, View.VISIBLE, View.VISIBLE, View.GONE);
    }

    @Test
    public void showsWhyThereAreNoClocks() throws Exception {
        // Sixty seconds of main-looper time with no location must pass before the location error
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Your location could not be determined. Please make sure location services are enabled.",
                text(activity.findViewById(R.id.clockErrorText)));

        // Every connection is routed to the closed port, so the load fails. A new activity is
        // built inside the step so that its request uses that route.
        Device.through(Device.NO_SERVER, () -> {
            activity = Robolectric.buildActivity(ClockActivity.class).setup().get();
            Device.giveFix(45.5052, -73.6480);
            // The load fails on another thread, so the test waits until the error view exists.
            Device.settle(() -> activity.findViewById(R.id.clockErrorText) != null);
        });
        assertEquals("Data could not be loaded from the server. Please try again later.",
                text(activity.findViewById(R.id.clockErrorText)));
    }

    /**
     * Formats the time in UTC to the second. Milliseconds are truncated, so the server time can
     * sit up to a second earlier than the time given.
     */
    private static String train(long time) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "{\"direction\": \"eastbound\", \"arrival_time\": \"" + iso.format(new Date(time))
                + "\", \"stop_name\": \"Oak Street\", \"stop_id\": \"OAK-E\"}";
    }

    /** The countdown shows a time on the timetable, within ten minutes, at the stop in the label. */
    private static void assertYourTrain(View page, String direction, long minuteOffset) {
        assertEquals(direction, text(page.findViewById(R.id.directionLabel)));
        String digits = digits(page);
        // For example, the digits 03:07 give 3 × 60 + 7 = 187 s.
        long countdown = Long.parseLong(digits.substring(0, 2)) * 60 + Long.parseLong(digits.substring(3));
        // Now plus the countdown is the arrival in epoch seconds. Removing the stop's offset
        // should land on a ten-minute mark: arrival 1000380 with offset 180 gives 1000200, and
        // 1000200 mod 600 = 0.
        long offGrid = Math.floorMod(System.currentTimeMillis() / 1000 + countdown - minuteOffset, 600);
        // Two seconds of slack on each side allows for truncation and for time passing between
        // reading the digits and reading the clock. The values 598 and 599 are the early side.
        assertTrue(digits + " is " + offGrid + " s off the timetable", offGrid <= 2 || offGrid >= 598);
        // A coming train has no minus sign.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.negativeView).getVisibility());
    }

    private static void assertDots(View page, int one, int two, int three) {
        assertEquals(one, page.findViewById(R.id.dotOne).getVisibility());
        assertEquals(two, page.findViewById(R.id.dotTwo).getVisibility());
        assertEquals(three, page.findViewById(R.id.dotThree).getVisibility());
    }

    private static String digits(View page) {
        // Reads the four digit views as MM:SS; for example the digits 0, 3, 0, 7 give 03:07.
        return text(page.findViewById(R.id.minutesView1)) + text(page.findViewById(R.id.minutesView2)) + ":"
                + text(page.findViewById(R.id.secondsView1)) + text(page.findViewById(R.id.secondsView2));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private ViewPager pager(int id) {
        return (ViewPager) activity.findViewById(id);
    }

    /** The page of the pager whose caption is the given one, or null. */
    private View page(int pagerId, String caption) {
        // Only the pages the pager currently holds as children can be found. If there is no pager,
        // the result is null.
        ViewGroup pager = pager(pagerId);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i).findViewById(R.id.scheduledArrivalTextView)).equals(caption)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private View waitForYourTrain(int pagerId, String stopName) throws InterruptedException {
        // Waits until a coming train at the named stop is shown. Settle returns quietly when time
        // runs out, so the assert that follows is what makes a timeout fail.
        Device.settle(() -> page(pagerId, YOUR_TRAIN) != null
                && text(page(pagerId, YOUR_TRAIN).findViewById(R.id.tripLabel)).endsWith("@ " + stopName));
        View page = page(pagerId, YOUR_TRAIN);
        assertTrue(text(page.findViewById(R.id.tripLabel)).endsWith("@ " + stopName));
        return page;
    }
}
