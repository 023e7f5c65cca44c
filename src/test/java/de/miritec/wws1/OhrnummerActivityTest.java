/*
 * Robolectric tests that walk an order's ear numbers from TransActivity into OhrnummerActivity and
 * back, and check two pickers on the order's screen. Each order test opens a fresh order through
 * newOrder, which chains the list helpers shared with ListActivityTest. The ear numbers travel as
 * the "ohrnummerDaten" extra, a parcelable list of C_Ohrnummer. The tests hand that result to
 * TransActivity by hand, pausing it first and resuming it after, and then read the counts it
 * shows. Another test checks that BarcodeActivity drops the camera on pause and takes it again on
 * resume.
 */
package de.miritec.wws1;

import static de.miritec.wws1.ListActivityTest.launch;
import static de.miritec.wws1.ListActivityTest.openMenu;
import static de.miritec.wws1.ListActivityTest.start;
import static de.miritec.wws1.ListActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.Robolectric;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** Ear numbers of a cattle order: typed, scanned one by one and in a row, returned to TransActivity. */
@RunWith(RobolectricTestRunner.class)
public class OhrnummerActivityTest {
    /**
     * The application context that the menu and list helpers are opened with.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A new transport order of the client, opened from its list menu, with its screen focused. */
    private ActivityController<TransActivity> newOrder(String client) throws Exception {
        // Taps entry 2 of the client's list menu, opened for the user berater1; the list
        // navigation screen started next holds the new-order button.
        tap(openMenu(context, "berater1", "Ferkel2025", client), 2);
        start(ListNaviActivity.class).findViewById(R.id.wws1_list_navi_new_order).performClick();
        // launch builds the TransActivity that the new-order click started.
        ActivityController<TransActivity> transController = launch(TransActivity.class);
        // Robolectric's launch does not report window focus, so it is delivered here before any
        // test uses the screen.
        transController.get().onWindowFocusChanged(true);
        return transController;
    }

    @Test
    public void earNumbersTypedAndScannedAreCountedByTheOrder() throws Exception {
        ActivityController<TransActivity> transController = newOrder("1002");
        TransActivity trans = transController.get();
        Button button = (Button) trans.findViewById(R.id.wws1_trans_button_ohrnummern);
        button.performClick();
        // The ear-number button starts its screen for a result with request code 1. The request's
        // intent is kept so the result can be delivered back to it later.
        ShadowActivity.IntentForResult request = shadowOf(trans).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        OhrnummerActivity ohr = launch(OhrnummerActivity.class).get();

        // typed: the characters that separate the order's fields are dropped
        EditText number = (EditText) ohr.findViewById(R.id.wws1_ohrnummer_number);
        EditText birth = (EditText) ohr.findViewById(R.id.wws1_ohrnummer_birth);
        // Typed as "DE 03 571?=99001", it comes back as "DE 03 57199001": the '?' and '=' are
        // removed and the spaces stay.
        number.setText("DE 03 571?=99001");
        // The trailing ';' is dropped as well; the ';' seen after the date in the result string is
        // the separator written by C_Ohrnummer's toString.
        birth.setText("01.02.2025;");
        ohr.findViewById(R.id.wws1_ohrnummer_take).performClick();
        // one scan; leaving the scanner without a code adds nothing
        ohr.findViewById(R.id.wws1_ohrnummer_scan).performClick();
        Intent scanner = shadowOf(ohr).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // The scanned code becomes the second entry, with no birth date.
        shadowOf(ohr).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("barcode", "DE0357199002"));
        ohr.findViewById(R.id.wws1_ohrnummer_scan).performClick();
        // An empty "barcode" extra is the empty-scan case, so the list still holds two entries.
        shadowOf(ohr).receiveResult(shadowOf(ohr).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("barcode", ""));
        // scans in a row, once the camera is allowed; a code reported twice counts once
        ohr.findViewById(R.id.wws1_ohrnummer_scan_multi).performClick();
        // The row scanner asks for CAMERA first and starts nothing else until the answer arrives.
        ShadowActivity.PermissionsRequest asked = shadowOf(ohr).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertNull(shadowOf(ohr).getNextStartedActivity().getComponent()); // the permission dialog
        // A grant with the same request code makes OhrnummerActivity start BarcodeActivity, which
        // the next line picks up.
        ohr.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // BarcodeActivity is built from the intent OhrnummerActivity actually started, so it
        // receives that intent's extras.
        BarcodeActivity barcode = Robolectric.buildActivity(BarcodeActivity.class, shadowOf(ohr).getNextStartedActivity()).setup().get();
        // the camera's decodes, as the scanner view hands them to BarcodeActivity (which beeps)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // The private onBarcodeResult callback is read by reflection; the scanner view calls it
        // once for each decode.
        BarcodeCallback decoded = ReflectionHelpers.getField(barcode, "onBarcodeResult");
        // Three decodes with one repeated: only 003 and 004 are added, giving four entries at
        // positions 0 to 3.
        for (String code : new String[]{"DE0357199003", "DE0357199003", "DE0357199004"})
            decoded.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.CODE_128), null));
        // Runs the work the decodes posted to the main looper, so the list is complete before it
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // edited: a birth date for the first scanned one; removed: the last one
        ListView list = (ListView) ohr.findViewById(R.id.wws1_ohrnummer_list);
        // Position 1 is DE0357199002. Take with a new birth date changes that entry in place and
        // does not add a new one.
        list.performItemClick(null, 1, 1);
        birth.setText("15.03.2025");
        ohr.findViewById(R.id.wws1_ohrnummer_take).performClick();
        // Position 3 is DE0357199004, the last entry; deleting it leaves three.
        list.performItemClick(null, 3, 3);
        ohr.findViewById(R.id.wws1_ohrnummer_delete).performClick();

        ohr.findViewById(R.id.wws1_ohrnummer_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ohr).getResultCode());
        ArrayList<C_Ohrnummer> result = shadowOf(ohr).getResultIntent().getParcelableArrayListExtra("ohrnummerDaten");
        assertEquals("[DE 03 57199001;01.02.2025;\n, DE0357199002;15.03.2025;\n, DE0357199003;;\n]", result.toString());

        // The result is delivered between pause and resume, the same order Android uses for a
        // returning result.
        transController.pause();
        shadowOf(trans).receiveResult(request.intent, shadowOf(ohr).getResultCode(), shadowOf(ohr).getResultIntent());
        transController.resume();
        // The button's label carries the number of ear numbers the order now holds.
        assertEquals("Ohrnummern eingeben (bisher: 3)", button.getText().toString());
        // fewer ear numbers than the animals shown keep the count
        assertEquals("100", ((TextView) trans.findViewById(R.id.wws1_trans_text_animal_count)).getText().toString());

        // back without saving keeps the order's ear numbers
        button.performClick();
        request = shadowOf(trans).getNextStartedActivityForResult();
        // The reopened screen is filled from the order's three ear numbers.
        ohr = launch(OhrnummerActivity.class).get();
        assertEquals(3, ((ListView) ohr.findViewById(R.id.wws1_ohrnummer_list)).getAdapter().getCount());
        // Return leaves without saving; the later result must not change the count of 3.
        ohr.findViewById(R.id.wws1_ohrnummer_return).performClick();
        transController.pause();
        shadowOf(trans).receiveResult(request.intent, shadowOf(ohr).getResultCode(), shadowOf(ohr).getResultIntent());
        transController.resume();
        assertEquals("Ohrnummern eingeben (bisher: 3)", button.getText().toString());
    }

    @Test
    public void theRowScannerLetsTheCameraGoWhileItIsLeft() {
        // Built without an intent, so only BarcodeActivity's own camera handling is exercised.
        ActivityController<BarcodeActivity> scanner = Robolectric.buildActivity(BarcodeActivity.class).setup();
        DecoratedBarcodeView view = (DecoratedBarcodeView) scanner.get().findViewById(R.id.barcode_scanner);
        scanner.pause();
        // After pause the scanner view holds no camera instance. After resume it holds one again.
        assertNull(view.getBarcodeView().getCameraInstance());
        scanner.resume();
        assertNotNull(view.getBarcodeView().getCameraInstance());
    }

    @Test
    public void moreEarNumbersThanAnimalsRaiseTheCountAndKeepTheChosenWeek() throws Exception {
        ActivityController<TransActivity> transController = newOrder("1004");
        TransActivity trans = transController.get();
        // 10 animals by the picker's down button, then the week picker opened and closed
        trans.doAnimalCount(null);
        NumberPicker picker = (NumberPicker) trans.findViewById(R.id.wws1_trans_picker_count_animals);
        // Child 2 of the NumberPicker is its down button; nine presses lead to the 10 animals
        // named above.
        for (int i = 0; i < 9; i++) picker.getChildAt(2).performClick();
        trans.onBackPressed();
        trans.doWeek(null);
        trans.onBackPressed();
        TextView week = (TextView) trans.findViewById(R.id.wws1_trans_week);
        // Week and year are taken together, so a change to either one fails the last assertion.
        String chosen = week.getText() + "/" + trans.year;

        trans.findViewById(R.id.wws1_trans_button_ohrnummern).performClick();
        ArrayList<C_Ohrnummer> numbers = new ArrayList<>();
        // Twelve ear numbers, DE0357199011 to DE0357199022, each with an empty birth date.
        for (int i = 1; i <= 12; i++) numbers.add(new C_Ohrnummer("DE03571990" + (10 + i), ""));
        transController.pause();
        shadowOf(trans).receiveResult(shadowOf(trans).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ohrnummerDaten", numbers));
        transController.resume();
        // 12 ear numbers against 10 animals, so the count rises to 12.
        assertEquals("12", ((TextView) trans.findViewById(R.id.wws1_trans_text_animal_count)).getText().toString());
        // Raising the count must leave the week chosen earlier unchanged.
        assertEquals(chosen, week.getText() + "/" + trans.year);
    }

    @Test
    public void theUpButtonCountsAClearedAnimalCountAsNone() throws Exception {
        TransActivity trans = newOrder("1004").get();
        trans.doAnimalCount(null);
        NumberPicker picker = (NumberPicker) trans.findViewById(R.id.wws1_trans_picker_count_animals);
        ((EditText) picker.getChildAt(1)).setText("");
        // Child 0 is the up button; from the empty field it leads to 10, the value asserted next.
        picker.getChildAt(0).performClick();
        assertEquals("10", ((TextView) trans.findViewById(R.id.wws1_trans_text_animal_count)).getText().toString());
    }
}
