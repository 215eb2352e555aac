/*
 * Stores the running Application statically in onCreate, starts loading water temperatures, and
 * reports tablet layout.
 */
package dk.tv2.vejret;

import android.app.Application;

import dk.tv2.vejret.model.watertemp.WaterTempManager;

public class VejretApplication extends Application {

    private static VejretApplication singleton;

    /**
     * Returns an application wide instance of our application.
     */
    public static VejretApplication getInstance() {
        // Null until onCreate has run.
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        singleton = this;

        // start loading water temps:
        WaterTempManager.sharedManager().beginLoad();
    }

    public boolean isTablet() {
        // 600 dp counts as a tablet and 599 does not.
        return (getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }
}
