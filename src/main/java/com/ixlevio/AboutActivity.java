/*
 * Shows the about layout with the sliding menu, and reports each start and stop of the screen to
 * EasyTracker.
 */
package com.ixlevio;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Tells what the app is. Opened from the sliding menu, which it shows too.
 */
public class AboutActivity extends MenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.about_activity);

        this.setupSlidingMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop reports come in pairs; MenuActivityTest looks for both in the log under
        // the EasyTracker tag.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
