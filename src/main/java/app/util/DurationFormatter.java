package app.util;

import java.util.Locale;

/**
 * Formats a time span given in milliseconds.
 */
public class DurationFormatter {

    /**
     * The record timer: "00:03" under an hour, "01:02:03" from an hour on.
     */
    public static String format(long ms) {
        return format(ms, "%02d");
    }

    /**
     * A video row's length: "0:03" under an hour, "1:02:03" from an hour on.
     */
    public static String formatDuration(long ms) {
        return format(ms, "%d");
    }

    private static String format(long ms, String leading) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, leading + ":%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, leading + ":%02d", seconds / 60, seconds % 60);
    }
}
