// Stand-in for Google Play services, which no registry serves: a host, not rebuilt. The stand-in
// maps in stubs/ are always there, so it answers SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Any code gets a plain titled dialog here, unlike the library's dialog, which offers to
     * resolve the error.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Google Play services error " + errorCode);
        return dialog;
    }
}
