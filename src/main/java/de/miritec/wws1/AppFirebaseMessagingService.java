/*
 * Receives Firebase Cloud Messaging pushes and acts on them. When a message carries a data
 * payload, its msg_* fields are saved as a row in the local notification table through
 * updt_notification, and a local "notificationReceived" broadcast goes out to the rest of the app.
 * Every message, with or without data, is then shown as a system notification built from the data
 * map. After that, the "push" key in the "wws1_main" preferences is set to "1".
 */
package de.miritec.wws1;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.miritec.library.common.VarTools;
import de.miritec.wws1.db.C_DB_WWS1;

import java.util.Calendar;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        // The token is only logged; nothing in this class stores it or passes it on.
        Log.d("Token changed", "Refreshed token: " + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages without a data payload skip the database row and the broadcast, but still reach
        // sendNotification below.
        if (!remoteMessage.getData().isEmpty()) {
            Log.d("message data", "Message data payload: " + remoteMessage.getData());
            // speichere Notification in db
            ContentValues cv = new ContentValues();
            // Each msg_* key fills one column of the notification row; a key absent from the
            // payload puts null into that column.
            cv.put("notification_DT_sent", remoteMessage.getData().get("msg_sent"));
            cv.put("notification_topic", remoteMessage.getData().get("msg_topic"));
            cv.put("notification_title", remoteMessage.getData().get("msg_title"));
            cv.put("notification_message", remoteMessage.getData().get("msg_message"));
            // A helper is opened and closed for each message, so no connection stays open between
            // pushes.
            C_DB_WWS1 dbHelper = new C_DB_WWS1(this);
            updt_notification(1, dbHelper.getWritableDatabase(), cv);
            dbHelper.close();
            // prüfe ob neue Auftraege vorhanden sind
            Intent intent = new Intent("notificationReceived");
            // Objects.equals treats null safely. A title that is present but empty ("") adds
            // newcommissions=1, while a missing title (null) does not.
            if (Objects.equals(remoteMessage.getData().get("msg_title"), "")) {
                intent.putExtra("newcommissions", 1);
            }
            // LocalBroadcastManager delivers only to receivers registered inside this app's
            // process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // The title and text come from the data map, so a message without data gives a
        // notification with null title and text.
        sendNotification(remoteMessage.getNotification(), remoteMessage.getData());
        SharedPreferences sp = getSharedPreferences("wws1_main", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // The key is removed and then written, so after any message a reader of "push" finds "1".
        ed.remove("push");
        ed.apply();
        ed.putString("push", "1");
        ed.apply();
    }

    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> data_map) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire once. Request code 0 with the same intent
        // makes every notification share one PendingIntent slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


        // "channel_id" must match the channel id created below, or Android 8+ will not show the
        // notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id");
        builder.setContentTitle(data_map.get("msg_title"));
        builder.setContentText(data_map.get("msg_message"));
        builder.setAutoCancel(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setContentIntent(pendingIntent);
        builder.setContentInfo(data_map.get("msg_title"));
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_vzf));
        builder.setColor(Color.RED);
        builder.setLights(Color.GREEN, 1000, 300);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(data_map.get("msg_message")).setBigContentTitle(data_map.get("msg_title")));
        builder.setSmallIcon(R.drawable.app_vzf_notify);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating an existing channel again is
        // accepted by the system, so calling this for every message is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_id";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "channel_name",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("channel description");
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }
        // notify replaces an earlier notification only when NotificationID.getID returns an id
        // already in use.
        notificationManager.notify(NotificationID.getID(), builder.build());
    }

    // dbmode : 1 = insert
    private Integer updt_notification(int dbmode, SQLiteDatabase db, ContentValues cv) {
        // Return codes: -100 when the database is null or closed, or cv is empty; -1 when the
        // insert fails; 1 after an insert; 0 for any other dbmode, with the transaction committed
        // and nothing written.
        if (db == null || !db.isOpen()) return -100;
        Calendar today = Calendar.getInstance();
        // The receive time is stamped into notification_DT, next to the backend's msg_sent time.
        String szDT = VarTools.CalendarToStr(today, "_", true);
        int anzDatens = 0;
        cv.put("notification_DT", szDT);
        db.beginTransaction();
        if (cv.size() == 0) {
            db.endTransaction();
            return -100;
        }
        if (dbmode == 1) { // insert
            // A random UUID becomes the row key, so duplicate pushes are stored as separate rows.
            cv.put("ID_notification_tech", UUID.randomUUID().toString());
            long id = db.insert("notification", null, cv);
            // insert returns -1 on failure; ending the transaction without marking it successful
            // rolls it back.
            if (id <= 0) {
                db.endTransaction();
                return -1;
            }
            anzDatens = 1;
        }
        // The transaction commits only here, after the row is written.
        db.setTransactionSuccessful();
        db.endTransaction();
        return anzDatens;
    }

}
