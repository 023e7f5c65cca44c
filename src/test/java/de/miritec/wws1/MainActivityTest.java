/*
 * Exercises the start screen: the first start without a user, the login that fills and sorts the
 * client list, a tap on a client, the contact dialog and its location actions, the permission
 * request, the sort and refresh options, the deletion of quick reports, and the memory variables
 * read by handleMemVar and getStatusValue. Most of the state it checks is static on MainActivity
 * (dataAdapter, db, the listMandant fields, firstLoginAndListReady), so the helpers read it
 * directly. start() resets the ready flag before building a new activity, and asynchronous work is
 * awaited with TestServer.waitFor.
 */
package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start screen: first start, the client list, a tap, the contact dialog, memory variables. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Searches the filtered adapter, so a client hidden by the list fails with its id in the
     * message.
     */
    private static int position(String idCompany) {
        for (int i = 0; i < MainActivity.dataAdapter.getCount(); i++)
            if (MainActivity.dataAdapter.getItem(i).getIDMandant().equals(idCompany)) return i;
        throw new AssertionError(idCompany + " is not shown");
    }

    private static String shown() {
        List<String> shown = new ArrayList<>();
        // Ids in shown order, as one string for comparison with an expected list.
        for (int i = 0; i < MainActivity.dataAdapter.getCount(); i++) shown.add(MainActivity.dataAdapter.getItem(i).getIDMandant());
        return shown.toString();
    }

    /** Starts MainActivity (signed in) and waits until its login has shown the list. */
    private static ActivityController<MainActivity> start() throws Exception {
        // Reset first: a 1 left by an earlier start would end the wait below at once.
        MainActivity.firstLoginAndListReady = 0;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> MainActivity.firstLoginAndListReady == 1);
        return main;
    }

    private static long reports() {
        // Counts the stored quick reports of client 1001.
        return DatabaseUtils.queryNumEntries(MainActivity.db, "report", "IDCompany='1001'");
    }

    /** Taps client 1001, views its quick reports and comes back to the start screen. */
    private static void viewReports(ActivityController<MainActivity> main) throws Exception {
        ((ListView) main.get().findViewById(R.id.wws1_main_list)).performItemClick(null, position("1001"), 0);
        // Main is paused and resumed around the report screen, as on a real switch, so whatever
        // the screens do on leaving and returning runs.
        main.pause();
        ActivityController<QuickRepActivity> quick = Robolectric.buildActivity(QuickRepActivity.class).setup().windowFocusChanged(true);
        // Waits for three stored reports and serverStepLevel1 back at 0.
        TestServer.waitFor(() -> reports() == 3 && QuickRepActivity.serverStepLevel1 == 0);
        quick.pause();
        main.resume();
    }

    @Test
    public void firstStartWithoutUserOpensUserActivity() throws Exception {
        TestServer.use(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a stored sign-in the first activity started is UserActivity.
        assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginFillsTheListSortedAsSetWithoutServiceRows() throws Exception {
        // Sort mode 3 is stored before the login so the first list already uses it.
        MainActivity.handleMemVar(context, 1, "sort_customer", "3", "3");
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < MainActivity.dataAdapter.getCount(); i++) shown.add(MainActivity.dataAdapter.getItem(i).getIDMandant());
        // by location: Dinklage, Friesoythe, Lohne-Kroge, Vechta; the vet 1005 only with show_service
        assertEquals("[1004, 1002, 1003, 1001]", shown.toString());
        // The unfiltered list holds all five clients while four are shown.
        assertEquals(5, MainActivity.dataAdapter.getaListOrig().size());
        assertEquals(2, MainActivity.berechtigung);
        // 1004, shown first, has transport; 1003, shown third, does not.
        assertTrue(MainActivity.dataAdapter.getItem(0).getTransport());
        assertFalse(MainActivity.dataAdapter.getItem(2).getTransport());
    }

    @Test
    public void tapOpensTheMenuOfTheClientWithItsSalmoText() throws Exception {
        MainActivity main = TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        ListView list = (ListView) main.findViewById(R.id.wws1_main_list);
        list.performItemClick(null, position("1001"), 0);

        // The tap copies the client's id, number and phone into the static listMandant fields.
        assertEquals("1001", MainActivity.listMandantID);
        assertEquals("40117", MainActivity.listMandantNr);
        assertEquals("04441 81234", MainActivity.listMandantPhone);
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // status X----X-X: pig, no cow, animals, transport
        assertTrue(menu.getBooleanExtra("pig", false) && !menu.getBooleanExtra("cow", true) && menu.getBooleanExtra("animals", false) && menu.getBooleanExtra("transport", false));

        // The menu is built only after both category 1 properties of 1001 are stored, so its two
        // texts can be read.
        TestServer.waitFor(() -> DatabaseUtils.queryNumEntries(MainActivity.db, "client_prop", "IDCompany='1001' and cp_category=1") == 2);
        // Built from the captured intent so its extras reach the menu.
        MenuActivity screen = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
        String salmo = screen.getSalmo(0).toString();
        assertTrue(salmo, salmo.startsWith("Salmonellen-Kategorie I\nStand 2. Quartal, 60 Proben, 2 positiv"));
        assertTrue(screen.getSalmo(1).toString().startsWith("QS-Lieferberechtigung Schwein Mast"));
    }

    @Test
    public void phoneIconShowsTheContactsOfTheClientAndItsVetsAndAdvisers() throws Exception {
        MainActivity main = TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        // CALL_PHONE is granted before the phone icon is pressed.
        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE);
        ListView list = (ListView) main.findViewById(R.id.wws1_main_list);
        // A fresh row from getView carries its own click handler, so the row need not be on
        // screen.
        list.getAdapter().getView(position("1004"), null, list).findViewById(R.id.wws1_main_list_image_phone).performClick();

        assertEquals("1004", MainActivity.listMandantID);
        // Only rows of type 0 and kind up to 3 are taken from the dialog's unfiltered list: the
        // contacts of client, vets, advisers and office, in dialog order.
        List<String> contacts = new ArrayList<>();
        for (C_alert_list_data_adapter row : ((C_alert_list_adapter) ((ListView) C_alert_list_adapter.dialog.findViewById(R.id.wws1_layout_alert_list__listview)).getAdapter()).listarrayOrig)
            if (row.getType() == 0 && row.getKind() <= 3) contacts.add(row.getName());
        assertEquals("[Dirk Lührs KG, 04443 50990, 0171 2209876, luehrs@luehrs-kg.example, "
                + "Dr. Annette Vogt, Hoftierärztin Schwein, 04443 2020, 0160 4433221, vogt@tierarzt-damme.example, "
                + "Dr. Bernd Wilkens, Tierarzt Rind, 04491 7070, 0151 2233445, praxis@wilkens-vet.example, "
                + "Johannes Wessels, Spezialberater Schwein, 04441 9876-21, 0170 6611223, j.wessels@agrarberatung-nw.example, "
                + "Maria Osterkamp, Beraterin Rind, 04441 9876-34, 0170 6611245, m.osterkamp@agrarberatung-nw.example, "
                + "04441 9876-0, info@agrarberatung-nw.example]", contacts.toString());
    }

    @Test
    public void contactDialogLocationActionsStoreAFixAndStartTheRoute() throws Exception {
        MainActivity main = TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and a 12 m fix prepared, well inside the accuracy the search accepts.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.721394);
        fix.setLongitude(8.276553);
        fix.setAccuracy(12);
        ListView list = (ListView) main.findViewById(R.id.wws1_main_list);
        // First pass stores the client's position, second asks for the route.
        for (String function : new String[]{"GeoLocation", "GeoCalcRouteToCustomer"}) {
            // the phone icon's contact dialog, its actions, one of them; the start screen gets the focus back
            list.getAdapter().getView(position("1002"), null, list).findViewById(R.id.wws1_main_list_image_phone).performClick();
            // Opens the action group (type 1, kind 4), then taps the action named in this pass.
            MapActivityTest.tapRow(r -> r.getType() == 1 && r.getKind() == 4);
            MapActivityTest.tapRow(r -> r.getFunction().equals(function));
            // Focus returns to the start screen by hand once the dialog is done.
            main.onWindowFocusChanged(true);
            shadowOf(locations).simulateLocation(fix);
            // the first fix is the client's position, the next the start of the route
            fix.setLatitude(52.7);
            fix.setLongitude(8.3);
        }
        // Coordinates are stored as integers of millionths of a degree: 52.721394 becomes
        // 52721394, 8.276553 becomes 8276553.
        assertEquals("52721394", DatabaseUtils.stringForQuery(MainActivity.db, "select c_geo_x from client where IDCompany='1002'", null));
        assertEquals("8276553", DatabaseUtils.stringForQuery(MainActivity.db, "select c_geo_y from client where IDCompany='1002'", null));
        // The route intent is started after the second fix arrives, so it is polled for.
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Origin is the second fix, destination the position stored by the first, both in degrees.
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=52.7,8.3&destination=52.721394,8.276553",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void startScreenAsksOnceAfterSignInForLocationAndNoticesNotGranted() throws Exception {
        TestServer.signIn(context, "berater1", "Ferkel2025");
        ActivityController<MainActivity> main = start();
        // shown before the first sign-in: nothing asked; back on it once signed in: one request
        assertNull(shadowOf(main.get()).getLastRequestedPermission());
        // Only on returning to the screen after sign-in is the request made.
        main.pause().resume();
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        // All three permissions come in one request.
        assertEquals("[android.permission.ACCESS_FINE_LOCATION, android.permission.ACCESS_COARSE_LOCATION, android.permission.POST_NOTIFICATIONS]",
                Arrays.toString(asked.requestedPermissions));
        main.pause().resume();
        // The same request object is still the last one: returning again asks nothing.
        assertSame(asked, shadowOf(main.get()).getLastRequestedPermission());

        // next start: only what is still not granted, then nothing
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A new start asks only for what is still missing.
        assertEquals("[android.permission.POST_NOTIFICATIONS]", Arrays.toString(shadowOf(start().get()).getLastRequestedPermission().requestedPermissions));
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With everything granted no request is made.
        assertNull(shadowOf(start().get()).getLastRequestedPermission());
    }

    @Test
    public void setListPosSelectsAShownClientAndIgnoresOtherIds() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        int pos = position("1003");
        // setListPos takes the client's IDComp_tech, not its IDMandant.
        MainActivity.setListPos(MainActivity.dataAdapter.getItem(pos).getIDComp_tech());
        assertEquals(pos, MainActivity.listMandantPos);
        assertEquals("1003", MainActivity.listMandantID);
        assertEquals("Kemper", MainActivity.listMandantName);
        assertEquals("04442 73310", MainActivity.listMandantPhone);

        // An id no row has leaves the earlier selection in place.
        MainActivity.setListPos("no-such-id");
        assertEquals("1003", MainActivity.listMandantID);
    }

    @Test
    public void memoryVariablesAndStatusFields() throws Exception {
        // Mode 0 reads: an unset key gives the default, here d, or null when no default is given.
        assertEquals("d", MainActivity.handleMemVar(context, 0, "k", null, "d"));
        assertNull(MainActivity.handleMemVar(context, 0, "k", null, null));
        // Writing an empty value stores the last argument instead, so the read finds fallback.
        MainActivity.handleMemVar(context, 1, "k", "", "fallback");
        assertEquals("fallback", MainActivity.handleMemVar(context, 0, "k", null, "d"));
        // Written from another thread; join() makes the write finish before the read.
        Thread writer = new Thread(() -> MainActivity.handleMemVar(context, 1, "k", "v", "v"));
        writer.start();
        writer.join();
        assertEquals("v", MainActivity.handleMemVar(context, 0, "k", null, "d"));
        // Mode -1 removes the key, so the default comes back.
        MainActivity.handleMemVar(context, -1, "k", null, null);
        assertEquals("d", MainActivity.handleMemVar(context, 0, "k", null, "d"));

        // An unset status reads 0 in every field.
        assertEquals("0", MainActivity.getStatusValue(context, 1));
        // With 1__2, field 0 reads 1, the empty field 1 reads 0, field 2 reads 2, and index 11,
        // past the end, reads 0.
        MainActivity.handleMemVar(context, 1, "status", "1__2", "");
        assertEquals("1", MainActivity.getStatusValue(context, 0));
        assertEquals("0", MainActivity.getStatusValue(context, 1));
        assertEquals("2", MainActivity.getStatusValue(context, 2));
        assertEquals("0", MainActivity.getStatusValue(context, 11));
    }

    @Test
    public void theSortButtonLabelledByPlaceSortsByPlace() throws Exception {
        TestServer.signIn(context, "berater1", "Ferkel2025");
        ActivityController<MainActivity> main = start();
        // The radio button is found by its label, so the test follows what the user sees rather
        // than an id.
        ActivityController<UserActivity> user = Robolectric.buildActivity(UserActivity.class).setup();
        ViewGroup group = (ViewGroup) user.get().radio01.getParent();
        for (int i = 0; i < group.getChildCount(); i++)
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals("nach Ort")) group.getChildAt(i).performClick();
        user.get().activityMain2Top(null);
        user.pause();
        // The intent UserActivity started is handed to the running main screen as a new intent,
        // which shows the list in the new order.
        main.newIntent(shadowOf(user.get()).getNextStartedActivity());
        assertEquals("[1004, 1002, 1003, 1001]", shown());
    }

    @Test
    public void aRestartFetchesTheClientsOnlyAsTheUpdateOptionSays() throws Exception {
        TestServer.signIn(context, "berater1", "Ferkel2025");
        ActivityController<MainActivity> main = start();
        // the stored list lacks 1001, the server's has it; "nur von Hand" (the default) keeps the stored one
        String[] options = {"4", "1", "2", "2"};
        String[] expected = {"[1002, 1003, 1004]", "[1001, 1002, 1003, 1004]", "[1002, 1003, 1004]", "[1001, 1002, 1003, 1004]"};
        for (int i = 0; i < options.length; i++) {
            // 1001 is deleted from the stored list each pass, so its presence after the restart
            // shows that the server list was fetched.
            MainActivity.db.delete("client", "IDCompany=?", new String[]{"1001"});
            MainActivity.handleMemVar(context, 1, "actualize_client_option", options[i], "");
            // "einmal am Tag": not after today's fetch (by "bei jedem Start"), but after one of an earlier day
            if (i == 3) MainActivity.handleMemVar(context, 1, "main_list_time", "01.01.2020 08:00", "");
            // A full pause, stop and destroy followed by a fresh start() stands for an app
            // restart.
            main.pause().stop().destroy();
            main = start();
            // The option is the failure message, so a failing pass is named.
            assertEquals(options[i], expected[i], shown());
            // The rights stay at 2 whether or not the list was fetched.
            assertEquals(2, MainActivity.berechtigung);
        }
    }

    @Test
    public void quickReportsAreDeletedWithTheNextClientListOrAfterViewing() throws Exception {
        TestServer.signIn(context, "berater1", "Ferkel2025");
        ActivityController<MainActivity> main = start();
        // "beim Laden neuer Berichte" (the default): kept after viewing, deleted by the next client list
        viewReports(main);
        // Under the default option, viewing keeps all three reports.
        assertEquals(3, reports());
        // A login from UserActivity loads the next client list; the reset flag shows when it is
        // in.
        MainActivity.firstLoginAndListReady = 0;
        Robolectric.buildActivity(UserActivity.class).setup().get().doLogin(null);
        TestServer.waitFor(() -> MainActivity.firstLoginAndListReady == 1);
        assertEquals(0, reports());

        // Option 1 deletes the reports once they have been viewed.
        MainActivity.handleMemVar(context, 1, "del_reports_after", "1", "");
        viewReports(main);
        assertEquals(0, reports());
    }
}
