/*
 * Downloads the schedule of one stop off the UI thread and hands it to a StationScheduleLoader.
 * doInBackground takes the stop id as its first parameter, reads the JSON response and returns a
 * map from "eastbound" and "westbound" to that direction's times, keeping the stop name in a
 * field. onPostExecute then passes name and map to the loader on the UI thread. A network or JSON
 * error, or a response that is not an object, yields a null map.
 */
package com.ixlevio.network;

import android.os.AsyncTask;
import android.util.Log;

import com.ixlevio.model.ScheduleTime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoadStationScheduleTask extends
		AsyncTask<String, Void, Map<String, List<ScheduleTime>>> {

	private StationScheduleLoader loader;
	/**
	 * Stop name from the last direction parsed, so westbound wins when both are present; stays
	 * null if neither is.
	 */
	private String name;

	public LoadStationScheduleTask(StationScheduleLoader loader) {
		this.loader = loader;
	}

	@Override
	protected Map<String, List<ScheduleTime>> doInBackground(String... params) {
		String stopId = params[0];

		try {
			URL url = new URL("http://api.railtimes.example/api/v1/stops/"
					+ stopId + ".json");
			URLConnection con = url.openConnection();
			InputStream is = con.getInputStream();
			byte[] data = new byte[1024];
			int len = 0;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// read returns -1 only at end of stream; a 2500-byte body might come in as 1024,
				// 1024 and 452 bytes before that.
				do {
					len = is.read(data);
					if (len > 0) {
						baos.write(data, 0, len);
					}
				} while (len > -1);
			} finally {
				is.close();
			}

			// The collected bytes are decoded with the platform default charset.
			JSONTokener json = new JSONTokener(baos.toString());
			Object value = json.nextValue();
			Map<String, List<ScheduleTime>> times = new HashMap<String, List<ScheduleTime>>();
			if (value instanceof JSONObject) {
				JSONObject schedule = (JSONObject) value;

				Log.d("LoadStationScheduleTask", "Got JSON: " + schedule.toString());
				// Times end in a literal Z, so the format is pinned to UTC to read them as UTC
				// instants.
				SimpleDateFormat sdfIso = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss'Z'");
				sdfIso.setTimeZone(TimeZone.getTimeZone("UTC"));

				for (String direction : new String[] { "eastbound",
						"westbound" }) {
					if (schedule.has(direction)) {
						JSONObject directionObj = (JSONObject) schedule
								.get(direction);

						name = ((String) ((JSONObject) directionObj.get("stop"))
								.get("stop_name"));

						times.put(direction, new ArrayList<ScheduleTime>());

						JSONArray stopTimes = (JSONArray) directionObj
								.get("stop_times");
						for (int i = 0; i < stopTimes.length(); ++i) {
							// A time that fails to parse is logged and skipped; the rest of the
							// direction still loads.
							try {
								JSONObject time = (JSONObject) stopTimes.get(i);

								String timeStr = time.getString("time");
								ScheduleTime scheduleTime = new ScheduleTime(
										sdfIso.parse(timeStr));

								if (time.has("next") && time.getBoolean("next")) {
									scheduleTime.setNextTime(true);
								}

								times.get(direction).add(scheduleTime);
							} catch (ParseException e) {
								Log.e("LoadStationScheduleTask",
										"Unable to parse time", e);
							}
						}
					}
				}

				return times;
			} else {
				Log.e("LoadStationScheduleTask", "Got unexpected non-JSONObject");
			}
		} catch (IOException e) {
			Log.e("LoadStationScheduleTask", "Error", e);
		} catch (JSONException e) {
			Log.e("LoadStationScheduleTask", "Error", e);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Map<String, List<ScheduleTime>> arrivals) {
		super.onPostExecute(arrivals);
		this.loader.stationScheduleLoaded(name, arrivals);
	}
}
