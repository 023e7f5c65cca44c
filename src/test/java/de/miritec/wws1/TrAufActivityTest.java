package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

/** The commission overview ("Aufträge") right after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class TrAufActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** Signs in, opens the overview from the start screen and waits for its list. */
    private ListView open() throws Exception {
        MainActivity main = TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        main.doTrAuf(null);
        TrAufActivity trauf = Robolectric.buildActivity(TrAufActivity.class, shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        ListView list = (ListView) trauf.findViewById(R.id.wws1_trauf_list);
        TestServer.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void listsTheCommissionsOfAllClientsRightAfterSignInAndKeepsTheClients() throws Exception {
        ListView list = open();
        TreeSet<String> clients = new TreeSet<>();
        for (int i = 0; i < list.getCount(); i++) clients.add(((C_trauf_list_adapter) list.getItemAtPosition(i)).getIDMandant());
        assertEquals(11, list.getCount());
        assertEquals("[1001, 1002, 1003, 1004]", clients.toString());
        assertEquals(5, DatabaseUtils.queryNumEntries(MainActivity.db, "client"));
        assertEquals(4, MainActivity.dataAdapter.getCount());
    }
}
