package de.miritec.library.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class C_Lib_DialogTextProgressTaskTest {

    int received;

    C_Lib_DialogTextProgressTask start(Activity a, boolean noBroadcast) throws Exception {
        C_Lib_DialogTextProgressTask t = new C_Lib_DialogTextProgressTask();
        // the fields as C_Lib_DialogTextProgress.run sets them
        t.progressMax = 5;
        t.streamEvent = "ev";
        t.progressBar = new ProgressBar(a, null, android.R.attr.progressBarStyleHorizontal);
        t.context = a;
        t.dialog = new AlertDialog.Builder(a).setMessage("x").show();
        t.noBroadcast = noBroadcast;
        t.execute();
        t.get();
        shadowOf(Looper.getMainLooper()).idle();
        return t;
    }

    @Test
    public void fillsTheBarDismissesAndBroadcastsUnlessNoBroadcast() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received++;
            }
        }, new IntentFilter("ev"));

        C_Lib_DialogTextProgressTask t = start(a, false);
        assertEquals(5, t.progressBar.getProgress());
        assertFalse(t.dialog.isShowing());
        assertEquals(1, received);

        start(a, true);
        assertEquals(1, received);
    }
}
