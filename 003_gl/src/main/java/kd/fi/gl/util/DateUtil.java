/*
 * Truncates a date to midnight of its day in the JVM's default time zone, so dates compare by day
 * alone.
 */
package kd.fi.gl.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * The same day at 00:00:00.000; null stays null.
     */
    public static Date makeDateOnDayStart(Date date) {
        if (date == null) {
            return null;
        }
        // A new Calendar on each call keeps no shared mutable state.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
