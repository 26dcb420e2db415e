/*
 * Formats a count of seconds as minutes and seconds.
 */
package com.ixtavex.ycxf.audio.util;

import java.util.Locale;

public class TimeUtil {

    /**
     * Seconds as "mm:ss", e.g. 125 gives "02:05".
     */
    public static String getTime(int seconds) {
        // Minutes are not wrapped into hours: 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
