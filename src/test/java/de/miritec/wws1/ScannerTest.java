/*
 * Tests ScannerActivity. A decode passed to its C_FullScannerFragment finishes the activity with
 * RESULT_OK and returns the code as "barcode" and the caller's "type". A camera permission marked
 * for a rationale is requested again. After destroy, no receiver registered with the application
 * still listens for ACTION_SCREEN_ON.
 */
package de.miritec.wws1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import de.miritec.library_zxing_scanner.C_FullScannerFragment;

/** ScannerActivity hands a decoded code back to its caller. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scannedCodeComesBackAsBarcode() throws Exception {
        TestServer.use(context);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The camera is granted in advance, so the activity goes straight to scanning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The "type" extra given here is expected back unchanged in the result.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class,
                new Intent(context, ScannerActivity.class).putExtra("type", "ohrmarke")).setup().get();
        C_FullScannerFragment fragment = (C_FullScannerFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.scanner_fragment);
        // The decode goes straight to the fragment's barcodeResult, the same entry the camera view
        // uses.
        fragment.barcodeResult(new BarcodeResult(new Result("DE0109876543", null, null, BarcodeFormat.CODE_128), null));
        // Runs the finishing work the decode posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("DE0109876543", shadowOf(scanner).getResultIntent().getStringExtra("barcode"));
        assertEquals("ohrmarke", shadowOf(scanner).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void theCameraOnceRefusedIsAskedForAgain() {
        // A rationale flag of true stands for a camera permission refused before.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void theScreenReceiverEndsWithTheScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A full lifecycle including window focus, so a receiver registered along the way has to
        // be released by destroy.
        Robolectric.buildActivity(ScannerActivity.class).setup().windowFocusChanged(true).pause().stop().destroy();
        // Checks every receiver still registered with the application.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertFalse(receiver.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON));
    }
}
