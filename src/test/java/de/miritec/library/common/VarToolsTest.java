/*
 * Exercises the date, number and array helpers of VarTools under Robolectric. Calendars built with
 * cal become short or long day-first text and year-first keys whose string order matches time
 * order. They also become underscore timestamps, which are read back as display text.
 * StrAToCalendar must return null for invalid dates, for null and for the timestamp format.
 * Separate tests cover character whitelists, integer parsing with and without empty-as-zero, left
 * padding, and the grow/shrink helpers for Bitmap and Integer arrays that page handling uses.
 */
package de.miritec.library.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VarToolsTest {

    /**
     * Takes a 1-based month and subtracts 1, because Calendar months start at 0. Milliseconds are
     * left from getInstance, so only the text conversions below, which stop at seconds, can
     * compare two results.
     */
    static Calendar cal(int y, int m, int d, int h, int min, int s) {
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, d, h, min, s);
        return c;
    }

    // Report, Invoice, Document: parse com_DT/inv_DT, show the short date, sort by DateToStr.
    @Test
    public void listDatesParseShowAndSortChronologically() {
        Calendar c = VarTools.StrAToCalendar("03.05.2024", "\\.");
        assertEquals("03.05.2024", VarTools.DateToStrText(c, true));
        assertEquals("03.05.24", VarTools.DateToStrText(c, false));
        // Each rejected input doubles as the assertion message, so a failure names the value that
        // parsed. For 31.02.2024 the test demands null rather than a date rolled over into March.
        for (String no : new String[]{"", "abc", "31.02.2024", "2024_05_03_10_00_00", "1.x.2024", null})
            assertNull(no, VarTools.StrAToCalendar(no, "\\."));
        assertEquals("", VarTools.DateToStrText(null, false)); // Document:410 with an undated row

        List<String> keys = new ArrayList<>();
        // With "." and false, DateToStr yields year.month.day, as the sorted result shows. The
        // inputs cross a year boundary: with day-first keys, 01.01.2024 would sort before
        // 31.12.2023.
        for (String d : new String[]{"01.01.2024", "31.12.2023", "02.10.2023", "30.09.2023"})
            keys.add(VarTools.DateToStr(VarTools.StrAToCalendar(d, "\\."), ".", false));
        Collections.sort(keys);
        assertEquals("[2023.09.30, 2023.10.02, 2023.12.31, 2024.01.01]", keys.toString());

        // ReportActivity compares today's text with what the import wrote earlier that day.
        assertEquals(VarTools.DateToStrText(cal(2024, 5, 3, 0, 0, 1), true), VarTools.DateToStrText(cal(2024, 5, 3, 23, 59, 0), true));
    }

    // *_DT_*Updt and notification_DT: year first, sortable, read back for Notification and Menu.
    @Test
    public void timestampsSortAndReadBack() {
        // Every field is zero-padded (05, 09), which keeps plain string comparison in time order.
        // a is 30 Sept at 23:05 and b is 1 Oct at 09:00, so a.compareTo(b) < 0 even though "23" >
        // "09".
        String a = VarTools.CalendarToStr(cal(2024, 9, 30, 23, 5, 9), "_", true);
        String b = VarTools.CalendarToStr(cal(2024, 10, 1, 9, 0, 0), "_", true);
        assertEquals("2024_09_30_23_05_09", a);
        assertTrue(a.compareTo(b) < 0);
        assertEquals("30.09.2024 23:05:09", VarTools.splitString2DateTimeText(a, "_"));
        // substring(2) drops the century, leaving 24_09_30_23_05_09. The minute variant renders
        // that as a day-first date with a two-digit year and no seconds.
        assertEquals("30.09.24 23:05", VarTools.splitString2DateTimeTextMinute(a.substring(2), "_")); // MenuActivity:592
        // The timestamp has no dots to split on, so it yields no Calendar at all.
        assertNull(VarTools.StrAToCalendar(a, "\\.")); // NotificationActivity keeps the row, no sort key
    }

    @Test
    public void numbersAndCharacters() {
        // The empty string fails the whitelist check even though it holds no wrong character, so a
        // later integer parse never sees "".
        assertFalse(VarTools.isCorrectChars("", "0123456789")); // QuickRep parses after it
        assertTrue(VarTools.isCorrectChars("8", "0123456789"));
        assertFalse(VarTools.isCorrectChars("8a", "0123456789"));
        assertNull(VarTools.StrToInt("12x"));
        // Surrounding spaces are tolerated, while a trailing letter makes the result null rather
        // than a partial number.
        assertEquals(Integer.valueOf(7), VarTools.StrToInt(" 7 "));
        // Unlike StrToInt, this variant maps "" to 0 and returns a primitive int.
        assertEquals(0, VarTools.StrToIntIgnoreEmpty(""));
        assertEquals(3, VarTools.StrToIntIgnoreEmpty("3 "));
        // PAd pads on the left up to the given length; a value already that long is returned
        // unchanged.
        assertEquals("05", VarTools.PAd("5", "0", 2, true));
        assertEquals("2024", VarTools.PAd("2024", "0", 4, true));
        // Only characters from the allowed set survive: the spaces and parentheses vanish, but the
        // 0 inside the parentheses stays.
        assertEquals("+490171/23-4", VarTools.clearCorrectChars("+49 (0)171/23-4", "1234567890/-+"));
    }

    // QuickRep's page arrays: prepend for "first"/"prev", append for "next", drop the first.
    @Test
    public void pageArraysGrowAndShrink() {
        Bitmap p = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), q = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // A null array with index 0 still yields a one-slot array.
        assertEquals(1, VarTools.incSimpleBitmapArray(null, 0).length);
        // The second argument picks the side: 0 inserts an empty slot in front of the existing
        // pages, 1 appends one after them.
        assertArrayEquals(new Bitmap[]{null, p, q}, VarTools.incSimpleBitmapArray(new Bitmap[]{p, q}, 0));
        assertArrayEquals(new Bitmap[]{p, q, null}, VarTools.incSimpleBitmapArray(new Bitmap[]{p, q}, 1));
        assertArrayEquals(new Bitmap[]{q}, VarTools.delFirstFromSimpleBitmapArray(new Bitmap[]{p, q}));
        assertArrayEquals(new Integer[]{5}, VarTools.delFirstFromSimpleIntArray(new Integer[]{4, 5}));
    }
}
