/*
 * Checks, through LocalBroadcastManager under Robolectric, how C_stream_receiver hands one
 * broadcast to its two-argument and three-argument hooks, how CastTools.getArrayFromIntent
 * rebuilds a string array from numbered extras, how C_Simple_receiver passes on the extras bundle,
 * and that CastTools.sms opens a SENDTO composer. Each broadcast goes through send, which idles
 * the main looper, so the receivers have run before any assertion.
 */
package de.miritec.library.cast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class C_stream_receiverTest {

    final Context ctx = RuntimeEnvironment.getApplication();
    final List<String> got = new ArrayList<>();

    void send(Intent i) {
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
        // LocalBroadcastManager delivers on the main looper; without this idle, got would still be
        // empty when the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // "streamEvent_quick_PDF" feeds QuickRep's 2-arg hook and Invoice's 3-arg hook.
    @Test
    public void bothHooksGetStreamResultAndArray() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
        // Both receivers listen to the same action, so one broadcast reaches each hook in the
        // order they were registered.
        lbm.registerReceiver(new C_stream_receiver() {
            @Override
            protected void doSomeThing(String stream, Integer result) {
                got.add("2:" + stream + ":" + result);
            }
        }, new IntentFilter("streamEvent_quick_PDF"));
        lbm.registerReceiver(new C_stream_receiver() {
            @Override
            protected void doSomeThing(String action, Integer result, String[] p) {
                got.add("3:" + action + ":" + result + ":" + p[0]);
            }
        }, new IntentFilter("streamEvent_quick_PDF"));

        // The result travels as the string "1" and arrives as the Integer 1; extraCount 1 with the
        // key "0" becomes the array {"12"}, which only the three-argument hook gets, together with
        // the action name in place of the stream.
        send(new Intent("streamEvent_quick_PDF").putExtra("stream", "ok").putExtra("result", "1")
                .putExtra("extraCount", 1).putExtra("0", "12"));
        assertEquals("[2:ok:1, 3:streamEvent_quick_PDF:1:12]", got.toString());

        got.clear();
        // A result that is no number ("x") and a missing result both arrive as -1, and a missing
        // stream arrives as an empty string, not as null.
        send(new Intent("streamEvent_quick_PDF").putExtra("result", "x").putExtra("extraCount", 1).putExtra("0", "12"));
        send(new Intent("streamEvent_quick_PDF").putExtra("extraCount", 1).putExtra("0", "12"));
        assertEquals("[2::-1, 3:streamEvent_quick_PDF:-1:12, 2::-1, 3:streamEvent_quick_PDF:-1:12]", got.toString());
    }

    @Test
    public void arrayOfAnIntentAndSimpleReceiverExtras() {
        Intent i = new Intent("e").putExtra("extraCount", 3).putExtra("0", "B").putExtra("1", "77").putExtra("2", "<html/>");
        // Extras "0" up to extraCount-1 are read in order; without extraCount the result is null.
        assertArrayEquals(new String[]{"B", "77", "<html/>"}, CastTools.getArrayFromIntent(i));
        assertNull(CastTools.getArrayFromIntent(new Intent("e")));

        final Bundle[] b = new Bundle[1];
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new C_Simple_receiver() {
            @Override
            protected void doSomeThing(Bundle extras) {
                b[0] = extras;
            }
        }, new IntentFilter("broadcastOneGeo"));
        // C_Simple_receiver passes the intent's extras, so the double put here is read back from
        // the bundle.
        send(new Intent("broadcastOneGeo").putExtra("latitude", 52.5));
        assertEquals(52.5, b[0].getDouble("latitude"), 0);
    }

    @Test
    public void smsOpensTheComposer() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CastTools.sms(a, "+49171/234");
        // sms starts an activity instead of sending; the number goes into the smsto URI as given,
        // slash included.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals(Uri.parse("smsto:+49171/234"), i.getData());
    }
}
