/*
 * Stand-in for the Crashlytics crash reporting kit: logs the keys it is given (tag "Crashlytics").
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.i(TAG, "setString " + key + "=" + value);
    }
}
