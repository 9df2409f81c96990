/*
 * Sends messages to android.util.Log.d only while ServerConfig.isTestMode() is true; debug uses
 * the fixed tag "e", and d and log are aliases of debugWithTag and debug.
 */
package info.band.app;

import android.util.Log;

public class Logger {
    private static final String TAG = "e";

    public static void debug(String message) {
        if (ServerConfig.isTestMode()) {
            Log.d(TAG, message);
        }
    }

    public static void debugWithTag(String tag, String message) {
        if (ServerConfig.isTestMode()) {
            Log.d(tag, message);
        }
    }

    public static void d(String tag, String message) { debugWithTag(tag, message); }

    public static void log(String message) { debug(message); }
}
