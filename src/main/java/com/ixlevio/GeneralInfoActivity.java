/*
 * Shows a general information page loaded from the web into a WebView. An up button closes the
 * activity, and analytics start and stop calls are tied to onStart and onStop.
 */
package com.ixlevio;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

public class GeneralInfoActivity extends IxleVioActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.general_info_activity);
        ((WebView) this.findViewById(R.id.generalInfoWebView)).loadUrl("https://api.railtimer.example/general-info.html");
        
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rval;
        
        // android.R.id.home is the up button enabled in onCreate. It finishes the activity, and
        // every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            rval = false;
        } else {
            rval = super.onOptionsItemSelected(item);
        }
        
        return rval;
    }

    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance().activityStop(this);
    }
}
