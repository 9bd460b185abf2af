/*
 * Shows every station as a marker on a Google map and draws the eastbound and westbound lines
 * through them, then frames the camera. onCreate checks for Play services, reads the stop ids to
 * focus on from the intent and starts LoadStationsTask. Later the task calls done, which builds
 * the markers and lines and sets the camera bounds. The map is framed on the stations matching the
 * requested stop ids and the user's last location. With no ids requested, it frames the nearest
 * station in each direction and the one after it. markerStopId, filled in done, lets
 * onInfoWindowClick open ScheduleActivity for the tapped station's first stop id.
 */
package com.ixlevio;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.ixlevio.model.StationInfo;
import com.ixlevio.ui.StationInfoWindowAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends MenuActivity implements StationsLoader,
		GoogleMap.OnInfoWindowClickListener {
	public static final String CURRENT_STATIONS = "com.ixlevio.MapActivity.currentStations";
	public static final String STARTED_FROM_STATION = "com.ixlevio.MapActivity.startedFromStation";

	private LoadStationsTask loadStationsTask;
	/**
	 * Stop ids whose stations the camera should frame; empty when the activity was opened without
	 * any.
	 */
	private List<String> currentStationIds;
	/**
	 * Filled in done and read in onInfoWindowClick to map a tapped marker back to its station's
	 * stop ids.
	 */
	private Map<Marker, List<String>> markerStopId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, as the platform requires, so the
		// action bar can show the spinner turned on below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		// When Play services are unavailable, only an error dialog is shown: no layout is set and
		// no stations are loaded.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode == ConnectionResult.SUCCESS) {
			// Intent extras come back as Serializable, hence the unchecked cast; ScheduleActivity
			// puts an ArrayList of String under this key.
			@SuppressWarnings("unchecked")
			List<String> stationIds = (List<String>) getIntent()
					.getSerializableExtra(CURRENT_STATIONS);
			currentStationIds = stationIds;
			if (currentStationIds == null) {
				currentStationIds = new ArrayList<String>();
			}
			setContentView(R.layout.map_activity);

			// Opened from a schedule, the home button goes up, which onOptionsItemSelected handles
			// by finishing; otherwise the sliding menu is set up instead.
			if (getIntent().getBooleanExtra(STARTED_FROM_STATION, false)) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} else {
				setupSlidingMenu(true);
			}

			Location lastLocation = ((IxleVioApplication) getApplication())
					.getLastLocation();
			if (lastLocation != null) {
				SupportMapFragment mf = (SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map);
				GoogleMap map = mf.getMap();
				// Zoom level 10 around the last location is a first view; done moves the camera
				// again once stations arrive.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						lastLocation.getLatitude(),
						lastLocation.getLongitude()), 10.0f));
			}

			setSupportProgressBarIndeterminateVisibility(true);

			// The task calls done on the UI thread when it finishes, and done turns the spinner
			// off again.
			loadStationsTask = new LoadStationsTask(this);
			loadStationsTask.execute();
		} else
			GooglePlayServicesUtil.getErrorDialog(resultCode, this, -1).show();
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
	public void done(List<StationInfo> stations) {
		SupportMapFragment mf = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		// Without the map fragment nothing is drawn, but the spinner is still hidden at the end.
		if (mf != null) {
			GoogleMap map = mf.getMap();

			// The bounds start inverted at the infinities so that the first coordinate taken in
			// sets both the minimum and the maximum.
			double minLatitude = Double.POSITIVE_INFINITY;
			double maxLatitude = Double.NEGATIVE_INFINITY;
			double minLongitude = Double.POSITIVE_INFINITY;
			double maxLongitude = Double.NEGATIVE_INFINITY;
			List<StationInfo> westboundStations = new ArrayList<StationInfo>();
			List<StationInfo> eastboundStations = new ArrayList<StationInfo>();
			markerStopId = new HashMap<Marker, List<String>>();

			map.setInfoWindowAdapter(new StationInfoWindowAdapter(this));

			Location lastLocation = ((IxleVioApplication) getApplication())
					.getLastLocation();

			if (stations != null) {
				// Float.MAX_VALUE lets the first station with a sequence in that direction become
				// the nearest; a later station replaces it only when strictly closer.
				float lowestDistanceEastbound = Float.MAX_VALUE;
				StationInfo closestEastboundStation = null;
				float lowestDistanceWestbound = Float.MAX_VALUE;
				StationInfo closestWestboundStation = null;

				for (StationInfo station : stations) {
					if (station.getEastboundSequence() != null) {
						eastboundStations.add(station);
					}
					if (station.getWestboundSequence() != null) {
						westboundStations.add(station);
					}
					if (lastLocation != null
							&& station.getEastboundSequence() != null
							&& lastLocation.distanceTo(station.getLocation()) < lowestDistanceEastbound) {
						lowestDistanceEastbound = lastLocation
								.distanceTo(station.getLocation());
						closestEastboundStation = station;
					}
					if (lastLocation != null
							&& station.getWestboundSequence() != null
							&& lastLocation.distanceTo(station.getLocation()) < lowestDistanceWestbound) {
						lowestDistanceWestbound = lastLocation
								.distanceTo(station.getLocation());
						closestWestboundStation = station;
					}

					// Only stations sharing a stop id with the requested ones widen the bounds;
					// with no requested ids, none do.
					if (stopIdMatches(currentStationIds, station.getStopIds())) {
						if (station.getLatitude() > maxLatitude) {
							maxLatitude = station.getLatitude();
						}
						if (station.getLatitude() < minLatitude) {
							minLatitude = station.getLatitude();
						}
						if (station.getLongitude() > maxLongitude) {
							maxLongitude = station.getLongitude();
						}
						if (station.getLongitude() < minLongitude) {
							minLongitude = station.getLongitude();
						}
					}
					BitmapDescriptor icon = BitmapDescriptorFactory
							.fromResource(R.drawable.station_marker);
					Marker marker = map.addMarker(new MarkerOptions()
							.position(
									new LatLng(station.getLatitude(), station
											.getLongitude()))
							.title(station.getName()).icon(icon)
							.anchor(0.5f, 0.5f));
					// The marker object is the key, so the info window listener can find the
					// station's stop ids.
					markerStopId.put(marker, station.getStopIds());
					map.setMyLocationEnabled(true);
				}

				map.setOnInfoWindowClickListener(this);

				// Sorting by sequence number puts the stations in order along the line, so the
				// polyline below joins them in that order.
				Collections.sort(eastboundStations,
						new Comparator<StationInfo>() {
							@Override
							public int compare(StationInfo first, StationInfo second) {
								return first.getEastboundSequence().compareTo(
										second.getEastboundSequence());
							}
						});

				Collections.sort(westboundStations,
						new Comparator<StationInfo>() {
							@Override
							public int compare(StationInfo first, StationInfo second) {
								return first.getWestboundSequence().compareTo(
										second.getWestboundSequence());
							}
						});

				// Also frames the station whose sequence is one higher than the nearest one. For
				// example, nearest eastbound sequence 4 adds eastbound sequence 5. Without a location
				// there is no nearest station.
				if (currentStationIds.isEmpty() && lastLocation != null) {
					List<StationInfo> nextStations = new ArrayList<StationInfo>(
							4);
					nextStations.add(closestEastboundStation);
					// Compares references: when the same station is nearest in both directions, it
					// is added only once.
					if (closestEastboundStation != closestWestboundStation) {
						Log.d("MapActivity",
								closestEastboundStation
										+ " != "
										+ closestWestboundStation);
						nextStations.add(closestWestboundStation);
					}
					// A direction that no station has a sequence in has no nearest station.
					nextStations.removeAll(Collections.singleton(null));
					for (StationInfo s : eastboundStations) {
						if (s.getEastboundSequence().intValue() == closestEastboundStation
								.getEastboundSequence().intValue() + 1) {
							nextStations.add(s);
						}
					}
					for (StationInfo s : westboundStations) {
						if (s.getWestboundSequence().intValue() == closestWestboundStation
								.getWestboundSequence().intValue() + 1) {
							nextStations.add(s);
						}
					}
					for (StationInfo station : nextStations) {
						if (station.getLatitude() > maxLatitude) {
							maxLatitude = station.getLatitude();
						}
						if (station.getLatitude() < minLatitude) {
							minLatitude = station.getLatitude();
						}
						if (station.getLongitude() > maxLongitude) {
							maxLongitude = station.getLongitude();
						}
						if (station.getLongitude() < minLongitude) {
							minLongitude = station.getLongitude();
						}
					}
				}

				PolylineOptions eastboundLine = new PolylineOptions();
				for (StationInfo station : eastboundStations) {
					eastboundLine.add(new LatLng(station.getLatitude(), station
							.getLongitude()));
				}
				eastboundLine.width(10.0f);
				// Both directions use the same width and colour.
				eastboundLine.color(0xff4AA688);
				map.addPolyline(eastboundLine);

				PolylineOptions westboundLine = new PolylineOptions();
				for (StationInfo station : westboundStations) {
					westboundLine.add(new LatLng(station.getLatitude(), station
							.getLongitude()));
				}
				westboundLine.width(10.0f);
				westboundLine.color(0xff4AA688);
				map.addPolyline(westboundLine);
			} else {
				Toast.makeText(this, "Unable to load station data!",
						Toast.LENGTH_SHORT).show();
			}
			// The user's last location always joins the bounds, even when station data failed to
			// load.
			if (lastLocation != null) {
				if (lastLocation.getLatitude() > maxLatitude) {
					maxLatitude = lastLocation.getLatitude();
				}
				if (lastLocation.getLatitude() < minLatitude) {
					minLatitude = lastLocation.getLatitude();
				}
				if (lastLocation.getLongitude() > maxLongitude) {
					maxLongitude = lastLocation.getLongitude();
				}
				if (lastLocation.getLongitude() < minLongitude) {
					minLongitude = lastLocation.getLongitude();
				}
			}
			// Each side is widened by a quarter of the span, and the maximum uses the span already
			// widened by the minimum. For latitudes 10 to 14, the minimum becomes 10 − 1 = 9 and
			// the maximum becomes 14 + (14 − 9) × 0.25 = 15.25.
			minLatitude -= Math.abs((maxLatitude - minLatitude) * 0.25);
			maxLatitude += Math.abs((maxLatitude - minLatitude) * 0.25);
			minLongitude -= Math.abs((maxLongitude - minLongitude) * 0.25);
			maxLongitude += Math.abs((maxLongitude - minLongitude) * 0.25);
			// Padding is 0 because the margin was already added to the bounds. With nothing to
			// frame they stayed infinite and are NaN now, and the camera stays where it is.
			if (minLatitude <= maxLatitude) {
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(
						new LatLngBounds(new LatLng(minLatitude, minLongitude),
								new LatLng(maxLatitude, maxLongitude)), 0));
			}
		}

		setSupportProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Returns true as soon as any of the station's stop ids is in currentStopIds. For requested
	 * [A] and station [B, A] it returns true; an empty id list on either side gives false.
	 */
	private static boolean stopIdMatches(List<String> currentStopIds,
			List<String> stopIds) {
		for (String s : stopIds) {
			if (currentStopIds.contains(s)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Only the first stop id of the tapped station is passed to the schedule screen.
		List<String> stopIds = markerStopId.get(marker);
		Intent intent = new Intent(this, ScheduleActivity.class);
		intent.putExtra(ScheduleActivity.STOP_ID, stopIds.get(0));
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button is only enabled when the activity was started from a station, and
		// finishing returns to that schedule.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
