package com.altetra.dmp;

import android.util.Log;

/**
 * Log helpers. Debug lines are written only while AltetraDmp.enableDebugLogging(true) is in effect.
 */
class LogUtils {

    private LogUtils() {
    }

    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void LOGD(String tag, String message) {
        if (AltetraDmp.isDebugLoggingEnabled()) {
            Log.d(tag, message);
        }
    }
}
