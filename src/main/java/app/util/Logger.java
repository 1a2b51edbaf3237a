package app.util;

import android.util.Log;

/**
 * Writes to android.util.Log: log at info level, debug at debug level.
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
