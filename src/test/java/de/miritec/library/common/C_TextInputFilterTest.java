/*
 * Checks C_TextInputFilter through a real EditText: isCharForbidden drops single characters from
 * typed or replaced text, and checkString refuses an edit whose resulting text fails.
 */
package de.miritec.library.common;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class C_TextInputFilterTest {

    // As TransActivity's comment field: no "?|<>=", at most 10 characters here.
    @Test
    public void dropsForbiddenCharsAndRejectsFailingEdits() {
        EditText e = new EditText(RuntimeEnvironment.getApplication());
        e.setFilters(new InputFilter[]{new C_TextInputFilter() {
            @Override
            protected boolean isCharForbidden(char c) {
                return "?|<>=".indexOf(c) >= 0;
            }

            @Override
            protected boolean checkString(String s) {
                return s.length() <= 10;
            }
        }});
        // The forbidden ? and = are dropped and the remaining characters are kept.
        e.append("ab?c=d");
        assertEquals("abcd", e.getText().toString());
        e.getText().replace(1, 3, "XY");
        assertEquals("aXYd", e.getText().toString());
        // "aXYd" plus seven characters makes 11, more than 10, so the whole append is refused, not
        // cut short.
        e.append("1234567");
        assertEquals("aXYd", e.getText().toString()); // too long: old text stays
        // A deletion also passes through the filter and is kept, since "XYd" passes checkString.
        e.getText().replace(0, 1, "");
        assertEquals("XYd", e.getText().toString());
    }
}
