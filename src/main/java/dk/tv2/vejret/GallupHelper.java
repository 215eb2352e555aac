package dk.tv2.vejret;

import android.content.Context;
import android.util.Log;

import de.spring.mobile.SpringMobile;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Spring Mobile wrapper class.
 */
public class GallupHelper {

    /**
     * Lifecycle states passed to Stats.logGallupLifecycleEvent and kept as BaseActivity's current
     * state.
     */
    public static final String STATE_STARTED = "state_started";
    public static final String STATE_FOREGROUND = "state_foreground";
    public static final String STATE_BACKGROUND = "state_background";
    public static final String STATE_CLOSED = "state_closed";

    private static final String TAG = GallupHelper.class.getSimpleName();

    private static SpringMobile spring = null;
    private static GallupHelper singleton = null;

    /**
     * Private GallupHelper constructor.
     * Use {@link #getInstance(Context)} to initialize and get the instance.
     */
    private GallupHelper() {
    }

    /**
     * Instantiate the Spring Mobile with the given parameters when singleton is first invoked.
     *
     * @return the GallupHelper singleton instance.
     */
    public static synchronized GallupHelper getInstance(Context context) {
        // Spring Mobile is created only once, with the first caller's context.
        if (singleton == null) {
            singleton = new GallupHelper();
            spring = new SpringMobile("tv2iam", "vejr", context);
        }
        return singleton;
    }

    /**
     * Log that the application has started.
     */
    public void start() {
        // Every tracking method dereferences spring, so getInstance must have been called first.
        if (spring.isDebug()) {
            Log.d(TAG, "Gallup tracking started");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ac", "spring.STARTED");
        spring.commit(map);
    }

    /**
     * The application was opened into foreground.
     */
    public void foreground() {
        if (spring.isDebug()) {
            Log.d(TAG, "Gallup tracking resumed");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ac", "spring.FOREGROUND");
        spring.commit(map);
    }

    /**
     * The application was paused into background.
     */
    public void background() {
        if (spring.isDebug()) {
            Log.d(TAG, "Gallup tracking paused");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ac", "spring.BACKGROUND");
        spring.commit(map);
    }

    /**
     * Log that the application has stopped.
     */
    public void destroy() {
        if (spring.isDebug()) {
            Log.d(TAG, "Gallup tracking destroyed");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ac", "spring.CLOSED");
        spring.commit(map);
    }

    /**
     * Give Gallup a custom action to register.
     *
     * @param action the custom action
     * @return true if it is a valid action, false if not
     */
    public boolean customAction(String action) {
        // Pattern.matches must match the whole string. "menu.open" passes, but "menu open" fails
        // on the space, and "" fails because '+' needs at least one character.
        if (Pattern.matches("([A-Za-z0-9.,_-]+)", action)) {
            // Matches [A-Za-z0-9.,_-]+, log the valid custom action
            if (spring.isDebug()) {
                Log.d(TAG, String.format("Gallup custom action: %s", action));
            }
            Map<String, Object> map = new HashMap<>();
            map.put("ac", action);
            spring.commit(map);
        } else {
            // Does not match pattern, log an error in logcat, do not use this action
            Log.e(TAG, String.format("Invalid TNS Gallup tracking action: %s", action));
            // Return false, which is a signal that this action cannot be used
            return false;
        }
        return true;
    }

    /**
     * @param debug enables Spring Mobile debug mode
     * @param real  set to false and application won't commit to Gallup
     */
    public void setDebug(boolean debug, boolean real) {
        // With real set to false, commits are not sent to Gallup, whatever the debug setting.
        spring.setDebug(debug);
        spring.setTracking(real);
    }
}
