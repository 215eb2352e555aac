/*
 * Stand-in for the Spring Mobile (Gallup) measurement library: logs each commit (tag
 * "SpringMobile") unless tracking is turned off.
 */
package de.spring.mobile;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class SpringMobile {

    private final String site;
    private final String app;
    private boolean debug;
    private boolean tracking = true;

    public SpringMobile(String site, String app, Context context) {
        this.site = site;
        this.app = app;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public void commit(Map<String, Object> map) {
        if (tracking) {
            Log.i("SpringMobile", "commit " + site + "/" + app + " " + map);
        }
    }
}
