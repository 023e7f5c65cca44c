/*
 * Exercises WebActivity's page bridge against the server TestServer runs in this JVM and the
 * shared database MainActivity.db. The helpers build on each other. takePhoto plays the camera app
 * by writing a JPEG to the activity's photoFile and returning RESULT_OK. photographAndSign adds,
 * lists and deletes a photo in PSActivity, then signs on SignActivity. saveAndUpload saves,
 * uploads and fetches the page back, checking the caller's row status after each pause and resume.
 * Two tests run this path from ReportActivity and from TrAufActivity. The others cover a checklist
 * held in the database with a refused upload, and Back on the photos screen.
 */
package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.IntSupplier;

/**
 * A commission opened from ReportActivity and from TrAufActivity is answered, signed,
 * photographed, saved and uploaded through the page's bridge (called directly: Robolectric runs
 * no JavaScript).
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the first column of the first row, or null when the query finds no row. A later test
     * polls on that null to wait for a commission to arrive.
     */
    private static String value(String sql, String... args) {
        Cursor c = MainActivity.db.rawQuery(sql, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then. idle(0) runs only
     * the tasks already due.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Takes a photo of criterion photoId with the camera app. */
    private static void takePhoto(WebActivity web, String photoId) throws Exception {
        // Granted first, so takePhoto starts the capture intent rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        web.jsBridge.takePhoto(photoId, "3", "2", "Foto");
        // The capture must use the camera action and a FileProvider URI of the app's authority.
        // This is why TestServer clears FileProvider's cached roots for each test.
        ShadowActivity.IntentForResult capture = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals("de.miritec.wws1.fileprovider", ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // An 80x60 JPEG is written where the activity expects the camera's output before the
        // result is delivered, so the result handler finds a real file.
        try (OutputStream out = new FileOutputStream(web.photoFile)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(web).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /**
     * Takes, lists and deletes a photo of criterion photoId (before signing, so PSActivity does not
     * rely on SignActivity setting listMandantID), then signs criterion signId with the tick.
     */
    private void photographAndSign(WebActivity web, String photoId, String signId, String folder) throws Exception {
        takePhoto(web, photoId);
        web.jsBridge.showPhotos(photoId, "3", "2", "Foto");
        PSActivity ps = Robolectric.buildActivity(PSActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        // One second of looper time lets PSActivity build its list, which it does after its entry
        // fade.
        idle(1000);
        ListView photos = (ListView) ps.findViewById(R.id.wws1_ps_list);
        assertEquals(1, photos.getAdapter().getCount());
        // The row's delete box is marked, deleteFiles asks for confirmation, and the positive
        // button confirms.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.ps_list_delselected).performClick();
        ps.deleteFiles(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the refresh that follows the deletion, so the adapter count and the folder are both
        // empty.
        idle(0);
        assertEquals(0, photos.getAdapter().getCount());
        assertEquals(0, new File(web.getCommissionPath() + MainActivity.PATH_SUB_PHOTOS).list().length);

        web.jsBridge.doSign(signId, "2", "1", "Unterschrift");
        Intent start = shadowOf(web).getNextStartedActivity();
        // doSign keeps a bitmap of the page in a static field before starting SignActivity.
        assertNotNull(WebActivity.screenBitmap);
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, start).setup().get();
        idle(1000);
        View pad = sign.findViewById(R.id.wws1_sign__sign);
        long t = SystemClock.uptimeMillis();
        // One diagonal stroke from corner to corner, 5 px inside the pad's edges.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, pad.getWidth() - 5, pad.getHeight() - 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, pad.getWidth() - 5, pad.getHeight() - 5, 0));
        ((CheckBox) sign.findViewById(R.id.wws1_sign__check_agree)).setChecked(true);
        sign.findViewById(R.id.wws1_sign__save).performClick();
        String elTech = start.getStringExtra("ID_el_tech");
        assertEquals("1|", value("select el_values from element where ID_el_tech=?", elTech));
        String[] signs = new File(web.getCommissionPath() + MainActivity.PATH_SUB_SIGNS).list();
        // The commission lies under the folder of the client named by the caller, for example 1003
        // in the TrAufActivity test, even though listMandantID there is 1001.
        assertTrue(web.getCommissionPath().startsWith(MainActivity.PATH_MANDANT + folder + "/"));
        assertTrue(signs.length == 1 && signs[0].startsWith(signId + "_2_1_") && signs[0].endsWith(".jpg"));
        // a second visit finds the same element
        web.jsBridge.doSign(signId, "2", "1", "Unterschrift");
        // A second doSign on the same criterion reuses the element row rather than creating
        // another one.
        assertEquals(elTech, shadowOf(web).getNextStartedActivity().getStringExtra("ID_el_tech"));
    }

    /**
     * Answers every open criterion, saves (the caller marks the row changed) and uploads from a
     * second visit (the caller locks the row, the server answers HTML_ with the uploaded page).
     */
    private void saveAndUpload(Intent open, ActivityController<? extends Activity> caller, IntSupplier statusWrite,
                               String mandant, String checkTyp) throws Exception {
        // Each call builds a new WebActivity from the same intent that the caller started.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        // answers once the page holds its checklist (a TrAufActivity row's is fetched)
        TestServer.waitFor(() -> !web.jsBridge.getBody().isEmpty());
        // Every open answer becomes 1: each data-eval="" in the body is replaced by data-eval="1".
        String answered = web.jsBridge.getBody().replace("data-eval=\"\"", "data-eval=\"1\"");
        web.jsBridge.doSave(answered);
        assertTrue(web.isFinishing());
        // Pause and resume make the caller reread its row, so statusWrite sees the new state.
        caller.pause().resume();
        // Status is 1 after a save and 3 after an upload, with com_DT_file set to changed and then
        // to uploaded.
        assertEquals(1, statusWrite.getAsInt());
        assertEquals("changed", value("select com_DT_file from commission where ID_com=?", open.getStringExtra("ID_com")));
        assertEquals(answered, value("select com_HTML from commission where ID_com=?", open.getStringExtra("ID_com")));

        WebActivity web2 = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        web2.jsBridge.doUpload(answered);
        // The upload runs through the server, and the activity finishes only when it is done.
        TestServer.waitFor(web2::isFinishing);
        caller.pause().resume();
        assertEquals(3, statusWrite.getAsInt());
        assertEquals("uploaded", value("select com_DT_file from commission where ID_com=?", open.getStringExtra("ID_com")));

        // com_HTML is cleared so that only the HTML_ request below can fill it again. The wait
        // then shows that the server returns exactly the uploaded page.
        MainActivity.db.execSQL("update commission set com_HTML='' where ID_com=?", new String[]{open.getStringExtra("ID_com")});
        MainActivity.startLogin(context, "HTML_", "streamEvent_HTML_", null, mandant, open.getStringExtra("ID_com"),
                new String[]{checkTyp, mandant, open.getStringExtra("ID_com")});
        TestServer.waitFor(() -> !value("select com_HTML from commission where ID_com=?", open.getStringExtra("ID_com")).isEmpty());
        assertEquals(answered, value("select com_HTML from commission where ID_com=?", open.getStringExtra("ID_com")));
    }

    /** Where the commission stands in ReportActivity's top list now (a late CRMLF reply reloads it with new rows). */
    private static int position(ListView top, String ID_com) {
        // Linear scan that rereads the adapter on every call, because a reload can move rows.
        // ID_com must be present, otherwise the index runs past the list.
        int pos = 0;
        while (!row(top, pos).ID_com.equals(ID_com)) pos++;
        return pos;
    }

    private static C_report_pane_top_adapter row(ListView top, int pos) {
        return (C_report_pane_top_adapter) top.getAdapter().getItem(pos);
    }

    @Test
    public void commissionFromReportActivity() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        // The client is set before ReportActivity is built, so its lists load client 1002.
        MainActivity.listMandantID = MainActivity.listMandantNr = "1002";
        ActivityController<ReportActivity> report = Robolectric.buildActivity(ReportActivity.class).setup();
        report.windowFocusChanged(true);
        final ListView top = (ListView) report.get().findViewById(R.id.wws1_report_pane_top_list);
        TestServer.waitFor(() -> top.getAdapter() != null && top.getAdapter().getCount() > 0);
        // Clicks the row layout of commission 8006 in a view built fresh by the adapter.
        top.getAdapter().getView(position(top, "8006"), null, top).findViewById(R.id.wws1_layout_pane_top_list).performClick();
        // The activity start may come after the click returns, so the test waits for it.
        TestServer.waitFor(() -> shadowOf(report.get()).peekNextStartedActivity() != null);
        Intent open = shadowOf(report.get()).getNextStartedActivity();
        assertEquals("file:///android_asset/WWS1_checklist/crm.html", open.getStringExtra("url"));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        assertEquals("file:///android_asset/WWS1_checklist/crm.html", shadowOf(web.webView).getLastLoadedUrl());
        // The page already holds criterion 20505 when setup returns, with no fetch needed.
        assertTrue(web.jsBridge.getBody().contains("data-crit=\"20505\" data-kind=\"2\""));
        photographAndSign(web, "20503", "20505", "1002");
        // A second photo is taken after photographAndSign deleted the first, so the upload carries
        // one photo, as the report text below confirms.
        takePhoto(web, "20503");

        // The status is looked up through position() on each call, because the list may reload
        // between steps.
        saveAndUpload(open, report, () -> row(top, position(top, "8006")).status_write, "1002", "T");
        assertTrue(row(top, position(top, "8006")).com_HTML.contains("data-eval=\"1\""));
        // the server made the report from the upload: the answers, one signature and one photo
        final File pdf = new File(MainActivity.PATH_MANDANT + "1002" + MainActivity.PATH_SUB_COMMISSIONS + "8006_T" + MainActivity.PATH_SUB_PDF, "8006_T.pdf");
        MainActivity.startLogin(context, "DownLoad_B_0", "streamEvent_report_PDF", null, "1002", "8006", null);
        TestServer.waitFor(() -> pdf.length() > 0);
        // The PDF is read as windows-1252 so its text operators, with umlauts, can be searched as
        // plain strings.
        String text = new String(Files.readAllBytes(pdf.toPath()), "windows-1252");
        assertTrue(text.contains("(Eutergesundheitsplan unterschrieben? ja) Tj") && text.contains("(Unterschriften: 1, Fotos: 1) Tj"));
        // Earlier starts are cleared first, so the null below proves that the click on the
        // uploaded row started nothing.
        shadowOf(report.get()).clearNextStartedActivities();
        top.getAdapter().getView(position(top, "8006"), null, top).findViewById(R.id.wws1_layout_pane_top_list).performClick();
        assertNull(shadowOf(report.get()).getNextStartedActivity());
    }

    @Test
    public void commissionFromTrAufActivity() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        // CRMLF loads commissions from the server, and the test waits until row 8009 exists in the
        // database.
        MainActivity.startLogin(context, "CRMLF", "streamEvent_CRMLF", null, null, null, null);
        TestServer.waitFor(() -> value("select ID_com from commission where ID_com='8009'") != null);
        MainActivity.listMandantID = "1001";

        ActivityController<TrAufActivity> trauf = Robolectric.buildActivity(TrAufActivity.class).setup();
        trauf.windowFocusChanged(true);
        // this screen's list: dataAdapter is static and may still hold an earlier screen's
        final ListView list = (ListView) trauf.get().findViewById(R.id.wws1_trauf_list);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int pos = 0;
        while (!TrAufActivity.dataAdapter.getItem(pos).getID_com().equals("8009")) pos++;
        final C_trauf_list_adapter row = TrAufActivity.dataAdapter.getItem(pos);
        // showCom is called directly with the found position instead of tapping the row.
        TrAufActivity.dataAdapter.showCom(pos);
        Intent open = shadowOf(trauf.get()).getNextStartedActivity();
        // The row belongs to client 1003, although listMandantID was set to 1001.
        assertEquals("1003", open.getStringExtra("IDMandant"));

        // the row holds no checklist yet: the screen fetches it
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        // Waits until the fetched checklist holds criterion 20106, which is signed below.
        TestServer.waitFor(() -> web.jsBridge.getBody().contains("data-crit=\"20106\""));
        photographAndSign(web, "20102", "20106", "1003");
        saveAndUpload(open, trauf, row::getStatus_write, "1003", "B");
    }

    @Test
    public void largeChecklistIsReadFromTheDatabaseAndARefusedUploadKeepsTheScreen() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        MainActivity.listMandantID = "1002";
        // Commission 9999 for client 1002, with a one-criterion checklist, is written straight to
        // the database.
        ContentValues cV = new ContentValues();
        cV.put("ID_com", "9999");
        cV.put("ID_comp", "1002");
        cV.put("com_CheckTyp", "B");
        cV.put("com_HTML", "<div class=\"crit\" data-crit=\"1\" data-kind=\"1\" data-eval=\"\">Frage</div>");
        MainActivity.cDB_WWS1.updateCommission(1, MainActivity.db, cV);
        // A bare Activity stands in as reportActivityInstance so the test can read the flags
        // WebActivity writes into its intent.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        ReportActivity.reportActivityInstance = caller;

        // The body extra does not carry the page. The assertion below shows that the page is read
        // from the row, whose ID_com_tech is looked up after the insert.
        Intent open = new Intent(context, WebActivity.class).putExtra("body", "sizeLimit").putExtra("ID_com", "9999")
                .putExtra("com_CheckTyp", "B").putExtra("ID_com_tech", value("select ID_com_tech from commission where ID_com='9999'"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        assertEquals(cV.getAsString("com_HTML"), web.jsBridge.getBody());

        // Answers the criterion with 2 and uploads, which the server refuses.
        web.jsBridge.doUpload(web.jsBridge.getBody().replace("data-eval=\"\"", "data-eval=\"2\""));
        TestServer.waitFor(() -> context.getString(R.string.wws1_web__upload_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open, and the caller is marked changed but not
        // uploaded.
        assertFalse(web.isFinishing());
        assertTrue(caller.getIntent().getBooleanExtra("Report_commission_isChanged", false));
        assertFalse(caller.getIntent().getBooleanExtra("Report_commission_isUploaded", false));
    }

    /** Back pressed on the photos before their list is built (during the entry fade) closes the screen. */
    @Test
    public void backDuringThePhotosEntryFadeClosesThem() throws Exception {
        TestServer.startSignedIn(context, "berater1", "Ferkel2025");
        MainActivity.setListPos(MainActivity.dataAdapter.getMandantDataFromID(1, "1001").getIDComp_tech());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(context, WebActivity.class)
                .putExtra("ID_com", "8003").putExtra("ID_com_tech", "t-8003").putExtra("com_CheckTyp", "B").putExtra("body", "")).setup().get();
        web.jsBridge.showPhotos("20103", "3", "2", "Foto");
        ShadowChoreographer.setPaused(true);                  // no frame runs the entry fade before Back
        PSActivity ps = Robolectric.buildActivity(PSActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        // Back arrives while the Choreographer is paused, so before any frame has run the fade or
        // built the list.
        ps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowChoreographer.setPaused(false);
        // After the Choreographer is unpaused, one second of looper time lets pending work run
        // before the screen is checked.
        idle(1000);
        assertTrue(ps.isFinishing());
    }
}
