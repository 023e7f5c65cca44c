package de.miritec.library.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileFilter;

/**
 * Dialogs, network state, permissions, array growers and the file viewers.
 */
public class CommonTools {

    /** The FileProvider that the manifest declares for the viewers. */
    static final String FILE_PROVIDER = "de.miritec.wws1.fileprovider";

    /** A message dialog with an OK button; msg may be null. */
    public static void getMessageBox(Context context, String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("OK", null).show();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static boolean hasPermission(String permission, Activity activity) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String permission, int requestCode, Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /** add more slots at the end; null gives a new array. */
    public static String[] incSimpleStringArray(String[] a, int add) {
        String[] n = new String[(a == null ? 0 : a.length) + add];
        if (a != null) System.arraycopy(a, 0, n, 0, a.length);
        return n;
    }

    public static int[] incSimpleIntArray(int[] a, int add) {
        int[] n = new int[(a == null ? 0 : a.length) + add];
        if (a != null) System.arraycopy(a, 0, n, 0, a.length);
        return n;
    }

    /** add more slots: dir 0 in front, 1 at the end. */
    public static Integer[] incSimpleIntArrayDir(Integer[] a, int add, int dir) {
        Integer[] n = new Integer[(a == null ? 0 : a.length) + add];
        if (a != null) System.arraycopy(a, 0, n, dir == 0 ? add : 0, a.length);
        return n;
    }

    public static File[] incSimpleFileArray(File[] a, int add) {
        File[] n = new File[(a == null ? 0 : a.length) + add];
        if (a != null) System.arraycopy(a, 0, n, 0, a.length);
        return n;
    }

    /** The entries of dir, mode 1 the plain files only; null when dir gives no listing. */
    public static File[] getFiles(int mode, File dir) {
        if (mode != 1) return dir.listFiles();
        return dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isFile();
            }
        });
    }

    public static void showPDF(File dir, String name, Context context) {
        showFile(dir, name, "application/pdf", context);
    }

    /** Type from the extension of name. */
    public static void showDoc(File dir, String name, Context context) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        showFile(dir, name, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext), context);
    }

    public static void showPic(File dir, String name, Context context) {
        showFile(dir, name, "image/*", context);
    }

    /** Opens dir/name in a viewer app; works from an application context too. */
    static void showFile(File dir, String name, String mimeType, Context context) {
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, new File(dir, name));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
