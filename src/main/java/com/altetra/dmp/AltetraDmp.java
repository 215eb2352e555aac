package com.altetra.dmp;

import android.content.Context;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

/**
 * Provides Android SDK access to the Altetra DMP service.
 */
public final class AltetraDmp {
    /**
     * Sent ahead of the WebView user agent, separated by a space, e.g. "cx-sdk-dmp/1.0.2 "
     * followed by the WebView string.
     */
    private static final String SDK_USER_AGENT = "cx-sdk-dmp/" + BuildConfig.VERSION_NAME;
    private static final String TAG = LogUtils.makeLogTag(AltetraDmp.class);

    /**
     * Set only by init, and calling init again replaces it. While it is null, the request methods
     * and the user agent accessors throw IllegalStateException.
     */
    private static AltetraDmp instance;
    private static boolean debugLoggingEnabled = false;

    private final Context context;
    private final String username;
    private final String apiKey;
    private String userAgent;

    private AltetraDmp(Context context, String username, String apiKey) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.username = username;
        this.apiKey = apiKey;
        // Builds a WebView only to read its default user agent. Android requires WebViews to be
        // created on the main thread, so init must run there.
        userAgent = SDK_USER_AGENT + " " + new WebView(context).getSettings().getUserAgentString();
    }

    /**
     * Initializes the SDK and sets the credentials used for authentication to the DMP API.
     *
     * @param context
     * @param username
     * @param apiKey
     */
    public static void init(Context context, String username, String apiKey) {
        // Credentials are checked here, so bad input fails at init with IllegalArgumentException
        // rather than on the first request.
        Preconditions.checkNotEmpty(username, "username must not be null or empty!");
        Preconditions.checkNotEmpty(apiKey, "apiKey must not be null or empty!");
        instance = new AltetraDmp(context.getApplicationContext(), username, apiKey);
    }

    /**
     * Changes verbosity of logging for debugging support - it is disabled by default.
     *
     * @param enableDebugLogging true to enable, false to disable
     */
    public static void enableDebugLogging(boolean enableDebugLogging) {
        debugLoggingEnabled = enableDebugLogging;
    }

    static boolean isDebugLoggingEnabled() {
        return debugLoggingEnabled;
    }

    /**
     * Checks which segments a user is assigned to.
     *
     * @param identities   a map of identities that can uniquely identify the user
     * @param siteGroupIds a list of site group IDs that the API will match the segments against
     * @return a list of segment IDs the user is assigned to
     * @throws AuthenticationException
     * @throws AltetraException
     */
    public static List<String> getUserSegmentIds(Map<String, String> identities, List<String> siteGroupIds) throws
            AltetraException {
        throwIfUninitialized();
        // identities and siteGroupIds must be non-empty, or UserSegmentRequest throws
        // IllegalArgumentException before any request is sent. Like every request method here,
        // this blocks on an HTTP call, so it must not run on the main thread.
        return new UserSegmentRequest(getAuthenticationToken(), identities, siteGroupIds).execute();
    }

    /**
     * Retrieves the user profile for the user with the given identity
     * @param id the id for the user used to fetch the user profile
     * @param type the type of id
     * @return the user profile for the given user
     * @throws AltetraException
     */
    public static User getUser(String id, String type) throws AltetraException {
        // Null groups, recent and identityTypes are left out of the request body, so the server
        // defaults apply.
        return getUser(id, type, null, null, null);
    }

    /**
     * Retrieves the user profile for the user with the given identity
     * @param id the id for the user used to fetch the user profile
     * @param type the type of id
     * @param groups groups for which to return profile items (if null, returned for all groups)
     * @param recent if true, only return profile items from the last 24 hours, otherwise, return the entire profile.
     * @param identityTypes types of identities that other profile items are associated with (if null, only cxId returned)
     * @return the user profile for the given user
     * @throws AltetraException
     */
    public static User getUser(String id, String type, List<String> groups, Boolean recent, List<String>
            identityTypes) throws AltetraException {
        throwIfUninitialized();
        return new UserRequest(getAuthenticationToken(), id, type, groups, recent, identityTypes).execute();
    }

    /**
     * Sets the external data for a specific user, this data will then returned by future getUserExternalData requests
     * @param id the id of the user whose data to update
     * @param type the type of id
     * @param profile values to associate with the user, will be added to existing profile items
     * @throws AltetraException
     */
    public static void setUserExternalData(String id, String type, List<Profile> profile) throws AltetraException {
        throwIfUninitialized();
        new UserExternalUpdateRequest(getAuthenticationToken(), id, type, profile).execute();
    }

    /**
     * Retrieves the external profile data (associate using setUserExternalData) for a user
     * @param type the id type of the user
     * @throws AltetraException
     */
    public static List<UserExternalData> getUserExternalData(String type) throws AltetraException {
        // A null id is omitted from the request, so this reads the data of every user of the type.
        return getUserExternalData(null, type);
    }

    /**
     * Retrieves the external profile data (associate using setUserExternalData) for a user
     * @param id the id of the user whose data to read (can be null, in which case the return value is configured by type)
     * @param type the id type of the user whose data to read (if id is null, returns data for all users of this type)
     * @throws AltetraException
     */
    public static List<UserExternalData> getUserExternalData(String id, String type) throws AltetraException {
        throwIfUninitialized();
        return new UserExternalReadRequest(getAuthenticationToken(), id, type).execute();
    }

    /**
     * Deletes the external profile data for a user
     * @param id the id of the user whose data to delete
     * @param type the id type of the user
     * @throws AltetraException
     */
    public static void deleteUserExternalData(String id, String type) throws AltetraException {
        throwIfUninitialized();
        new UserExternalDeleteRequest(getAuthenticationToken(), id, type).execute();
    }

    /**
     * Looks up the id of linked identity of type 1
     * @param cxid the cxid of the user for which to find the id
     * @param type the type of id
     * @throws AltetraException
     */
    public static String getUserExternalLink(String cxid, String type) throws AltetraException {
        throwIfUninitialized();
        return new UserExternalLinkRequest(getAuthenticationToken(), cxid, type).execute();
    }

    /**
     * Adds a link from a cxid of a user identified by type to the given id
     * @param cxid the cxid of the user for which to set the id, if id was already linked to another cxid, it is removed and all data will be attached to this cxid.
     * @param type the type of the id to link
     * @param id an identity of the given type
     * @throws AltetraException
     */
    public static void setUserExternalLink(String cxid, String type, String id) throws AltetraException {
        throwIfUninitialized();
        new UserExternalLinkUpdateRequest(getAuthenticationToken(), cxid, type, id).execute();
    }

    /**
     * The generic analytics push request, lets you send events directly to the Altetra analytics engine for processing by DMP push endpoints
     * @param events events
     * @throws AltetraException
     */
    public static void push(List<Event> events) throws AltetraException {
        throwIfUninitialized();
        new DmpPushRequest(getAuthenticationToken(), events).execute();
    }

    public static String getUserAgent() {
        throwIfUninitialized();
        return instance.userAgent;
    }

    /**
     * Replaces the whole User-Agent header value, including the cx-sdk-dmp prefix. Every later
     * request uses the new value.
     */
    public static void setUserAgent(String userAgent) {
        throwIfUninitialized();
        instance.userAgent = userAgent;
    }

    private static void throwIfUninitialized() {
        if (instance == null) {
            throw new IllegalStateException("The SDK is not initialized! Make sure to call init before calling other " +
                    "methods.");
        }
    }

    /**
     * A new token is derived from the stored credentials for every request. The checked crypto and
     * encoding exceptions are rethrown as AltetraException, which is unchecked, so callers declare
     * nothing for them.
     */
    private static String getAuthenticationToken() {
        throwIfUninitialized();
        try {
            return AuthenticationToken.create(instance.username, instance.apiKey);
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            throw new AltetraException("Failed to create authenticationToken!", e);
        }
    }

    /**
     * Generates a default user id based on the unique Android ID.
     *
     * @param context of the application.
     * @return a 16 digits user ID based on the AndroidID.
     */
    public static String getDefaultUserId(Context context) {
        String userId;
        userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Left-pads the Android ID with zeros to 16 characters. For example "1a2b3c" (6 chars)
        // gives the format "%010d%s" and becomes "00000000001a2b3c". IDs of 16 or more characters
        // are returned unchanged.
        if ((16 - userId.length()) > 0) {
            userId = String.format("%0" + (16 - userId.length()) + "d%s", 0, userId);
        }
        return userId;
    }
}
