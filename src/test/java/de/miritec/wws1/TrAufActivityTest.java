/*
 * Tests the commission overview reached from the start screen. open() signs in through TestServer,
 * calls MainActivity.doTrAuf, builds TrAufActivity from the intent that started, and waits until
 * its list has an adapter. The first test counts the rows and their clients and checks the client
 * tables afterwards. The second opens the note and contact dialogs of a row of client 1002 and
 * presses their buttons with tap(). tap() sends real touches through the window, so the dialog's
 * own click handling runs. Both tests read static state kept by MainActivity, TrAufActivity and
 * C_alert_list_adapter.
 */
package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TreeSet;

/** The commission overview ("Aufträge") right after sign-in, and the dialogs of its rows. */
@RunWith(RobolectricTestRunner.class)
public class TrAufActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** Signs in, opens the overview from the start screen and waits for its list. */
    private ListView open() throws Exception {
        MainActivity main = TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        main.doTrAuf(null);
        // Window focus is given so the screen finishes the start-up work it ties to focus before
        // the list is awaited.
        TrAufActivity trauf = Robolectric.buildActivity(TrAufActivity.class, shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        ListView list = (ListView) trauf.findViewById(R.id.wws1_trauf_list);
        // The adapter is set later than setup returns, so the looper is run until it appears.
        TestServer.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** A finger's tap in the middle of the view, as its window gets it. */
    private static void tap(View view) {
        // Pending layout runs first, so getLocationInWindow reports where the view really sits.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Aims at the view's center in window coordinates. A view at (40,600) sized 200x96 is hit
        // at (140,648).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Touches go to the root view so hit testing picks the target as for a finger, unlike
        // performClick, which skips that step.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms later at the same point, so the pair is taken as a tap and not a
        // drag.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheCommissionsOfAllClientsRightAfterSignInAndKeepsTheClients() throws Exception {
        ListView list = open();
        TreeSet<String> clients = new TreeSet<>();
        // A TreeSet sorts the ids and drops duplicates, so 11 rows collapse to the four client ids
        // asserted below.
        for (int i = 0; i < list.getCount(); i++) clients.add(((C_trauf_list_adapter) list.getItemAtPosition(i)).getIDMandant());
        assertEquals(11, list.getCount());
        assertEquals("[1001, 1002, 1003, 1004]", clients.toString());
        // The client table and MainActivity's adapter must still hold their rows after the
        // overview loaded, 5 and 4 respectively.
        assertEquals(5, DatabaseUtils.queryNumEntries(MainActivity.db, "client"));
        assertEquals(4, MainActivity.dataAdapter.getCount());
    }

    @Test
    public void theButtonsOfTheNoteAndContactDialogsAreTapped() throws Exception {
        // Stored before open() so the value is in place when the overview and its dialogs are
        // built.
        MainActivity.handleMemVar(context, 1, "notes", "2", "2");
        // Granted up front, as the test never answers a permission request.
        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE);
        ListView list = open();
        int pos = 0;
        while (!((C_trauf_list_adapter) list.getItemAtPosition(pos)).getIDMandant().equals("1002")) pos++;
        // The row view is built fresh through the adapter and not attached, and its image buttons
        // are clicked directly.
        View row = list.getAdapter().getView(pos, null, list);

        // the note dialog: "Übertragen" asks before sending, "Schließen" closes it
        row.findViewById(R.id.wws1_trauf_list_image_note).performClick();
        AlertDialog note = TrAufActivity.alertDlg;
        // The neutral button becomes enabled only after the dialog's data arrives, so the looper
        // is run until then.
        TestServer.waitFor(() -> note.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
        tap(note.getButton(AlertDialog.BUTTON_NEUTRAL));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Proves that the neutral button opened a second dialog, rather than the note dialog still
        // being the latest one.
        assertNotSame(note, ask);
        assertTrue(ask.isShowing());
        ask.dismiss();
        // After the question is dismissed, the note dialog is still open, and its negative button
        // is what closes it.
        tap(note.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(note.isShowing());

        // the contact dialog: "Abbrechen" closes it
        row.findViewById(R.id.wws1_trauf_list_image_phone).performClick();
        // The contact dialog is reached through the adapter's static field, since the test holds
        // no other reference to it.
        AlertDialog contacts = C_alert_list_adapter.dialog;
        assertTrue(contacts.isShowing());
        tap(contacts.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(contacts.isShowing());
    }
}
