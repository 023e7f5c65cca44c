/*
 * Hosts a barcode scanner fragment between a branded header and footer, and hands a scanned code
 * back to the calling activity. onCreate reads the "type" extra, listens for the scanner
 * fragment's ready broadcast, applies the customer logo and color scheme, and checks the camera
 * permission before the light button is shown. The chosen flash state is kept in `light`; toggles,
 * pauses and screen on/off events all pass through doLightExec, which then redraws the button
 * through setLayout. The ready receiver, doFinish and backBtnPressed each put "barcode" and "type"
 * extras on MainActivity's intent and return it with RESULT_OK.
 */
package de.miritec.wws1;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.fragment.C_Fragment_footer;
import de.miritec.library.fragment.C_Fragment_header;
import de.miritec.library.hardware.flashlight;
import de.miritec.library_zxing_scanner.C_FullScannerFragment;

public class ScannerActivity extends FragmentActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSION_CAMERA = 1;
    public ImageView lightButton;
    public Activity activity;
    private BroadcastReceiver screenReceiver;
    /**
     * True from onCreate until the first onWindowFocusChanged, so the screen receiver is
     * registered only once per activity instance.
     */
    private boolean firstStart;
    /**
     * Flipped by every doScan call; it selects whether 1 or 2 is passed to the fragment's
     * onResumeExec.
     */
    private boolean scannerStandBy = false;
    /**
     * The flash state the user chose. It is changed only by the default branch of doLightExec; the
     * other branches only read it or ignore it.
     */
    private boolean light = false;
    /**
     * Taken from the launch intent and echoed back in every result. It is null when the launch
     * intent carries no "type" extra.
     */
    private String type = "";

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives for the whole activity
     * lifetime.
     */
    private final C_FullScannerFragment_ready bc_fullScannerFragment_ready = new C_FullScannerFragment_ready();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");

        // Registered before setContentView inflates the scanner fragment, so the receiver is
        // already listening when that fragment starts.
        LocalBroadcastManager.getInstance(this).registerReceiver((bc_fullScannerFragment_ready), new IntentFilter("bc_FullScannerFragment_ready"));

        setContentView(R.layout.activity_scanner);

        activity = this;
        firstStart = true;
        lightButton = (ImageView) findViewById(R.id.tiga__scanner__button__light);

        // The fragment comes from the inflated layout, so this lookup must follow setContentView.
        C_FullScannerFragment scannerFragment = (C_FullScannerFragment) getSupportFragmentManager().findFragmentById(R.id.scanner_fragment);
        scannerFragment.scannerStandByModusAllowed = false;

        // Both calls read views from the header and footer fragments, so they also depend on the
        // layout being inflated first.
        setLayout();
        setColors(MainActivity.customer, MainActivity.color);


        // asked for also after a refusal, when a rationale would be due
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
        else
            activateCamera();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Case 2 turns the flash off but leaves `light` unchanged, so a later call with 3 can
        // switch it back on.
        doLightExec(2);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus changes can arrive many times; the flag keeps the receiver from being registered
        // more than once.
        if (firstStart)
        {
            firstStart = false;

            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Screen on and screen off both re-apply the stored state through case 3.
                    ScannerActivity.this.doLightExec(3);
                }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, filter);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bc_fullScannerFragment_ready);
        // The screen receiver stays while paused, so screen on can bring back the flash.
        if (screenReceiver != null)
            unregisterReceiver(screenReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera request is handled. On refusal activateCamera is never called, so the
        // light button keeps its visibility from the layout.
        switch (requestCode) {
            case PERMISSION_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    activateCamera();
                break;
        }
    }

    /**
     * Sets only the visibility of the light button. It is called from onCreate when the permission
     * is already granted, or after the user grants it.
     */
    public void activateCamera(){
        // Lichtschalter ist nur sichtbar wenn er benutzt werden kann
        if (flashlight.isFlashSupported(null))
            lightButton.setVisibility(View.VISIBLE);
        else
            lightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The first call sees scannerStandBy false and passes 1, then sets the flag to true. The next
     * call passes 2 and sets it back, alternating from then on.
     */
    public void doScan(View v) {

        C_FullScannerFragment scannerFragment = (C_FullScannerFragment) getSupportFragmentManager().findFragmentById(R.id.scanner_fragment);
        if (scannerStandBy) {
            scannerFragment.onResumeExec(2);
        } else {
            scannerFragment.onResumeExec(1);
        }
        scannerStandBy = !scannerStandBy;

        setLayout();
    }

    public void doLight(View v) {
        doLightExec(0);
    }

    /**
     * Any value other than 1, 2 or 3, such as the 0 sent by doLight, toggles `light`. Example:
     * light false, then 0 gives light true and flash on. Then 2 turns the flash off while light
     * stays true. Then 3 turns the flash on again.
     */
    public void doLightExec(int value) {

        C_FullScannerFragment scannerFragment = (C_FullScannerFragment) getSupportFragmentManager().findFragmentById(R.id.scanner_fragment);
        // Returns before touching `light` or the layout while the scanner view has not been
        // created.
        if (scannerFragment.mScannerView == null)
            return;

        // 1 and 2 force the flash on/off without changing the stored state, 3 restores it
        boolean flash;
        switch (value){
            case 1:
                flash = true;
                break;
            case 2:
                flash = false;
                break;
            case 3:
                flash = light;
                break;
            default:
                light = !light;
                flash = light;
                break;
        }

        scannerFragment.mScannerView.setFlash(flash);


        // The button image follows `light`, not `flash`, so after case 2 it still shows the stored
        // choice.
        setLayout();
    }

    /**
     * Chooses one of four light button images: blue when MainActivity.color is 1 and green
     * otherwise, each in an on or off form depending on `light`. It also rewrites the header title
     * on every call.
     */
    private void setLayout() {

        ImageView imgButtonLight = (ImageView) findViewById(R.id.tiga__scanner__button__light);
        if (light)
        {
            if (MainActivity.color == 1)
                imgButtonLight.setImageResource(R.drawable.lib__selector__button__light__blue_on);
            else
                imgButtonLight.setImageResource(R.drawable.lib__selector__button__light__green_on);

        }
        else {
            if (MainActivity.color == 1)
                imgButtonLight.setImageResource(R.drawable.lib__selector__button__light__blue_off);
            else
                imgButtonLight.setImageResource(R.drawable.lib__selector__button__light__green_off);
        }

        C_Fragment_header fragment_header = (C_Fragment_header) getSupportFragmentManager().findFragmentById(R.id.tiga__scanner__header);
        // Get the header's title text view
        View FragmentHeaderRoot = fragment_header.getView();
        TextView TextTitle = (TextView) FragmentHeaderRoot.findViewById(R.id.lib_fragment_header_text);
        TextTitle.setText("Tierpass scannen");
    }

    /**
     * `customer` picks the header logo: 1, 4, 13, 15 and 16 each have their own drawable, and any
     * other value gets the default. `color` picks the header and footer backgrounds. Color 1 uses
     * the plain back selector, and every other value uses the green one.
     */
    private void setColors(int customer, int color) {

        //find views in the fragments
        C_Fragment_header fragment_header = (C_Fragment_header) getSupportFragmentManager().findFragmentById(R.id.tiga__scanner__header);
        ImageView imgLogoHeader = (ImageView) fragment_header.getView().findViewById (R.id.lib_fragment_header_image_left);

        C_Fragment_footer fragment_footer = (C_Fragment_footer) getSupportFragmentManager().findFragmentById(R.id.tiga__scanner__footer);
        ImageView imgBack = (ImageView) fragment_footer.getView().findViewById (R.id.lib_fragment_footer_image_return);

        //set logo
        switch (customer){
            case 1:
                imgLogoHeader.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_vzf, null));
                break;
            case 13:
                imgLogoHeader.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_ifta, null));
                break;
            case 4:
                imgLogoHeader.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_toe, null));
                break;
            case 15:
                imgLogoHeader.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_rvv, null));
                break;
            case 16:
                imgLogoHeader.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_bek, null));
                break;
            default:
                imgLogoHeader.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.mais_logo114, null));
                break;
        }

        //set background
        switch (color){
            case 1:
                fragment_header.viewFragment.setBackgroundResource(R.drawable.background_main_vzf);
                fragment_footer.viewFragment.setBackgroundResource(R.drawable.background_main_vzf);
                imgBack.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_background_back, null));
                break;
            case 2:
                fragment_header.viewFragment.setBackgroundResource(R.drawable.background_main_rvv1);
                fragment_footer.viewFragment.setBackgroundResource(R.drawable.background_main_rvv1);
                imgBack.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_background_back_green, null));
                break;
            case 3:
                fragment_header.viewFragment.setBackgroundResource(R.drawable.background_main_rvv2);
                fragment_footer.viewFragment.setBackgroundResource(R.drawable.background_main_rvv2);
                imgBack.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_background_back_green, null));
                break;
            default:
                fragment_header.viewFragment.setBackgroundResource(R.drawable.background_main_mais);
                fragment_footer.viewFragment.setBackgroundResource(R.drawable.background_main_mais);
                imgBack.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_background_back_green, null));
                break;
        }
    }

    /**
     * Receives the scanner fragment's broadcast, reads the code from the "ohrnummer" extra,
     * returns it as the activity result and closes the activity.
     */
    public class C_FullScannerFragment_ready extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            C_FullScannerFragment fullScannerFragment = (C_FullScannerFragment) getSupportFragmentManager().findFragmentById(R.id.scanner_fragment);
            // Without the scanner fragment the broadcast is ignored, and the activity stays open.
            if (fullScannerFragment != null)
            {
                String barcode = intent.getStringExtra("ohrnummer");

                // The extras are written onto MainActivity's current intent object, which is then
                // used as the result data.
                Intent mainActivityIntent = MainActivity.mainActivityInstance.getIntent();
                mainActivityIntent.putExtra("barcode", barcode);
                mainActivityIntent.putExtra("type", type);
                ScannerActivity.this.setResult(RESULT_OK, mainActivityIntent);

                finish();
            }
        }
    }

    /**
     * Returns an empty barcode with RESULT_OK, so a cancelled scan is told apart by the barcode
     * value, not by the result code.
     */
    public void doFinish(View v)
    {
        Intent mainActivityIntent = MainActivity.mainActivityInstance.getIntent();
        mainActivityIntent.putExtra("barcode", "");
        mainActivityIntent.putExtra("type", type);
        setResult(RESULT_OK, mainActivityIntent);

        finish();
    }

    /**
     * Does the same as doFinish: empty barcode, the original type and RESULT_OK.
     */
    public void backBtnPressed(View v) {

        Intent mainActivityIntent = MainActivity.mainActivityInstance.getIntent();
        mainActivityIntent.putExtra("barcode", "");
        mainActivityIntent.putExtra("type", type);
        setResult(RESULT_OK, mainActivityIntent);

        finish();
    }

}
