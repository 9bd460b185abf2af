/*
 * Shows countdown clocks for the trains at the stop nearest the user. The activity opens on a
 * splash layout and starts a LoadScheduleTask, passing itself as the ScheduleLoader along with the
 * location service. The result comes back in done(), which swaps in a layout with two ViewPagers
 * and fills their ClockPagerAdapters with one ClockInfo per schedule entry. Each adapter builds
 * one ClockFragment page per entry. The reload menu item, and every resume after the first result,
 * start a new task only when no earlier task is still running. Meanwhile the reload item is hidden
 * and the progress spinner shown until done() runs.
 */
package com.ixlevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockActivity extends MenuActivity implements ScheduleLoader {
    private LoadScheduleTask  loadScheduleTask;
    private ClockPagerAdapter adapter1;
    private ClockPagerAdapter adapter2;
    private ViewPager         viewPager1;
    private ViewPager         viewPager2;
    /**
     * Stays true until the first result arrives, so onResume does not start a second load beside
     * the one onCreate starts.
     */
    private boolean           firstLoad = true;
    private MenuItem          reloadItem;
    /**
     * True while the splash layout is shown; it keeps the options menu empty until the first
     * result.
     */
    private boolean           inSplash;
    /**
     * Resolved once by reflection in the constructor. It stays null where the method cannot be
     * found, and done() then skips redrawing the menu.
     */
    private Method            invalidateOptionsMenu;

    public ClockActivity() {
        try {
            this.invalidateOptionsMenu = ClockActivity.class.getMethod("invalidateOptionsMenu");
        } catch (NoSuchMethodException e) {
            Log.v("ClockActivity", "invalidateOptionsMenu not found");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        Log.d("ClockActivity", "hiding progress");

        super.onCreate(savedInstanceState);

        this.inSplash = true;

        this.setContentView(R.layout.splash);

        this.setSupportProgressBarIndeterminateVisibility(false);

        this.setupSlidingMenu(false);

        this.loadScheduleTask = new LoadScheduleTask((IxleVioApplication) this.getApplication(), this);

        // Only this first task gets a status view. Later tasks report progress through the spinner
        // alone, because updateProgress does nothing without a view.
        this.loadScheduleTask.setLoadingStatusView((TextView) this.findViewById(R.id.loadingStatus));

        // Argument order matters: execute reads the loader from the first parameter and the
        // LocationManager from the second.
        this.loadScheduleTask.execute(this, this.getSystemService(Context.LOCATION_SERVICE));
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
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("ClockActivity", "onCreateOptionsMenu inSplash = " + this.inSplash);
        // During the splash this returns true with an empty menu. Once done() clears inSplash and
        // invalidates the menu, this runs again and adds the reload item.
        if (!this.inSplash) {
            Log.d("ClockActivity", "inflating");
            this.getSupportMenuInflater().inflate(R.menu.clock_activity, menu);

            this.reloadItem = menu.findItem(R.id.reload);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.reload) {
            this.reloadItem = item;
            // A task counts as running until it sets its done flag, which happens only after its
            // result has been posted, so taps during a load just show a toast.
            if (this.loadScheduleTask != null && !this.loadScheduleTask.isDone()) {
                Toast.makeText(this.getApplicationContext(), "Data is already reloading", Toast.LENGTH_SHORT).show();
            } else {
                Log.d("ClockActivity", "reloading data");
                // The item stays hidden and the spinner keeps spinning until done() reverses both.
                item.setVisible(false);
                this.setSupportProgressBarIndeterminateVisibility(true);

                this.loadScheduleTask = new LoadScheduleTask((IxleVioApplication) this.getApplication(), this);
                this.loadScheduleTask.execute(this, this.getSystemService(Context.LOCATION_SERVICE));
            }

            handled = true;
        }
        return handled;
    }


    /**
     * Runs on the UI thread, posted by LoadScheduleTask, with either a parsed schedule array or
     * null plus an optional message for the error screen.
     */
    @Override
    public void done(JSONArray scheduleData, String message) {
        this.firstLoad = false;

        this.setSupportProgressBarIndeterminateVisibility(false);

        if (this.reloadItem != null) {
            this.reloadItem.setVisible(true);
        }

        Log.d("ClockActivity", "set inSplash to false");
        if (this.inSplash) {
            this.inSplash = false;
            // Asking for the menu again makes onCreateOptionsMenu inflate the reload item now that
            // inSplash is false.
            if (this.invalidateOptionsMenu != null) {
                try {
                    this.invalidateOptionsMenu.invoke(this);
                } catch (IllegalAccessException e) {
                    Log.e("ClockActivity", "Error calling invalidateOptionsMenu", e);
                } catch (InvocationTargetException e) {
                    Log.e("ClockActivity", "Error calling invalidateOptionsMenu", e);
                }
            }

            this.setupMenuButton();
        }

        // The whole layout is replaced on every result, so pagers and adapters are rebuilt from
        // scratch each time. The old pagers drop their pages first, which stops their clocks.
        if (this.viewPager1 != null) {
            this.viewPager1.setAdapter(null);
            this.viewPager2.setAdapter(null);
        }
        this.setContentView(R.layout.clock_activity);

        Log.d("ClockActivity", "done");
        this.viewPager1 = (ViewPager) this.findViewById(R.id.viewPager1);
        this.viewPager2 = (ViewPager) this.findViewById(R.id.viewPager2);
        try {
            this.adapter1 = new ClockPagerAdapter(this);
            this.viewPager1.setAdapter(this.adapter1);
            this.adapter2 = new ClockPagerAdapter(this);
            this.viewPager2.setAdapter(this.adapter2);

            if (scheduleData != null) {
                // The data is an array of arrays of objects. Entry 0 of each inner array goes to
                // the first pager and every later entry to the second; for example [[a0, a1], [b0,
                // b1]] gives pager one a0 and b0, and pager two a1 and b1.
                for (int j = 0; j < scheduleData.length(); j += 1) {
                    JSONArray directions = (JSONArray) scheduleData.get(j);
                    for (int i = 0; i < directions.length(); i += 1) {
                        ClockInfo clockInfo = new ClockInfo();
                        JSONObject info = (JSONObject) directions.get(i);
                        clockInfo.setDirection((String) info.get("direction"));
                        // The pattern matches a literal Z, so the text is read as UTC only because
                        // the zone is set on the next line; any other offset suffix fails to
                        // parse.
                        SimpleDateFormat sdfIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        sdfIso.setTimeZone(TimeZone.getTimeZone("UTC"));
                        clockInfo.setArrivalTime(sdfIso.parse((String) info.get("arrival_time")));
                        Log.d("ClockActivity", "arrival is " + info.get("arrival_time"));
                        clockInfo.setStopName((String) info.get("stop_name"));
                        clockInfo.setStopId((String) info.get("stop_id"));

                        if (i == 0) {
                            this.adapter1.addClockInfo(clockInfo);
                        } else {
                            this.adapter2.addClockInfo(clockInfo);
                        }
                    }
                }
            } else {
                // A null result replaces the clock layout with the error layout. The adapters stay
                // empty, so the page selection below does nothing.
                this.setContentView(R.layout.clock_error);

                if (message == null) {
                    message = "Data could not be loaded from the server. Please try again later.";
                }

                ((TextView) this.findViewById(R.id.clockErrorText)).setText(message);
            }
            // Page 1 is the middle clock, labelled as the user's train, so it is selected whenever
            // a pager has at least two pages.
            if (this.adapter1.getCount() > 1) {
                this.viewPager1.setCurrentItem(1);
            }
            if (this.adapter2.getCount() > 1) {
                this.viewPager2.setCurrentItem(1);
            }
        } catch (JSONException e) {
            Log.e("ClockActivity", "JSONException", e);
        } catch (ParseException e) {
            Log.e("ClockActivity", "ParseException", e);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        Log.d("ClockActivity", "onResume");
        // onResume also runs right after onCreate, while the first load is under way, so reloading
        // on resume only starts after the first result.
        if (!this.firstLoad) {
            Log.d("ClockActivity", "not first load, setting progress");
            if (this.loadScheduleTask == null || this.loadScheduleTask.isDone()) {
                if (this.reloadItem != null) {
                    this.reloadItem.setVisible(false);
                }

                this.setSupportProgressBarIndeterminateVisibility(true);

                this.loadScheduleTask = new LoadScheduleTask((IxleVioApplication) this.getApplication(), this);
                this.loadScheduleTask.execute(this, this.getSystemService(Context.LOCATION_SERVICE));
            }

        }
    }

    /**
     * Pager pages are ClockFragment objects, not views. objectView ties each one to the view it
     * inflated, which isViewFromObject and destroyItem rely on.
     */
    private class ClockPagerAdapter extends PagerAdapter {
        private Activity                activity;
        private ArrayList<ClockInfo>    info       = new ArrayList<ClockInfo>();
        private Map<Object, View>       objectView = new HashMap<Object, View>();

        public ClockPagerAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return this.info.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            Log.d("ClockActivity", "instantiateItem: " + position);
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The position picks which dot is dark and which heading the page shows. The clock
            // count decides how many dots are visible.
            ClockFragment cf = new ClockFragment(this.info.get(position), position);
            cf.setClockCount(this.info.size());
            View view = cf.createView(inflater, collection, this.activity);
            View mapButton = view.findViewById(R.id.arrowView);
            // The arrow opens the map with the stop ids of every clock in this pager, not only
            // this page's.
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> stopIds = new ArrayList<String>();
                    for (ClockInfo ci : ClockPagerAdapter.this.info) {
                        stopIds.add(ci.getStopId());
                    }

                    Intent intent = new Intent(ClockPagerAdapter.this.activity, MapActivity.class);
                    intent.putExtra(MapActivity.CURRENT_STATIONS, stopIds);
                    intent.putExtra(MapActivity.STARTED_FROM_STATION, true);
                    ClockActivity.this.startActivity(intent);
                }
            });

            collection.addView(view);

            this.objectView.put(cf, view);
            return cf;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object object) {
            Log.d("ClockActivity", "destroyItem");
            // Cancelling the timer stops its ticks from updating a view that is no longer
            // attached.
            collection.removeView(this.objectView.get(object));
            ((ClockFragment) object).cancelTimer();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return this.objectView.containsKey(object) && this.objectView.get(object) == view;
        }

        public void addClockInfo(ClockInfo clockInfo) {
            this.info.add(clockInfo);
            // Pages built before this clock was added show a dot for it too.
            for (Object cf : this.objectView.keySet()) {
                ((ClockFragment) cf).setClockCount(this.info.size());
            }
            // Makes the pager recount its pages and ask getItemPosition about the ones it holds.
            this.notifyDataSetChanged();
        }

        /**
         * With the map emptied, getItemPosition reports every existing page as gone, so the pager
         * destroys and rebuilds them.
         */
        public void clearInfo() {
            this.info.clear();
            this.objectView.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            Log.d("ClockActivity", "getItemPosition: " + object);
            int rval;
            // Pages still tracked in objectView keep their place; anything else is reported as
            // removed.
            if (this.objectView.containsKey(object)) {
                Log.d("ClockActivity", "unchanged");
                rval = POSITION_UNCHANGED;
            } else {
                Log.d("ClockActivity", "none");
                rval = POSITION_NONE;
            }

            return rval;
        }
    }
}
