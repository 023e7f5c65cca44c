/*
 * Signs in, lets MainActivity finish its first login, then saves a wrong password on UserActivity.
 * It waits for the resulting alert dialog, compares its text with the activity's failedLoginText1,
 * presses the neutral button and checks the dial intent that UserActivity started.
 */
package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A failed login on UserActivity shows a message whose call button dials the customer's phone. */
@RunWith(RobolectricTestRunner.class)
public class FailedLoginMessageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wrongPasswordShowsTheMessageWithACallButton() throws Exception {
        TestServer.signIn(context, "berater1", "Ferkel2025");
        Robolectric.buildActivity(MainActivity.class).setup();
        // UserActivity is built only after MainActivity has set the static flag to 1, meaning its
        // first login and client list are done.
        TestServer.waitFor(() -> MainActivity.firstLoginAndListReady == 1);

        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        ((EditText) user.findViewById(R.id.user_password_input)).setText("falsch");
        // The login answer comes later, so the dialog is polled for instead of being asserted at
        // once.
        user.doSave(null);
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(user.failedLoginText1, ((TextView) shadowOf(message).getView()).getText().toString());
        message.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The button's work is posted to the main looper; idling runs it so the dial intent exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(user).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:04441 9876-0", dial.getDataString());
    }
}
