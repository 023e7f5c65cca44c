/*
 * Checks CalendarTools' ISO week results while the default locale starts its weeks on Sunday, so
 * they must not depend on the locale.
 */
package de.miritec.library.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

public class CalendarToolsTest {

    // TransActivity: week picker maximum, the week's Monday..Sunday and the day names.
    @Test
    public void isoWeeksWhateverTheDefaultLocale() {
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.US); // Sunday first there
        try {
            // 2020 and 2026 have 53 ISO weeks, 2021 has 52.
            assertEquals(53, CalendarTools.getWeeksOfYear(2020));
            assertEquals(52, CalendarTools.getWeeksOfYear(2021));
            assertEquals(53, CalendarTools.getWeeksOfYear(2026));
            // The array holds start year, month and day, then end year, month and day, with months
            // counted from 0: week 53 of 2020 runs from 28 December 2020 to 3 January 2021, and
            // week 1 of 2025 begins in 2024.
            assertArrayEquals(new int[]{2020, 11, 28, 2021, 0, 3}, CalendarTools.getYearMonthDay4WeekOfYear(2020, 53));
            assertArrayEquals(new int[]{2024, 11, 30, 2025, 0, 5}, CalendarTools.getYearMonthDay4WeekOfYear(2025, 1));
            int[] w = CalendarTools.getYearMonthDay4WeekOfYear(2024, 10);
            assertArrayEquals(new int[]{2024, 2, 4, 2024, 2, 10}, w);

            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(w[0], w[1], w[2]);
            // The computed start and end fall on Monday and Sunday; the German day name is
            // returned here with a null first argument.
            assertEquals("Montag", CalendarTools.getGermanDayName(null, c));
            c.set(w[3], w[4], w[5]);
            assertEquals("Sonntag", CalendarTools.getGermanDayName(null, c));
        } finally {
            // The default locale is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            Locale.setDefault(old);
        }
    }
}
