/*
 * Shows the customers held in MainActivity's list as points on a map page in a WebView, and lists
 * the customers that page sends back. Once the page has loaded, setCustomer pushes every row with
 * coordinates into the page's GeoPunkte array and calls init, then a one-shot receiver draws a
 * circle at the first reported position. A second receiver, registered once in onResume, redraws
 * the circle and moves a marker on each location-move broadcast. Intent flags read in
 * onWindowFocusChanged return to the main menu, request a geo location, or start a countdown that
 * waits for a position before navigating. Page script calls do_send, which runs C_DoSend1 to
 * gather, sort and list the matching customers, with much shared state kept in MainActivity's
 * static fields.
 */
package de.miritec.wws1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.cast.C_Location;
import de.miritec.library.cast.C_Simple_receiver;
import de.miritec.library.common.ActivityTools;
import de.miritec.library.common.C_EndlessProgress;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

public class MapActivity extends Activity {

    public final Context  context  = this;
    public final Activity activity = this;

    /**
     * Set to true by initVars in onCreate and cleared on the first onResume, so the move receiver
     * is registered once per activity instance.
     */
    public boolean firstStart;

    public WebView              mWebView;
    /**
     * Drawable id chosen by setColors from the color scheme and later passed to
     * MainActivity.listContacts; it stays null only until setColors runs in onCreate.
     */
    public Integer backgroundAlertRowHeaderCompany  = null;

    C_EndlessProgress           endlessProgress;

    /**
     * Runs for MainActivity.waitMillis4Location ms with one tick per second; it is started only
     * when the intent carries GeoCalcRouteToCustomer.
     */
    private final C_CountDownTimer countDownMap = new C_CountDownTimer(MainActivity.waitMillis4Location, 1000);
    /**
     * One-shot receiver: it unregisters itself on the first broadcastOneGeo message, so only the
     * first position reported after the page loads draws a circle here.
     */
    private final C_Simple_receiver geoPosReceiver   = new C_Simple_receiver() {
        @Override
        protected void doSomeThing(Bundle extras) {
            // nach dem Empfang können wir den BroadcastReceiver abmelden
            LocalBroadcastManager.getInstance(context).unregisterReceiver(geoPosReceiver);

            // Stores the position in MainActivity, where C_CountDownTimer.onTick looks for it
            // before starting navigation.
            MainActivity.actualLat = extras.getDouble("latitude");
            MainActivity.actualLon = extras.getDouble("londitude");
            float lAccuracy = extras.getFloat("accuracy", 0f);
            // The accuracy defaults to 0 when the extra is missing; the argument order longitude,
            // latitude, accuracy matches the drawCircle call in C_GetLocationMoveReceiver.
            mWebView.loadUrl("javascript: drawCircle(" + MainActivity.actualLon + ", " + MainActivity.actualLat + ", " + lAccuracy + ");");
        }
    };
    private final C_GetLocationMoveReceiver getLocationMoveReceiver = new C_GetLocationMoveReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVars();

        setContentView(R.layout.activity_map);
        setColors(MainActivity.customer, MainActivity.color);

        Intent intent = getIntent();
        String strHTTP = intent.getStringExtra("HTTP");

        RelativeLayout relativeContent = findViewById(R.id.wws1_map);
        mWebView = findViewById(R.id.wws1_map_webview);
        // Page script reaches do_send through the object named X1; do_send is annotated with
        // @JavascriptInterface, the annotation WebView requires for a method to be callable from
        // the page.
        mWebView.addJavascriptInterface(new JSInterface(this), "X1");
        mWebView.getSettings().setJavaScriptEnabled(true);                      // JavaScript ermöglichen auf der Seite

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        mWebView.getSettings().setLoadWithOverviewMode(true); // Must for calling a page to fit on all devices
        mWebView.getSettings().setUseWideViewPort(true);      // Must for calling a page to fit on all devices screen
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);            // false means that scroll bar will always visible

        mWebView.setBackgroundColor(getResources().getColor(R.color.wws1_map_background));
        mWebView.loadUrl("file:///android_asset/WWS1_map_cluster/customer.htm");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Order matters: the customer points are pushed and init runs first, then
                // geoPosReceiver is registered before the C_Location is created with the action
                // name broadcastOneGeo, so a broadcast on that action arriving right afterwards
                // can already be received.
                setCustomer();
                registerGeoPos();

                new C_Location(context.getApplicationContext(), true, "broadcastOneGeo", null, null);

                showClientGeoPercentage();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Published in MainActivity so its static helpers can reach the activity now in front.
        MainActivity.currentActivity = this;

        if (firstStart) {
            firstStart = false;
            // Bevor die Activity wirklich startet
            // diesem Receiver sagen, auf Empfang zu schalten
            LocalBroadcastManager.getInstance(this).registerReceiver(getLocationMoveReceiver, new IntentFilter("bc_get_location_move_receiver"));
        }

        RelativeLayout relativeContent = findViewById(R.id.wws1_map);

        // The previous progress instance (null on the first resume) is handed to the constructor,
        // and the new object replaces the field used by the countdown and by C_DoSend1.
        endlessProgress = new C_EndlessProgress(activity, relativeContent, endlessProgress);
        endlessProgress.run();
    }

    @Override
    public  void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags below come from the launching intent and are checked on every focus change; at
        // most one is expected per launch, and the extras are reset at the end.
        Intent intent = activity.getIntent();

        // Zeroing GoMainMenu before finish stops a second focus change from finishing again;
        // doMainBehaviour 1 is left in MainActivity for the main screen to act on.
        if (intent.getIntExtra("GoMainMenu", 0) == 1) {
            intent.putExtra("GoMainMenu", 0);
            MainActivity.setListPos(intent.getStringExtra("IDComp_tech"));
            MainActivity.doMainBehaviour = 1;
            finish();
        }

        if (intent.getIntExtra("GeoLocation", 0) == 1) {
            MainActivity.setListPos(intent.getStringExtra("IDComp_tech"));
            // The location is requested only when MainActivity.askGPSOff returns true.
            if (MainActivity.askGPSOff())
                MainActivity.getGeoLocation(intent);
        }

        if (intent.getIntExtra("GeoCalcRouteToCustomer", 0) == 1) {
            endlessProgress.setVisibility(true);
            // Shares this activity's progress view with MainActivity, then starts the countdown
            // that waits for MainActivity.actualLat and actualLon.
            MainActivity.endlessProgress = endlessProgress;
            countDownMap.start();
        }

        ActivityTools.resetIntentExtras(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleanup happens here only when the activity is really closing. A plain stop, such as
        // another activity on top, keeps the receivers and the timer; onDestroy releases them.
        if (isFinishing()) {
            // Bevor die Activity heruntergefahren wird,
            // muss der Receiver abgemeldet werden
            LocalBroadcastManager.getInstance(context).unregisterReceiver(geoPosReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(getLocationMoveReceiver);
            countDownMap.shutDown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // also when destroyed without finishing, e.g. recreated on rotation
        LocalBroadcastManager.getInstance(context).unregisterReceiver(geoPosReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(getLocationMoveReceiver);
        // LocalBroadcastManager ignores unregistering a receiver it does not hold, so calling this
        // after onStop, or after geoPosReceiver removed itself, does not throw.
        countDownMap.shutDown();
    }

    /**
     * The View parameter gives this the signature Android needs for an android:onClick handler in
     * the layout.
     */
    public void doFinish(View view) {
        finish();
    }

    /**
     * Maskiert einen Text für die Verwendung in einem JavaScript-String in Anführungszeichen
     */
    private static String escapeJs(String s) {
        if (s == null)
            return null;
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a"b becomes a\"b inside the quoted script string.
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Reads every row of MainActivity.listView's adapter, turns the rows with a position into
     * JavaScript array pushes, and ends with init(true), which runs even when no row was pushed.
     */
    void setCustomer() {
        MainActivity.C_MandantListAdapter adapter = (MainActivity.C_MandantListAdapter) MainActivity.listView.getAdapter();

        if (adapter.getCount() != 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Integer lat = adapter.getItem(i).getC_geo_x();
                Integer lon = adapter.getItem(i).getC_geo_y();
                String IDComp_tech = adapter.getItem(i).getIDComp_tech();
                String mandantName = adapter.getItem(i).getMandant_name();
                String kind = adapter.getItem(i).getC_kind().toString();
                String subbranch = adapter.getItem(i).getSubbranch();
                Integer hidden = adapter.getItem(i).getC_sort_hidden_subbranch();

                // Only rows that are both flagged hidden (1) and have a blank subbranch are left
                // off the map.
                if (subbranch.trim().isEmpty() && hidden == 1)
                    continue;

                // A zero in either coordinate counts as no position, so such a customer gets no
                // point.
                if ((lat == 0) || (lon == 0))
                    continue;

                // Coordinates are stored as integer millionths of a degree; 48137154 becomes
                // 48.137154.
                double latDouble = (double) lat / 1000000;                              // Breitengrad
                double lonDouble = (double) lon / 1000000;                              // Längengrad

                // The first element is the adapter position i, not a running count, so skipped
                // rows leave gaps; kind is inserted without quotes, so its toString text becomes a
                // JavaScript expression, while name and id are escaped and quoted.
                mWebView.loadUrl("javascript: GeoPunkte.push(new Array (" +i+ ",\""+escapeJs(mandantName)+"\"," + latDouble + "," + lonDouble + "," + kind + ", 1, 1, 0," + "\"" + escapeJs(IDComp_tech) + "\", 0));");

            }
        }

        mWebView.loadUrl("javascript: init(true);");
    }

    /**
     * Clamps the value into 0..max, so with max 100 an input of 130 becomes 100 and -5 becomes 0;
     * setProgress itself runs through progress.post on the view's UI thread, and the new thread
     * only does the post.
     */
    public void actualize_android_progress(int value, final ProgressBar progress) {
        if (value > progress.getMax())
            value = progress.getMax();

        if (value < 0)
            value = 0;

        final int finalValue = value;
        new Thread(() -> progress.post(() -> progress.setProgress(finalValue))).start();
    }
    
    /**
     * Same onClick signature as doFinish.
     */
    public void forwardToUserActivity(View view) {
        startActivity(new Intent(this, UserActivity.class));
    }

    /**
     * customer picks the logo, color picks the background, the back and menu icons and the list
     * header drawable; any unknown value falls to the default branch.
     */
    private void setColors(int customer, int color) {
        RelativeLayout mainLayout = findViewById(R.id.wws1_map);
        ImageView mLogo = findViewById(R.id.imageLogoMais);
        ImageView back = findViewById(R.id.map_return);
        ImageView user = findViewById(R.id.wws1_map_user);

        switch (customer) {
            case 1:
                mLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_vzf));
                break;
            case 4:
                mLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_toe));
                break;
            case 13:
                mLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_ifta));
                break;
            case 15:
                mLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_rvv));
                break;
            case 16:
                mLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_bek));
                break;
            default:
                mLogo.setImageDrawable(getResources().getDrawable(R.drawable.mais_logo114));
                break;
        }

        switch (color) {
            case 1: // maisBlue
                mainLayout.setBackgroundResource(R.drawable.background_main_vzf);
                back.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back));
                user.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_blue));
                backgroundAlertRowHeaderCompany = R.drawable.wws1_background_main_alert_list_area_company_blue;
                break;
            case 2: // maisGreen
                mainLayout.setBackgroundResource(R.drawable.background_main_rvv1);
                back.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
                user.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
                backgroundAlertRowHeaderCompany = R.drawable.wws1_background_main_alert_list_area_company_green;
                break;
            // Same icons and header as case 2; only the background differs.
            case 3: // rvvGreen
                mainLayout.setBackgroundResource(R.drawable.background_main_rvv2);
                back.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
                user.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
                backgroundAlertRowHeaderCompany = R.drawable.wws1_background_main_alert_list_area_company_green;
                break;
            default: // maisGreen
                mainLayout.setBackgroundResource(R.drawable.background_main_mais);
                back.setImageDrawable(getResources().getDrawable(R.drawable.selector_background_back_green));
                user.setImageDrawable(getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
                backgroundAlertRowHeaderCompany = R.drawable.wws1_background_main_alert_list_area_company_green;
                break;
        }
    }

    /**
     * Called from onPageFinished; the matching unregister happens inside geoPosReceiver on its
     * first message, and again in onStop and onDestroy.
     */
    public void registerGeoPos() {
        LocalBroadcastManager.getInstance(this).registerReceiver(geoPosReceiver, new IntentFilter("broadcastOneGeo"));    // Intentfilter auf Action broadcastOneGeo
    }


    /**
     * Bevor die Activity gestartet wird, zuerst Variablen, Objekte etc. initialisieren
     */
    private void initVars() {
        firstStart = true;
    }

    /**
     * Takes the position from MainActivity's static fields rather than from the intent, draws the
     * circle and moves the marker for the customer at MainActivity.listMandantPos; requireNonNull
     * throws if that item is null.
     */
    public class C_GetLocationMoveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            double lat = MainActivity.locationLat;
            double lon = MainActivity.locationLon;
            mWebView.loadUrl("javascript: drawCircle(" + lon + ", " + lat + ", " + MainActivity.locationAccuracy + ");");
            mWebView.loadUrl("javascript: setMarkerPos(" + lon + ", " + lat + ", \"" + Objects.requireNonNull(MainActivity.dataAdapter.getItem(MainActivity.listMandantPos)).getIDComp_tech() + "\");");
        }
    }

    /**
     * strIDComp must be set before execute, as do_send does; the background step only collects
     * matches, and all view work happens in onProgressUpdate and onPostExecute on the UI thread.
     */
    class C_DoSend1 extends AsyncTask<Void, Integer, Boolean> {

        MainActivity.C_MandantListAdapter   mandantListAdapter;

        final ArrayList<C_mandant_list_adapter> aList = new ArrayList<>();

        String strIDComp;
        String[] IDComp;
        boolean isReturn = false;

        C_DoSend1() {
            super();
            mandantListAdapter  = (MainActivity.C_MandantListAdapter) MainActivity.listView.getAdapter();
        }

        @Override
        protected void onPreExecute() {
            endlessProgress.setVisibility(true);
        }

        @Override
        protected Boolean doInBackground(Void... param) {

            // The regex escape makes the pipe literal; split drops trailing empty parts, so "A|"
            // gives one id, "A||B" gives three with an empty middle, and only input made of
            // separators alone, such as "||", gives an empty array.
            IDComp = strIDComp.split("\\|");

            if (IDComp.length == 0)
                isReturn = false;
            else {
                if (mandantListAdapter.getCount() != 0) {
                    for (int i = 0; i < IDComp.length; i++) {

                        publishProgress(i);

                        if (IDComp[i].isEmpty())
                            continue;

                        int ii;
                        // Linear search that keeps the first row with the same id; an id repeated
                        // in the input adds that row twice, and an id with no match adds nothing.
                        for (ii = 0; ii < mandantListAdapter.getCount(); ii++) {
                            C_mandant_list_adapter item = mandantListAdapter.getItem(ii);
                            if (item.getIDComp_tech().equals(IDComp[i])) {
                                aList.add(item);
                                break;
                            }

                        }

                    }
                }
            }
            // Always false; onPostExecute decides from aList alone.
            return false;
        }

        /**
         * Bei allen Gelegenheiten denen der UserInterface (GUI) angepasst werden muss
         * läuft in diesem Thread
         */
        @Override
        protected void onProgressUpdate(Integer... index) {
            // Integer division over the id count: with 3 ids the ticks show 0, 33 and 66, never
            // 100, since the last index is length-1; length is at least 1 here because progress is
            // published only inside the loop.
            int percent = ((index[0] * 100) / IDComp.length);
            endlessProgress.setSubtext(percent + " %");
            // The 98 threshold is reached only with at least 50 ids (49*100/50 = 98); with fewer,
            // the subtext stays visible.
            if (percent >= 98)
                endlessProgress.setSubtextVisibility(false);
        }

        @Override
        protected void onPostExecute(Boolean isDone) {
            // The progress is hidden; the list is shown only when at least one id matched.
            endlessProgress.setVisibility(false);
            if (!aList.isEmpty()) {
                // Listview mit Kundendaten hefüllen
                Collections.sort(aList, (c_mandant_list_adapter, c_mandant_list_adapter1) -> {
                    // SECONDARY strength compares accents but not letter case, so names differing
                    // only in case sort as equal in the default locale.
                    Collator collator = Collator.getInstance(Locale.getDefault());
                    collator.setStrength(Collator.SECONDARY);
                    return collator.compare(c_mandant_list_adapter.getMandant_name(),
                            c_mandant_list_adapter1.getMandant_name());
                });

                // Passes the header drawable chosen by setColors, which may be null if no scheme
                // was set.
                MainActivity.listContacts(context, aList, true, backgroundAlertRowHeaderCompany);
            }
        }
    }

    public class JSInterface {

        Context context;
        Uri imageUri;
        View view;
        protected boolean doInvisible = false;

        /**
         * Instantiate the interface and set the context
         */
        JSInterface(Context c) {
            context = c;
        }


        /**
         * Sucht die von der Webseite übergebenen Kunden (durch "|" getrennt) und zeigt sie an
         */
        @JavascriptInterface
        public void do_send(String IDComp) {

            // JavaScript bridge calls arrive on a WebView background thread, and an AsyncTask has
            // to be created and executed on the UI thread; each call starts a new task.
            runOnUiThread(() -> {
                C_DoSend1 task = new C_DoSend1();
                task.strIDComp = IDComp;
                task.execute();
            });
        }
    }

    /**
     * goOn decides whether a run may still navigate; isNewStart lets the first tick after a start
     * set goOn back to true, so an earlier shutDown or navigation does not block the next start().
     */
    class C_CountDownTimer extends CountDownTimer {
        boolean goOn = true;
        boolean isNewStart = true;

        public C_CountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            resetIsNewStart();
            MainActivity.setEndlessProgressInvisible();
            // After a navigation or shutDown has cleared goOn, the no-location message is not
            // shown.
            if (!goOn)
                return;

            if ((MainActivity.actualLon == null) || (MainActivity.actualLat == null))
                MainActivity.displayNoLocationMessage();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isNewStart)
                goOn = true;

            isNewStart = false;

            // Navigation starts on the first tick that finds a position; cancel and goOn = false
            // keep it from starting twice.
            if ((goOn) && (MainActivity.actualLon != null) && (MainActivity.actualLat != null)) {
                this.cancel();
                goOn = false;
                MainActivity.setEndlessProgressInvisible();
                MainActivity.doGoogleMapNavigate(context);
            } else
                endlessProgress.setSubtext(
                        getString(R.string.lib_location_wait) +
                                (millisUntilFinished / 1000) + " " +
                                getString(R.string.lib_general_seconds)
                );
        }

        /**
         * Resetting isNewStart means the next start() re-enables goOn on its first tick.
         */
        public void shutDown() {
            resetIsNewStart();
            cancel();
            goOn = false;
            MainActivity.setEndlessProgressInvisible();
        }

        private void resetIsNewStart() {
            isNewStart = true;
        }
    }

    void showClientGeoPercentage() {
        // The setting defaults to "0", which turns the message off.
        String showPercentage = MainActivity.handleMemVar(context, 0, "user_map_do_show_min", null, "0");
        if (showPercentage.equals("0"))
            return;

        int countOnlyOpen = MainActivity.getClientCount()[0];
        // Example: 40 from index 0 and 10 from index 1 give countOnlyVisible 30.
        int countOnlyVisible = countOnlyOpen - MainActivity.getClientCount()[1];
        String minValue = MainActivity.handleMemVar(context, 0, "user_map_min_value", null, MainActivity.mapMinDefaultValue+"");

        int min = Integer.parseInt(minValue);

        // Also guards the division below against a zero count.
        if ((countOnlyOpen == 0) || (countOnlyVisible == 0))
            return;

        // Integer percent: 30 of 40 gives 75, which is shown when the stored minimum is 75 or
        // less.
        int perc = countOnlyVisible * 100 / countOnlyOpen;

        if (perc >= min) {
            String textBeforePerc;
            String textAfterPerc;

            // The singular texts are used only when countOnlyVisible is exactly 1.
            if (countOnlyVisible == 1) {
                textBeforePerc = getString(R.string.wws1_map_over_min_1a);
                textAfterPerc = getString(R.string.wws1_map_over_min_2a);
            } else {
                textBeforePerc = getString(R.string.wws1_map_over_min_1b);
                textAfterPerc = getString(R.string.wws1_map_over_min_2b);
            }

            String message =
                    countOnlyVisible + " " +
                            textBeforePerc + " " +
                            perc + " " +
                            textAfterPerc;


            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
