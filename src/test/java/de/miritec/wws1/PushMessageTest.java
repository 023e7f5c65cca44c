/*
 * Tests how a push message from AppFirebaseMessagingService is handled and where it shows up. push
 * builds the service, creates it, and calls onMessageReceived with a RemoteMessage made from a
 * data bundle, so no Firebase connection is used. The first test follows a message to a
 * notification on "channel_id", to the "push" memory variable and to a row in
 * NotificationActivity. The second test checks that a pause and resume of MainActivity after a
 * push reloads the commissions and sets "push" back to "0".
 */
package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push messages: stored, shown and listed; a push makes the start screen reload the commissions. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void push(String title, String message) {
        // The service reads four data keys. msg_sent comes back in the list prefixed by "gesendet:
        // ", and msg_title becomes both the notification title and the row's title.
        Bundle data = new Bundle();
        data.putString("msg_sent", "17.12.2026 08:15");
        data.putString("msg_topic", "wws1");
        data.putString("msg_title", title);
        data.putString("msg_message", message);
        // create() runs the service's onCreate before the message is handed in.
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void messageIsShownStoredAndListed() throws Exception {
        TestServer.use(context);
        Robolectric.buildActivity(MainActivity.class).setup();
        push("Neuer Auftrag", "Betrieb 1001: Hygienecheck angelegt");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first of the notifications Robolectric recorded is the one this push raised.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("channel_id", shown.getChannelId());
        assertEquals("Neuer Auftrag", shown.extras.getString(Notification.EXTRA_TITLE));
        // handleMemVar with key "push" returns "1" once a message has arrived.
        assertEquals("1", MainActivity.handleMemVar(context, 0, "push", null, ""));

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.wws1_notification_list);
        // The list fills later, so the test waits for an adapter and exactly one row before
        // reading it.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("Neuer Auftrag", ((TextView) list.getChildAt(0).findViewById(R.id.wws1_notification_list_title)).getText().toString());
        assertEquals("gesendet: 17.12.2026 08:15", ((TextView) list.getChildAt(0).findViewById(R.id.wws1_notification_list_date_sent)).getText().toString());
    }

    @Test
    public void pushReloadsTheCommissionsOfAllClients() throws Exception {
        TestServer.signIn(context, "berater1", "Ferkel2025");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The sign-in's list load is finished when firstLoginAndListReady is 1.
        TestServer.waitFor(() -> MainActivity.firstLoginAndListReady == 1);
        // the sign-in has loaded the commissions; without them the push's reload shows
        MainActivity.db.delete("commission", null, null);

        push("Neuer Auftrag", "Betrieb 1002: Hygienecheck angelegt");
        // The reload is started by the pause and resume; the wait lasts until the commission table
        // has rows for client 1002 again.
        main.pause().resume();
        TestServer.waitFor(() -> DatabaseUtils.queryNumEntries(MainActivity.db, "commission", "ID_comp=?", new String[]{"1002"}) > 0);
        // After the reload the "push" flag reads "0".
        assertEquals("0", MainActivity.handleMemVar(context, 0, "push", null, ""));
    }
}
