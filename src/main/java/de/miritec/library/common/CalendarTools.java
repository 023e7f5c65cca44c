package de.miritec.library.common;

import android.content.Context;

import java.util.Calendar;

/**
 * ISO weeks: Monday first, the first week holds at least 4 days of the year.
 */
public class CalendarTools {

    static final String[] GERMAN_DAY_NAMES = {"Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag"};

    static Calendar isoCalendar() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(4);
        return c;
    }

    /** 52 or 53: 28 December always lies in the last week. */
    public static int getWeeksOfYear(int year) {
        Calendar c = isoCalendar();
        c.set(year, Calendar.DECEMBER, 28);
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /** {year, month (0-based), day} of the Monday, then of the Sunday of that week. */
    public static int[] getYearMonthDay4WeekOfYear(int year, int week) {
        Calendar c = isoCalendar();
        c.setWeekDate(year, week, Calendar.MONDAY);
        int[] r = new int[6];
        r[0] = c.get(Calendar.YEAR);
        r[1] = c.get(Calendar.MONTH);
        r[2] = c.get(Calendar.DAY_OF_MONTH);
        c.add(Calendar.DATE, 6);
        r[3] = c.get(Calendar.YEAR);
        r[4] = c.get(Calendar.MONTH);
        r[5] = c.get(Calendar.DAY_OF_MONTH);
        return r;
    }

    public static String getGermanDayName(Context context, Calendar cal) {
        return GERMAN_DAY_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
