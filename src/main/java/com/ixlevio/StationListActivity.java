/*
 * Shows a list of stations, marks and scrolls to the one nearest the application's last known
 * location, and opens a schedule when a station is tapped. onCreate sets up the list with a
 * spinner as its empty view, turns on the action bar progress indicator and starts a
 * LoadStationsTask with this activity as its StationsLoader. done then turns the indicator off and
 * fills the list through StationAdapter. StationAdapter finds the closest station once, in its
 * constructor, and getView uses that result to draw the location marker.
 */
package com.ixlevio;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlevio.model.StationInfo;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class StationListActivity
		extends
			MenuActivity
		implements
			StationsLoader,
			AdapterView.OnItemClickListener {

	private ListView stationListView;

	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the content view is set, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.station_list_activity);

		stationListView = (ListView) findViewById(R.id.stationListView);

		// The spinner serves as the list's empty view, so it shows for as long as the list has no
		// stations to show, including before any adapter is set.
		ProgressBar pb = new ProgressBar(this);
		pb.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		pb.setIndeterminate(true);

		((ViewGroup) stationListView.getParent()).addView(pb);
		stationListView.setEmptyView(pb);

		setupSlidingMenu(true);

		setSupportProgressBarIndeterminateVisibility(true);
		new LoadStationsTask(this).execute();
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

	// Called when the stations have been loaded.
	public void done(List<StationInfo> stationInfos) {
		setSupportProgressBarIndeterminateVisibility(false);

		// Stations that could not be loaded arrive as null and leave the list empty.
		StationAdapter adapter = new StationAdapter(StationListActivity.this,
				R.layout.text_view, stationInfos != null ? stationInfos : new ArrayList<StationInfo>());

		stationListView.setAdapter(adapter);

		// closestIndex stays null when there is no last location or the list is empty; then the
		// list keeps its top position.
		if (adapter.getClosestIndex() != null) {
			stationListView.setSelection(adapter.getClosestIndex());
		}

		stationListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.station_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.general_info_button) {
			startActivity(new Intent(this, GeneralInfoActivity.class));
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	// Called when a station is selected, shows the schedule for its first
	// stop.
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Assumes every station has at least one stop id; only the first one is passed on.
		StationInfo info = (StationInfo) stationListView.getAdapter().getItem(
				position);

		Intent intent = new Intent(this, ScheduleActivity.class);
		intent.putExtra(ScheduleActivity.STOP_ID, info.getStopIds().get(0));
		startActivity(intent);
	}

	private class StationAdapter extends ArrayAdapter<StationInfo> {

		private Integer closestIndex;
		private StationInfo closest;

		public StationAdapter(Context context, int textViewResourceId,
				List<StationInfo> objects) {
			super(context, textViewResourceId, objects);

			Location myLocation = ((IxleVioApplication) getApplication())
					.getLastLocation();
			if (myLocation != null) {
				// Strict less-than keeps the earliest of equally near stations: distances 500,
				// 200, 200 give closestIndex 1.
				float minDistance = Float.MAX_VALUE;
				int i = 0;
				for (StationInfo info : objects) {
					if (myLocation.distanceTo(info.getLocation()) < minDistance) {
						closest = info;
						closestIndex = i;
						minDistance = myLocation.distanceTo(closest
								.getLocation());
					}
					i++;
				}
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Rows handed back by the list are reused; a new row is inflated only when none is
			// given.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.time_view, null);
			}

			TextView textView = (TextView) v.findViewById(R.id.scheduleTextView);
			textView.setText(getItem(position).getName());

			ImageView closestImage = (ImageView) v.findViewById(R.id.scheduleImageView);
			// The closest station is matched by reference, and the image is cleared otherwise
			// because a reused row may still show the marker.
			if (closest != null && getItem(position) == closest) {
				closestImage.setImageResource(R.drawable.location_indicator);
			} else {
				closestImage.setImageDrawable(null);
			}

			return v;
		}
		
		public Integer getClosestIndex() { return closestIndex; }
	}
}
