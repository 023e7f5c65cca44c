package de.miritec.wws1;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.HTML.C_WebView;
import de.miritec.library.cast.C_stream_receiver;
import de.miritec.library.cast.CastTools;
import de.miritec.library.common.FileTools;
import de.miritec.library.common.VarTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Shows a commission's checklist in the page `url` (crm.html). The page reaches this screen
 * through the bridge "X1": it reads the checklist, saves or uploads it, and opens the signature
 * (SignActivity) or the photos (PSActivity, camera app) of one criterion. Started by
 * ReportActivity or, with mandant/mandant_loc/IDMandant, by TrAufActivity.
 */
public class WebActivity extends Activity {

	/** A picture of the page; SignActivity and PSActivity show it behind themselves. */
	public static Bitmap screenBitmap;

	static final int REQUEST_PHOTO = 1;
	static final int REQUEST_CAMERA = 2;

	C_WebView webView;
	final C_JSBridge jsBridge = new C_JSBridge();
	private final C_UploadReceiver uploadReceiver = new C_UploadReceiver();
	/** The reply of HTML_ (array: CheckTyp, client, ID_com, the checklist) for a checklist not loaded yet. */
	private final BroadcastReceiver htmlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String[] reply = CastTools.getArrayFromIntent(intent);
			if (reply != null && reply.length > 3 && ID_com.equals(reply[2])) {
				body = reply[3];
				webView.reload();
			}
		}
	};

	String body, ID_com, ID_com_tech, com_CheckTyp, headerText, headerTextSub, mandant, IDMandant;
	/** The photo the camera app is writing, and the criterion waiting for the camera permission. */
	File photoFile;
	String[] photoCrit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		Intent intent = getIntent();
		body = intent.getStringExtra("body");
		ID_com = intent.getStringExtra("ID_com");
		ID_com_tech = intent.getStringExtra("ID_com_tech");
		com_CheckTyp = intent.getStringExtra("com_CheckTyp");
		headerText = intent.getStringExtra("HeaderText");
		headerTextSub = intent.getStringExtra("HeaderTextSub");
		mandant = intent.getStringExtra("mandant");
		IDMandant = intent.getStringExtra("IDMandant");

		// Too large for the intent: the caller sent "sizeLimit" and the HTML is read here.
		if ("sizeLimit".equals(body)) {
			Cursor c = MainActivity.db.query("commission", new String[]{"com_HTML"}, "ID_com_tech=?", new String[]{ID_com_tech}, null, null, null);
			body = c.moveToFirst() ? c.getString(0) : "";
			c.close();
		}

		((TextView) findViewById(R.id.wws1_web_mandant)).setText(mandant != null
				? mandant + ", " + intent.getStringExtra("mandant_loc")
				: MainActivity.listMandantNr + " (" + MainActivity.listMandantName + ")");
		((TextView) findViewById(R.id.wws1_web_header)).setText(headerText);
		((TextView) findViewById(R.id.wws1_web_header_sub)).setText(headerTextSub);
		setColors(MainActivity.customer, MainActivity.color);

		LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("streamEvent_UP_CR"));
		// TrAufActivity's rows hold no checklist until one was loaded: it is fetched as ReportActivity does.
		if (body == null || body.isEmpty()) {
			LocalBroadcastManager.getInstance(this).registerReceiver(htmlReceiver, new IntentFilter("streamEvent_HTML__ready"));
			MainActivity.startLogin(this, "HTML_", "streamEvent_HTML_", getString(R.string.lib_general_message_download_start),
					getMandantID(), ID_com, new String[]{com_CheckTyp, getMandantID(), ID_com});
		}

		webView = (C_WebView) findViewById(R.id.wws1_web_webview);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(jsBridge, "X1");
		webView.initNormalProceed(false, Color.WHITE, intent.getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(htmlReceiver);
		super.onDestroy();
	}

	/** The page's bridge. Its methods run on a bridge thread, so the work is posted to the UI thread. */
	public class C_JSBridge {

		@JavascriptInterface
		public String getBody() {
			return body;
		}

		/** Stores the answered checklist and closes the screen. */
		@JavascriptInterface
		public void doSave(final String html) {
			runOnUiThread(() -> {
				if (saveChecklist(html)) finish();
			});
		}

		/**
		 * Stores the answered checklist and sends it to the server (UP_CR), followed by the
		 * commission's signatures and photos, one extra a file: "signs/name|base64" or "photos/name|base64".
		 */
		@JavascriptInterface
		public void doUpload(final String html) {
			runOnUiThread(() -> {
				saveChecklist(html);
				ArrayList<String> extra = new ArrayList<>(Arrays.asList(com_CheckTyp, html));
				for (String sub : new String[]{MainActivity.PATH_SUB_SIGNS, MainActivity.PATH_SUB_PHOTOS}) {
					File[] files = FileTools.getFilesOfAType(1, new File(getCommissionPath() + sub));
					for (int i = 0; files != null && i < files.length; i++) {
						try {
							extra.add(sub.substring(1) + "/" + files[i].getName() + "|" + Base64.getEncoder().encodeToString(Files.readAllBytes(files[i].toPath())));
						} catch (IOException e) {
							// an unreadable file stays behind
						}
					}
				}
				MainActivity.startLogin(WebActivity.this, "UP_CR", "streamEvent_UP_CR", getString(R.string.wws1_web__upload),
						getMandantID(), ID_com, extra.toArray(new String[0]));
			});
		}

		@JavascriptInterface
		public void doSign(final String ID_crit, final String crit_kind, final String crit_eval, final String crit_text) {
			runOnUiThread(() -> startCritActivity(SignActivity.class, ID_crit, crit_kind, crit_eval, crit_text));
		}

		@JavascriptInterface
		public void showPhotos(final String ID_crit, final String crit_kind, final String crit_eval, final String crit_text) {
			runOnUiThread(() -> startCritActivity(PSActivity.class, ID_crit, crit_kind, crit_eval, crit_text));
		}

		@JavascriptInterface
		public void takePhoto(final String ID_crit, final String crit_kind, final String crit_eval, final String crit_text) {
			runOnUiThread(() -> capturePhoto(new String[]{ID_crit, crit_kind, crit_eval}));
		}
	}

	/** The commission's client: IDMandant from TrAufActivity, else the selected client. */
	String getMandantID() {
		return IDMandant != null ? IDMandant : MainActivity.listMandantID;
	}

	/** The commission's folder, e.g. ".../mandant/12/commissions/345_B". */
	String getCommissionPath() {
		return MainActivity.PATH_MANDANT + getMandantID() + MainActivity.PATH_SUB_COMMISSIONS + ID_com + "_" + com_CheckTyp;
	}

	/** Writes the checklist into com_HTML and tells the caller that the commission changed. */
	boolean saveChecklist(String html) {
		ContentValues cV = new ContentValues();
		cV.put("ID_com_tech", ID_com_tech);
		cV.put("ID_comp", getMandantID());
		cV.put("ID_com", ID_com);
		cV.put("com_CheckTyp", com_CheckTyp);
		cV.put("com_HTML", html);
		if (MainActivity.cDB_WWS1.updateCommission(2, MainActivity.db, cV) != 2) {
			Toast.makeText(this, R.string.wws1_web__save_error, Toast.LENGTH_LONG).show();
			return false;
		}
		body = html;
		tellCaller("Report_commission_isChanged");
		return true;
	}

	/**
	 * The callers read the flag and ID_com_tech from their own intent in onResume (they have no
	 * onNewIntent), so they are put on the running caller's intent.
	 */
	void tellCaller(String key) {
		Activity caller = IDMandant != null ? TrAufActivity.traufActivityInstance : ReportActivity.reportActivityInstance;
		caller.getIntent().putExtra(key, true).putExtra("ID_com_tech", ID_com_tech);
	}

	/** The reply of UP_CR: "1" means the server stored the checklist. */
	class C_UploadReceiver extends C_stream_receiver {
		@Override
		protected void doSomeThing(String stream, Integer result) {
			if (result == 1 && stream != null && stream.startsWith("1")) {
				tellCaller("Report_commission_isUploaded");
				finish();
			} else {
				Toast.makeText(WebActivity.this, R.string.wws1_web__upload_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Starts SignActivity or PSActivity for one criterion over a picture of the page, after making
	 * sure the criterion and its element are stored.
	 */
	void startCritActivity(Class<?> cls, String ID_crit, String crit_kind, String crit_eval, String crit_text) {
		screenBitmap = Bitmap.createBitmap(Math.max(1, webView.getWidth()), Math.max(1, webView.getHeight()), Bitmap.Config.ARGB_8888);
		webView.draw(new Canvas(screenBitmap));

		Intent intent = new Intent(this, cls);
		intent.putExtra("crit_text", crit_text);
		intent.putExtra("ID_crit", ID_crit);
		intent.putExtra("crit_kind", crit_kind);
		intent.putExtra("crit_eval", crit_eval);
		intent.putExtra("ID_com", ID_com);
		intent.putExtra("com_CheckTyp", com_CheckTyp);
		intent.putExtra("HeaderText", headerText);
		intent.putExtra("HeaderTextSub", headerTextSub);
		intent.putExtra("ID_el_tech", getElement(ID_crit, crit_kind, crit_eval, crit_text));
		intent.putExtra("agbs", getString(R.string.wws1_web__agbs));
		if (IDMandant != null) {
			intent.putExtra("mandant", mandant);
			intent.putExtra("IDMandant", IDMandant);
			// PSActivity builds its folder from listMandantID (SignActivity sets it itself).
			MainActivity.listMandantID = IDMandant;
		}
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/** Finds or creates the criterion row and its element row; returns the element's ID_el_tech. */
	String getElement(String ID_crit, String crit_kind, String crit_eval, String crit_text) {
		String now = VarTools.CalendarToStr(Calendar.getInstance(), "_", true);
		Integer kind = Integer.valueOf(crit_kind);
		String ID_crit_tech = getValue("select ID_crit_tech from criterion where ID_com_tech=? and ID_crit=?", ID_com_tech, ID_crit);
		if (ID_crit_tech == null) {
			ID_crit_tech = UUID.randomUUID().toString();
			MainActivity.cDB_WWS1.updateCriterion(this, 1, MainActivity.db, ID_crit_tech, ID_crit, ID_crit, ID_com_tech, crit_text,
					kind, kind, now, now, crit_eval.isEmpty() ? null : Integer.valueOf(crit_eval), null);
		}
		String ID_el_tech = getValue("select ID_el_tech from element where ID_crit_tech=?", ID_crit_tech);
		if (ID_el_tech == null) {
			ID_el_tech = UUID.randomUUID().toString();
			MainActivity.cDB_WWS1.updateElement(this, 1, MainActivity.db, ID_el_tech, ID_crit, ID_crit_tech, ID_com_tech,
					kind, null, "", null, 0, "", now, now);
		}
		return ID_el_tech;
	}

	private String getValue(String sql, String... args) {
		Cursor c = MainActivity.db.rawQuery(sql, args);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	/**
	 * Lets the camera app write a photo of a criterion {ID_crit, crit_kind, crit_eval} into the
	 * commission's photo folder under the name PSActivity lists:
	 * ID_crit_kind_eval_yyyy_MM_dd_HH_mm_ss.jpg.
	 */
	void capturePhoto(String[] crit) {
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			photoCrit = crit;
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
			return;
		}
		File dir = new File(getCommissionPath() + MainActivity.PATH_SUB_PHOTOS);
		dir.mkdirs();
		photoFile = new File(dir, crit[0] + "_" + crit[1] + "_" + crit[2] + "_"
				+ new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "de.miritec.wws1.fileprovider", photoFile));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			capturePhoto(photoCrit);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture may leave an empty file behind.
		if (requestCode == REQUEST_PHOTO && resultCode != RESULT_OK && photoFile != null) {
			photoFile.delete();
		}
	}

	/** The customer picks the logo; the color picks the background and the buttons. */
	private void setColors(int customer, int color) {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.wws1_web);
		ImageView logo = (ImageView) findViewById(R.id.wws1_web_logo);
		ImageView back = (ImageView) findViewById(R.id.wws1_web_return);
		ImageView menu = (ImageView) findViewById(R.id.wws1_web_user);

		logo.setImageResource(MainActivity.logoOf(customer));
		rl.setBackgroundResource(MainActivity.backgroundOf(color));
		back.setImageResource(color == 1 ? R.drawable.selector_background_back : R.drawable.selector_background_back_green);
		menu.setImageResource(color == 1 ? R.drawable.lib_selector_background_menu_blue : R.drawable.lib_selector_background_menu_green);
	}

	public void doFinish(View v) {
		finish();
	}

	public void forwardToUserActivity(View v) {
		startActivity(new Intent(this, UserActivity.class));
	}
}
