/*
 * Holds the ear-number entries passed in by the calling screen, shows each as one row of a list,
 * and edits them through two input fields. Tapping a row loads it into the fields and sets
 * editPos, then take or delete writes the change back and resets the fields. Each change to
 * ohrnummerDaten is followed by refreshList, so the rows and the list keep the same order. Codes
 * from the single scanner's result and from local broadcasts both go through addScanned.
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
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.common.C_TextInputFilter;

import java.util.ArrayList;

/**
 * Ear numbers with birth date for a transport order (TransActivity, request 1, extra
 * ohrnummerDaten). Entries are typed, or scanned one at a time (ScannerActivity) or in a row
 * (BarcodeActivity); save returns RESULT_OK with ohrnummerDaten, back returns RESULT_CANCELED.
 */
public class OhrnummerActivity extends Activity {

	/**
	 * The two request codes are told apart in separate callbacks: LAUNCH_SCANNER in
	 * onActivityResult, PERMISSION_CAMERA in onRequestPermissionsResult.
	 */
	static final int LAUNCH_SCANNER = 1, PERMISSION_CAMERA = 2;
	/** They separate the fields of TransActivity's query and of C_Ohrnummer.toString. */
	static final String FORBIDDEN = "?=;\r\n";

	/**
	 * Row i of dataAdapter shows entry i here after each refreshList, so a clicked position
	 * indexes straight into this list; any change to the order must be followed by refreshList.
	 */
	ArrayList<C_Ohrnummer> ohrnummerDaten;
	ArrayAdapter<String> dataAdapter;
	/** The entry shown in the input fields, -1 for a new one. */
	int editPos = -1;
	EditText editNumber, editBirth;

	/**
	 * Marks each character found in FORBIDDEN as not allowed in typed text; checkString puts no
	 * rule on the text as a whole.
	 */
	C_TextInputFilter ohrnummerFilter = new C_TextInputFilter() {
		@Override
		protected boolean isCharForbidden(char inputChar) {
			return FORBIDDEN.indexOf(inputChar) >= 0;
		}

		@Override
		protected boolean checkString(String currentString) {
			return true;
		}
	};

	/**
	 * The code comes in the "barcode" extra; if that extra is missing, null is passed and
	 * addScanned ignores it.
	 */
	private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			addScanned(intent.getStringExtra("barcode"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ohrnummer);
		setColors(MainActivity.customer, MainActivity.color);
		((TextView) findViewById(R.id.wws1_ohrnummer_header)).setText(
				getString(R.string.wws1_ohrnummer__header, MainActivity.listMandantNr, MainActivity.listMandantName));

		// Without the extra, the screen starts with an empty list, so no later code has to check
		// for null.
		ohrnummerDaten = getIntent().getParcelableArrayListExtra("ohrnummerDaten");
		if (ohrnummerDaten == null) ohrnummerDaten = new ArrayList<>();

		editNumber = (EditText) findViewById(R.id.wws1_ohrnummer_number);
		editBirth = (EditText) findViewById(R.id.wws1_ohrnummer_birth);
		editNumber.setFilters(new InputFilter[]{ohrnummerFilter});
		editBirth.setFilters(new InputFilter[]{ohrnummerFilter});

		dataAdapter = new ArrayAdapter<>(this, R.layout.layout_ohrnummer_list);
		ListView listView = (ListView) findViewById(R.id.wws1_ohrnummer_list);
		listView.setAdapter(dataAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeping the row index makes the next doTake change this entry in place instead
				// of appending a new one.
				editPos = position;
				editNumber.setText(ohrnummerDaten.get(position).getOhrnummer());
				editBirth.setText(ohrnummerDaten.get(position).getGeburt());
			}
		});
		refreshList();

		// BarcodeActivity reports each code while this screen lives.
		LocalBroadcastManager.getInstance(this).registerReceiver(barcodeReceiver, new IntentFilter("barcodeReceived"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no broadcast reaches this activity after it
		// is gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(barcodeReceiver);
	}

	/**
	 * Rebuilds every row from scratch; an entry scanned without a birth date shows as its number
	 * followed by four spaces.
	 */
	void refreshList() {
		dataAdapter.clear();
		for (C_Ohrnummer o : ohrnummerDaten)
			dataAdapter.add(o.getOhrnummer() + "    " + o.getGeburt());
	}

	void clearInput() {
		editPos = -1;
		editNumber.setText("");
		editBirth.setText("");
	}

	/** Takes the input fields as a new entry or into the entry being edited. */
	public void doTake(View v) {
		String number = editNumber.getText().toString().trim();
		// An empty number takes nothing and leaves the fields as they are, while an empty birth
		// date is accepted.
		if (number.isEmpty()) return;
		String birth = editBirth.getText().toString().trim();
		if (editPos >= 0) {
			ohrnummerDaten.get(editPos).setOhrnummer(number);
			ohrnummerDaten.get(editPos).setGeburt(birth);
		} else {
			ohrnummerDaten.add(new C_Ohrnummer(number, birth));
		}
		// Resetting editPos to -1 makes the next take append unless a row is tapped again.
		clearInput();
		refreshList();
	}

	/** Removes the entry being edited; with none, only clears the input fields. */
	public void doDelete(View v) {
		// Removing by index shifts later rows up, so editPos must not outlive this call;
		// clearInput resets it.
		if (editPos >= 0) ohrnummerDaten.remove(editPos);
		clearInput();
		refreshList();
	}

	/** A scanned code becomes an ear number without birth date; a code already listed is skipped. */
	void addScanned(String code) {
		if (code == null) return;
		StringBuilder sb = new StringBuilder();
		// Trims first, then drops FORBIDDEN characters, so " AB;12 " becomes "AB12". The duplicate
		// check compares exact text, so "ab12" would still be added.
		for (char c : code.trim().toCharArray())
			if (FORBIDDEN.indexOf(c) < 0) sb.append(c);
		String number = sb.toString();
		if (number.isEmpty()) return;
		for (C_Ohrnummer o : ohrnummerDaten)
			if (number.equals(o.getOhrnummer())) return;
		ohrnummerDaten.add(new C_Ohrnummer(number, ""));
		refreshList();
	}

	public void doScan(View v) {
		startActivityForResult(new Intent(this, ScannerActivity.class), LAUNCH_SCANNER);
	}

	public void doScanMulti(View v) {
		// Without camera permission, the scanner opens only after the user grants it in
		// onRequestPermissionsResult; a refusal leaves the screen unchanged.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
			return;
		}
		startActivity(new Intent(this, BarcodeActivity.class));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults can be empty when the request is interrupted, which the length check
		// covers.
		if (requestCode == PERMISSION_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startActivity(new Intent(this, BarcodeActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ScannerActivity answers RESULT_OK with "barcode" "" when nothing was scanned.
		if (requestCode == LAUNCH_SCANNER && resultCode == RESULT_OK && data != null)
			addScanned(data.getStringExtra("barcode"));
	}

	public void doSave(View v) {
		Intent result = new Intent();
		// Hands back the whole list including edits; doFinish sets no result, so the caller gets
		// RESULT_CANCELED.
		result.putParcelableArrayListExtra("ohrnummerDaten", ohrnummerDaten);
		setResult(RESULT_OK, result);
		finish();
	}

	public void doFinish(View v) {
		finish();
	}

	/**
	 * Color 1 picks the vzf back and button drawables and button text color, and any other value
	 * picks the mais or green ones; the logo depends only on customer.
	 */
	private void setColors(int customer, int color) {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.wws1_ohrnummer);
		ImageView logo = (ImageView) findViewById(R.id.wws1_ohrnummer_imageLogoMais);
		ImageView back = (ImageView) findViewById(R.id.wws1_ohrnummer_return);

		logo.setImageResource(MainActivity.logoOf(customer));
		rl.setBackgroundResource(MainActivity.backgroundOf(color));
		back.setImageDrawable(getResources().getDrawable(color == 1 ? R.drawable.selector_background_back : R.drawable.selector_background_back_green));
		for (int id : new int[]{R.id.wws1_ohrnummer_take, R.id.wws1_ohrnummer_delete, R.id.wws1_ohrnummer_scan,
				R.id.wws1_ohrnummer_scan_multi, R.id.wws1_ohrnummer_save}) {
			Button b = (Button) findViewById(id);
			b.setBackgroundResource(color == 1 ? R.drawable.wws1_menu_button_vzf_onclick : R.drawable.wws1_menu_button_mais_onclick);
			b.setTextColor(getResources().getColor(color == 1 ? R.color.wws1_menu_button_text : R.color.wws1_menu_button_text_mais));
		}
	}
}
