package de.miritec.library.common;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Conversions of dates, numbers and small arrays. Date texts: "dd.MM.yyyy" (long), "dd.MM.yy"
 * (short); timestamps year first ("yyyy_MM_dd_HH_mm_ss" for sep "_"), so they sort as text.
 */
public class VarTools {

    /** "dd.MM.yyyy" split with splitRegex; null when it is no valid date. */
    public static Calendar StrAToCalendar(String s, String splitRegex) {
        if (s == null) return null;
        String[] a = s.trim().split(splitRegex);
        if (a.length != 3) return null;
        try {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setLenient(false);
            cal.set(Integer.parseInt(a[2].trim()), Integer.parseInt(a[1].trim()) - 1, Integer.parseInt(a[0].trim()));
            cal.getTimeInMillis(); // throws on 31.02. and the like
            cal.setLenient(true);
            return cal;
        } catch (Exception e) {
            return null;
        }
    }

    /** Display date: long "dd.MM.yyyy" or short "dd.MM.yy"; "" for null. */
    public static String DateToStrText(Calendar cal, boolean longYear) {
        if (cal == null) return "";
        String y = PAd(Integer.toString(cal.get(Calendar.YEAR)), "0", 4, true);
        return PAd(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)), "0", 2, true) + "."
                + PAd(Integer.toString(cal.get(Calendar.MONTH) + 1), "0", 2, true) + "."
                + (longYear ? y : y.substring(y.length() - 2));
    }

    /** Sort key "yyyy<sep>MM<sep>dd", with time as CalendarToStr. */
    public static String DateToStr(Calendar cal, String sep, boolean withTime) {
        return CalendarToStr(cal, sep, withTime);
    }

    /** Timestamp "yyyy<sep>MM<sep>dd[<sep>HH<sep>mm<sep>ss]", sortable as text. */
    public static String CalendarToStr(Calendar cal, String sep, boolean withTime) {
        String s = PAd(Integer.toString(cal.get(Calendar.YEAR)), "0", 4, true) + sep
                + PAd(Integer.toString(cal.get(Calendar.MONTH) + 1), "0", 2, true) + sep
                + PAd(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)), "0", 2, true);
        if (withTime)
            s += sep + PAd(Integer.toString(cal.get(Calendar.HOUR_OF_DAY)), "0", 2, true) + sep
                    + PAd(Integer.toString(cal.get(Calendar.MINUTE)), "0", 2, true) + sep
                    + PAd(Integer.toString(cal.get(Calendar.SECOND)), "0", 2, true);
        return s;
    }

    /** CalendarToStr text back to "dd.MM.yyyy HH:mm:ss"; the text itself when it has too few parts. */
    public static String splitString2DateTimeText(String s, String sep) {
        String[] a = s.split(sep);
        if (a.length < 6) return s;
        return a[2] + "." + a[1] + "." + a[0] + " " + a[3] + ":" + a[4] + ":" + a[5];
    }

    /** As splitString2DateTimeText, to the minute; the year as given (2 digits after substring(2)). */
    public static String splitString2DateTimeTextMinute(String s, String sep) {
        String[] a = s.split(sep);
        if (a.length < 5) return s;
        return a[2] + "." + a[1] + "." + a[0] + " " + a[3] + ":" + a[4];
    }

    /** Pads s with pad up to len characters, on the left or the right. */
    public static String PAd(String s, String pad, int len, boolean left) {
        while (s.length() < len) s = left ? pad + s : s + pad;
        return s;
    }

    /** Keeps only the characters of s that occur in allowed. */
    public static String clearCorrectChars(String s, String allowed) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray())
            if (allowed.indexOf(c) >= 0) b.append(c);
        return b.toString();
    }

    /** True when s is not empty and every character occurs in allowed. */
    public static boolean isCorrectChars(String s, String allowed) {
        return s != null && !s.isEmpty() && clearCorrectChars(s, allowed).length() == s.length();
    }

    /** The number in s (trimmed), null when it is none. */
    public static Integer StrToInt(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** As StrToInt, 0 for an empty text (or no number). */
    public static int StrToIntIgnoreEmpty(String s) {
        Integer i = StrToInt(s);
        return i == null ? 0 : i;
    }

    /** One slot more; where 0: the free slot is [0], 1: at the end. null gives one slot. */
    public static Bitmap[] incSimpleBitmapArray(Bitmap[] a, int where) {
        if (a == null) return new Bitmap[1];
        Bitmap[] n = new Bitmap[a.length + 1];
        System.arraycopy(a, 0, n, where == 0 ? 1 : 0, a.length);
        return n;
    }

    public static Bitmap[] delFirstFromSimpleBitmapArray(Bitmap[] a) {
        return Arrays.copyOfRange(a, 1, a.length);
    }

    public static Integer[] delFirstFromSimpleIntArray(Integer[] a) {
        return Arrays.copyOfRange(a, 1, a.length);
    }
}
