package com.ixlevio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void createsEach() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location l = new android.location.Location("gps"); l.setLatitude(45.506); l.setLongitude(-73.64);
        ((IxleVioApplication) RuntimeEnvironment.getApplication()).setLastLocation(l);
        for (Class<? extends Activity> c : new Class[] {ClockActivity.class, MapActivity.class, StationListActivity.class, ScheduleActivity.class, GeneralInfoActivity.class, AboutActivity.class}) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra(ScheduleActivity.STOP_ID, "OAK-E");
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            for (int k = 0; k < 30; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
            System.out.println(c + " ok " + a.getTitle());
        }
    }
}
