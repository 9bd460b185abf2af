/*
 * Shows the timetable of the stop whose id arrives in the intent, with one action bar tab per
 * direction. onCreate starts LoadStationScheduleTask with that id. Its answer comes back through
 * stationScheduleLoaded, which sets the title, copies each direction's times and adds a tab for
 * each direction present. Selecting a tab puts that direction's times into the list and scrolls to
 * the entry marked as the next time. The show on map menu item opens MapActivity framed on this
 * stop.
 */
package com.ixlevio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ixlevio.model.ScheduleTime;
import com.ixlevio.network.LoadStationScheduleTask;
import com.ixlevio.network.StationScheduleLoader;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScheduleActivity extends IxleVioActivity implements
		ActionBar.TabListener, StationScheduleLoader {
	public static final String STOP_ID = "com.ixlevio.ScheduleActivity.stopId";

	private ListView listView;
	private Tab eastboundTab;
	private Tab westboundTab;
	private String stopId;
	private MenuItem showOnMapItem;
	/**
	 * Filled in stationScheduleLoaded before any tab is added, since onTabSelected reads them.
	 */
	private List<ScheduleTime> eastboundTimes;
	private List<ScheduleTime> westboundTimes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.schedule_activity);
		listView = (ListView) findViewById(R.id.listView);
		
		stopId = getIntent().getStringExtra(STOP_ID);
		
		// The spinner is added beside the list and set as its empty view, so it is shown until the
		// list has an adapter with items.
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		progressBar.setIndeterminate(true);
		((ViewGroup) listView.getParent()).addView(progressBar);
		listView.setEmptyView(progressBar);

		// The task receives the stop id and reports back through stationScheduleLoaded.
		new LoadStationScheduleTask(this).execute(stopId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.schedule_menu, menu);
	    // Kept so that onOptionsItemSelected can recognise the item by identity.
	    showOnMapItem = menu.findItem(R.id.showOnMap);
		return true;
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

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		List<ScheduleTime> scheduleTimes;
		// Tabs are compared by reference; any tab other than the eastbound one shows the westbound
		// times.
		if (tab == eastboundTab) {
			scheduleTimes = eastboundTimes;
		} else {
			scheduleTimes = westboundTimes;
		}
		listView.setAdapter(new ScheduleTimeAdapter(this, R.layout.text_view,
				scheduleTimes));
		// Scrolls to the first time marked as next; when none is marked, the list stays at the
		// top.
		for (int i = 0; i < scheduleTimes.size(); i++) {
			ScheduleTime st = scheduleTimes.get(i);
			if (st.isNextTime()) {
				listView.setSelection(i);
				break;
			}
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Inner class, so it can call the activity's getSystemService to inflate rows.
	 */
	private class ScheduleTimeAdapter extends ArrayAdapter<ScheduleTime> {

		public ScheduleTimeAdapter(Context context, int textViewResourceId,
				List<ScheduleTime> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when the list has no recycled view to reuse.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.time_view, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.scheduleTextView);
			textView.setText(getItem(position).getText());
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.scheduleImageView);
			// Recycled rows keep their old image, so rows that are not the next time must clear it
			// explicitly.
			if (getItem(position).isNextTime()) {
				imageView.setImageResource(R.drawable.time_indicator);
			} else {
				imageView.setImageDrawable(null);
			}
			return convertView;
		}
	}

	@Override
	public void stationScheduleLoaded(String stationName,
			Map<String, List<ScheduleTime>> scheduleMap) {
		setTitle(stationName);

		// Both lists are replaced on each call, even when a direction is absent.
		eastboundTimes = new ArrayList<ScheduleTime>();
		westboundTimes = new ArrayList<ScheduleTime>();

		// Times that could not be loaded arrive as null, and no tab is added.
		if (scheduleMap != null && scheduleMap.containsKey("eastbound")) {			
			// The times are copied before the tab is added, because adding the first tab selects
			// it and so calls onTabSelected, which reads the list.
			for (ScheduleTime st: scheduleMap.get("eastbound")) {
				eastboundTimes.add(st);
			}
			eastboundTab = getSupportActionBar().newTab();
			eastboundTab.setText("Eastbound");
			eastboundTab.setTabListener(this);
			getSupportActionBar().addTab(eastboundTab);
		}
		if (scheduleMap != null && scheduleMap.containsKey("westbound")) {
			for (ScheduleTime st: scheduleMap.get("westbound")) {
				westboundTimes.add(st);
			}
			westboundTab = getSupportActionBar().newTab();
			westboundTab.setText("Westbound");
			westboundTab.setTabListener(this);
			getSupportActionBar().addTab(westboundTab);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item == showOnMapItem) {
			Intent intent = new Intent(this, MapActivity.class);
			// A one-element list: MapActivity frames the station whose stop ids include this one.
			// STARTED_FROM_STATION gives it an up button in place of the sliding menu.
			ArrayList<String> stopIds = new ArrayList<String>(1);
			stopIds.add(stopId);
			intent.putExtra(MapActivity.CURRENT_STATIONS, stopIds);
			intent.putExtra(MapActivity.STARTED_FROM_STATION, true);
			startActivity(intent);
		} else {
			return super.onOptionsItemSelected(item);
		}
		// The show on map branch ends here and reports the item as handled.
		return true;
	}

}
