/*
 * A static front for analytics. init sets up Flurry, writes the Gemius identifier and prefix into
 * MobilePlugin's shared preferences, starts Crashlytics through Fabric and fetches a GallupHelper.
 * The logging methods then forward to these services. Until init runs, mGallupHelper is null, so
 * every Gallup call does nothing.
 */
package dk.tv2.vejret;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.gemius.sdk.MobilePlugin;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

public class Stats {
    private static final String TAG = Stats.class.getSimpleName();
    private static final String FLURRY_IDENTIFIER = "FLURRY_API_KEY_PLACEHOLDER";
    private static final String GEMIUS_IDENTIFIER = "GEMIUS_IDENTIFIER_PLACEHOLDER";
    private static final String GEMIUS_PREFIX = "pro";

    /**
     * logEvent also forwards only these four names to GallupHelper. Any other name goes to Flurry
     * alone.
     */
    public static final String EVENT_SHOW_POLLEN = "showPollen";
    public static final String EVENT_SHOW_ARTICLE = "showArticle";
    public static final String EVENT_SHOW_MAP = "showMap";
    public static final String EVENT_SHOW_VIDEO_FORECAST = "showVideoForecast";

    /**
     * Null until init runs. Every use checks for null first.
     */
    private static GallupHelper mGallupHelper;

    public static void init(Context context) {
        // Flurry:

        FlurryAgent.setLogEnabled(false);
        // Flurry's own crash capture is switched off, leaving uncaught exceptions to Crashlytics.
        FlurryAgent.setCaptureUncaughtExceptions(false); // Crashlytics is handling exceptions
        FlurryAgent.init(context, FLURRY_IDENTIFIER);

        // Gemius:

        SharedPreferences pref = context.getSharedPreferences(MobilePlugin.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // apply writes the preferences without waiting. gemiusHit also passes the same two values
        // as intent extras on every hit.
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putString(MobilePlugin.IDENTIFIER, GEMIUS_IDENTIFIER);
        prefEditor.putString(MobilePlugin.SERVERPREFIX, GEMIUS_PREFIX);
        prefEditor.apply();

        // Crashlytics:

        Fabric.with(context, new Crashlytics());
        Crashlytics.setString("git_sha", "64ee2f3");

        // Gallup:

        mGallupHelper = GallupHelper.getInstance(context);

    }

    public static void logEvent(@NonNull String eventName, @Nullable Map<String,String> eventParams) {
        // check if event is interesting for gallup:
        switch (eventName) {
            case EVENT_SHOW_ARTICLE:
            case EVENT_SHOW_VIDEO_FORECAST:
            case EVENT_SHOW_MAP:
            case EVENT_SHOW_POLLEN:
                // This falls through after Gallup on purpose: every name, listed or not, still
                // reaches Flurry below.
                logGallupEvent(eventName);
                break;
        }
        // always log to Flurry:
        logFlurryEvent(eventName, eventParams);
    }

    /**
     * Maps a GallupHelper state constant to the matching helper call. An unknown state is logged
     * as an error, and before init nothing happens.
     */
    public static void logGallupLifecycleEvent(String eventState) {
        if (mGallupHelper != null) {
            switch (eventState) {
                case GallupHelper.STATE_STARTED:
                    mGallupHelper.start();
                    break;
                case GallupHelper.STATE_FOREGROUND:
                    mGallupHelper.foreground();
                    break;
                case GallupHelper.STATE_BACKGROUND:
                            mGallupHelper.background();
                    break;
                case GallupHelper.STATE_CLOSED:
                            mGallupHelper.destroy();
                    break;
                default:
                    Log.e(TAG, "Could not recognize event state");
                    break;
            }
        }
    }

    private static void logFlurryEvent(@NonNull String eventName, @Nullable Map<String,String> eventParams) {
        // A null map sends the event without parameters.
        if (eventParams != null) {
            FlurryAgent.logEvent(eventName, eventParams);
        }
        else {
            FlurryAgent.logEvent(eventName);
        }
    }

    private static void logGallupEvent(@NonNull String eventName) {
        if (mGallupHelper != null) {
            mGallupHelper.customAction(eventName);
        }
    }

    public static void logPageView(Context context) {
        // Each page view counts once in Flurry and once in Gemius, with no extra Gemius
        // parameters.
        FlurryAgent.onPageView();
        gemiusHit(context, null);
    }

    /**
     * Each hit starts MobilePlugin as a service with the identifier, the prefix and, when given,
     * the extra params.
     */
    private static void gemiusHit(@NonNull Context context, @Nullable String params) {
        Intent intent = new Intent();
        intent.setClass(context, MobilePlugin.class);
        intent.putExtra(MobilePlugin.IDENTIFIER, GEMIUS_IDENTIFIER);
        intent.putExtra(MobilePlugin.SERVERPREFIX, GEMIUS_PREFIX);
        if (params != null) {
            intent.putExtra(MobilePlugin.EXTRAPARAMS, params);
        }
        context.startService(intent);
    }
}
