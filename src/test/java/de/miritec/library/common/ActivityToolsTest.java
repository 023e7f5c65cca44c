/*
 * Checks that ActivityTools.resetIntentExtras removes the boolean flag and ID_com_tech from the
 * very intent it is given, so a caller that reads its own intent on the next resume does not act
 * on them twice.
 */
package de.miritec.library.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityToolsTest {

    // ReportActivity/TrAufActivity read these from getIntent() on every resume.
    @Test
    public void handledExtrasAreGoneFromTheSameIntent() {
        Intent intent = new Intent();
        intent.putExtra("Report_commission_isUploaded", true).putExtra("ID_com_tech", "x");
        ActivityTools.resetIntentExtras(intent);
        assertFalse(intent.getBooleanExtra("Report_commission_isUploaded", false));
        assertNull(intent.getStringExtra("ID_com_tech"));
    }
}
