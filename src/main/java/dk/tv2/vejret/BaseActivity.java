/*
 * Tracks whether the whole app is started, in the foreground, in the background or closed, using
 * static state shared by every activity that extends this class. onResume raises the count and
 * onPause lowers it, then schedules a check one second later. Lifecycle events are logged through
 * Stats only when the state changes.
 */
package dk.tv2.vejret;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    /**
     * Number of activities between onResume and onPause; zero means none is visible.
     */
    private static int mActivityCount = 0;
    private static String mCurrentState;
    private static Handler mHandler;

    /**
     * Logs background only if no activity resumed in the second since a pause. Going from A to B,
     * B's resume raises the count to 1 first, so nothing is logged.
     */
    private Runnable goToBackground = new Runnable() {
        @Override
        public void run() {
            if (mActivityCount == 0) {
                Stats.logGallupLifecycleEvent(GallupHelper.STATE_BACKGROUND);
                mCurrentState = GallupHelper.STATE_BACKGROUND;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Stats.init(this);

        mHandler = new Handler(getMainLooper());
        mHandler.removeCallbacks(goToBackground);

        // Register that the app is started.
        if (mActivityCount == 0 && mCurrentState == null) {
            Stats.logGallupLifecycleEvent(GallupHelper.STATE_STARTED);
            mCurrentState = GallupHelper.STATE_STARTED;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHandler.removeCallbacks(goToBackground);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Stats.logPageView(this);

        mHandler.removeCallbacks(goToBackground);

        // Register when the app is opened from background again.
        if (mActivityCount == 0 && mCurrentState.equals(GallupHelper.STATE_BACKGROUND)) {
            Stats.logGallupLifecycleEvent(GallupHelper.STATE_FOREGROUND);
            mCurrentState = GallupHelper.STATE_FOREGROUND;
        }
        mActivityCount++;
    }

    @Override
    protected void onPause() {
        super.onPause();

        mActivityCount--;
        mHandler.postDelayed(goToBackground, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Register when the app is closed, not when the activity is only recreated (rotation).
        if (mActivityCount == 0 && !isChangingConfigurations()) {
            Stats.logGallupLifecycleEvent(GallupHelper.STATE_CLOSED);
            mCurrentState = GallupHelper.STATE_CLOSED;
        }
    }
}
