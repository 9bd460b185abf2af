/*
 * Base activity that replaces the action bar title with a custom layout and keeps that layout's
 * label in step with the activity title.
 */
package com.ixlevio;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class IxleVioActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setCustomView(R.layout.action_bar);
        // The mask limits the change to the custom-view flag, leaving the other display options as
        // they were.
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        ((TextView) this.getSupportActionBar().getCustomView().findViewById(R.id.titleLabel)).setText(this.getTitle());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        ((TextView) this.getSupportActionBar().getCustomView().findViewById(R.id.titleLabel)).setText(title);
    }
}
