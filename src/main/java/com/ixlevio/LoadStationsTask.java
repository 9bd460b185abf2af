/*
 * Downloads the station list over HTTP on a background thread and turns the JSON array it gets
 * into StationInfo objects. doInBackground does the network read and parsing off the UI thread.
 * onPostExecute then passes the list to the StationsLoader given to the constructor, on the UI
 * thread, so that callback may update views. If the read fails, the JSON fails to parse or the
 * top-level value is not an array, the loader receives null instead of a list.
 */
package com.ixlevio;

import android.os.AsyncTask;
import android.util.Log;

import com.ixlevio.model.StationInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoadStationsTask extends AsyncTask<Void, Void, List<StationInfo>> {
	
	/**
	 * Receives the result once per execution, through done in onPostExecute.
	 */
	private StationsLoader loader;
	
	public LoadStationsTask(StationsLoader loader) {
		this.loader = loader;
	}

	@Override
	protected List<StationInfo> doInBackground(Void... nothing) {
		try {
            URL url = new URL("http://api.stationdata.example/api/v1/stops.json");
            URLConnection conn = url.openConnection();
            InputStream is = conn.getInputStream();
            // Reads in 1024-byte chunks into a growing buffer until read returns -1. A read of 0
            // bytes adds nothing, and the loop goes on.
            byte[] data = new byte[1024]; 
            int len;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                do {
                    len = is.read(data);
                    if (len > 0) {
                    	bytes.write(data, 0, len);
                    }
                } while(len > -1);
            } finally {
                // Closing in finally releases the stream even when a read throws; that IOException
                // still reaches the outer catch and gives a null result.
                is.close();
            }
            
            try {
            	// nextValue returns whatever JSON value comes first, so a top-level object or
            	// string goes to the else branch and the method returns null.
            	Object json = new JSONTokener(bytes.toString()).nextValue();
            	if (json instanceof JSONArray) {
            		List<StationInfo> stations = new ArrayList<StationInfo>();         
            		JSONArray ja = (JSONArray) json;
            		for (int i = 0; i < ja.length(); i++) {
            			JSONObject stationObject = (JSONObject) ja.get(i);
            			StationInfo station = new StationInfo();
            			station.setLatitude((Double) stationObject.get("stop_lat"));
            			station.setLongitude((Double) stationObject.get("stop_lon"));
            			station.setName((String) stationObject.get("stop_name"));
            			JSONArray stopIds = (JSONArray) stationObject.get("stop_ids");
            			List<String> stopIdsOut = new ArrayList<String>();
            			for (int j = 0; j < stopIds.length(); j++) {
            				stopIdsOut.add((String) stopIds.get(j));
            			}
            			station.setStopIds(stopIdsOut);
            			
            			JSONObject sequence = (JSONObject) stationObject.get("sequence");
            			// Both directions are optional; when a key is absent its setter is not
            			// called. MapActivity leaves a station off a direction's line when that
            			// direction's getter returns null.
            			if (sequence.has("eastbound")) {
            				station.setEastboundSequence(sequence.getInt("eastbound"));
            			}
            			if (sequence.has("westbound")) {
            				station.setWestboundSequence(sequence.getInt("westbound"));
            			}
            			
            			stations.add(station);
            		}
            		return stations;
            	} else {
            		// Falls through to the final return, so the loader gets null.
            		Log.e("LoadStationsTask", "Got unexpected non-JSONArray");
            	}
            } catch (JSONException e) {
            	Log.e("LoadStationsTask", "Error loading stations", e);
            	// The raw response body is logged so that the cause of the parse failure can be
            	// inspected.
            	Log.d("LoadStationsTask", "Data was " + bytes.toString());
            }
        } catch (IOException e) {
        	Log.e("LoadStationsTask", "Error loading stations", e);
        }
		// Reached after every caught failure; MapActivity answers a null list with a toast.
		return null;
	}
	
	@Override
	protected void onPostExecute(List<StationInfo> stations) {
		loader.done(stations);
	}
}
