/*
 * Sends a transaction message, plus an optional comment, by SMS to the number given in the
 * starting intent. onResume builds broadcast intents and PendingIntents for the sent and delivered
 * reports, then either asks the user first in a dialog or sends at once, depending on the stored
 * value "user_newtr_ask_sms". On Android 6 and later, a missing SEND_SMS permission is requested
 * first, and onRequestPermissionsResult sends after a grant. A cancel or a denial goes through
 * doCancel, which clears MainActivity.newTr_receiver_isBusy and sends the local broadcast
 * "newTrReceiverReady". sendSMS splits the text into parts and resets the split counters in
 * MainActivity.
 */
package de.miritec.wws1;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.widget.CheckBox;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.common.C_Lib_DialogTextOption2Buttons;
import de.miritec.library.common.CommonTools;
import de.miritec.library.common.Permissions;

import java.util.ArrayList;

public class SMSActivity extends Activity {

    /**
     * Lets the anonymous dialog subclass pass this activity to the permission helpers.
     */
    public final Activity activity = this;
    int color;
    /**
     * Holds the selector drawable chosen by setColors.
     */
    int drawableIdCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);

        //Farben
        color = MainActivity.color;
        setColors(color);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //SMS-Info erstellen
        Intent intent = getIntent();
        // The extras are read in onResume, so this whole flow runs on every resume, not only when
        // the activity is created.
        final String smsNumber = intent.getStringExtra("smsNumber");
        final String newTr_message = intent.getStringExtra("newTr_message");
        final String newTr_comment = intent.getStringExtra("newTr_comment");

        //Intent für Versand
        final Intent smsSentIntent = new Intent("de.miritec.wws1_mais.SMSSend");
        // Starts out holding the whole message; sendSMS later overwrites the extra with each part.
        smsSentIntent.putExtra("smsMessage", newTr_message);

        //Intent für Erhalt
        final Intent smsDeliveredIntent = new Intent("de.miritec.wws1_mais.SMSDeliver");
        smsDeliveredIntent.putExtra("smsMessage", newTr_message);

        // create the sent and delivered PendingIntents
        final PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, smsSentIntent, PendingIntent.FLAG_IMMUTABLE);
        final PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, smsDeliveredIntent, PendingIntent.FLAG_IMMUTABLE);

        // When handleMemVar returns "1" for this key, the user is asked first; any other value
        // skips the dialog.
        if (MainActivity.handleMemVar(this, 0, "user_newtr_ask_sms", null, "1").equals("1")) {
            final Context context = this;
            C_Lib_DialogTextOption2Buttons interfaceDialog = new C_Lib_DialogTextOption2Buttons(this) {
                @Override
                protected void doButton1() {
                    // On Android 6+ without SEND_SMS, permission is requested instead of sending.
                    // Sending then happens in onRequestPermissionsResult, which rebuilds
                    // everything from the intent and finishes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonTools.hasPermission(Manifest.permission.SEND_SMS, SMSActivity.this.activity)) {
                        CommonTools.requestPermission(Manifest.permission.SEND_SMS, Permissions.SEND_SMS, SMSActivity.this.activity);
                    } else {
                        sendSMS(smsNumber, newTr_message, newTr_comment, smsSentIntent, sentPI, smsDeliveredIntent, deliveredPI);
                        SMSActivity.this.finish();
                    }
                    // The checkbox is read after the send or permission request. When it is
                    // ticked, "0" is written for the same key, so the check above no longer finds
                    // "1".
                    Boolean check = ((CheckBox) viewMessEdit.findViewById(R.id.layout_c_dialog_text_2_buttons__checkbox)).isChecked();
                    if (check) {
                        MainActivity.handleMemVar(context, 1, "user_newtr_ask_sms", "0", "0");
                    }
                }
                @Override
                protected void doButton2() {
                    // Both PendingIntents are cancelled before the cancel path runs, since no SMS
                    // will be sent with them.
                    sentPI.cancel();
                    deliveredPI.cancel();
                    doCancel();
                }
            };
            // The message is an error note and the SMS question, then a dashed line, then the text
            // that would be sent.
            interfaceDialog.run(getString(R.string.lib_general_message_title_attention), getString(R.string.wws1_sms__newtr_error) + "\n\n" + getString(R.string.wws1_sms__sms_request) + "\n----------\n" + newTr_message,
                    getString(R.string.wws1_sms__checktext),
                    getString(R.string.wws1_sms__checksubtext),
                    getString(R.string.wws1_sms__senden),
                    getString(R.string.lib_general_message_cancel)
            );
        }
        else {
            // Same permission rule as in the dialog: request first, and sending happens only in
            // the result callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonTools.hasPermission(Manifest.permission.SEND_SMS, activity)) {
                CommonTools.requestPermission(Manifest.permission.SEND_SMS, Permissions.SEND_SMS, activity);
            }
            else {
                sendSMS(smsNumber, newTr_message, newTr_comment, smsSentIntent, sentPI, smsDeliveredIntent, deliveredPI);
                finish();
            }
        }
    }

    void doCancel() {
        // Clears the busy flag and tells local listeners by broadcast that the receiver is free
        // again, then closes the activity.
        MainActivity.newTr_receiver_isBusy = false;
        Intent intent = new Intent("newTrReceiverReady");
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
        finish();
    }

    ///////////
    // Farben und Drawables zuweisen
    void setColors(int colorNr) {
        //Farben setzen
        switch (colorNr) {
            // Color 1 selects blue; 2, 3 and any other value select green.
            case 1:
                //Icon
                drawableIdCheck = R.drawable.lib_selector_option_image_blue;
                break;
            case 2:
            case 3:
            default:
                //Icon
                drawableIdCheck = R.drawable.lib_selector_option_image_green;
                break;
        }
    }

    void sendSMS(String smsNumber, String newTr_message, String newTr_comment, Intent smsSentIntent, PendingIntent sentPI, Intent smsDeliveredIntent, PendingIntent deliveredPI) {
        // get the SmsManager
        SmsManager sms = SmsManager.getDefault();
        // The comment is appended after ", " only if it is not blank once trimmed, but it is
        // appended untrimmed: "ABC" with " ok " gives "ABC,  ok ".
        ArrayList<String> parts = sms.divideMessage(newTr_message + ((newTr_comment.trim().length()>0) ? ", "+newTr_comment : ""));
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliveredIntents = new ArrayList<PendingIntent>();
        // Stores how many parts the text was split into and resets the sent counter to 0 before
        // sending.
        MainActivity.counterSMSSplit = parts.size();
        MainActivity.counterSMSSplitSend = 0;
        // The same two PendingIntents are added once per part, so both lists have one entry for
        // each part.
        for (int i = 0; i < parts.size(); i++) {
            smsSentIntent.putExtra("smsMessage", parts.get(i).toString());
            sentIntents.add(sentPI);
            smsDeliveredIntent.putExtra("smsMessage", parts.get(i).toString());
            deliveredIntents.add(deliveredPI);
        }
        // send the message
        sms.sendMultipartTextMessage(smsNumber, null, parts, sentIntents, deliveredIntents);
    }

    //Callback nach der Berechtigungsanfrage
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the SEND_SMS request is handled. An empty or denied result sends nothing and ends as a cancel does.
            case Permissions.SEND_SMS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The local values from onResume are not available here, so the intents and
                    // PendingIntents are rebuilt from the starting intent in the same way.
                    Intent intent = getIntent();
                    final String smsNumber = intent.getStringExtra("smsNumber");
                    final String newTr_message = intent.getStringExtra("newTr_message");
                    final String newTr_comment = intent.getStringExtra("newTr_comment");

                    //Intent für Versand
                    final Intent smsSentIntent = new Intent("de.miritec.wws1_mais.SMSSend");
                    smsSentIntent.putExtra("smsMessage", newTr_message);

                    //Intent für Erhalt
                    final Intent smsDeliveredIntent = new Intent("de.miritec.wws1_mais.SMSDeliver");
                    smsDeliveredIntent.putExtra("smsMessage", newTr_message);

                    // create the sent and delivered PendingIntents
                    final PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, smsSentIntent, PendingIntent.FLAG_IMMUTABLE);
                    final PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, smsDeliveredIntent, PendingIntent.FLAG_IMMUTABLE);

                    sendSMS(smsNumber, newTr_message, newTr_comment, smsSentIntent, sentPI, smsDeliveredIntent, deliveredPI);
                    finish();
                } else {
                    // An empty result or a denial sends nothing and takes the cancel path.
                    doCancel();
                }
            }
        }
    }

}
