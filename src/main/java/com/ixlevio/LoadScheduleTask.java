/*
 * Runs one schedule load from location fix to delivered result. It asks the LocationManager for a
 * single fix and waits at most 60 seconds. It then fetches the nearest stops for that fix over
 * HTTP on a worker thread and hands the parsed array, or null, to ScheduleLoader.done on the
 * activity's UI thread. Progress text goes to an optional status view. The done flag turns true
 * only once the result has been posted, and callers check isDone to avoid starting a second load;
 * each reload creates a new task.
 */
package com.ixlevio;

import android.app.Activity;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class LoadScheduleTask implements LocationListener {

    /**
     * Read by callers through isDone; set once the result has been posted.
     */
    private boolean           done;
    private ScheduleLoader    loader;
    private Activity          activity;
    /**
     * Set by the first real fix; tells the timeout runnable to do nothing.
     */
    private boolean           gotLocation;
    /**
     * Receives the location once a fix arrives.
     */
    private IxleVioApplication application;
    private TextView loadingStatusView;

    public LoadScheduleTask(IxleVioApplication application, Activity activity) {
        this.application = application;
        this.activity = activity;
        this.done = false;
        this.gotLocation = false;
    }
    
    public void setLoadingStatusView(TextView loadingStatusView) {
        this.loadingStatusView = loadingStatusView;
    }

    public void execute(Object... params) {
        this.loader = (ScheduleLoader) params[0];
        // params[0] must be a ScheduleLoader and params[1] a LocationManager; other types fail the
        // casts.
        final LocationManager lm = (LocationManager) params[1];

        this.updateProgress("Getting Location...");

        Criteria criteria = new Criteria();
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);

        Log.d("LoadScheduleTask", "request location");
        // The calling thread's looper delivers both the location callback and the timeout, so both
        // run on one thread and gotLocation needs no locking. The caller must therefore be on a
        // thread with a looper, such as the UI thread.
        Looper looper = Looper.myLooper();
        lm.requestSingleUpdate(criteria, this, looper);
        // Timeout after 60 seconds.
        // If no fix arrives within 60000 ms, listening stops and the timeout is reported as a
        // missing location. The runnable still fires after a successful fix, where gotLocation
        // makes it do nothing.
        new Handler(looper).postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!LoadScheduleTask.this.gotLocation) {
                    lm.removeUpdates(LoadScheduleTask.this);
                    LoadScheduleTask.this.onLocationChanged((Location) null);
                }
            }

        }, 60000);

    }

    @Override
    public void onLocationChanged(final Location location) {
        // A null location comes from the timeout and leads to the error-message branch.
        if (location != null) {
            this.gotLocation = true;
            Log.d("LoadScheduleTask", "onLocationChanged");
            Log.d("LoadScheduleTask", "provider: " + location.getProvider());

            this.updateProgress("Loading Schedule...");

            this.application.setLastLocation(location);

            final ScheduleLoader loader = this.loader;

            // The fetch blocks, so it runs on a new single-thread executor instead of the UI
            // thread. The executor is shut down once the fetch is handed to it, so its thread ends
            // with the fetch.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    JSONArray scheduleData = null;
                    try {
                        URL url = new URL("https://api.railtimer.example/api/v1/stops/nearest.json?latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude());
                        URLConnection con = url.openConnection();
                        InputStream input = con.getInputStream();
                        // Reads in 1024-byte chunks until read returns -1; zero-length reads write
                        // nothing and the loop goes on.
                        byte[] data = new byte[1024];
                        int len;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        try {
                            do {
                                len = input.read(data);
                                if (len > 0) {
                                    baos.write(data, 0, len);
                                }
                            } while (len > -1);
                        } finally {
                            input.close();
                        }

                        // The bytes are decoded with the platform default charset.
                        JSONTokener tokener = new JSONTokener(baos.toString());
                        Object jsonValue = tokener.nextValue();

                        // Any other JSON value, such as an object, leaves the data null, so the
                        // activity shows its default error text.
                        if (jsonValue instanceof JSONArray) {
                            scheduleData = (JSONArray) jsonValue;
                            Log.d("LoadScheduleTask", "Got JSON: " + scheduleData.toString());
                        } else {
                            Log.e("LoadScheduleTask", "Got unexpected non-JSONArray: " + jsonValue);
                        }
                    } catch (IOException e) {
                        Log.e("LoadScheduleTask", "Error: " + e, e);
                    } catch (JSONException e) {
                        Log.e("LoadScheduleTask", "Error: " + e, e);
                    }

                    final JSONArray scheduleDataFinal = scheduleData;
                    // done() touches views, so it is posted to the UI thread. IO and JSON errors
                    // also arrive there, as null data with no message.
                    LoadScheduleTask.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loader.done(scheduleDataFinal, null);
                        }
                    });

                    // Set on the worker thread right after the post, so it may turn true just
                    // before done() itself has run.
                    LoadScheduleTask.this.done = true;
                }
            });
            executor.shutdown();
        } else {
            // No location could be obtained
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This message appears on the error layout when no fix arrived in time.
                    LoadScheduleTask.this.loader.done(null, "Your location could not be determined. Please make sure location services are enabled.");
                    LoadScheduleTask.this.done = true;
                }
            });
        }
    }

    /**
     * Does nothing when no status view was set; otherwise the text is posted through runOnUiThread
     * so the view is only changed on the UI thread.
     */
    private void updateProgress(final String message) {
        if (this.loadingStatusView != null) {
            this.activity.runOnUiThread(new Runnable() {
    
                @Override
                public void run() {
    
                    LoadScheduleTask.this.loadingStatusView.setText(message);
                }
    
            });
        }
    }

    /**
     * These three callbacks only log; the load proceeds through onLocationChanged alone.
     */
    @Override
    public void onStatusChanged(String s, int mode, Bundle data) {
        Log.d("LoadScheduleTask", "onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("LoadScheduleTask", "onproviderEnabled");

    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("LoadScheduleTask", "onproviderDisabled");
    }

    public boolean isDone() {
        return this.done;
    }
}
