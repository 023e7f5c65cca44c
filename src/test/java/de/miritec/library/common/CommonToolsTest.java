/*
 * Checks CommonTools under Robolectric: the PDF and picture viewers started from an application
 * context, the array growers, listing the plain files of a folder, the message box, the online
 * check and the permission helpers. file creates an empty file in a mandant/7/invoices/12_S/pdf
 * folder of the app's external files and returns that folder for the viewers to open. nextView
 * takes the next started activity and checks the view intent that every viewer has to build.
 */
package de.miritec.library.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CommonToolsTest {

    final Application app = RuntimeEnvironment.getApplication();

    File file(String name) throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "mandant/7/invoices/12_S/pdf");
        dir.mkdirs();
        new FileOutputStream(new File(dir, name)).close();
        return dir;
    }

    Intent nextView(String expectedType) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // An application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; the read grant lets the viewing app open the content URI.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri u = i.getData();
        assertEquals("content", u.getScheme());
        // Files are handed out as content URIs of the app's FileProvider authority, not as file
        // paths.
        assertEquals("de.miritec.wws1.fileprovider", u.getAuthority());
        assertEquals(expectedType, i.getType());
        return i;
    }

    // Invoice/Document pass getApplicationContext(), PSActivity getBaseContext().
    @Test
    public void viewersOpenContentUrisFromAnApplicationContext() throws Exception {
        File dir = file("7_S_12.pdf");
        file("shot.jpg");
        CommonTools.showPDF(dir, "7_S_12.pdf", app);
        assertTrue(nextView("application/pdf").getData().getPath().endsWith("/7_S_12.pdf"));
        CommonTools.showPic(dir, "shot.jpg", app);
        nextView("image/*");
    }

    @Test
    public void growersAndFiles() throws Exception {
        // A null array grows to an array of the given size, and incSimpleIntArray pads with 0;
        // incSimpleIntArrayDir puts the new null slot in front for direction 0 and at the end for
        // direction 1.
        assertEquals(3, CommonTools.incSimpleStringArray(null, 3).length);
        assertArrayEquals(new int[]{4, 0}, CommonTools.incSimpleIntArray(new int[]{4}, 1));
        assertArrayEquals(new Integer[]{null, 1, 2}, CommonTools.incSimpleIntArrayDir(new Integer[]{1, 2}, 1, 0));
        assertArrayEquals(new Integer[]{1, 2, null}, CommonTools.incSimpleIntArrayDir(new Integer[]{1, 2}, 1, 1));
        assertEquals(1, CommonTools.incSimpleFileArray(null, 1).length);

        File dir = file("a.pdf");
        new File(dir, "sub").mkdir();
        // Type 1 lists plain files only: the sub folder is skipped, and a missing folder gives
        // null rather than an empty array.
        File[] files = CommonTools.getFiles(1, dir);
        assertEquals(1, files.length);
        assertEquals("a.pdf", files[0].getName());
        assertNull(CommonTools.getFiles(1, new File(dir, "missing")));
    }

    @Test
    public void messageBoxOnlineAndPermissions() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CommonTools.getMessageBox(a, "Titel", null);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(d.isShowing());

        assertTrue(CommonTools.isOnline(app));
        // With no active network, isOnline turns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(CommonTools.isOnline(app));

        assertFalse(CommonTools.hasPermission(Manifest.permission.SEND_SMS, a));
        CommonTools.requestPermission(Manifest.permission.SEND_SMS, Permissions.SEND_SMS, a);
        assertEquals(9, shadowOf(a).getLastRequestedPermission().requestCode); // SMSActivity handles 9 only
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        assertTrue(CommonTools.hasPermission(Manifest.permission.SEND_SMS, a));
    }
}
