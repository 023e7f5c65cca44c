/*
 * Opens the customer map from the start screen, completes its page load by hand and picks clients
 * through the page's JavaScript interface, then works the contact dialog that the pick brings up.
 * The helpers run in order: pick waits for the dialog, action uses tapRow three times to open a
 * client's company, its action group and one action, then returns focus to the map. Location tests
 * feed fixes and satellite status through the shadow LocationManager and check the client's stored
 * coordinates, the marker script sent to the page, toasts, dialogs and the log. The dialog is held
 * in the static C_alert_list_adapter.dialog, shared across picks.
 */
package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Predicate;

/** The customer map: clients picked on it open their contact dialog, whose actions act on them. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private static String tech(String idCompany) {
        // Maps a client's IDMandant to its IDComp_tech, the id the map and dialog rows use.
        return MainActivity.dataAdapter.getMandantDataFromID(1, idCompany).getIDComp_tech();
    }

    /** Opens the map from the start screen, lets its page load and picks these clients on it. */
    private ActivityController<MapActivity> pick(MainActivity main, String ids) throws Exception {
        // Granted up front so the map asks for nothing.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        main.doMap(null);
        // Built from the intent doMap started, so the map gets its extras.
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        WebView web = map.get().mWebView;
        // Cleared so the wait below ends only on the dialog of this pick.
        C_alert_list_adapter.dialog = null;
        // Robolectric's WebView loads no page, so the finished load is reported by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/WWS1_map_cluster/customer.htm");
        ((MapActivity.JSInterface) shadowOf(web).getJavascriptInterface("X1")).do_send(ids);
        // The interface call, with tech ids joined by a bar, acts as a pick on the page; the
        // dialog shows up later.
        TestServer.waitFor(() -> C_alert_list_adapter.dialog != null && C_alert_list_adapter.dialog.isShowing());
        return map;
    }

    /** Taps the dialog's first shown row that the test accepts (waiting for the dialog's filter). */
    static void tapRow(Predicate<C_alert_list_data_adapter> which) throws Exception {
        ListView list = (ListView) C_alert_list_adapter.dialog.findViewById(R.id.wws1_layout_alert_list__listview);
        C_alert_list_adapter adapter = (C_alert_list_adapter) list.getAdapter();
        // Rows reach listarray, the filtered rows, only after the dialog's filter runs, so it is
        // polled for a match first.
        TestServer.waitFor(() -> adapter.listarray.stream().anyMatch(which));
        // The same index feeds listarray and getView, so the first shown row that matches is the
        // one tapped.
        for (int i = 0; i < adapter.getCount(); i++)
            if (which.test(adapter.listarray.get(i))) {
                View row = adapter.getView(i, null, list);
                // Rows with an action view are tapped there, other rows on the row itself.
                View action = row.findViewById(R.id.wws1_layout_alert_list_row_action);
                (action != null ? action : row).performClick();
                return;
            }
    }

    /** Opens the client's company and actions in the dialog, taps the action and gives the map the focus back. */
    private static void action(ActivityController<MapActivity> map, String function, String idTech) throws Exception {
        // Each step also matches the tech id, since the dialog holds rows of every client picked.
        tapRow(r -> r.getType() == 2 && r.getIDComp_tech().equals(idTech));
        tapRow(r -> r.getType() == 1 && r.getKind() == 4 && r.getIDComp_tech().equals(idTech));
        tapRow(r -> r.getFunction().equals(function) && r.getIDComp_tech().equals(idTech));
        // Idling runs the work the tap posted before focus returns.
        shadowOf(Looper.getMainLooper()).idle();
        map.windowFocusChanged(true);
    }

    @Test
    public void aClientPickedOnTheMapOpensItsMenu() throws Exception {
        TestServer.signIn(context, "berater1", "Ferkel2025");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> MainActivity.firstLoginAndListReady == 1);
        // Main is paused first, as when the map covers it.
        ActivityController<MapActivity> map = pick(main.pause().get(), tech("1002") + "|" + tech("1004"));
        action(map, "GoMainMenu", tech("1004"));

        // GoMainMenu closes the map; main then starts the menu of 1004 when resumed.
        assertTrue(map.get().isFinishing());
        main.resume();
        Intent menu = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("1004", MainActivity.listMandantID);
    }

    @Test
    public void aUserWithoutRightsGetsTheActionsOfTheClientsPicked() throws Exception {
        MainActivity main = TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        // a later sign-in without rights keeps the stored client list
        MainActivity.handleMemVar(context, 1, "userAccess_last", "-1", "-1");
        // The stored login, now without rights, is read in again before the pick.
        MainActivity.readLogin(context);
        pick(main, tech("1002") + "|" + tech("1003"));
        ListView list = (ListView) C_alert_list_adapter.dialog.findViewById(R.id.wws1_layout_alert_list__listview);
        // The unfiltered rows still offer GeoLocation for 1002.
        assertTrue(((C_alert_list_adapter) list.getAdapter()).listarrayOrig.stream()
                .anyMatch(r -> r.getFunction().equals("GeoLocation") && r.getIDComp_tech().equals(tech("1002"))));
    }

    @Test
    public void aFixWithinTheToleranceBecomesTheClientsPosition() throws Exception {
        MainActivity main = TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        ActivityController<MapActivity> map = pick(main, tech("1002") + "|" + tech("1003"));
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        action(map, "GeoLocation", tech("1002"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.7);
        fix.setLongitude(8.3);
        fix.setAccuracy(250);                                  // above the tolerance (100 m): go on looking
        shadowOf(locations).simulateLocation(fix);
        fix.setLatitude(52.721394);
        fix.setLongitude(8.276553);
        fix.setAccuracy(12);
        // This 12 m fix is inside the tolerance and becomes the position.
        shadowOf(locations).simulateLocation(fix);
        TestServer.waitFor(() -> "52721394".equals(DatabaseUtils.stringForQuery(MainActivity.db, "select c_geo_x from client where IDCompany='1002'", null)));
        assertEquals("8276553", DatabaseUtils.stringForQuery(MainActivity.db, "select c_geo_y from client where IDCompany='1002'", null));
        // The marker script gives longitude before latitude, then the client's tech id.
        assertEquals("javascript: setMarkerPos(8.276553, 52.721394, \"" + tech("1002") + "\");", shadowOf(map.get().mWebView).getLastLoadedUrl());
        // both searches (the map's and the client's) are over: no satellite status reaches them any more
        ShadowLog.clear();
        // An empty satellite status is sent; nothing logged under C_Location means no search
        // listens any more.
        shadowOf(locations).sendGnssStatus(new GnssStatus.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("C_Location").isEmpty());
    }

    @Test
    public void aFixAtTwiceTheToleranceIsTakenLateInTheSearchOnlyWithTheIncrease() throws Exception {
        MainActivity main = TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        // Tolerance 40 m, so the 80 m fix below is exactly twice it.
        MainActivity.handleMemVar(context, 1, "user_location_tolerance", "40", "");
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.721394);
        fix.setLongitude(8.276553);
        fix.setAccuracy(80);
        String geoX = "select c_geo_x from client where IDCompany='1002'";

        // without the increase it is not taken late in the search, and at its end the search gives up
        MainActivity.handleMemVar(context, 1, "user_location_increase", "0", "");
        action(pick(main, tech("1002") + "|" + tech("1003")), "GeoLocation", tech("1002"));
        // 50 s in, the 80 m fix is refused; after 20 s more the search has run past its 60 s and
        // ends, and the second fix comes too late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.wws1_main_no_location), ShadowToast.getTextOfLatestToast());
        // The stored x coordinate keeps the value it had before.
        assertEquals("53021440", DatabaseUtils.stringForQuery(MainActivity.db, geoX, null));

        // with it (the default) not at the start of the search, but after 50 of its 60 seconds
        MainActivity.handleMemVar(context, 1, "user_location_increase", "1", "");
        action(pick(main, tech("1002") + "|" + tech("1003")), "GeoLocation", tech("1002"));
        // At the start of the search the 80 m fix is refused.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("53021440", DatabaseUtils.stringForQuery(MainActivity.db, geoX, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        shadowOf(locations).simulateLocation(fix);
        // Late in the search the raised limit admits the same 80 m fix.
        TestServer.waitFor(() -> "52721394".equals(DatabaseUtils.stringForQuery(MainActivity.db, geoX, null)));
    }

    @Test
    public void theQuestionToSwitchLocationOnComesOnlyWithItsOption() throws Exception {
        MainActivity main = TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so location is off altogether.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // location is off: by default the search runs with what is on, without the question
        action(pick(main, tech("1002") + "|" + tech("1003")), "GeoLocation", tech("1002"));
        // The latest dialog has no text view of the two-button question, so the question was not
        // asked.
        assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.layout_c_dialog_text_2_buttons__text));

        // With this option on, the same action asks first.
        MainActivity.handleMemVar(context, 1, "user_location_activate_gps", "1", "");
        action(pick(main, tech("1002") + "|" + tech("1003")), "GeoLocation", tech("1002"));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        assertEquals(context.getString(R.string.DisplayTools_askLocationProviderOn_text),
                ((TextView) question.findViewById(R.id.layout_c_dialog_text_2_buttons__text)).getText().toString());
    }

    @Test
    public void aMapRecreatedOnRotationLeavesTheOldScreenAlone() throws Exception {
        MainActivity main = TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        // A client is selected before the map opens.
        MainActivity.setListPos(tech("1002"));
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        main.doMap(null);
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MapActivity old = map.get();
        // recreate() builds a new MapActivity; the old instance is kept to check it stays quiet.
        map.recreate();
        MainActivity.send(context, "bc_get_location_move_receiver", null, null, null);   // a new fix
        shadowOf(Looper.getMainLooper()).idle();
        // Only the new map gets the marker script; the old one's WebView shows it no longer reacts
        // to the broadcast.
        assertTrue(shadowOf(map.get().mWebView).getLastLoadedUrl().startsWith("javascript: setMarkerPos("));
        assertFalse(shadowOf(old.mWebView).getLastLoadedUrl().startsWith("javascript: setMarkerPos("));
    }
}
