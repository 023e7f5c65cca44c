/*
 * Walks from a client's menu into ListActivity, QuickRepActivity, TransActivity and
 * ListNaviActivity, and checks the script that the list's WebView evaluates. The static helpers
 * are shared with other tests: openMenu signs in and taps a client row, tap picks a menu entry by
 * menu_pos, launch builds an activity from the latest intent started for its class, and page
 * completes the page load when needed and returns the last evaluated script. Content arrives after
 * the server answers, so each check polls with TestServer.waitFor.
 */
package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import de.miritec.library.common.VarTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;

/** ListActivity and ListNaviActivity as the menu and QuickRep reach them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Signs in, waits for the client list and taps the row of client id; returns its menu. */
    static MenuActivity openMenu(Context context, String user, String password, String id) throws Exception {
        TestServer.startSignedIn(context, user, password);
        // Every row whose client id matches is clicked; an unknown id clicks nothing, and start
        // then fails its assertion.
        for (int i = 0; i < MainActivity.dataAdapter.getCount(); i++)
            if (MainActivity.dataAdapter.getItem(i).getIDMandant().equals(id)) MainActivity.listView.performItemClick(null, i, i);
        MenuActivity menu = start(MenuActivity.class);
        // setup() does not report window focus, so the menu is given it by hand.
        menu.onWindowFocusChanged(true);
        return menu;
    }

    /** Taps the menu entry menu_pos. */
    static void tap(MenuActivity menu, int menuPos) {
        ListView list = (ListView) menu.findViewById(R.id.wws1_menu_list);
        // The match is on menu_pos, not on list position, so it holds whichever entries the menu
        // shows.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((C_menu_list_adapter) list.getAdapter().getItem(i)).menu_pos == menuPos) list.performItemClick(null, i, i);
    }

    static <T extends Activity> T start(Class<T> cls) {
        return launch(cls).get();
    }

    /** Creates the activity that was started last with that class, from its intent. */
    static <T extends Activity> ActivityController<T> launch(Class<T> cls) {
        Intent intent, found = null;
        // Drains the application's entire queue of started intents and keeps the last one for cls,
        // so intents of other screens do not linger into later calls.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) found = intent;
        assertTrue(cls.getSimpleName() + " started", found != null);
        return Robolectric.buildActivity(cls, found).setup();
    }

    /** The page's script ListActivity ran last, after the page has loaded. */
    static String page(ListActivity list) {
        ShadowWebView web = shadowOf(list.webView);
        // onPageFinished is fired by hand only while the activity has not marked its page ready;
        // otherwise the last script is read as it is.
        if (!list.pageReady) web.getWebViewClient().onPageFinished(list.webView, web.getLastLoadedUrl());
        // String.valueOf turns "no script yet" into the text null, so contains() checks inside
        // waitFor return false instead of throwing.
        return String.valueOf(web.getLastEvaluatedJavascript());
    }

    @Test
    public void animalsOfAClientWithBothHeaders() throws Exception {
        MenuActivity menu = openMenu(context, "berater1", "Ferkel2025", "1002");
        tap(menu, 3);
        final ListActivity list = start(ListActivity.class);
        // Polls until text from the server's animal list reaches the page.
        TestServer.waitFor(() -> page(list).contains("DE 03 571 23456"));
        String page = page(list);
        // The script must open with setList, the header string, today's date as
        // VarTools.DateToStrText formats it, and the start of the table.
        assertTrue(page, page.startsWith("setList(\"" + context.getString(R.string.wws1_list__html_header__animals) + "\",\""
                + VarTools.DateToStrText(Calendar.getInstance(), true) + "\",\"<table><thead>"));
        assertTrue(page, page.contains("Holstein-Rotbunt"));
        assertEquals(View.GONE, list.findViewById(R.id.wws1_list_new_order).getVisibility());

        // opened again without the server: the stored table
        MainActivity.handleMemVar(context, 1, "server_exe", "http://127.0.0.1:9/wws1/server.exe", null);
        tap(menu, 3);
        ListActivity again = start(ListActivity.class);
        assertEquals(page, page(again));
    }

    @Test
    public void sListOfAReport() throws Exception {
        tap(openMenu(context, "berater1", "Ferkel2025", "1001"), 1);
        final QuickRepActivity quick = start(QuickRepActivity.class);
        quick.onWindowFocusChanged(true);
        // Stepping back needs three report bitmaps and an enabled previous button.
        TestServer.waitFor(() -> quick.aBitmapID != null && quick.aBitmapID.length == 3 && quick.imagePrev.isEnabled());
        quick.doCurlPrev(null);
        TestServer.waitFor(() -> quick.globalIndex == 1);
        // No S-list is stored yet for the report now shown.
        assertFalse(quick.existSList());

        quick.doSinglePig(null);
        final ListActivity list = start(ListActivity.class);
        // The intent carries the id of the report reached by stepping back to index 1.
        assertEquals("5005", list.getIntent().getStringExtra("IDReport"));
        TestServer.waitFor(() -> page(list).contains("96,2"));
        String page = page(list);
        assertTrue(page, page.startsWith("setList(\"" + context.getString(R.string.wws1_quick_rep_header_etl_s) + "<br>"));
        assertFalse(page, page.contains("95,8"));
        // QuickRep finds the stored S-list of its report
        assertTrue(quick.existSList());
    }

    @Test
    public void transportOrderFromTheListIsSentAndTheListReloaded() throws Exception {
        tap(openMenu(context, "berater1", "Ferkel2025", "1001"), 1);
        start(QuickRepActivity.class).doTransport(null);
        // A controller is kept, unlike with start(), so the list can be paused and resumed around
        // the order.
        ActivityController<ListActivity> listController = launch(ListActivity.class);
        final ListActivity list = listController.get();
        TestServer.waitFor(() -> page(list).contains("Ausstallung Abteil 5-8"));
        // No new order row exists before saving.
        assertFalse(page(list).contains(">neu<"));

        list.findViewById(R.id.wws1_list_new_order).performClick();
        // The list is paused as it would be when TransActivity covers it.
        listController.pause();
        final TransActivity trans = start(TransActivity.class);
        // Orders started from this list carry AnimalKind 0.
        assertEquals(0, trans.getIntent().getIntExtra("AnimalKind", -1));
        trans.onWindowFocusChanged(true);
        ((EditText) trans.findViewById(R.id.wws1_trans_comment)).setText("Tor \"Süd\"");
        trans.findViewById(R.id.wws1_trans_button_save).performClick();
        TestServer.waitFor(trans::isFinishing);
        // Saving leaves the static what2Do at 1 for the paused list.
        assertEquals(1, ListActivity.what2Do);

        listController.resume();
        // Resuming takes up the flag and resets it to 0 before the reload, so a later resume does
        // not reload again.
        assertEquals(0, ListActivity.what2Do);
        TestServer.waitFor(() -> page(list).contains(">neu<"));
        assertTrue(page(list), page(list).contains(">100<"));
        // the comment's quotes come escaped inside the page's JS string argument
        assertTrue(page(list), page(list).contains(">Tor \\\"Süd\\\"<"));
    }

    @Test
    public void cattleEntryLeadsToACattleOrder() throws Exception {
        tap(openMenu(context, "berater1", "Ferkel2025", "1002"), 2);
        ListNaviActivity navi = start(ListNaviActivity.class);
        navi.findViewById(R.id.wws1_list_navi_new_order).performClick();
        final TransActivity trans = start(TransActivity.class);
        trans.onWindowFocusChanged(true);
        Spinner groups = (Spinner) trans.findViewById(R.id.wws1_trans_animal_kind);
        // Four animal groups are offered; the default one is remembered to find it in the order
        // list.
        assertEquals(4, groups.getCount());
        String group = groups.getSelectedItem().toString();
        trans.findViewById(R.id.wws1_trans_button_save).performClick();
        TestServer.waitFor(trans::isFinishing);

        navi.findViewById(R.id.wws1_list_navi_orders).performClick();
        final ListActivity list = start(ListActivity.class);
        TestServer.waitFor(() -> page(list).contains(">neu<"));
        String page = page(list);
        // The new order must show the chosen group and the cattle entry and no pig entry.
        assertTrue(page, page.contains(">" + group + "<") && page.contains("Bullenkälber"));
        assertFalse(page, page.contains("Mastschweine"));
    }
}
