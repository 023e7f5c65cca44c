/*
 * Drives the app's server exchange end to end under Robolectric through TestServer. Each test
 * signs in and starts a command through MainActivity.startLogin, answer or an activity. It waits
 * for the matching local broadcast via listen/await, then checks SQLite rows through count and
 * value, files under PATH_MANDANT, toasts, dialogs and started intents. Broadcasts are kept per
 * action in got, so an action must be registered before the command that sends it. Each await
 * consumes the stored intent, so a later await waits for a fresh broadcast. Static state on
 * MainActivity (db, dataAdapter, berechtigung, the newTr fields) is shared by the helpers and the
 * activities.
 */
package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.Binder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.internal.telephony.ISms;

import de.miritec.library.common.Crypter_mais;
import de.miritec.library.common.VarTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** The server exchange against the stand-in server, one test a command family. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Holds only the latest intent for each action; a second broadcast before await overwrites the
     * first.
     */
    private final Map<String, Intent> got = new HashMap<>();

    /** Records the last broadcast of each action. */
    private void listen(String... actions) {
        // Each call registers new receivers that are never unregistered. Listening twice for one
        // action therefore gives two receivers writing the same map entry.
        for (String action : actions)
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    got.put(intent.getAction(), intent);
                }
            }, new IntentFilter(action));
    }

    private Intent await(String action) throws InterruptedException {
        // Removing the entry means a second await for the same action needs a new broadcast, as
        // the notes test does for WRITE and NOTIZ_single.
        TestServer.waitFor(() -> got.containsKey(action));
        return got.remove(action);
    }

    private static long count(String table, String where) {
        // A null where counts every row of the table.
        return DatabaseUtils.queryNumEntries(MainActivity.db, table, where);
    }

    static String value(String sql) {
        // Returns the first column of the first row; with no matching row, stringForQuery throws
        // instead of returning null.
        return DatabaseUtils.stringForQuery(MainActivity.db, sql, null);
    }

    /** Selects a client of the list, as a tap does. */
    private static void choose(String idCompany) {
        // Matches on IDMandant but selects by IDComp_tech. Every matching row calls setListPos, so
        // the last match wins.
        for (C_mandant_list_adapter row : MainActivity.dataAdapter.getaListOrig())
            if (row.getIDMandant().equals(idCompany)) MainActivity.setListPos(row.getIDComp_tech());
    }

    @Test
    public void loginAndResetWithRightAndWrongPasswordAndASecondDevice() throws Exception {
        // A wrong password first: the main broadcast carries "-2" and berechtigung stays 0.
        TestServer.signIn(context, "berater1", "falsch");
        listen("streamEvent_main", "streamEvent_reset");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("-2", await("streamEvent_main").getStringExtra("result"));
        assertEquals(0, MainActivity.berechtigung);

        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        View open = user.findViewById(R.id.user_padlock_open);
        user.textPassword.setText("Ferkel2025");
        // Saving the right password in UserActivity logs in again. The open padlock becomes
        // visible and berechtigung rises to 2.
        user.doSave(null);
        TestServer.waitFor(() -> MainActivity.firstLoginAndListReady == 1);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals(2, MainActivity.berechtigung);
        // handleMemVar with mode 0 reads a stored value (last argument as default), while mode 1,
        // used later, writes one. The login stored the customer phone here.
        assertEquals("04441 9876-0", MainActivity.handleMemVar(context, 0, "customer_phone", null, ""));
        assertEquals(5, count("client", null));
        // the general data of the login: the region's forms, the price list, the animal groups
        assertEquals(5, count("list", "IDCompany='MAIS' and list_kind=5"));
        assertEquals(1, count("list", "IDCompany='GENERAL_PREIS' and list_kind=4"));
        assertTrue(count("animal_group", null) > 0);

        // another device is refused until the user resets the binding
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "geraet-2");
        user.doLogin(null);
        TestServer.waitFor(() -> open.getVisibility() == View.INVISIBLE);
        assertEquals(0, MainActivity.berechtigung);
        user.doReset(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent reset = await("streamEvent_reset");
        assertEquals("1", reset.getStringExtra("result"));
        assertTrue(reset.getStringExtra("stream").startsWith("1"));
        user.doLogin(null);
        TestServer.waitFor(() -> open.getVisibility() == View.VISIBLE);

        // Stores the encrypted wrong password under user2 and calls getLogin directly with the
        // reset action. The refusal therefore arrives as streamEvent_reset with "-2".
        MainActivity.handleMemVar(context, 1, "user2", Crypter_mais.crypt("falsch"), "");
        MainActivity.getLogin(context, "freee", "streamEvent_reset", null);
        assertEquals("-2", await("streamEvent_reset").getStringExtra("result"));
    }

    @Test
    public void clientRowWithoutTheLastTwoFieldsIsImported() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        // 26 fields: no unused field and no VVVO number
        MainActivity.answer(context, "MANDT", "streamEvent_MANDT", null, null, null, "1", "MANDT\r\n"
                + "1005|1005||Vogt|Anna|Legehennen|Visbek|X-------|0|40555|||||52800000|8300000|501|0|601|0|0|0|L|49429|Dorfstraße 1|DE\r\nEND LIST");
        // Reaching one row shows the short row was imported, not dropped; its fourth field becomes
        // c_name_company.
        TestServer.waitFor(() -> count("client", null) == 1);
        assertEquals("Vogt", value("select c_name_company from client"));
    }

    @Test
    public void quickReportsFirstAndOfflineWithoutRequest() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        // The client is chosen before QuickRepActivity is built, so its reports load for 1001. The
        // activity also receives window focus before the reports are awaited.
        choose("1001");
        ActivityController<QuickRepActivity> quick = Robolectric.buildActivity(QuickRepActivity.class).setup().windowFocusChanged(true);
        TestServer.waitFor(() -> count("report", "IDCompany='1001'") == 3);
        // Exactly one of the three reports is flagged rep_is_last, the one with the highest ID.
        assertEquals("5006", value("select IDReport from report where rep_is_last=1"));
        assertEquals(3, count("report", "IDReport in ('5004','5005','5006')"));

        // Waiting for serverStepLevel1 to return to 0 keeps the first load from overlapping the
        // offline request below.
        TestServer.waitFor(() -> QuickRepActivity.serverStepLevel1 == 0);

        // network switched off by the user: "-1" is answered at once, nothing is loaded
        listen("streamEvent_quick");
        // With user_network_status set to "1", actualizeData answers "-1" at once, and the report
        // count stays at the 3 already loaded.
        MainActivity.handleMemVar(context, 1, "user_network_status", "1", "1");
        quick.get().actualizeData("first");
        assertEquals("-1", await("streamEvent_quick").getStringExtra("result"));
        assertEquals(3, count("report", null));
    }

    @Test
    public void commissionReloadKeepsLocalChangesAndLoadsChecklistAndReport() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        listen("streamEvent_CRMLM_ready", "streamEvent_HTML__ready", "streamEvent_report_PDF");
        // A CRMLM reload for 1001 sends a ready broadcast with extraCount 1. It stores 4
        // commissions and writes today's date text into the client's category-2 property.
        MainActivity.startLogin(context, "CRMLM", "streamEvent_CRMLM", null, "1001", null, null);
        assertEquals(1, await("streamEvent_CRMLM_ready").getIntExtra("extraCount", 0));
        assertEquals(4, count("commission", "ID_comp='1001'"));
        assertEquals("in Bearbeitung", value("select com_status from commission where ID_com='8003'"));
        assertEquals(VarTools.DateToStrText(Calendar.getInstance(), true), value("select cp_value from client_prop where IDCompany='1001' and cp_category=2"));

        // a local change stays, a commission the server no longer has goes
        MainActivity.cDB_WWS1.updateCommission(2, MainActivity.db, MainActivity.cv("ID_com", "8003", "ID_comp", "1001", "com_CheckTyp", "B", "com_DT_file", "changed"));
        MainActivity.cDB_WWS1.updateCommission(1, MainActivity.db, MainActivity.cv("ID_com", "9999", "ID_comp", "1001", "com_CheckTyp", "B"));
        MainActivity.startLogin(context, "CRMLM", "streamEvent_CRMLM", null, "1001", null, null);
        await("streamEvent_CRMLM_ready");
        assertEquals("changed", value("select com_DT_file from commission where ID_com='8003'"));
        assertEquals(0, count("commission", "ID_com='9999'"));

        // HTML_ for commission 8003 with CheckTyp B: the ready intent has 4 extras, and extra "3"
        // is the HTML, which is also stored in com_HTML.
        MainActivity.startLogin(context, "HTML_", "streamEvent_HTML_", null, "1001", "8003", new String[]{"B", "1001", "8003"});
        Intent html = await("streamEvent_HTML__ready");
        assertEquals(4, html.getIntExtra("extraCount", 0));
        assertTrue(html.getStringExtra("3").contains("class=\"crit\""));
        assertEquals(html.getStringExtra("3"), value("select com_HTML from commission where ID_com='8003'"));

        // the report PDF goes to the commission's folder named with its CheckTyp; none for 8004
        MainActivity.startLogin(context, "DownLoad_B_0", "streamEvent_report_PDF", null, "1001", "8002", null);
        assertEquals("1", await("streamEvent_report_PDF").getStringExtra("result"));
        assertTrue(new File(MainActivity.PATH_MANDANT + "1001/commissions/8002_B/pdf/8002_B.pdf").length() > 0);
        MainActivity.startLogin(context, "DownLoad_B_0", "streamEvent_report_PDF", null, "1001", "8004", null);
        assertEquals("-1", await("streamEvent_report_PDF").getStringExtra("result"));
        assertFalse(new File(MainActivity.PATH_MANDANT + "1001/commissions/8004_B").exists());
    }

    @Test
    public void newCommissionIsLoadedWithTheClientsCommissionsToBeOpened() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        listen("streamEvent_CRMLM_ready");
        // A_CRM creates a commission for 1002 with the given annotation. The ready intent carries
        // the client in extra "1" and the new commission ID in extra "2", which the queries below
        // use.
        MainActivity.startLogin(context, "A_CRM", "streamEvent_A_CRM", null, "1002", "201", new String[]{"Neuer Stall"});
        Intent ready = await("streamEvent_CRMLM_ready");
        assertEquals(4, ready.getIntExtra("extraCount", 0));
        assertEquals("1002", ready.getStringExtra("1"));
        String idCom = ready.getStringExtra("2");
        assertEquals("offen", value("select com_status from commission where ID_comp='1002' and ID_com='" + idCom + "'"));
        assertEquals("Neuer Stall", value("select com_annotation from commission where ID_com='" + idCom + "'"));
        // Three commissions afterwards: the client's existing ones plus the new one with status
        // "offen".
        assertEquals(3, count("commission", "ID_comp='1002'"));
    }

    @Test
    public void invoiceAndDocumentListsWithDownloads() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        choose("1001");
        DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        // The list is read only once DocumentActivity.result is positive and the view has rows.
        // Tapping the first row downloads its PDF under documents and then starts an ACTION_VIEW
        // intent for it.
        TestServer.waitFor(() -> DocumentActivity.result > 0 && documents.listViewDocuments != null && documents.listViewDocuments.getCount() > 0);
        assertEquals(4, DocumentActivity.result);
        assertEquals(4, count("document", "ID_comp='1001'"));
        documents.listViewDocuments.performItemClick(null, 0, 0);
        File doc = new File(MainActivity.PATH_MANDANT + "1001/documents/6004_D/doc/1001_D_6004.pdf");
        TestServer.waitFor(doc::exists);
        TestServer.waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(context).getNextStartedActivity().getAction());

        // Invoices follow the same pattern: the first row's PDF lands under invoices with the S
        // kind in its name.
        InvoiceActivity invoices = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        ListView list = (ListView) invoices.findViewById(R.id.wws1_invoice_list);
        TestServer.waitFor(() -> InvoiceActivity.result > 0 && list.getCount() > 0);
        assertEquals(4, InvoiceActivity.result);
        list.performItemClick(null, 0, 0);
        TestServer.waitFor(() -> new File(MainActivity.PATH_MANDANT + "1001/invoices/9004_S/pdf/1001_S_9004.pdf").exists());

        // another client's invoice: no file
        listen("streamEvent_quick_PDF");
        // 9005 is requested for 1001 but belongs to another client. The answer is "-1", extra "0"
        // echoes the requested ID, and no folder is created.
        MainActivity.startLogin(context, "DownLoad_S_2", "streamEvent_quick_PDF", null, "1001", "9005", null);
        Intent refused = await("streamEvent_quick_PDF");
        assertEquals("-1", refused.getStringExtra("result"));
        assertEquals("9005", refused.getStringExtra("0"));
        assertFalse(new File(MainActivity.PATH_MANDANT + "1001/invoices/9005_S").exists());
    }

    @Test
    public void notesAreWrittenAndReadIntoBothNoteViews() throws Exception {
        MainActivity main = TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        // The notes setting is written as "2" before any note command runs.
        MainActivity.handleMemVar(context, 1, "notes", "2", "2");
        listen("streamEvent_WRITE", "streamEvent_NOTIZ", "streamEvent_NOTIZ_single");
        // 1001's two notes from the server, then one sent: it replaces them
        MainActivity.startLogin(context, "NOTIZ", "streamEvent_NOTIZ", null, "1001", null, null);
        await("streamEvent_NOTIZ");
        assertEquals(2, count("note", "ID_comp='1001'"));
        MainActivity.startLogin(context, "WRITE", "streamEvent_WRITE", null, "1001", "Stall 3 gereinigt\nLüftung geprüft", null);
        assertEquals("1", await("streamEvent_WRITE").getStringExtra("result"));
        assertEquals("Die Notiz wurde an den Server übertragen.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("note", "ID_comp='1001'"));
        assertEquals("Stall 3 gereinigt\nLüftung geprüft", value("select note_text from note where ID_comp='1001'"));

        // the contact dialog of two clients, as the map opens it: opening a client loads its note,
        // which the one sent has replaced on the server
        ArrayList<C_mandant_list_adapter> rows = new ArrayList<>();
        rows.add(MainActivity.dataAdapter.getMandantDataFromID(1, "1001"));
        rows.add(MainActivity.dataAdapter.getMandantDataFromID(1, "1002"));
        // The dialog rows come from getMandantDataFromID for two clients. Clicking row 0, the
        // first client's header, loads its note and broadcasts NOTIZ_single.
        MainActivity.listContacts(main, rows, true, R.drawable.wws1_background_main_alert_list_area_company_green);
        ListView list = (ListView) C_alert_list_adapter.dialog.findViewById(R.id.wws1_layout_alert_list__listview);
        C_alert_list_adapter adapter = (C_alert_list_adapter) list.getAdapter();
        adapter.getView(0, null, list).performClick();
        await("streamEvent_NOTIZ_single");
        ArrayList<String> notes = new ArrayList<>();
        // Note rows are those of type 0 and kind 7 for the client. Their text is a header line
        // ending in the user name, followed by the note body.
        for (C_alert_list_data_adapter row : MainActivity.alertAdapterList)
            if (row.getType() == 0 && row.getKind() == 7 && row.getIDCompany_of_mandant().equals("1001")) notes.add(row.getName());
        assertEquals(1, notes.size());
        assertTrue(notes.get(0), notes.get(0).endsWith(" berater1\nStall 3 gereinigt\nLüftung geprüft"));
        // the second client's header, below the first one's opened rows, loads that client's note
        int second = 0;
        while (!(adapter.listarray.get(second).getType() == 2 && adapter.listarray.get(second).getIDCompany_of_mandant().equals("1002"))) second++;
        adapter.getView(second, null, list).performClick();
        await("streamEvent_NOTIZ_single");
        assertEquals(1, count("note", "ID_comp='1002'"));

        // TrAufActivity's note dialog gets the client's note and both buttons
        TrAufActivity.showNote(main, new C_trauf_list_adapter("", "1002", "Gut Hansen", "", 0, 0, "", 0, 0, 0, "", "", "", "", "", "", "", 0));
        await("streamEvent_NOTIZ");
        String text = ((EditText) TrAufActivity.alertDlg.findViewById(R.id.wws1_layout_alert_list_row_info__text)).getText().toString();
        assertTrue(text, text.endsWith("\nberater1\nNotiz:\n\nZellzahl beobachten, MLP abwarten."));
        assertTrue(TrAufActivity.alertDlg.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
        assertTrue(TrAufActivity.alertDlg.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());

        // an empty note is refused by the server: not written, the stored note stays
        ((EditText) TrAufActivity.alertDlg.findViewById(R.id.wws1_layout_alert_list_row_info__text)).setText("");
        // The neutral button asks for confirmation, and that dialog's negative button sends the
        // empty text.
        TrAufActivity.alertDlg.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The result is still "1", so only the failure toast and the unchanged stored note show
        // that the server refused it.
        assertEquals("1", await("streamEvent_WRITE").getStringExtra("result"));
        assertEquals("Die Notiz konnte nicht übertragen werden.", ShadowToast.getTextOfLatestToast());
        assertEquals("Zellzahl beobachten, MLP abwarten.", value("select note_text from note where ID_comp='1002'"));
    }

    @Test
    public void transportOrderAcceptedOrRefusedWithTheSmsPath() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        listen("newTrReceiverReady");
        // The order is a chain of ?KEY=value pairs. newTr_message and newTr_comment must be set
        // before startLogin, because the SMS path reads them.
        String order = "?LART=A?Count=10?TierID=1?Jahr=2026?KW=30?Termin=1?Text=vormittags?CB=0?RASSE=?OHRMARKEN=?ANKUNDE=null";
        MainActivity.newTr_message = "40117, Tel:04447 1234, Anlieferung, 10 Mastschweine, KW 30/2026, Rückruf erbeten; "
                + "Tiere stehen ab Montag verladebereit im Stall 2, Zufahrt über den Hofweg, bitte vorher anrufen.";
        MainActivity.newTr_comment = "vormittags";
        MainActivity.startLogin(context, "NEWTR", "streamEvent_NEWTR", "", "1001", order, null);
        await("newTrReceiverReady");
        // For 1001 the order is accepted directly: the ready broadcast arrives and the busy flag
        // is cleared.
        assertFalse(MainActivity.newTr_receiver_isBusy);

        // 1003 takes no transport orders: the order goes out as an SMS to the marketer
        MainActivity.startLogin(context, "NEWTR", "streamEvent_NEWTR", "", "1003", order, null);
        // For 1003 the busy flag stays set while an SMSActivity intent is started. It carries the
        // number stored as customer_phone at login, the message and the comment.
        TestServer.waitFor(() -> MainActivity.newTr_receiver_isBusy);
        Intent sms = shadowOf(context).getNextStartedActivity();
        assertEquals(SMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("04441 9876-0", sms.getStringExtra("smsNumber"));
        assertEquals(MainActivity.newTr_message, sms.getStringExtra("newTr_message"));
        assertEquals("vormittags", sms.getStringExtra("newTr_comment"));

        // "Abbrechen" in SMSActivity's dialog gives the order up
        Robolectric.buildActivity(SMSActivity.class, sms).setup();
        // The negative button gives the order up: the ready broadcast follows and the busy flag is
        // cleared.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await("newTrReceiverReady");
        assertFalse(MainActivity.newTr_receiver_isBusy);

        // "Senden" (not to be asked again) without SEND_SMS asks for it; refused, it ends as a cancel
        MainActivity.startLogin(context, "NEWTR", "streamEvent_NEWTR", "", "1003", order, null);
        TestServer.waitFor(() -> MainActivity.newTr_receiver_isBusy);
        SMSActivity refused = Robolectric.buildActivity(SMSActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking the checkbox before the positive button stores "0" under user_newtr_ask_sms. The
        // button then requests SEND_SMS, and the activity stays open until the result arrives.
        dialog.findViewById(R.id.layout_c_dialog_text_2_buttons__checkbox).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", MainActivity.handleMemVar(context, 0, "user_newtr_ask_sms", null, "1"));
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        assertEquals(Manifest.permission.SEND_SMS, asked.requestedPermissions[0]);
        assertFalse(refused.isFinishing());
        // A denied result ends like a cancel: ready broadcast, busy cleared, activity finishing.
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        await("newTrReceiverReady");
        assertFalse(MainActivity.newTr_receiver_isBusy);
        assertTrue(refused.isFinishing());

        // the next order asks again at once; once it is granted, SMSActivity sends the order in
        // parts and finishes; each sent part is counted and the last one ends the order
        MainActivity.startLogin(context, "NEWTR", "streamEvent_NEWTR", "", "1003", order, null);
        TestServer.waitFor(() -> MainActivity.newTr_receiver_isBusy);
        // this host has no SMS service; one that names subscription 0 lets SmsManager split the text
        Binder binder = new Binder();
        // The proxy answers asBinder with the binder, int methods with 0 (subscription 0), boolean
        // methods with false and everything else with null. attachInterface lets a local interface
        // lookup on the binder return the proxy instead of a remote stub.
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == int.class ? (Object) 0 : method.getReturnType() == boolean.class ? (Object) false : null);
        binder.attachInterface(service, ISms.class.getName());
        // Registered under "isms", the service is what SmsManager finds when it sends.
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
        SMSActivity smsActivity = Robolectric.buildActivity(SMSActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        asked = shadowOf(smsActivity).getLastRequestedPermission();
        assertEquals(Manifest.permission.SEND_SMS, asked.requestedPermissions[0]);
        assertFalse(smsActivity.isFinishing());
        // The permission is granted on the shadow and reported as granted, so the activity sends
        // and finishes.
        shadowOf(context).grantPermissions(Manifest.permission.SEND_SMS);
        smsActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(smsActivity.isFinishing());
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("04441 9876-0", sent.getDestinationAddress());
        // The joined parts equal the message plus ", " and the comment, and counterSMSSplit
        // records the 2 parts.
        assertEquals(MainActivity.newTr_message + ", vormittags", String.join("", sent.getParts()));
        assertEquals(2, MainActivity.counterSMSSplit);
        // a target of Android 12 or later refuses a PendingIntent without a mutability flag
        assertTrue(shadowOf(sent.getSentIntents().get(0)).isImmutable());
        // Each sent-intent counts one part. After the first, counterSMSSplitSend is 1 and the
        // order is still busy; the second, being the last part, ends it with the ready broadcast.
        sent.getSentIntents().get(0).send();
        TestServer.waitFor(() -> MainActivity.counterSMSSplitSend == 1);
        assertTrue(MainActivity.newTr_receiver_isBusy);
        sent.getSentIntents().get(1).send();
        await("newTrReceiverReady");
        assertFalse(MainActivity.newTr_receiver_isBusy);
    }
}
