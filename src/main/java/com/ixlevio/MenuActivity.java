/*
 * Adds a left-side sliding menu to an activity, with buttons that move between the app's screens,
 * send feedback by email or open the about page. Each navigation button does nothing when the
 * current activity is already of the target class; otherwise it closes the menu and starts the
 * target. Before starting the target, it finishes the current activity unless that activity is
 * ClockActivity, so a ClockActivity stays under the new screen. setupMenuButton swaps the action
 * bar for a custom view whose button toggles the menu.
 */
package com.ixlevio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Contains the logic for our slide-out menu
 * 
 * The setupSlidingMenu function will add the sliding menu to the activity.
 */
public class MenuActivity extends IxleVioActivity {
	/**
	 * Set by setupSlidingMenu; the click handlers here read it when clicked, so they rely on that
	 * call having run.
	 */
	protected SlidingMenu slidingMenu;
	
	protected void setupSlidingMenu(boolean setupMenuButton) {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		// SLIDING_WINDOW attaches the menu to the whole window, so the action bar slides along
		// with the content.
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setMenu(R.layout.menu);
		
		if (setupMenuButton) {
			// Runs after slidingMenu is assigned, so the menu button's handler finds the menu when
			// clicked.
			setupMenuButton();
		}
		
		// Captured because this inside the anonymous listeners is the listener, not the activity;
		// it serves both for class checks and as the Intent context.
		final MenuActivity activity = this;
		
		slidingMenu.findViewById(R.id.fmtButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("MenuActivity", "FMT clicked");
				// From any screen other than ClockActivity this button finishes that screen; on
				// ClockActivity it only closes the menu.
				if (activity.getClass() != ClockActivity.class) {
                    finish();
                }
				slidingMenu.toggle();
			}
		});
		
		slidingMenu.findViewById(R.id.stationMapButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getClass is compared exactly, so a subclass of the target counts as a different
				// screen and navigation proceeds.
				if (activity.getClass() != MapActivity.class) {
					slidingMenu.toggle();
					if (activity.getClass() != ClockActivity.class) {
                        finish();
                    }
					// finish only schedules the current activity's destruction, so starting the
					// next one afterwards still works.
					startActivity(new Intent(activity, MapActivity.class));
				}
			}
		});

		slidingMenu.findViewById(R.id.scheduleButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity.getClass() != StationListActivity.class) {
					slidingMenu.toggle();
					if (activity.getClass() != ClockActivity.class) {
                        finish();
                    }
					startActivity(new Intent(activity, StationListActivity.class));
				}
			}
		});
		
		slidingMenu.findViewById(R.id.feedbackButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
				// ACTION_SEND with the message/rfc822 type limits the chooser to apps that handle
				// email. When there is none, starting it throws ActivityNotFoundException, and a
				// toast is shown instead.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@stationdata.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FMT Feedback");
				try {
				    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(activity,
				            "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		slidingMenu.findViewById(R.id.aboutButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity.getClass() != AboutActivity.class) {
					slidingMenu.toggle();
					if (activity.getClass() != ClockActivity.class) {
                        finish();
                    }
					startActivity(new Intent(activity, AboutActivity.class));
				}
			}
		});
	}
	
	protected void setupMenuButton() {
		getSupportActionBar().setCustomView(R.layout.menu_action_bar);
		// The second argument is a mask: within SHOW_CUSTOM and SHOW_HOME, custom is turned on and
		// home is turned off, and other display flags keep their values.
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM,
				  ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME);
		TextView titleLabel = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.titleLabel);
		// The custom view hides the normal title, so the activity title is copied into its own
		// label.
		titleLabel.setText(this.getTitle());
		
		getSupportActionBar().getCustomView().findViewById(R.id.menuButton)
			.setOnClickListener(new View.OnClickListener() {
				@Override	
				public void onClick(View view) {
					slidingMenu.toggle();
				}
			});
	}
}
