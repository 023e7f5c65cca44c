/*
 * Passes the extras of each received broadcast to a hook that subclasses override.
 */
package de.miritec.library.cast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Hands the extras of every broadcast to doSomeThing. */
public class C_Simple_receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        doSomeThing(intent.getExtras());
    }

    /**
     * Empty by default; extras is null when the intent carries no extras.
     */
    protected void doSomeThing(Bundle extras) {
    }
}
