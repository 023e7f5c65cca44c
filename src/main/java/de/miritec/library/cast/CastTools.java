package de.miritec.library.cast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CastTools {

    /** The array of a broadcast: int extra "extraCount" = n, String extras "0".."n-1"; null without "extraCount". */
    public static String[] getArrayFromIntent(Intent intent) {
        if (!intent.hasExtra("extraCount")) return null;
        String[] a = new String[intent.getIntExtra("extraCount", 0)];
        for (int i = 0; i < a.length; i++)
            a[i] = intent.getStringExtra(String.valueOf(i));
        return a;
    }

    /** Opens the SMS composer for number. */
    public static void sms(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }
}
