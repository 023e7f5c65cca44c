package de.miritec.wws1;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.HTML.C_WebView;
import de.miritec.library.HTML.innerHTML;
import de.miritec.library.cast.C_stream_receiver;

import java.util.Arrays;

/**
 * Shows one table of the current client under two HTML headers (extras AnimalKind, IDReport,
 * HTMLHeader, HTMLHeader2): 101 its animals, 100 the S-list of report IDReport, 0 / 1 its pig /
 * cattle transport orders. The table is the stored list row, else it is fetched with TABLE and
 * stored. Transport orders offer a new order (TransActivity).
 */
public class ListActivity extends Activity {

	/** 1 = fetch the table anew on the next resume (TransActivity sets it after a sent order). */
	public static int what2Do = 0;

	int animalKind;
	String idReport, header, header2;
	/** The table text (lines with "|" cells, row 0 the header, last row END LIST); null: not yet there, "": none. */
	String tableText;
	boolean pageReady = false;
	C_WebView webView;

	private final C_stream_receiver streamReceiver_TABLE = new C_stream_receiver() {
		@Override
		protected void doSomeThing(String stream, Integer result) {
			if (result == 1) {
				tableText = stream;
				storeList(stream);
			} else if (tableText == null) {
				// not answered and nothing stored: the page says there are no data
				tableText = "";
			}
			showTable();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		Intent intent = getIntent();
		animalKind = intent.getIntExtra("AnimalKind", 101);
		idReport = intent.getStringExtra("IDReport");
		if (idReport == null) idReport = "";
		header = intent.getStringExtra("HTMLHeader");
		header2 = intent.getStringExtra("HTMLHeader2");

		setColors(MainActivity.customer, MainActivity.color);
		((TextView) findViewById(R.id.wws1_list_header)).setText(MainActivity.listMandantNr + " (" + MainActivity.listMandantName + ")");

		// Only transport orders can get a new one.
		if (animalKind == 0 || animalKind == 1)
			findViewById(R.id.wws1_list_new_order).setVisibility(View.VISIBLE);

		LocalBroadcastManager.getInstance(this).registerReceiver(streamReceiver_TABLE, new IntentFilter("streamEvent_TABLE"));

		webView = (C_WebView) findViewById(R.id.wws1_list_webview);
		webView.initNormalProceed(false, 0, null);
		webView.setWebViewClient(webView.new C_WebViewClient() {
			@Override
			protected void doSomethingAfterPageFinish() {
				pageReady = true;
				showTable();
			}
		});
		webView.loadUrl("file:///android_asset/WWS1_list/list.html");

		tableText = readList();
		// Nothing stored yet: onResume fetches it.
		if (tableText == null) what2Do = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (what2Do == 1) {
			what2Do = 0;
			doLoadTable();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(streamReceiver_TABLE);
	}

	/** list_kind of the stored row: 2 a report's S-list (by IDReport), 1 animals, 3 transport orders. */
	int getListKind() {
		return animalKind == 100 ? 2 : animalKind == 101 ? 1 : 3;
	}

	String getListIDReport() {
		return animalKind == 100 ? idReport : String.valueOf(animalKind);
	}

	String readList() {
		String text = null;
		Cursor c = MainActivity.db.query("list", new String[]{"list_text"}, "IDCompany=? and list_kind=? and IDReport=?",
				new String[]{MainActivity.listMandantID, String.valueOf(getListKind()), getListIDReport()}, null, null, null);
		if (c.moveToFirst()) text = c.getString(0);
		c.close();
		return text;
	}

	void storeList(String text) {
		ContentValues cv = new ContentValues();
		cv.put("IDCompany", MainActivity.listMandantID);
		cv.put("IDReport", getListIDReport());
		cv.put("list_kind", getListKind());
		cv.put("list_kind_sub", 0);
		cv.put("list_kind_Sub2", 0);
		cv.put("list_kind_Sub3", "");
		cv.put("list_text", text);
		cv.put("list_Text2", "");
		MainActivity.cDB_WWS1.updateList(this, 2, MainActivity.db, cv);
	}

	void doLoadTable() {
		MainActivity.startLogin(getApplicationContext(), "TABLE", "streamEvent_TABLE",
				getString(R.string.lib_general_message_download_start), MainActivity.listMandantID,
				String.valueOf(animalKind), new String[]{idReport});
	}

	/** Hands headers and table to the page once it is loaded; the cells are escaped for JS, the table's tags come so. */
	void showTable() {
		if (!pageReady || tableText == null) return;
		String table = tableText.isEmpty() ? jsText(getString(R.string.wws1_list__no_data))
				: "<table>" + innerHTML.getHTMLTableInnerMais(0, -1, Arrays.stream(tableText.split("\r\n")).map(ListActivity::jsText).toArray(String[]::new), "\\|", false) + "</table>";
		webView.evaluateJavascript("setList(\"" + jsText(header) + "\",\"" + jsText(header2) + "\",\"" + table + "\");", null);
	}

	/** Text as the inside of a double-quoted JS string. */
	static String jsText(String s) {
		if (s == null) return "";
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "<br>");
	}

	public void doNewOrder(View v) {
		Intent intent = new Intent(this, TransActivity.class);
		intent.putExtra("AnimalKind", animalKind);
		startActivity(intent);
	}

	private void setColors(int customer, int color) {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.wws1_list);
		ImageView logo = (ImageView) findViewById(R.id.wws1_list_imageLogoMais);
		ImageView back = (ImageView) findViewById(R.id.wws1_list_return);
		ImageView menu = (ImageView) findViewById(R.id.wws1_list_user);
		Button newOrder = (Button) findViewById(R.id.wws1_list_new_order);

		logo.setImageResource(MainActivity.logoOf(customer));
		rl.setBackgroundResource(MainActivity.backgroundOf(color));
		back.setImageDrawable(getResources().getDrawable(color == 1 ? R.drawable.selector_background_back : R.drawable.selector_background_back_green));
		menu.setImageDrawable(getResources().getDrawable(color == 1 ? R.drawable.lib_selector_background_menu_blue : R.drawable.lib_selector_background_menu_green));
		newOrder.setBackgroundResource(color == 1 ? R.drawable.wws1_menu_button_vzf_onclick : R.drawable.wws1_menu_button_mais_onclick);
		newOrder.setTextColor(getResources().getColor(color == 1 ? R.color.wws1_menu_button_text : R.color.wws1_menu_button_text_mais));
	}

	public void doFinish(View v) {
		finish();
	}

	public void forwardToUserActivity(View v) {
		Intent intent = new Intent(this, UserActivity.class);
		startActivity(intent);
	}
}
