/*
 * Formats byte counts, timestamps and millisecond durations as display strings.
 */
package com.landalia.player2020;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FormatUtils {

    /**
     * si picks 1000-based units with a lowercase k, otherwise 1024-based units. exp is the power
     * of the unit, e.g. 1536 bytes with si false gives exp 1 and "1.5 KB", while 1000 bytes prints
     * "1000 B".
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String formatDate(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyy HH:mm:ss", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);

        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * Takes milliseconds as text and truncates to whole seconds: "45000" gives "00:45", "75000"
     * gives "01:15", and "3725000" gives "01:02:05". Null gives "", and non-numeric text throws
     * NumberFormatException.
     */
    public static String formatDuration(String stringDuration) {
        if (stringDuration==null) {return "";}
        long duration = (long) Math.floor(Long.parseLong(stringDuration.trim()) / 1000);
        if (duration <= 59) {
            stringDuration = "00:" + padTwoDigits((int) duration);
        } else if (duration / 60 <= 59) {
            stringDuration = padTwoDigits((int) (duration / 60)) + ":" + padTwoDigits((int) (duration % 60));
        } else {
            long minutes = duration / 60;
            stringDuration = padTwoDigits((int) Math.floor(minutes / 60)) + ":" +
                    padTwoDigits((int) (minutes % 60)) + ":" + padTwoDigits((int) (duration % 60));
        }
        return stringDuration;
    }

    // helper method to pad single digit numbers
    private static String padTwoDigits(int iVal) {
        return iVal < 10 ? "0" + iVal : iVal + "";
    }
}
