/*
 * Takes a signature end to end. It signs in, waits for MainActivity's client list and selects
 * client 1001, then opens WebActivity on commission 8003 and calls the bridge's doSign.
 * SignActivity is built from the intent that call started, so the two steps must run in that
 * order. Synthetic touch strokes are drawn on the pad, the agreement box is ticked and the
 * signature is saved. The test then checks the element row in MainActivity.db and the single JPEG
 * written under that client's signs folder.
 */
package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import de.miritec.library.common.C_CaptureSignatureView;

/** A signature taken on SignActivity's pad, opened from a checklist criterion. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sends one stroke given as flat x,y pairs. The first pair is ACTION_DOWN, the last is
     * ACTION_UP and any pairs between are ACTION_MOVE. Event times are 10 ms per array index, so
     * pairs are 20 ms apart: the pair at i=2 lands at t+20. xy must hold whole pairs. With a
     * single pair, only a DOWN is sent, because i==0 is checked first.
     */
    private static void stroke(View pad, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void savedSignatureIsAWhiteJpegAndTheTickIsStored() throws Exception {
        TestServer.signIn(context, "berater1", "Ferkel2025");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> MainActivity.firstLoginAndListReady == 1);
        MainActivity.setListPos(MainActivity.dataAdapter.getMandantDataFromID(1, "1001").getIDComp_tech());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(context, WebActivity.class)
                .putExtra("ID_com", "8003").putExtra("ID_com_tech", "t-8003").putExtra("com_CheckTyp", "B").putExtra("body", "")).setup().get();
        web.jsBridge.doSign("20102", "2", "1", "Unterschrift des Tierhalters");
        Intent toSign = shadowOf(web).getNextStartedActivity();

        // Window focus plus one second of looper time let layout run, so the pad has a real size
        // before any touch is sent; the next assertion depends on that.
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, toSign).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        C_CaptureSignatureView pad = (C_CaptureSignatureView) sign.findViewById(R.id.wws1_sign__sign);
        assertTrue(pad.getHeight() > 0);

        stroke(pad, 5, 5, 10, 8);                   // too short to verify
        assertEquals(View.INVISIBLE, sign.findViewById(R.id.wws1_sign__sign_border_verified).getVisibility());
        float w = pad.getWidth(), h = pad.getHeight();
        // A zigzag spanning 10% to 90% of the width and 20% to 80% of the height. On a 300x150 pad
        // it runs from (30,120) through (120,30) and (210,120) to (270,45). That is long enough
        // for the verified border to appear.
        stroke(pad, w * 0.1f, h * 0.8f, w * 0.4f, h * 0.2f, w * 0.7f, h * 0.8f, w * 0.9f, h * 0.3f);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.wws1_sign__sign_border_verified).getVisibility());

        // The agreement box is clicked before save, as the save step expects it ticked.
        sign.findViewById(R.id.wws1_sign__check_agree).performClick();
        sign.findViewById(R.id.wws1_sign__save).performClick();

        // The element row is found by the ID_el_tech extra that doSign put into SignActivity's
        // intent. "1|" is the stored tick.
        Cursor c = MainActivity.db.rawQuery("select el_values from element where ID_el_tech=?", new String[]{toSign.getStringExtra("ID_el_tech")});
        assertTrue(c.moveToFirst());
        assertEquals("1|", c.getString(0));
        c.close();

        // The folder is built from the client id 1001 and "8003_B", which joins ID_com and
        // com_CheckTyp from the WebActivity intent.
        File[] files = new File(MainActivity.PATH_MANDANT + "1001" + MainActivity.PATH_SUB_COMMISSIONS + "8003_B" + MainActivity.PATH_SUB_SIGNS).listFiles();
        assertEquals(1, files.length);
        // The file name starts with the criterion and the two numbers passed to doSign, joined by
        // underscores.
        assertTrue(files[0].getName().startsWith("20102_2_1_") && files[0].getName().endsWith(".jpg"));
        byte[] bytes = Files.readAllBytes(files[0].toPath());
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The saved image keeps the pad's width.
        assertEquals(pad.getWidth(), jpeg.getWidth());
        // The mask drops alpha, and the remaining RGB value must exceed 0xF0F0F0, so a black
        // background (0x000000) fails.
        assertTrue((jpeg.getPixel(1, 1) & 0xFFFFFF) > 0xF0F0F0);   // white ground, not black
    }
}
