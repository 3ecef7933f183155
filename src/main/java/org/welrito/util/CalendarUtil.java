package org.welrito.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Calendar helpers
 */
public class CalendarUtil {

    /**
     * Formats as "yyyy-MM-dd HH:mm:ss.SSS" in the calendar's own time zone.
     */
    public static String quickFormatCalendar(Calendar pCalendar) {
        SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        lSimpleDateFormat.setTimeZone(pCalendar.getTimeZone());
        return lSimpleDateFormat.format(pCalendar.getTime());
    }
}
