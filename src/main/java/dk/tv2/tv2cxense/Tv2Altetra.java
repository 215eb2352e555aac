package dk.tv2.tv2cxense;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.altetra.insight.PageViewEventBuilder;
import com.altetra.insight.Tracker;

import dk.tv2.tv2cxense.instance.Tv2AltetraDmpInstance;
import dk.tv2.tv2cxense.instance.Tv2AltetraInsightInstance;
import dk.tv2.tv2cxense.request.Tv2AltetraLinkExternalUser;
import dk.tv2.tv2cxense.user.Tv2AltetraUser;
import dk.tv2.tv2cxense.util.Tv2AltetraUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Tv2Altetra is a wrapper class for the Altetra API, which is used as the library to track contact
 * ids on articles and perform segmentation analysis on that tracking data for product
 * personalisation.
 * </p>
 */
public class Tv2Altetra {

    private static final String TAG = Tv2Altetra.class.getSimpleName();

    /**
     * Static and shared by all callers. The request tasks also read it through isDebugging to turn
     * on verbose logging.
     */
    private static boolean mDebugging = false;

    public static final String ALTETRA_SEGMENTS = "altetra_segments";
    public static final String ALTETRA_SEGMENT_IDENTIFIER = "CxSegments";

    private static String mAltetraAppId;
    private static Tracker mTracker;

    private static Tv2AltetraUser mAltetraUser;

    /**
     * <p>
     * Initialises the Altetra DMP and Insight instances and the Altetra tracker.
     * </p>
     *
     * <p>
     * The user is created via {@link dk.tv2.tv2cxense.user.Tv2AltetraUser}
     * </p>
     *
     * @param context    the calling {@link Context}
     * @param altetraAppId the application/product name, used to distinguish between different Android projects in Altetra
     */
    public static void init(@NonNull Context context, @NonNull String altetraAppId) {
        init(context, altetraAppId, null);
    }

    /**
     * <p>
     * Initialises the Altetra DMP and Insight instances and the Altetra tracker.
     * </p>
     *
     * <p>
     * The user is created via {@link dk.tv2.tv2cxense.user.Tv2AltetraUser}
     * </p>
     *
     * @param context    the calling {@link Context}
     * @param altetraAppId the application/product name, used to distinguish between different Android projects in Altetra
     * @param userEmail  the user email, used to link external user.
     */
    public static void init(@NonNull Context context, @NonNull String altetraAppId, @Nullable String userEmail) {

        // The user is created first because the email branch below reads and writes its external
        // identifier.
        mAltetraUser = Tv2AltetraUser.getInstance(context);
        mAltetraAppId = altetraAppId;

        // Kept only for its side effect of initialising AltetraDmp once. On repeated init calls
        // both singletons keep their first setup, but mAltetraAppId is overwritten.
        Tv2AltetraDmpInstance.getInstance(context);
        Tv2AltetraInsightInstance altetraInsightInstance = Tv2AltetraInsightInstance.getInstance(context);

        mTracker = altetraInsightInstance.tracker;

        // With a null email no identifier is set and no link request is started, so earlier values
        // stay as they were.
        if(userEmail != null) {
            mAltetraUser.setExternalIdentifier(userEmail);

            Map<String, String> myIds = new LinkedHashMap<>();
            // Reads back the stored identifier rather than userEmail, so the tracker gets whatever
            // setExternalIdentifier kept. The "dk2" type matches the one used by the DMP requests.
            myIds.put("dk2", mAltetraUser.getExternalIdentifier());
            mTracker.setExternalUserIds(myIds);

            // Runs in the background, so init returns before the link is done; any failure is only
            // logged by the task.
            new Tv2AltetraLinkExternalUser().execute(mAltetraUser);
        }
    }

    //region Event member methods

    /**
     * <p>
     * Track contentUrl for the Altetra user, for which the init method needs to have been called before
     * </p>
     * @param context the calling {@link Context}
     * @param contentUrl the url of the content to be tracked
     */
    public static void trackContent(@NonNull Context context, @NonNull String contentUrl) {
        // Both fields are set only by init. Before init the event is logged as an error and
        // dropped, not queued.
        if (mTracker != null) {
            if (mAltetraUser != null) {

                Map<String, String> event = new PageViewEventBuilder()
                        .setLocation(contentUrl)
                        .setCustomParameter("app", mAltetraAppId)
                        .build();
                if (mDebugging) {
                    if (mAltetraUser.getExternalIdentifier() != null) {
                        Log.d(TAG, "Tracking; Using external id: " + mAltetraUser.getExternalIdentifier());
                    } else {
                        Log.d(TAG, "Tracking; Not using external id");
                    }
                }
                // Without a network connection the event is dropped, not deferred.
                if (Tv2AltetraUtils.isNetworkAvailable(context)) {
                    mTracker.trackEvent(event);
                    if (mDebugging) {
                        Log.d(TAG, "Tracking Altetra event: " + event.toString());
                    }
                } else {
                    Log.e(TAG, "No network connection is available, content cannot be tracked.");
                }
            } else {
                Log.e(TAG, "Altetra user not set, content cannot be tracked. Initialise with Tv2Altetra#init");
            }
        } else {
            Log.e(TAG, "Altetra tracker not set, content cannot be tracked. Initialise with Tv2Altetra#init");
        }
    }
    //endregion

    //region Segment member variables and methods

    /**
     * <p>
     * Retrieves the list of altetra segments saved in the preferences.
     * </p>
     *
     * @param context the calling {@link Context}
     */
    public static List<String> fetchSegments(@NonNull Context context) {
        // Reads stored values only, with no network call, so it returns what the last segment
        // update saved.
        Tv2AltetraUtils altetraUtils = new Tv2AltetraUtils(context);
        return altetraUtils.getSegmentsFromPreferencesAsList();
    }


    /**
     * Updates the altetra segments of the {@link Tv2AltetraUser}, if a network connection is available.
     *
     * @param context the calling {@link Context}
     */
    public static void updateSegments(@NonNull Context context) {
        // Network is checked before the user, so without network a missing init is not reported.
        if (Tv2AltetraUtils.isNetworkAvailable(context)) {
            if (mAltetraUser != null) {
                Tv2AltetraUtils altetraUtils = new Tv2AltetraUtils(context);
                altetraUtils.updateAltetraSegments(mAltetraUser);
            } else {
                Log.e(TAG, "Altetra user not set, cannot update segments. Initialise with Tv2Altetra#init()");
            }
        } else {
            Log.e(TAG, "No network connection is available, segments not updated.");
        }
    }
    //endregion

    //region Getters and setters
    public static void setDebugging(boolean shouldDebug) {
        mDebugging = shouldDebug;
    }

    public static boolean isDebugging() { return mDebugging; }

    /**
     * These return encoded values that callers pass through KeyUtils.decode before use, as the
     * instance classes do.
     */
    public static String getAltetraSiteId() {
        return "TQV6RXZ6BgR9eV9vRkRXRQ5JQw==";
    }

    public static String getAltetraSiteGroupId() {
        return "TQV6RXZ9AQN5eVhsTkdRRQ9DRg==";
    }

    public static String getAltetraAdminUser() {
        return "FlYmGSA8dUc6fkY8HQ==";
    }

    public static String getAltetraAdminApiKey() {
        return "FUchUTA9UEFqZww9MjAjXnsSJWA1IDE6ORgOCH0RPH9Y";
    }

    public static String getShaKey() {
        return "F08tGTYr";
    }

    public static String getPreferenceFileKey() {
        return "AEEXRRotTVYiPw0HRC1S";
    }
    //endregion
}
