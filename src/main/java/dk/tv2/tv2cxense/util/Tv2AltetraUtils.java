package dk.tv2.tv2cxense.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.altetra.dmp.UserExternalData;

import dk.tv2.tv2cxense.Tv2Altetra;
import dk.tv2.tv2cxense.request.Tv2AltetraExternalUserDataRequest;
import dk.tv2.tv2cxense.request.Tv2AltetraSegmentRequest;
import dk.tv2.tv2cxense.request.Tv2AltetraSetExternalUser;
import dk.tv2.tv2cxense.user.Tv2AltetraUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class hold some general utils methods.
 */
public class Tv2AltetraUtils {
    private static final String TAG = Tv2AltetraUtils.class.getSimpleName();

    /**
     * Used only to reach the segment SharedPreferences file.
     */
    private Context mContext;

    public Tv2AltetraUtils(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Update the segments found in altetra and add them to {@link android.content.SharedPreferences}
     * for easy retrieval.
     *
     * @param altetraUser the {@link Tv2AltetraUser} that holds the users identifier.
     */
    public void updateAltetraSegments(@NonNull final Tv2AltetraUser altetraUser) {
        if (Tv2Altetra.isDebugging()) {
            Log.d(TAG, "Updating segments: user id: " + altetraUser.getUserIdentifier() + ", external id: " + altetraUser.getExternalIdentifier());
        }

        // Set the external user identifier and external user data.
        if (altetraUser.getExternalIdentifier() != null) {
            new Tv2AltetraExternalUserDataRequest() {
                @Override
                protected void onPostExecute(List<UserExternalData> userData) {
                    super.onPostExecute(userData);

                    // The external user is registered only after its data arrives. A null result
                    // skips registration for this update.
                    if (userData != null) {
                        altetraUser.setUserData(userData);

                        // Register the user and additional information.
                        Tv2AltetraSetExternalUser setExternalUser = new Tv2AltetraSetExternalUser(altetraUser);
                        setExternalUser.execute();
                    }
                }
            }.execute(altetraUser);
        }

        // Get the segments from altetra.
        new Tv2AltetraSegmentRequest(KeyUtils.decode(Tv2Altetra.getAltetraSiteGroupId(),
                "t7HwEN53LLhXvrbu6pw2qUBkUaCaJymBeb7mqhhx")) {
            @Override
            protected void onPostExecute(List<String> segments) {
                // Parse segments and save to SharedPreferences (if any).
                if (segments != null) {
                    String commaSeparatedSegments = getCommaSeparatedSegments(segments);

                    if (saveSegmentsToPreferences(commaSeparatedSegments)) {
                        if (Tv2Altetra.isDebugging()) {
                            Log.d(TAG, "Altetra segments was saved to preferences: " + commaSeparatedSegments);
                        }
                    } else {
                        Log.e(TAG, "Error saving segments to preferences: " + commaSeparatedSegments);
                    }
                }
            }
        }.execute(altetraUser);
    }

    /**
     * Takes a {@link List} of segments, and parses them into a comma separated string.
     *
     * @param segments a {@link List} of segments as {@link String}.
     * @return the {@link List} of segments as a comma separated string.
     */
    private String getCommaSeparatedSegments(@Nullable List<String> segments) {
        String commaSeparatedSegments = "";

        if (segments != null) {
            // Make each segment comma separated.
            for (String segment : segments) {
                // Every segment gets a trailing comma: ["a", "b"] gives "a,b,". An empty or null
                // list gives "".
                commaSeparatedSegments += segment + ",";
            }
        }

        return commaSeparatedSegments;
    }

    /**
     * Save the users segments in a {@link SharedPreferences}.
     *
     * @param commaSeparatedSegments a comma separated {@link String} of segments.
     * @return true if the segments were saved to preferences, false if the commit failed.
     */
    public boolean saveSegmentsToPreferences(@NonNull String commaSeparatedSegments) {
        // The file name is decoded at each call and must match the one used when reading.
        SharedPreferences preferences = mContext.getSharedPreferences(KeyUtils.decode(Tv2Altetra.getPreferenceFileKey(),
                "t7HwEN53LLhXvrbu6pw2qUBkUaCaJymBeb7mqhhx"), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(Tv2Altetra.ALTETRA_SEGMENTS, commaSeparatedSegments);
        // commit() writes synchronously and reports success. This runs from onPostExecute on the
        // main thread.
        return editor.commit();
    }

    /**
     * Load the users segments as a comma separated {@link String}.
     *
     * @return the users segments as a comma separated {@link String}.
     */
    @Nullable public String getSegmentsFromPreferencesAsString() {
        SharedPreferences preferences = mContext.getSharedPreferences(KeyUtils.decode(Tv2Altetra.getPreferenceFileKey(),
                "t7HwEN53LLhXvrbu6pw2qUBkUaCaJymBeb7mqhhx"), Context.MODE_PRIVATE);

        // Null means segments have never been saved.
        return preferences.getString(Tv2Altetra.ALTETRA_SEGMENTS, null);
    }

    /**
     * Load the users segments as a {@link List} of {@link String}s.
     *
     * @return the users segments as a {@link List} of {@link String}s.
     */
    @Nullable public List<String> getSegmentsFromPreferencesAsList() {
        List<String> segments = null;

        if (getSegmentsFromPreferencesAsString() != null) {
            // split drops trailing empty strings, so "a,b," gives [a, b], and "" gives an empty
            // list. The list is fixed-size.
            segments = getSegmentsFromPreferencesAsString().isEmpty() ? Collections.<String>emptyList()
                    : Arrays.asList(getSegmentsFromPreferencesAsString().split("\\s*,\\s*"));
        }

        return segments;
    }

    /**
     * Check if there is a web connection.
     *
     * @param context the context that is asking.
     * @return true if there is a network connection false if there is no web connection.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Also true while a connection is still being set up, not only once it is connected.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
