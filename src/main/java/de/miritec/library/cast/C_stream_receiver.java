package de.miritec.library.cast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the exchange's events: "stream" (reply text, "" if missing), "result" (a String
 * holding an int, -1 when missing or no number) and the array (CastTools.getArrayFromIntent).
 * Override either hook.
 */
public class C_stream_receiver extends BroadcastReceiver {

    private String stream = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        stream = intent.getStringExtra("stream");
        if (stream == null) stream = "";
        Integer result = -1;
        try {
            result = Integer.valueOf(intent.getStringExtra("result").trim());
        } catch (Exception e) {
            // missing or no number: -1
        }
        doSomeThing(intent.getAction(), result, CastTools.getArrayFromIntent(intent));
    }

    /** action = the intent's action; the base passes the stream and result on to the 2-argument hook. */
    protected void doSomeThing(String action, Integer result, String[] array) {
        doSomeThing(stream, result);
    }

    protected void doSomeThing(String stream, Integer result) {
    }
}
