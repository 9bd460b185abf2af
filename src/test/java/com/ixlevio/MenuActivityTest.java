/*
 * Robolectric tests of the sliding menu the screens share. They check what each entry starts,
 * whether the current screen finishes, the feedback mail, the about and info screens, the single
 * title, and the analytics reports. Activities are built fully through setup. Started activities
 * are read from the shadow's queue, and each call to started takes one.
 */
package com.ixlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private static <T extends Activity> T open(Class<T> type) {
        // setup runs create through resume, so views and menus are ready.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started; otherwise it takes the next intent off the queue.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void menuButtonOpensTheMenuWhoseEntriesOpenTheirScreens() {
        StationListActivity list = open(StationListActivity.class);
        View menu = list.findViewById(R.id.stationMapButton);
        // isShown checks the whole chain of parents, so it tells whether the menu panel is open.
        assertFalse(menu.isShown());
        tap(list, R.id.menuButton);
        assertTrue(menu.isShown());
        tap(list, R.id.menuButton);
        assertFalse(menu.isShown());

        tap(list, R.id.menuButton);
        // From the list screen, an entry starts its screen, finishes the list and closes the menu.
        tap(list, R.id.stationMapButton);
        assertEquals(MapActivity.class.getName(), started(list));
        assertTrue(list.isFinishing());
        assertFalse(menu.isShown());

        AboutActivity about = open(AboutActivity.class);
        tap(about, R.id.menuButton);
        tap(about, R.id.scheduleButton);
        assertEquals(StationListActivity.class.getName(), started(about));
    }

    @Test
    public void entriesLeaveTheClockScreenAndDoNothingOnTheirOwnScreen() throws Exception {
        Device.grantLocation();
        ClockActivity clock = open(ClockActivity.class);
        Device.giveFix(45.5052, -73.6480);
        // The clock's menu button exists only once the loaded layout is in place, so the test
        // waits for it after giving a location.
        Device.settle(() -> clock.findViewById(R.id.menuButton) != null);
        tap(clock, R.id.menuButton);
        tap(clock, R.id.aboutButton);
        assertEquals(AboutActivity.class.getName(), started(clock));
        // Leaving the clock keeps it running underneath, unlike the list screen.
        assertFalse(clock.isFinishing());
        tap(clock, R.id.menuButton);
        // The fmt entry is the clock's own entry, so tapping it there leaves the clock running.
        tap(clock, R.id.fmtButton);
        assertFalse(clock.isFinishing());

        AboutActivity about = open(AboutActivity.class);
        tap(about, R.id.menuButton);
        tap(about, R.id.aboutButton);
        // The about entry on the about screen starts nothing and leaves the menu open.
        assertNull(started(about));
        assertTrue(about.findViewById(R.id.aboutButton).isShown());
        tap(about, R.id.fmtButton);
        // The fmt entry from the about screen finishes it.
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackOpensAMailChooserOrSaysThereIsNoMailApp() {
        AboutActivity about = open(AboutActivity.class);
        tap(about, R.id.menuButton);
        tap(about, R.id.feedbackButton);
        // A chooser wraps the send intent.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("FMT Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Exactly one recipient; its address is not checked.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

        // With checkActivities on, starting an intent no installed app handles throws, and the
        // activity shows a toast instead.
        shadowOf(Device.app()).checkActivities(true);
        tap(about, R.id.menuButton);
        tap(about, R.id.feedbackButton);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutTellsWhatTheAppIs() {
        AboutActivity about = open(AboutActivity.class);
        assertTrue(Device.withText(about, "Countdown clocks to the next trains").isShown());
    }

    @Test
    public void generalInfoShowsTheInfoPageAndUpClosesIt() {
        GeneralInfoActivity info = open(GeneralInfoActivity.class);
        WebView web = (WebView) info.findViewById(R.id.generalInfoWebView);
        assertEquals("https://api.railtimer.example/general-info.html", shadowOf(web).getLastLoadedUrl());
        // Up closes the info screen.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void eachScreenShowsItsTitleOnceAndReportsStartAndStop() {
        for (Class<? extends Activity> type : Arrays.asList(StationListActivity.class, GeneralInfoActivity.class, AboutActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            Activity activity = controller.get();
            ArrayList<View> titles = new ArrayList<View>();
            // Finds every view that shows the activity's title. Exactly one may, and it must be
            // the custom title label.
            activity.getWindow().getDecorView().findViewsWithText(titles, activity.getTitle(), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(type.getSimpleName(), 1, titles.size());
            assertEquals(R.id.titleLabel, titles.get(0).getId());

            // Pausing and then stopping triggers the stop report.
            controller.pause().stop();
            List<String> reports = new ArrayList<String>();
            // Reports come from Robolectric's captured log under that tag. Entries from earlier
            // screens can remain, so containsAll is used instead of equality.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
                reports.add(item.msg);
            }
            assertTrue(reports.toString(), reports.containsAll(Arrays.asList(
                    "activityStart " + type.getSimpleName(), "activityStop " + type.getSimpleName())));
        }
    }
}
