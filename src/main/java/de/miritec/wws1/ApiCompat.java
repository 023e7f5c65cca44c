/*
 * Thin static wrappers that forward to Android platform calls: one builds a notification channel
 * from id, name and importance, the other registers a broadcast receiver on an activity with an
 * export flag.
 */
package de.miritec.wws1;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public final class ApiCompat {
    private ApiCompat() {}

    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static Intent registerReceiver(MainActivity activity, BroadcastReceiver receiver, IntentFilter filter, int exported) {
        return activity.registerReceiver(receiver, filter, exported);
    }
}
