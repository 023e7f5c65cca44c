/*
 * Camera screen that decodes barcodes continuously with a DecoratedBarcodeView and sends each
 * decoded text as a local "barcodeReceived" broadcast with the extra "barcode". Two buttons toggle
 * the decoder and the torch, and the flags scannen and ledon track their state for the button
 * labels and for onResume. Tapping the preview opens the full-screen IntentIntegrator scanner; its
 * result returns through onActivityResult, where it is stored in scanResult and shown as a toast.
 * Screen colours follow MainActivity.color.
 */
package de.miritec.wws1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

public class BarcodeActivity extends Activity {

    private BeepManager beepManager;
    /**
     * Holds the last text from either the inline decoder or the full-screen scanner.
     */
    private String scanResult;
    /**
     * Mirrors the torch state, because the view is switched on and off without being asked what it
     * currently is.
     */
    private boolean ledon = false;
    /**
     * True while the decoder runs; onResume checks it so a scanner switched off by the user stays
     * off after returning.
     */
    private boolean scannen = false;
    /**
     * Set in onCreate; the callback uses it to reach LocalBroadcastManager.
     */
    private Activity context;
    private DecoratedBarcodeView barcodeView;
    private IntentIntegrator bcScan;
    private Button btnScan;
    private Button btnList;
    private Button btnLight;


    /**
     * With decodeContinuous this callback runs for every decode, so a code still in view can be
     * reported more than once.
     */
    private final BarcodeCallback onBarcodeResult = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Results without text are ignored.
            if (result.getText() != null) {
                scanResult = result.getText();
                barcodeView.setStatusText(result.getText());
                beepManager.playBeepSoundAndVibrate();
                // The view pauses while the result is beeped and broadcast, and resumes right
                // after so scanning continues.
                barcodeView.pause();
                Intent intent = new Intent("barcodeReceived");
                intent.putExtra("barcode", result.getText());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                barcodeView.resume();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_barcode);
        // setColors looks up views, so it must run after setContentView.
        setColors(MainActivity.color);

        context = this;

        btnScan = findViewById(R.id.buttonScan);
        // The listener uses barcodeView, which is assigned further down; this works because clicks
        // can only arrive after onCreate returns.
        btnScan.setOnClickListener(v -> {
            if (!scannen) {
                barcodeView.resume();
                scannen = true;
                btnScan.setText("Aus");
            } else {
                barcodeView.pause();
                scannen = false;
                btnScan.setText("Scannen");
            }
        });

        btnLight = findViewById(R.id.buttonLight);
        btnLight.setOnClickListener(v -> {
            if (!ledon) {
                barcodeView.setTorchOn();
                ledon = true;
                btnLight.setText("Licht aus");
            } else {
                barcodeView.setTorchOff();
                ledon = false;
                btnLight.setText("Licht");
            }
        });

        barcodeView = findViewById(R.id.barcode_scanner);
        // Scanner settings come from the intent that started this activity.
        barcodeView.initializeFromIntent(getIntent());
        barcodeView.decodeContinuous(onBarcodeResult);

        beepManager = new BeepManager(this);

        barcodeView.setStatusText("Barcode muss innerhalb des Rechteckes sein");

        bcScan = new IntentIntegrator(this);
        // The full-screen scan reports back through onActivityResult, not through onBarcodeResult.
        barcodeView.setOnClickListener(view -> bcScan.initiateScan());

        // The camera starts at once, so scannen and the button label are set to the running state.
        barcodeView.resume();
        scannen = true;
        btnScan.setText("Aus");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera released in onPause is taken again while scanning is on.
        if (scannen) barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera for other apps and the full-screen scanner.
        barcodeView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pausing again here also covers a destroy that does not pass through onPause as expected.
        barcodeView.pause();
    }

    // Zurueckbegeben
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from IntentIntegrator; those
        // go to super.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanningResult != null) {
            // Null contents mean the full-screen scan was cancelled.
            if (scanningResult.getContents() == null) {
                Toast.makeText(this, "Scan Vollbild abgebrochen", Toast.LENGTH_LONG).show();
            } else {
                scanResult = scanningResult.getContents();
                Toast.makeText(this, "Scannen erfolgreich: " + scanningResult.getContents(), Toast.LENGTH_LONG).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    // set der corrporate Identity Farben
    private void setColors(int color)
    {
        LinearLayout lay = findViewById(R.id.wws1_barcode);
        RelativeLayout header = findViewById(R.id.wws1_barcode_header_bottom_layout);
        ImageView back = findViewById(R.id.wws1_barcode_return);

        // Any value other than 1, 2 or 3, including 0, gets the default style.
        switch (color) {
            case 1:         // vzf
                lay.setBackgroundResource(R.drawable.background_main_vzf);
                header.setBackgroundResource(R.drawable.background_main_vzf);
                back.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back));
                break;
            case 2:         // rvv1
                lay.setBackgroundResource(R.drawable.background_main_rvv1);
                header.setBackgroundResource(R.drawable.background_main_rvv1);
                back.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
                break;
            case 3:         // rvv2
                lay.setBackgroundResource(R.drawable.background_main_rvv2);
                header.setBackgroundResource(R.drawable.background_main_rvv2);
                back.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
                break;
            default:        // mais
                lay.setBackgroundResource(R.drawable.background_main_mais);
                header.setBackgroundResource(R.drawable.background_main_mais);
                back.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
                break;
        }
    }

    // zurueck
    @SuppressWarnings("UnusedParameters")
    public void doFinish(View v) {
        // Takes a View so it matches the signature of a click handler; it just closes the screen.
        finish();
    }

    private void setLed(boolean state) {
        // Torch control through CameraManager needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager camManager;
            camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                String cameraId;

                if (camManager != null) {
                    // Uses the first camera id. An empty list, or a camera without a flash,
                    // throws; the empty catch swallows it and leaves the torch unchanged.
                    cameraId = camManager.getCameraIdList()[0];
                    camManager.setTorchMode(cameraId, state);
                }

            } catch (Exception e) {
            }
        }
    }
}
