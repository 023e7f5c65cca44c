/*
 * Tests QuickRepActivity's report pages on C_SingleV: turning pages, loading older and newer
 * reports at the ends, the PDF button, and refreshing a page. openReports signs in, selects the
 * client through setListPos, builds the activity with window focus, and waits until aBitmapID is
 * set and chainDone reports an idle load chain. QuickRepActivity's static fields
 * (serverStepLevel1, imagePrev, imageNext, imagePDF, imageActualizePage) are read as the state of
 * that chain. serverBody opens the server's reportBodies map by reflection, so a test can put a
 * malformed line into a report's answer and take it out again.
 */
package de.miritec.wws1;

import static de.miritec.wws1.ExchangeTest.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import wwsserver.WwsServer;

/** The report pages of QuickRepActivity, turned by the user on C_SingleV. */
@RunWith(RobolectricTestRunner.class)
public class QuickRepPagesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void tap(View view, float x) {
        // Taps at mid-height, so only x decides the side of the page.
        tap(view, x, view.getHeight() / 2f);
    }

    private static void tap(View view, float x, float y) {
        // Both events share the down time t, and the release follows 50 ms later, so the touch
        // counts as a short tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the tap posted to the main looper before the caller checks the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on view as the user makes it: through the window, which hands the release only to a view that took the press. */
    private static void tapInWindow(View view) {
        // The centre of view in window coordinates, sent to the root view so the window routes the
        // touch.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** The viewer intent started for the report PDF pdf. */
    private static void assertPdfShown(QuickRepActivity quick, String pdf) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees the next
        // one.
        Intent view = shadowOf(quick).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("/" + pdf + "_S.pdf"));
    }

    private static boolean chainDone() {
        // The chain is idle when serverStepLevel1 is back at 0 and the previous-page button is
        // enabled again.
        return QuickRepActivity.serverStepLevel1 == 0 && QuickRepActivity.imagePrev.isEnabled();
    }

    /** The quick reports of the client, loaded. */
    private QuickRepActivity openReports(String client) throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        // setListPos takes the technical client ID looked up from the client number.
        MainActivity.setListPos(MainActivity.dataAdapter.getMandantDataFromID(1, client).getIDComp_tech());
        final QuickRepActivity quick = Robolectric.buildActivity(QuickRepActivity.class).setup().windowFocusChanged(true).get();
        TestServer.waitFor(() -> quick.aBitmapID != null && chainDone());
        return quick;
    }

    /** The body lines the stand-in server answers for the report, until the next test resets it. */
    @SuppressWarnings("unchecked")
    private static List<String> serverBody(String idReport) throws Exception {
        // server is static, so get(null) reads it. The map's list itself is returned, so changes
        // to it alter what the server answers.
        Field server = TestServer.class.getDeclaredField("server");
        Field bodies = WwsServer.class.getDeclaredField("reportBodies");
        server.setAccessible(true);
        bodies.setAccessible(true);
        return ((Map<String, List<String>>) bodies.get(server.get(null))).get(idReport);
    }

    @Test
    public void turningPagesMovesTheIndexAndLoadsOlderReportsAtTheFirstPage() throws Exception {
        final QuickRepActivity quick = openReports("1001");
        // Three reports are loaded and the view opens on the last one: globalIndex 2 is 5006, and
        // next is disabled.
        assertArrayEquals(new Integer[]{5004, 5005, 5006}, quick.aBitmapID);
        assertEquals(2, (int) quick.globalIndex);
        assertFalse(QuickRepActivity.imageNext.isEnabled());

        View curl = quick.findViewById(R.id.curl);
        // 10% of the width lies in the left half.
        tap(curl, curl.getWidth() * 0.1f);          // left half: previous page
        assertEquals(1, (int) quick.globalIndex);
        assertTrue(QuickRepActivity.imageNext.isEnabled());
        assertTrue(QuickRepActivity.imagePrev.isEnabled());

        // the first page asks for the older reports; the view stays on report 5004
        tap(curl, curl.getWidth() * 0.1f);
        // The second tap reaches index 0, 5004, the first page. After 5003 is loaded in front,
        // 5004 sits at index 1, which is why both indexes read 1.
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
    public void aTapOnThePdfButtonShowsThePdfAndALongPressFetchesItAgain() throws Exception {
        QuickRepActivity quick = openReports("1001");
        // The PDF name of report 5006 is read from the app's database.
        String pdf = value("select rep_PDF from report where IDReport='5006'");
        // The local path is the client folder, the reports subfolder, the name with "_S", and the
        // PDF subfolder; the file is named name_S.pdf.
        final File file = new File(MainActivity.PATH_MANDANT + "1001" + MainActivity.PATH_SUB_REPORTS + pdf + "_S" + MainActivity.PATH_SUB_PDF, pdf + "_S.pdf");
        View button = quick.findViewById(R.id.quickrep_pdf);

        tapInWindow(button);                         // not here yet: fetched, then shown
        TestServer.waitFor(() -> shadowOf(quick).peekNextStartedActivity() != null);
        assertPdfShown(quick, pdf);
        // Overwritten with the 3 bytes "alt", so a fetch is detected by a length above 3 and a
        // "%PDF" start.
        Files.write(file.toPath(), "alt".getBytes());

        long t = SystemClock.uptimeMillis();
        // The press is held for one second of looper time before the release, long enough to count
        // as a long press.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        TestServer.waitFor(() -> file.exists() && file.length() > 3);
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("%PDF"));
    }

    @Test
    public void thePdfButtonFollowsTheTurnedToPage() throws Exception {
        final QuickRepActivity quick = openReports("1003");
        assertArrayEquals(new Integer[]{5023, 5024, 5025}, quick.aBitmapID);
        assertFalse(QuickRepActivity.imagePDF.isEnabled());    // 5025 has no PDF

        View curl = quick.findViewById(R.id.curl);
        tap(curl, curl.getWidth() * 0.1f);                      // to 5024, PDF 7024
        assertTrue(QuickRepActivity.imagePDF.isEnabled());
        tapInWindow(quick.findViewById(R.id.quickrep_pdf));
        TestServer.waitFor(() -> shadowOf(quick).peekNextStartedActivity() != null);
        // The viewer intent names 7024, the PDF of the page turned to, not the one the screen
        // opened on.
        assertPdfShown(quick, "7024");
    }

    @Test
    public void aLoadStoppedByABadLineFreesTheScreenAndARetryFetchesTheWholeReport() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        MainActivity.setListPos(MainActivity.dataAdapter.getMandantDataFromID(1, "1001").getIDComp_tech());
        // The body is changed before the activity is built, so the very first load meets the bad
        // line.
        List<String> body = serverBody("5006");
        body.add(0, "Futteraufnahme 2,1 kg/Tag|2|2,1");          // no whole number: the load stops
        final QuickRepActivity quick = Robolectric.buildActivity(QuickRepActivity.class).setup().windowFocusChanged(true).get();
        // An enabled refresh button shows that the failed load freed the screen, and level 1 is
        // back at 0.
        TestServer.waitFor(() -> QuickRepActivity.imageActualizePage.isEnabled());
        assertEquals(0, QuickRepActivity.serverStepLevel1);

        // Removing the line restores the report body the other tests see.
        body.remove(0);
        quick.actualizeSinglePage(null);
        TestServer.waitFor(() -> quick.aBitmapID != null && chainDone());
        assertArrayEquals(new Integer[]{5004, 5005, 5006}, quick.aBitmapID);
        // Exactly one row with this text shows that the retry stored the report's lines in full.
        assertEquals("1", value("select count(*) from report_value where IDReport='5006' and rep_v_text='Wasserverbrauch unauffällig'"));
    }

    @Test
    public void aRefreshWithABadLineKeepsThePageAndOneWithASpacedRatingStoresIt() throws Exception {
        final QuickRepActivity quick = openReports("1001");
        String rows = "select count(*) from report_value where IDReport='5006'";
        // The row count before the refresh, compared after the failed refresh.
        String stored = value(rows);
        List<String> body = serverBody("5006");
        body.add(0, "Futteraufnahme 2,1 kg/Tag|2|2,1");
        quick.actualizeSinglePage(null);
        TestServer.waitFor(() -> QuickRepActivity.imageActualizePage.isEnabled());
        // The row count is unchanged and there is still one report row, so the bad refresh left
        // the stored page as it was.
        assertEquals(stored, value(rows));
        assertEquals("1", value("select count(*) from report where IDReport='5006'"));

        // A rating written as " 5 " must be stored trimmed as "5".
        body.set(0, "Impfung Circovirus| 5 |");
        quick.actualizeSinglePage(null);
        // serverStep_ActualizePage is 1 once this refresh has run through.
        TestServer.waitFor(() -> QuickRepActivity.serverStep_ActualizePage == 1 && QuickRepActivity.imageActualizePage.isEnabled());
        assertEquals("5", value("select rep_v_opin from report_value where IDReport='5006' and rep_v_text='Impfung Circovirus'"));
    }
}
