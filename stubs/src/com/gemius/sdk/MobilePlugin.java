/*
 * Stand-in for the Gemius audience measurement plugin: a service that logs each hit it is started
 * with (tag "MobilePlugin").
 */
package com.gemius.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MobilePlugin extends Service {

    public static final String SHARED_PREFS_NAME = "gemius_mobile_plugin";
    public static final String IDENTIFIER = "identifier";
    public static final String SERVERPREFIX = "serverprefix";
    public static final String EXTRAPARAMS = "extraparams";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MobilePlugin", "hit " + intent.getStringExtra(SERVERPREFIX) + " " + intent.getStringExtra(IDENTIFIER)
                + " " + intent.getStringExtra(EXTRAPARAMS));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
