/*
 * Stand-in for the Altetra Insight tracker of one site: logs what it is given (tag "Tracker").
 */
package com.altetra.insight;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String siteId;

    Tracker(String siteId) {
        this.siteId = siteId;
    }

    public void setExternalUserIds(Map<String, String> externalUserIds) {
        Log.i("Tracker", "setExternalUserIds " + siteId + " " + externalUserIds);
    }

    public void trackEvent(Map<String, String> event) {
        Log.i("Tracker", "trackEvent " + siteId + " " + event);
    }
}
