package de.miritec.wws1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The report pages of QuickRepActivity, turned by the user on C_SingleV. */
@RunWith(RobolectricTestRunner.class)
public class QuickRepPagesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean chainDone() {
        return QuickRepActivity.serverStepLevel1 == 0 && QuickRepActivity.imagePrev.isEnabled();
    }

    /** The quick reports of client 1001, loaded. */
    private QuickRepActivity openReports() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        MainActivity.setListPos(MainActivity.dataAdapter.getMandantDataFromID(1, "1001").getIDComp_tech());
        final QuickRepActivity quick = Robolectric.buildActivity(QuickRepActivity.class).setup().windowFocusChanged(true).get();
        TestServer.waitFor(() -> quick.aBitmapID != null && chainDone());
        return quick;
    }

    @Test
    public void turningPagesMovesTheIndexAndLoadsOlderReportsAtTheFirstPage() throws Exception {
        final QuickRepActivity quick = openReports();
        assertArrayEquals(new Integer[]{5004, 5005, 5006}, quick.aBitmapID);
        assertEquals(2, (int) quick.globalIndex);
        assertFalse(QuickRepActivity.imageNext.isEnabled());

        View curl = quick.findViewById(R.id.curl);
        tap(curl, curl.getWidth() * 0.1f);          // left half: previous page
        assertEquals(1, (int) quick.globalIndex);
        assertTrue(QuickRepActivity.imageNext.isEnabled());
        assertTrue(QuickRepActivity.imagePrev.isEnabled());

        // the first page asks for the older reports; the view stays on report 5004
        tap(curl, curl.getWidth() * 0.1f);
        TestServer.waitFor(() -> quick.aBitmapID[0] == 5003 && chainDone());
        assertArrayEquals(new Integer[]{5003, 5004, 5005}, quick.aBitmapID);
        assertEquals(1, (int) quick.globalIndex);
        assertEquals(1, ((C_SingleV) curl).getCurrentIndex());

        // the next button turns like a touch; the last page asks for the newer report
        quick.doCurlNext(null);
        TestServer.waitFor(() -> quick.aBitmapID.length == 4 && chainDone());
        assertArrayEquals(new Integer[]{5003, 5004, 5005, 5006}, quick.aBitmapID);
        assertEquals(2, (int) quick.globalIndex);
    }

    @Test
    public void aLongPressOnThePdfButtonFetchesThePdfAgain() throws Exception {
        QuickRepActivity quick = openReports();
        String pdf = DatabaseUtils.stringForQuery(MainActivity.db, "select rep_PDF from report where IDReport='5006'", null);
        final File file = new File(MainActivity.PATH_MANDANT + "1001" + MainActivity.PATH_SUB_REPORTS + pdf + "_S" + MainActivity.PATH_SUB_PDF, pdf + "_S.pdf");
        View button = quick.findViewById(R.id.quickrep_pdf);

        tap(button, 1);                              // not here yet: fetched
        TestServer.waitFor(file::exists);
        Files.write(file.toPath(), "alt".getBytes());

        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        TestServer.waitFor(() -> file.exists() && file.length() > 3);
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("%PDF"));
    }
}
