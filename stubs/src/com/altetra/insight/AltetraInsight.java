/*
 * Stand-in for the Altetra Insight tracking SDK's entry point. The default user id is a random
 * 16-character id, made once and kept in the app's preferences.
 */
package com.altetra.insight;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class AltetraInsight {

    private AltetraInsight() {
    }

    public static void init(Context context) {
        Log.i("AltetraInsight", "init");
    }

    public static Tracker newTracker(String siteId) {
        return new Tracker(siteId);
    }

    public static String getDefaultUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("altetra_insight", Context.MODE_PRIVATE);
        String userId = preferences.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            preferences.edit().putString("userId", userId).apply();
        }
        return userId;
    }
}
