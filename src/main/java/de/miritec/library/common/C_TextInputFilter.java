/*
 * An InputFilter whose subclasses judge each character and the whole resulting text. filter first
 * strips forbidden characters from the inserted range. It then builds the text the field would
 * hold and vetoes the whole edit if checkString rejects it.
 */
package de.miritec.library.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops the characters isCharForbidden names and rejects an edit whose result fails checkString.
 */
public abstract class C_TextInputFilter implements InputFilter {

    protected abstract boolean isCharForbidden(char inputChar);

    protected abstract boolean checkString(String currentString);

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++)
            if (!isCharForbidden(source.charAt(i))) kept.append(source.charAt(i));

        String result = dest.subSequence(0, dstart) + kept.toString() + dest.subSequence(dend, dest.length());
        // Returning the replaced part of dest as the replacement leaves the field unchanged, so a
        // rejected deletion is undone too.
        if (!checkString(result))
            return dest.subSequence(dstart, dend); // keep the old text
        // null tells Android to accept the source as typed; the trimmed text is returned only when
        // characters were dropped.
        return kept.length() == end - start ? null : kept.toString();
    }
}
