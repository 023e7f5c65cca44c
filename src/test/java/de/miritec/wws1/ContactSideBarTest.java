/*
 * Signs in, waits for the client list, and opens the contact dialog with all clients. It then taps
 * one letter on the side bar and checks that the list selects the first client header whose name
 * starts with that letter. The main looper is idled after opening the dialog and again after the
 * touch. That lets queued UI work finish before the bar's height and the list's selection are
 * read.
 */
package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

import java.util.ArrayList;

/** The letter bar of the contact dialog for several clients (as the map opens it). */
@RunWith(RobolectricTestRunner.class)
public class ContactSideBarTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void touchedLetterSelectsThatClient() throws Exception {
        // The credentials are set before MainActivity is built, and the adapter is read only after
        // firstLoginAndListReady reaches 1.
        TestServer.signIn(context, "berater1", "Ferkel2025");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> MainActivity.firstLoginAndListReady == 1);
        // listContacts receives a copy of the unfiltered list rather than the adapter's own.
        ArrayList<C_mandant_list_adapter> rows = new ArrayList<>(MainActivity.dataAdapter.getaListOrig());
        MainActivity.listContacts(main, rows, true, R.drawable.wws1_background_main_alert_list_area_company_green);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) C_alert_list_adapter.dialog.findViewById(R.id.wws1_layout_alert_list__listview);
        C_alert_list_adapter adapter = (C_alert_list_adapter) list.getAdapter();
        // The scan looks for the first row of type 2 (a client header) whose name starts with K.
        // It stops at the first match, and the expected position stays -1 if no row qualifies.
        int kemper = -1;
        for (int i = 0; i < adapter.listarray.size() && kemper < 0; i++)
            if (adapter.listarray.get(i).getType() == 2 && adapter.listarray.get(i).getName().startsWith("Kemper")) kemper = i;

        View bar = C_alert_list_adapter.dialog.findViewById(R.id.wws1_alert_list__sidebar);
        // The bar is split into 27 equal bands, '#' then A to Z, so K has index 11. 11.5/27 of the
        // height hits the middle of its band: with a height of 270, y = 115, inside the band from
        // 110 to 120.
        float y = bar.getHeight() * (11.5f / 27);     // '#', A..J, then K
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP event at the same point, 50 ms apart, make one complete tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(kemper, list.getSelectedItemPosition());
    }
}
