/*
 * Holds app-wide state as statics that other screens read and write: the storage paths, the
 * database handles, login and branding values read from SharedPreferences, and the selected client
 * (listMandant*). Server requests go through startLogin, which posts a form on a single background
 * thread and passes the reply back on the main thread to answer. answer imports the reply into the
 * database and sends a local broadcast, except for MANDT, ANSPR and A_CRM, which hand it on.
 * onCreate must run before the static helpers, since it sets the paths, opens the database and
 * builds the adapter they use.
 */
package de.miritec.wws1;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.cast.C_Location;
import de.miritec.library.common.ActivityTools;
import de.miritec.library.common.C_EndlessProgress;
import de.miritec.library.common.C_Lib_SideBar;
import de.miritec.library.common.CommonTools;
import de.miritec.library.common.DisplayTools;
import de.miritec.library.common.Permissions;
import de.miritec.library.common.VarTools;
import de.miritec.wws1.db.C_DB_WWS1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The start screen with the client list, and the static hub of the app: memory variables, the
 * login state and branding, the database handles, the current client, the server exchange
 * (startLogin/getLogin and the import of every reply) and the location helpers.
 */
public class MainActivity extends Activity {

    // storage (PATH_MANDANT and PATH_MANDANT_ALL are set in onCreate)
    public static String PATH_MANDANT;
    /**
     * The client root folder has no trailing slash. PATH_MANDANT adds one, so a client id can be
     * appended directly, as in PATH_MANDANT + id + PATH_SUB_REPORTS.
     */
    public static String PATH_MANDANT_ALL;
    /**
     * Subfolders are appended after a client id. For client "7" and report "12", saveDownload
     * builds mandant/7/reports/12_S/pdf from these parts.
     */
    public static final String PATH_SUB_COMMISSIONS = "/commissions/";
    public static final String PATH_SUB_REPORTS = "/reports/";
    public static final String PATH_SUB_INVOICES = "/invoices/";
    public static final String PATH_SUB_DOCUMENTS = "/documents/";
    public static final String PATH_SUB_PDF = "/pdf";
    public static final String PATH_SUB_DOC = "/doc";
    public static final String PATH_SUB_SIGNS = "/signs";
    public static final String PATH_SUB_PHOTOS = "/photos";

    // database, instances
    public static C_DB_WWS1 cDB_WWS1;
    /**
     * The one writable database, opened in onCreate and also handed to cDB_WWS1. It is used from
     * the main thread and, through saveDownload, from the exchange thread.
     */
    public static SQLiteDatabase db;
    /**
     * A new random id on each onCreate, passed to the client and contact imports.
     */
    public static String appInstance = "";
    public static MainActivity mainActivityInstance;
    /**
     * MainActivity sets this in onResume. askGPSOff, getGeoLocation and displayNoLocationMessage
     * use it as their context.
     */
    public static Activity currentActivity;

    // login state and branding (memory variables of the Ident reply)
    public static int berechtigung;
    /**
     * readLogin fills customer, color and berechtigung from the stored login. customer picks the
     * logo and region code, color picks backgrounds and icon sets, and berechtigung above 0
     * enables the signed-in actions.
     */
    public static int customer;
    public static int color;
    public static String customer_group = "";
    public static int modeExe;
    public static int error_receiver;
    /**
     * Eleven flags. In this class only index 10 is read: a value of 1 stops isDelReports from ever
     * answering true.
     */
    public static int[] demoModes = new int[11];
    /**
     * The memory variables filled from the fields of the Ident reply's second line.
     * C_LoginReceiver stores field i under key i, in this order.
     */
    static final String[] LOGIN_KEYS = {"userAccess_last", "status", "customer", "color", "customer_group",
            "customer_name", "customer_phone", "customer_mail", "ident_website", "main_schlacht_config"};

    // client list and the current client
    public static ListView listView;
    public static C_MandantListAdapter dataAdapter;
    /**
     * A position in the shown, filtered rows. onResume (through doMainBehaviour) and
     * doGoogleMapNavigate pass it back to the adapter.
     */
    public static int listMandantPos;
    /**
     * IDCompany of the selected client, null until one is selected. onResume's report deletion
     * waits for it.
     */
    public static String listMandantID;
    public static String listMandantNr;
    public static String listMandantName;
    public static String listMandantPhone;
    /**
     * Read by clearDataAdapter and reset there after one use.
     */
    public static boolean isDeleteAll;
    /**
     * Set to 1 once the client list is current after a good login, whether it was imported or was
     * not due.
     */
    public static int firstLoginAndListReady;
    /**
     * A value of 1 makes the next onResume open the menu of listMandantPos; the value is then set
     * to -1.
     */
    public static int doMainBehaviour;
    /**
     * Ids of clients with a CRMLM request in flight. startLogin adds an id and answer removes it
     * when the reply comes, whatever the result.
     */
    public static List<String> aListMandantID4Report = new ArrayList<>();
    /**
     * The rows of the open contact dialog; showNotes edits this list in place.
     */
    public static ArrayList<C_alert_list_data_adapter> alertAdapterList;
    /**
     * Icon templates set by setColors. Each list row draws its own copy made from the template's
     * constant state.
     */
    public static Drawable mandant_list_pig, mandant_list_cow, mandant_list_animals, mandant_list_transport;

    // transport order and SMS
    public static String newTr_message;
    public static String newTr_comment;
    public static boolean newTr_callback;
    /**
     * True while a transport order goes out as SMS. It is cleared when NEWTR succeeds or when
     * every SMS part has been reported sent.
     */
    public static boolean newTr_receiver_isBusy;
    /**
     * counterSMSSplit is the number of parts of the SMS. counterSMSSplitSend counts the parts
     * smsSendReceiver has seen so far.
     */
    public static int counterSMSSplit;
    public static int counterSMSSplitSend;

    // location
    public static Double actualLat, actualLon;
    /**
     * locationLat, locationLon and locationAccuracy hold the last fix of getGeoLocation. actualLat
     * and actualLon hold the device position for the route and stay null until a fix arrives.
     */
    public static double locationLat, locationLon;
    public static float locationAccuracy;
    public static C_EndlessProgress endlessProgress;
    /**
     * How long the route search in onWindowFocusChanged waits for a fix, in milliseconds.
     */
    public static final long waitMillis4Location = 30000;
    public static final int searchLocationMaxTime = 60;     // seconds
    /**
     * Accuracy limits in metres. locationToleranzMax is also the default tolerance and the value
     * the growing tolerance reaches at the end of a search.
     */
    public static final int locationToleranzMin = 10;       // metres
    public static final int locationToleranzMax = 100;
    public static final int mapMinDefaultValue = 80;        // percent
    public static final int mapMinValue0 = 0;
    public static final int mapMinValue100 = 100;

    /** Requests run one after the other on this thread. */
    private static final ExecutorService exchange = Executors.newSingleThreadExecutor();

    /**
     * Mirrors the memory variable filter_customer. Setting its text fires the TextWatcher, which
     * stores the text again and filters, so displayListView sets it only when it differs.
     */
    private EditText filterView;
    /**
     * Per instance, so the permission request is made at most once in this activity's life.
     */
    private boolean permissionsAsked;
    /**
     * Kept so onDestroy can unregister the same callback.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Registered for streamEvent_main, the Ident login started from onCreate. After the base class
     * has stored the reply, a login with berechtigung above 0 fetches the general data.
     */
    private final C_LoginReceiver loginReceiver = new C_LoginReceiver() {
        @Override
        protected void doSomeThing(String event, int result) {
            if (berechtigung > 0) streamGeneralData();
        }
    };

    private final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Per the MANDT case, the client import sends this action; the contact request
                // follows it.
                case "streamEvent_ANSPR_init":
                    startLogin(getApplicationContext(), "ANSPR", "streamEvent_ANSPR", null, null, null, null);
                    break;
                // The contact import has finished. The screen is rebranded with the possibly new
                // login values, the list is rebuilt, and main_list_time is stamped for isListDue
                // to read back.
                case "bc_mainListInsertReady":
                    setColors(customer, color);
                    displayListView();
                    // The "dd.MM.yyyy HH:mm" format matters: isListDue parses only the part before
                    // the space, split at the dots.
                    handleMemVar(context, 1, "main_list_time", new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN).format(new Date()), null);
                    firstLoginAndListReady = 1;
                    break;
                case "notificationReceived":
                    // Only notices flagged with newcommissions 1 lead to checkPush, which reloads
                    // the commissions when "push" is "1".
                    if (intent.getIntExtra("newcommissions", 0) == 1) checkPush();
                    break;
            }
        }
    };

    /** Counts the sent parts of a transport order SMS; the last one ends the order. */
    private final BroadcastReceiver smsSendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pre-increment counts this part first. With counterSMSSplit 3, the third
            // broadcast makes counterSMSSplitSend 3 and ends the order.
            if (++counterSMSSplitSend >= counterSMSSplit) {
                newTr_receiver_isBusy = false;
                send(context, "newTrReceiverReady", null, null, null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivityInstance = this;
        appInstance = UUID.randomUUID().toString();

        // App-specific external storage, or internal files when that is unavailable. The mandant
        // folder is created at once, so later mkdirs calls only add client subfolders.
        File root = getExternalFilesDir(null);
        PATH_MANDANT_ALL = (root != null ? root : getFilesDir()).getAbsolutePath() + "/mandant";
        PATH_MANDANT = PATH_MANDANT_ALL + "/";
        new File(PATH_MANDANT_ALL).mkdirs();

        // The helper gets the same database handle, the application context and the progress views
        // its imports report to. All of these must be set before any reply reaches answer.
        cDB_WWS1 = new C_DB_WWS1(this);
        db = cDB_WWS1.getWritableDatabase();
        cDB_WWS1.db = db;
        cDB_WWS1.context = getApplicationContext();
        cDB_WWS1.progressBar = (ProgressBar) findViewById(R.id.wws1_main_progressbar);
        cDB_WWS1.progressbarText = (TextView) findViewById(R.id.wws1_main_progressbar_text);

        try {
            // The manifest meta-data value "mode"; 0 when the package is not found.
            modeExe = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("mode");
        } catch (PackageManager.NameNotFoundException e) {
            modeExe = 0;
        }
        // readLogin runs before setColors, so the branding comes from the last stored login before
        // any new reply.
        readLogin(this);
        setColors(customer, color);

        listView = (ListView) findViewById(R.id.wws1_main_list);
        C_Lib_SideBar sidebar = (C_Lib_SideBar) findViewById(R.id.wws1_main_sidebar);
        sidebar.setListView(listView);
        sidebar.layout = (ViewGroup) findViewById(R.id.wws1_main);
        sidebar.initShowCharacter();
        filterView = (EditText) findViewById(R.id.wws1_main_filter);
        // displayListView runs before the watcher is added. Its setText of the stored filter must
        // not reach the watcher while dataAdapter does not exist yet.
        displayListView();
        filterView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Each edit is stored as filter_customer and filters in the background; publishResults
            // then swaps in the shown rows.
            public void afterTextChanged(Editable s) {
                handleMemVar(MainActivity.this, 1, "filter_customer", s.toString(), "");
                dataAdapter.getFilter().filter(s.toString());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMenu(position);
            }
        });

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(loginReceiver, new IntentFilter("streamEvent_main"));
        // One receiver serves all three actions; its onReceive switches on the action.
        for (String action : new String[]{"streamEvent_ANSPR_init", "bc_mainListInsertReady", "notificationReceived"})
            lbm.registerReceiver(mainReceiver, new IntentFilter(action));
        // Registered with the RECEIVER_NOT_EXPORTED flag, for the sent reports of the SMS parts.
        ApiCompat.registerReceiver(this, smsSendReceiver, new IntentFilter("de.miritec.wws1_mais.SMSSend"), Context.RECEIVER_NOT_EXPORTED);
        // Gaining and losing the default network both just announce bc_NetworkStatusChanged.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                send(getApplicationContext(), "bc_NetworkStatusChanged", null, null, null);
            }

            @Override
            public void onLost(Network network) {
                send(getApplicationContext(), "bc_NetworkStatusChanged", null, null, null);
            }
        };
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                ApiCompat.createChannel("channel_id", getString(R.string.wws1_main_channel_name), NotificationManager.IMPORTANCE_HIGH));

        // An Exit intent finishes here, before any login starts.
        if (!handleIntent(getIntent())) {
            // without a stored user the user screen comes first; its login loads the list
            if (handleMemVar(this, 0, "user1", null, "").isEmpty())
                startActivity(new Intent(this, UserActivity.class));
            else
                getLogin(getApplicationContext(), "Ident", "streamEvent_main", null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes onWindowFocusChanged read the extras of the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        // back from a client's screens: its quick reports go when "del_reports_after" is 1 (after viewing)
        if (listMandantID != null && isDelReports(this, "1"))
            for (String table : new String[]{"report_value", "report"}) db.delete(table, "IDCompany=?", new String[]{listMandantID});
        // MapActivity's "GoMainMenu" chose a client
        if (doMainBehaviour == 1) {
            // Reset before showMenu, so a later resume does not open the menu again.
            doMainBehaviour = -1;
            showMenu(listMandantPos);
        }
        checkPush();
        // once signed in: location (C_Location, the map) and, on Android 13+, posting notices, where not granted
        if (berechtigung > 0 && !permissionsAsked) {
            permissionsAsked = true;
            // The location permissions are always listed, and notifications only from Android 13.
            // Already granted ones are removed, so only missing ones are requested.
            ArrayList<String> missing = new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) missing.add(Manifest.permission.POST_NOTIFICATIONS);
            missing.removeIf(p -> CommonTools.hasPermission(p, this));
            if (!missing.isEmpty()) requestPermissions(missing.toArray(new String[0]), Permissions.LOCATION_NOTIFICATIONS);
        }
    }

    /** The contact dialog's location actions (extras on this intent, as on MapActivity's) run when the dialog has closed. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent intent = getIntent();
        // Runs on every focus change. GeoLocation 1 selects the client IDComp_tech and, unless
        // askGPSOff returns false, searches for its position.
        if (intent.getIntExtra("GeoLocation", 0) == 1) {
            setListPos(intent.getStringExtra("IDComp_tech"));
            if (askGPSOff()) getGeoLocation(intent);
        }
        if (intent.getIntExtra("GeoCalcRouteToCustomer", 0) == 1) {
            // as MapActivity's countdown: the route after a location fix, the message when none comes in time
            final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            // A one-shot receiver that unregisters itself on the first broadcast, fix or not. A
            // broadcast without latitude means no fix came in time.
            lbm.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent fix) {
                    lbm.unregisterReceiver(this);
                    if (fix.hasExtra("latitude")) {
                        actualLat = fix.getDoubleExtra("latitude", 0);
                        // The longitude is read from the extra "londitude", the same key
                        // getGeoLocation reads.
                        actualLon = fix.getDoubleExtra("londitude", 0);
                        doGoogleMapNavigate(MainActivity.this);
                    } else {
                        displayNoLocationMessage();
                    }
                }
            }, new IntentFilter("bc_route_location"));
            // The receiver is registered first, so it is in place when the search reports.
            new C_Location(getApplicationContext(), true, "bc_route_location", waitMillis4Location, null);
        }
        ActivityTools.resetIntentExtras(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mainReceiver);
        unregisterReceiver(smsSendReceiver);
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
    }

    /** "Exit" ends the app (returns true), "showMain" shows the list again. */
    private boolean handleIntent(Intent intent) {
        if (intent.getBooleanExtra("Exit", false)) {
            finish();
            return true;
        }
        // showMain rebuilds the list but still returns false, so onCreate goes on to the user and
        // login check.
        if (intent.getIntExtra("showMain", 0) == 1) displayListView();
        return false;
    }

    /** A push message set "push": the commissions are reloaded quietly. */
    void checkPush() {
        // "push" is reset before the request, so a second checkPush (from onResume and a notice)
        // does not start a second reload.
        if (handleMemVar(this, 0, "push", null, "0").equals("1")) {
            handleMemVar(this, 1, "push", "0", "0");
            startLogin(getApplicationContext(), "CRMLF", "streamEvent_CRMLF", null, null, null, null);
        }
    }

    public void forwardToUserActivity(View view) {
        startActivity(new Intent(this, UserActivity.class));
    }

    public void doMap(View view) {
        startActivity(new Intent(this, MapActivity.class));
    }

    public void doTrAuf(View view) {
        startActivity(new Intent(this, TrAufActivity.class));
    }

    //*** CLIENT LIST ***

    /** Reads table client into a new adapter, sorted by "sort_customer", filtered by "filter_customer" and "show_service". */
    void displayListView() {
        // The stored filter is put back into the field, and the adapter below is built with the
        // same text.
        String filter = handleMemVar(this, 0, "filter_customer", null, "");
        if (!filterView.getText().toString().equals(filter)) filterView.setText(filter);

        ArrayList<C_mandant_list_adapter> rows = new ArrayList<>();
        // Every client row is read. col turns null into "", so the checks and upper-casing below
        // never see null.
        Cursor c = db.query("client", null, null, null, null, null, null);
        while (c.moveToNext()) {
            String name = col(c, "c_name_company"), loc = col(c, "c_loc");
            // A client counts as having a phone when any of its three numbers is non-blank.
            boolean noPhone = (col(c, "c_Phone1") + col(c, "c_Phone2") + col(c, "c_Phone3")).trim().isEmpty();
            // Name, number and location are passed again as sort keys, with name and location
            // upper-cased, so filter and side bar compare in capitals.
            rows.add(new C_mandant_list_adapter(col(c, "IDComp_tech"), col(c, "IDCompany"), col(c, "c_custom_no"), name, col(c, "c_name_add"), loc,
                    col(c, "c_status_1").equals("X"), col(c, "c_status_2").equals("X"), col(c, "c_status_3").equals("X"), col(c, "c_status_4").equals("X"),
                    col(c, "c_branch_office"), name.toUpperCase(), col(c, "c_custom_no"), loc.toUpperCase(), 0,
                    col(c, "c_mail").trim().isEmpty() ? 0 : 1, noPhone ? 0 : 1, "", num(col(c, "c_kind")), num(col(c, "c_kind_sub")),
                    num(col(c, "c_geo_x")), num(col(c, "c_geo_y")), col(c, "c_postal_code"), col(c, "c_adress"), col(c, "c_country"),
                    col(c, "c_vvvo"), num(col(c, "c_hasopencomm"))));
        }
        c.close();
        // The default 1 sorts by name; sortKey maps 2 and 3 to number and location.
        final int sort = num(handleMemVar(this, 0, "sort_customer", null, "1"));
        final Collator collator = Collator.getInstance(Locale.getDefault());
        // SECONDARY strength ignores case but keeps accents apart. For example, "meyer" and
        // "Meyer" tie and fall through to the name comparison.
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(rows, new Comparator<C_mandant_list_adapter>() {
            public int compare(C_mandant_list_adapter a, C_mandant_list_adapter b) {
                int r = collator.compare(C_MandantListAdapter.sortKey(a, sort), C_MandantListAdapter.sortKey(b, sort));
                // Ties on the sort key, such as two clients at the same location, are broken by
                // name.
                return r != 0 ? r : collator.compare(a.getMandant_name(), b.getMandant_name());
            }
        });
        // show_service "1" keeps clients of every kind; otherwise only kind 0 is shown.
        dataAdapter = new C_MandantListAdapter(this, rows, sort, handleMemVar(this, 0, "show_service", null, "0").equals("1"), filter);
        listView.setAdapter(dataAdapter);
    }

    /**
     * Whether the start fetches the client list: always when no client is stored, otherwise as
     * "actualize_client_option" says by the last fetch (main_list_time): 1 at each start, 2 once a
     * day, 3 once a week, 4 only by hand.
     */
    static boolean isListDue(Context context) {
        // With the default 4, clients are fetched only by hand once any are stored.
        int option = num(handleMemVar(context, 0, "actualize_client_option", null, "4"));
        // An empty client table forces the fetch, whatever the option says.
        if (option == 1 || DatabaseUtils.queryNumEntries(db, "client") == 0) return true;
        if (option == 4) return false;
        // Only the date part of main_list_time, before the space, is parsed, split at the dots.
        Calendar due = VarTools.StrAToCalendar(handleMemVar(context, 0, "main_list_time", null, "").split(" ")[0], "\\.");
        // A null parse result, as when no fetch has been stamped, counts as due.
        if (due == null) return true;
        // Option 2 adds one day and every other option reaching here adds seven. The fetch is due
        // once that day is not after now, so with option 2 a fetch stamped one day ago is due
        // again.
        due.add(Calendar.DAY_OF_MONTH, option == 2 ? 1 : 7);
        return !due.after(Calendar.getInstance());
    }

    /** Whether "del_reports_after" is this choice (1 after viewing, 2 on loading new reports); off while demoModes[10] is 1. */
    static boolean isDelReports(Context context, String when) {
        // The default is 2. demoModes[10] set to 1 turns both choices off.
        return demoModes[10] != 1 && handleMemVar(context, 0, "del_reports_after", null, "2").equals(when);
    }

    /** A tap on a client: select it, ask for its SALMO and QS status and open its menu. */
    void showMenu(int position) {
        // position indexes the shown rows (aList), not all clients.
        C_mandant_list_adapter row = dataAdapter.getItem(position);
        select(row, position);
        // Two SALMO requests, with param 0 and 1. answer stores each reply as client_prop category
        // 1 with that subcategory and sends bc_SalmoReady.
        startLogin(getApplicationContext(), "SALMO", "streamEvent_SALMO", null, listMandantID, "0", null);
        startLogin(getApplicationContext(), "SALMO", "streamEvent_SALMO", null, listMandantID, "1", null);
        // MenuActivity gets the row's four flags as extras.
        startActivity(new Intent(this, MenuActivity.class).putExtra("pig", row.getPig()).putExtra("cow", row.getCow())
                .putExtra("animals", row.getAnimals()).putExtra("transport", row.getTransport()));
    }

    /** The phone icon of a row opens the contact dialog (CALL_PHONE is asked for first). */
    void callPhone(C_mandant_list_adapter row) {
        // Without CALL_PHONE only the request is made, and the dialog does not open on this tap.
        if (!CommonTools.hasPermission(Manifest.permission.CALL_PHONE, this)) {
            CommonTools.requestPermission(Manifest.permission.CALL_PHONE, Permissions.CALL_PHONE, this);
            return;
        }
        // The shown position is looked up again by IDComp_tech; it is 0 when the row is not shown.
        select(row, dataAdapter.getMandantListPosFromIDTech(row.getIDComp_tech()));
        ArrayList<C_mandant_list_adapter> rows = new ArrayList<>();
        rows.add(row);
        // color 1 picks the first header background, and any other value the second.
        listContacts(this, rows, false, color == 1 ? R.drawable.wws1_background_main_alert_list_area_company_blue : R.drawable.wws1_background_main_alert_list_area_company_green);
    }

    static void select(C_mandant_list_adapter row, int position) {
        // The current-client statics are set together. listMandantPhone is the first non-blank
        // phone, or null when there is none.
        listMandantPos = position;
        listMandantID = row.getIDMandant();
        listMandantNr = row.getMandant_nr();
        listMandantName = row.getMandant_name();
        String[] phones = getMandantPhones(listMandantID);
        listMandantPhone = phones.length == 0 ? null : phones[0];
    }

    /** Selects the client with this IDComp_tech; an unknown id changes nothing. */
    public static void setListPos(String IDComp_tech) {
        // The client is looked up in all clients, but the position comes from the shown rows, 0
        // when it is filtered out. dataAdapter must already exist.
        C_mandant_list_adapter row = dataAdapter.getMandantDataFromID(0, IDComp_tech);
        if (row != null) select(row, dataAdapter.getMandantListPosFromIDTech(IDComp_tech));
    }

    /** [0] clients shown, [1] of them without a position, [2] all clients. */
    public static int[] getClientCount() {
        // All three counts stay 0 before the adapter exists.
        int[] count = new int[3];
        if (dataAdapter == null) return count;
        count[0] = dataAdapter.getCount();
        // A shown client counts as lacking a position when either coordinate is 0.
        for (int i = 0; i < count[0]; i++)
            if (dataAdapter.getItem(i).getC_geo_x() == 0 || dataAdapter.getItem(i).getC_geo_y() == 0) count[1]++;
        count[2] = dataAdapter.getaListOrig().size();
        return count;
    }

    /** Deletes the clients (all client data when isDeleteAll is set, which is reset) and empties the list. */
    public static void clearDataAdapter(final Activity activity) {
        // Mode 0 when isDeleteAll is set, else 1. The flag is reset right after, so it covers one
        // call.
        cDB_WWS1.deleteAllClient(isDeleteAll ? 0 : 1, activity.getApplicationContext(), db);
        isDeleteAll = false;
        // The list changes run on the UI thread, where adapter changes belong.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dataAdapter.aList.clear();
                dataAdapter.aListOrig.clear();
                dataAdapter.notifyDataSetChanged();
            }
        });
    }

    public static String[] getMandantPhones(String IDCompany) {
        ArrayList<String> phones = new ArrayList<>();
        // Only the first matching row is read. Blank and null numbers are skipped and the rest
        // trimmed, in field order.
        Cursor c = db.query("client", new String[]{"c_Phone1", "c_Phone2", "c_Phone3"}, "IDCompany=?", new String[]{IDCompany}, null, null, null);
        if (c.moveToFirst())
            for (int i = 0; i < 3; i++)
                if (c.getString(i) != null && !c.getString(i).trim().isEmpty()) phones.add(c.getString(i).trim());
        c.close();
        return phones.toArray(new String[0]);
    }

    /** The client list's adapter: aListOrig holds every client, aList the shown ones. */
    public static class C_MandantListAdapter extends ArrayAdapter<C_mandant_list_adapter> implements SectionIndexer {
        /**
         * aListOrig is a copy of all rows. aList is replaced as a whole by each filter run.
         */
        final ArrayList<C_mandant_list_adapter> aListOrig;
        ArrayList<C_mandant_list_adapter> aList;
        private final int sort;
        private final boolean showService;
        /**
         * performFiltering runs on a worker thread and only reads aListOrig; publishResults swaps
         * aList on the UI thread.
         */
        private final Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = filtered(constraint == null ? "" : constraint.toString());
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                aList = (ArrayList<C_mandant_list_adapter>) results.values;
                notifyDataSetChanged();
            }
        };

        C_MandantListAdapter(Context context, ArrayList<C_mandant_list_adapter> rows, int sort, boolean showService, String filterText) {
            // The ArrayAdapter base gets the rows too, but getCount, getItem and getView all work
            // on aList.
            super(context, R.layout.layout_main_list, rows);
            this.aListOrig = new ArrayList<>(rows);
            this.sort = sort;
            this.showService = showService;
            // The first filter runs synchronously here, so the list is already filtered when it is
            // set.
            this.aList = filtered(filterText);
        }

        /** Name, customer number or location, as "sort_customer" 1, 2 or 3 says. */
        static String sortKey(C_mandant_list_adapter row, int sort) {
            return sort == 2 ? row.getC_sort_custom_no() : sort == 3 ? row.getC_sort_loc() : row.getC_sort_name_company();
        }

        /** Customers (all kinds with show_service) whose name, number or location contains the text. */
        private ArrayList<C_mandant_list_adapter> filtered(String text) {
            // The text is upper-cased to match the upper-cased keys, and an empty text keeps every
            // allowed row. For example, "müll" becomes "MÜLL" and finds a name key holding
            // "MÜLLER".
            String t = text.trim().toUpperCase();
            ArrayList<C_mandant_list_adapter> rows = new ArrayList<>();
            for (C_mandant_list_adapter row : aListOrig)
                if ((showService || row.getC_kind() == 0)
                        && (row.getC_sort_name_company() + " " + row.getC_sort_custom_no() + " " + row.getC_sort_loc()).contains(t))
                    rows.add(row);
            return rows;
        }

        @Override
        public int getCount() {
            return aList.size();
        }

        @Override
        public C_mandant_list_adapter getItem(int position) {
            return aList.get(position);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        public ArrayList<C_mandant_list_adapter> getaListOrig() {
            return aListOrig;
        }

        /** mode 0 looks for IDComp_tech, mode 1 for IDCompany, in all clients; null when none. */
        public C_mandant_list_adapter getMandantDataFromID(int mode, String id) {
            // A linear search over all clients; the first match wins.
            for (C_mandant_list_adapter row : aListOrig)
                if ((mode == 0 ? row.getIDComp_tech() : row.getIDMandant()).equals(id)) return row;
            return null;
        }

        /** The shown position of IDComp_tech, 0 when it is not shown. */
        public int getMandantListPosFromIDTech(String IDComp_tech) {
            // A linear search of the shown rows; 0 when the id is not found.
            for (int i = 0; i < aList.size(); i++)
                if (aList.get(i).getIDComp_tech().equals(IDComp_tech)) return i;
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The row view is recycled when one is given. Every field is set on each call, so no
            // value of an earlier row stays.
            if (view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_list, parent, false);
            final C_mandant_list_adapter row = aList.get(position);
            // Colours 1 to 3 have their own row background; any other value uses the last one.
            view.setBackgroundResource(color == 1 ? R.drawable.wws1_background_main_list_item_vzf : color == 2 ? R.drawable.wws1_background_main_list_item_rvv1
                    : color == 3 ? R.drawable.wws1_background_main_list_item_rvv2 : R.drawable.wws1_background_main_list_item_mais);
            ((TextView) view.findViewById(R.id.wws1_main_list_text_mandant_name)).setText(row.getMandant_name_compound());
            ((TextView) view.findViewById(R.id.wws1_main_list_text_mandant_loc)).setText((row.getC_postal_code() + " " + row.getMandant_loc()).trim());
            ((TextView) view.findViewById(R.id.wws1_main_list_text_mandant_nr)).setText(row.getMandant_nr());
            ((TextView) view.findViewById(R.id.wws1_main_list_text_open)).setText(row.getC_hasopencomm() > 0 ? getContext().getString(R.string.wws1_main_list_open, row.getC_hasopencomm()) : "");
            // Each flag shows its icon or clears the image.
            icon(view, R.id.wws1_main_list_image_pig, mandant_list_pig, row.getPig());
            icon(view, R.id.wws1_main_list_image_cow, mandant_list_cow, row.getCow());
            icon(view, R.id.wws1_main_list_image_animals, mandant_list_animals, row.getAnimals());
            icon(view, R.id.wws1_main_list_image_transport, mandant_list_transport, row.getTransport());
            ImageView phone = (ImageView) view.findViewById(R.id.wws1_main_list_image_phone);
            phone.setImageResource(color == 1 ? R.drawable.lib_selector_background_phone_mail_blue : R.drawable.lib_selector_background_phone_mail_green);
            // Hidden, but keeping its space, when the client has neither phone nor mail. It stays
            // disabled until the user is signed in.
            phone.setVisibility(row.getIsPhone() == 0 && row.getIsMail() == 0 ? View.INVISIBLE : View.VISIBLE);
            phone.setEnabled(berechtigung > 0);
            // The listener is set anew on each bind, so a recycled view calls for the row it now
            // shows. getContext must be the MainActivity.
            phone.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((MainActivity) getContext()).callPhone(row);
                }
            });
            return view;
        }

        private static void icon(View row, int id, Drawable drawable, boolean on) {
            ImageView image = (ImageView) row.findViewById(id);
            // Each shown icon is a new drawable from the template's constant state.
            image.setImageDrawable(on ? drawable.getConstantState().newDrawable() : null);
        }

        /** section is the character code of a side bar letter; '#' is the top. */
        @Override
        public int getPositionForSection(int section) {
            // section is compared with the upper-cased first character of each shown row's sort
            // key. For example, 'M' returns the first shown row whose key starts with m or M, and
            // -1 when there is none.
            if (section == '#') return 0;
            for (int i = 0; i < aList.size(); i++) {
                String key = sortKey(aList.get(i), sort);
                if (!key.isEmpty() && Character.toUpperCase(key.charAt(0)) == section) return i;
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return null;
        }
    }

    //*** CONTACT DIALOG ***

    /** The contact dialog of these clients; built by its twin in TrAufActivity. */
    public static void listContacts(Context context, ArrayList<C_mandant_list_adapter> rows, boolean sideBar, Integer backgroundHeaderCompany) {
        // Each client becomes a row of TrAufActivity's kind, with its ids, name, location, mail
        // and phone flags, kinds and open count. The other fields are empty or 0.
        ArrayList<C_trauf_list_adapter> list = new ArrayList<>();
        for (C_mandant_list_adapter r : rows)
            list.add(new C_trauf_list_adapter(r.getIDComp_tech(), r.getIDMandant(), r.getMandant_name(), r.getMandant_loc(), r.getIsMail(), r.getIsPhone(),
                    "", r.getC_kind(), r.getC_kind_sub(), r.getC_hasopencomm(), "", "", "", "", "", "", "", 0));
        TrAufActivity.listContacts(context, list, sideBar, backgroundHeaderCompany);
    }

    /**
     * Adds a header (type 1 of this kind) and its rows: kind 1 the client's phones and mail (with
     * flag 1 also its name), kind 2 and 3 the contacts (client_prop category 0) of the vet or
     * advisor id, kind 7 the client's notes.
     */
    public static void getContacts_details(Context context, int kind, ArrayList<C_alert_list_data_adapter> rows, String id, String compTechID,
                                           int mainKind, String header, boolean repeat, int flag) {
        // The header row has a random id, type 1 and the repeat flag. The detail rows follow it in
        // the same list.
        rows.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(), "", header, header, 1, kind, repeat, compTechID, mainKind, id));
        Cursor c;
        if (kind == 7) {
            c = db.query("note", null, "ID_comp=?", new String[]{id}, null, null, null);
            while (c.moveToNext())
                addRow(rows, "Note", col(c, "note_DT") + " " + col(c, "note_who") + "\n" + col(c, "note_text"), 7, compTechID, mainKind, id);
        } else if (kind == 1) {
            c = db.query("client", null, "IDCompany=?", new String[]{id}, null, null, null);
            if (c.moveToFirst()) {
                // With flag 1, the first name and company are added first as a plain row (kind 0).
                if (flag == 1) addRow(rows, "", (col(c, "c_name_first") + " " + col(c, "c_name_company")).trim(), 0, compTechID, mainKind, id);
                // Phone rows have kind 1 and the mail row kind 3; addRow drops the blank ones.
                for (String phone : new String[]{col(c, "c_Phone1"), col(c, "c_Phone2"), col(c, "c_Phone3")}) addRow(rows, phone, phone, 1, compTechID, mainKind, id);
                addRow(rows, col(c, "c_mail"), col(c, "c_mail"), 3, compTechID, mainKind, id);
            }
        } else {
            // name|first name|phone|mobile|mail|function
            c = db.query("client_prop", null, "IDCompany=? and cp_category=0", new String[]{id}, null, null, "cp_order");
            while (c.moveToNext()) {
                // The limit -1 keeps trailing empty fields, so f[5] exists even without a
                // function. For example, "N|F|1|||" gives six fields and the shown name "F N".
                String[] f = col(c, "cp_value").split("\\|", -1);
                addRow(rows, "", (f[1] + " " + f[0] + (f[5].isEmpty() ? "" : ", " + f[5])).trim(), 0, compTechID, mainKind, id);
                addRow(rows, f[2], f[2], 1, compTechID, mainKind, id);
                // The mobile number gets kind 2.
                addRow(rows, f[3], f[3], 2, compTechID, mainKind, id);
                addRow(rows, f[4], f[4], 3, compTechID, mainKind, id);
            }
        }
        c.close();
    }

    /** A contact row (type 0); text is what a tap uses, name what is shown. Blank names are left out. */
    private static void addRow(ArrayList<C_alert_list_data_adapter> rows, String text, String name, int kind, String compTechID, int mainKind, String id) {
        // Only the name is checked for blanks. text is trimmed and may end up empty, as in the
        // name-only rows.
        if (!name.trim().isEmpty())
            rows.add(new C_alert_list_data_adapter(UUID.randomUUID().toString(), "", text.trim(), name.trim(), 0, kind, false, compTechID, mainKind, id));
    }

    //*** MEMORY VARIABLES, STATUS, BRANDING ***

    /**
     * SharedPreferences "wws1_main": mode 0 reads (dflt when missing), 1 writes (dflt when the value
     * is empty), -1 deletes. Uses the application context, so it may run on any thread.
     */
    public static String handleMemVar(Context context, int mode, String key, String value, String dflt) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("wws1_main", Context.MODE_PRIVATE);
        // Mode 0 returns dflt for a missing key; a stored empty string is returned as it is.
        if (mode == 0) return prefs.getString(key, dflt);
        if (mode == -1) {
            prefs.edit().remove(key).apply();
            return null;
        }
        // Writing null or "" stores dflt instead: handleMemVar(c, 1, "push", "", "0") stores "0".
        // Any mode other than 0 and -1 writes.
        String v = (value == null || value.isEmpty()) ? dflt : value;
        prefs.edit().putString(key, v).apply();
        return v;
    }

    /** Field n of the memory variable "status" (fields joined by "_"), "0" when missing. */
    public static String getStatusValue(Context context, int n) {
        // For status "3_0__7", field 0 gives "3", field 2 is empty and gives "0", and field 9 is
        // out of range and gives "0".
        String[] fields = handleMemVar(context, 0, "status", null, "").split("_");
        return (n < fields.length && !fields[n].isEmpty()) ? fields[n] : "0";
    }

    /** Statics from the memory variables of the last login. */
    static void readLogin(Context context) {
        // num maps missing or non-numeric values to 0, which leaves the user signed out.
        berechtigung = num(handleMemVar(context, 0, "userAccess_last", null, "0"));
        customer = num(handleMemVar(context, 0, "customer", null, "0"));
        color = num(handleMemVar(context, 0, "color", null, "0"));
        customer_group = handleMemVar(context, 0, "customer_group", null, "");
    }

    /** Permission 1, the QS/GMP info block of the contact dialog (sample text), is given to no customer. */
    public static boolean getPermission(int what, int customer) {
        return false;
    }

    /**
     * The region code of a customer number; unknown numbers get "MAIS". answer uses it as
     * IDCompany of the VERZC list rows.
     */
    public static String getRegion(int customer) {
        switch (customer) {
            case 1: return "VZF";
            case 4: return "TOE";
            case 13: return "IFTA";
            case 15: return "RVV";
            case 16: return "BEK";
            default: return "MAIS";
        }
    }

    public static String createReportPDFFilename(String ID_com, String checkType) {
        // ID_com "4711" with checkType "B" gives "4711_B.pdf"; saveDownload names commission
        // reports this way.
        return ID_com + "_" + checkType + ".pdf";
    }

    /** The logo of a customer, as the screens show it. */
    static int logoOf(int customer) {
        switch (customer) {
            case 1: return R.drawable.app_vzf;
            case 4: return R.drawable.app_toe;
            case 13: return R.drawable.app_ifta;
            case 15: return R.drawable.app_rvv;
            case 16: return R.drawable.app_bek;
            default: return R.drawable.mais_logo114;
        }
    }

    /** The screen background of a colour. */
    static int backgroundOf(int color) {
        return color == 1 ? R.drawable.background_main_vzf : color == 2 ? R.drawable.background_main_rvv1
                : color == 3 ? R.drawable.background_main_rvv2 : R.drawable.background_main_mais;
    }

    /** Logo and background by customer and color, and the icons of the four client flags. */
    private void setColors(int customer, int color) {
        ((ImageView) findViewById(R.id.wws1_main_imageLogoMais)).setImageResource(logoOf(customer));
        findViewById(R.id.wws1_main).setBackgroundResource(backgroundOf(color));
        boolean blue = color == 1;
        ((ImageView) findViewById(R.id.wws1_main_user)).setImageResource(blue ? R.drawable.lib_selector_background_menu_blue : R.drawable.lib_selector_background_menu_green);
        // Fresh templates are loaded on each rebrand, and the adapter copies them per row.
        mandant_list_pig = getDrawable(blue ? R.drawable.symbol_vzf_analyse : R.drawable.symbol_mais_analyse);
        mandant_list_cow = getDrawable(blue ? R.drawable.lib_selector_background_list_blue : R.drawable.lib_selector_background_list_green);
        mandant_list_animals = getDrawable(blue ? R.drawable.lib_selector_background_list_blue_new : R.drawable.lib_selector_background_list_green_new);
        mandant_list_transport = getDrawable(blue ? R.drawable.selector_background_transport : R.drawable.selector_background_transport_green);
    }

    //*** SERVER EXCHANGE ***

    /** The server program's URL: memory variable "server_exe", by default the string resource. */
    public static String getServerExe() {
        // Needs cDB_WWS1.context, so onCreate must have run. A stored empty value is returned as
        // stored.
        Context c = cDB_WWS1.context;
        return handleMemVar(c, 0, "server_exe", null, c.getString(R.string.wws1_server_exe));
    }

    public static void getLogin(Context context, String cmd, String event, String progressText) {
        startLogin(context, cmd, event, progressText, null, null, null);
    }

    /**
     * Sends one request (an HTTP POST, on the exchange thread) and ends in exactly one broadcast of
     * event or event + "_ready", also on failure; the command "-1" (offline) is answered at once.
     */
    public static void startLogin(Context context, final String cmd, final String event, String progressText,
                                  final String idMandant, final String param, final String[] params) {
        // Only the application context is kept, since the reply may come after the calling screen
        // has gone.
        final Context app = context.getApplicationContext();
        if (progressText != null && !progressText.isEmpty()) Toast.makeText(app, progressText, Toast.LENGTH_SHORT).show();
        // CRMLM marks the client before the request goes out.
        if (cmd.equals("CRMLM")) aListMandantID4Report.add(idMandant);
        if (cmd.equals("-1")) {
            // Offline: answered at once on the caller's thread, with result "-1" and an empty
            // reply.
            answer(app, cmd, event, idMandant, param, params, "-1", "");
            return;
        }
        final String url = getServerExe();
        // A single-thread executor, so requests run strictly in the order of the startLogin calls;
        // the five of streamGeneralData are sent one after another.
        exchange.execute(new Runnable() {
            public void run() {
                String result = "-1";
                byte[] body = new byte[0];
                try {
                    StringBuilder form = new StringBuilder();
                    // Name and value pairs. field leaves null values, such as a missing mandant or
                    // param, out of the form.
                    String[] fields = {"cmd", cmd, "user", handleMemVar(app, 0, "user1", null, ""), "pass", handleMemVar(app, 0, "user2", null, ""),
                            "device", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), "mandant", idMandant, "param", param};
                    for (int i = 0; i < fields.length; i += 2) field(form, fields[i], fields[i + 1]);
                    // Extra parameters are numbered extra0, extra1 and so on.
                    for (int i = 0; params != null && i < params.length; i++) field(form, "extra" + i, params[i]);

                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    // 15 s to connect and 60 s per read. A timeout is an IOException and ends in
                    // result "-1".
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(60000);
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = con.getOutputStream();
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    // 200 gives "1", and 403 gives "-2", after which C_LoginReceiver stores
                    // userAccess_last 0. Any other code leaves "-1".
                    int code = con.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        body = read(con.getInputStream());
                        // Downloads are written to their file here, on the worker thread; their
                        // broadcast stream is then empty.
                        if (cmd.startsWith("DownLoad_")) saveDownload(cmd, idMandant, param, body);
                        result = "1";
                    } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                        result = "-2";
                    }
                    con.disconnect();
                } catch (IOException e) {
                    result = "-1";
                }
                final String res = result;
                // Text replies are decoded as UTF-8.
                final String stream = cmd.startsWith("DownLoad_") ? "" : new String(body, StandardCharsets.UTF_8);
                // answer runs on the main thread, where it may touch views and the adapter.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        answer(app, cmd, event, idMandant, param, params, res, stream);
                    }
                });
            }
        });
    }

    /** The general data after a login: forms, a GUID, lists, animal groups and the commissions of all clients. */
    public static void streamGeneralData() {
        // Five requests, each answered with the event "streamEvent_" + cmd, and run in this order
        // on the exchange thread.
        Context c = cDB_WWS1.context;
        for (String cmd : new String[]{"VERZC", "GUID", "LISTE", "TIERG", "CRMLF"})
            startLogin(c, cmd, "streamEvent_" + cmd, null, null, null, null);
    }

    private static void field(StringBuilder form, String key, String value) throws IOException {
        // Values are URL-encoded as UTF-8 and joined with "&". For example, cmd CRMLF and user "a
        // b" start the form as "cmd=CRMLF&user=a+b".
        if (value != null) form.append(form.length() == 0 ? "" : "&").append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads in 8 KB chunks until read returns no more bytes.
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }

    /** Writes a downloaded file where the screens look for it. */
    private static void saveDownload(String cmd, String m, String param, byte[] body) throws IOException {
        // param is split at "|". p[0] is the id, and for documents p[1] is the file extension.
        String[] p = param.split("\\|");
        File dir;
        String name;
        switch (cmd) {
            case "DownLoad_S_0":
            case "DownLoad_S_1":
                // For client "7" and id "12", the file is mandant/7/reports/12_S/pdf/12_S.pdf.
                dir = new File(PATH_MANDANT + m + PATH_SUB_REPORTS + p[0] + "_S" + PATH_SUB_PDF);
                name = p[0] + "_S.pdf";
                break;
            case "DownLoad_S_2":
                // For client "7" and id "12", the file is invoices/12_S/pdf/7_S_12.pdf under the
                // client folder.
                dir = new File(PATH_MANDANT + m + PATH_SUB_INVOICES + p[0] + "_S" + PATH_SUB_PDF);
                name = m + "_S_" + p[0] + ".pdf";
                break;
            case "DownLoad_S_3":
                dir = new File(PATH_MANDANT + m + PATH_SUB_DOCUMENTS + p[0] + "_D" + PATH_SUB_DOC);
                // param "12|jpg" for client "7" gives documents/12_D/doc/7_D_12.jpg under the
                // client folder.
                name = m + "_D_" + p[0] + "." + p[1];
                break;
            default:
                // commission report (B) or HQ report (K); the report's CheckTyp is not sent
                String type = "K";
                if (!cmd.equals("DownLoad_K")) {
                    // The type is taken from the stored commission of this client; an unknown
                    // commission gets "B".
                    Cursor c = db.query("commission", new String[]{"com_CheckTyp"}, "ID_com=? and ID_comp=?", new String[]{p[0], m}, null, null, null);
                    type = c.moveToFirst() ? c.getString(0) : "B";
                    c.close();
                }
                dir = new File(PATH_MANDANT + m + PATH_SUB_COMMISSIONS + p[0] + "_" + type + PATH_SUB_PDF);
                name = createReportPDFFilename(p[0], type);
        }
        // mkdirs creates the whole folder chain, and an existing file is overwritten.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(body);
        out.close();
    }

    /** Imports a reply (on the main thread) and sends its broadcast. */
    static void answer(Context c, String cmd, String event, String m, String param, String[] extra, String result, String stream) {
        // Only result "1" counts as success; "-1" and "-2" both count as failure.
        boolean ok = result.equals("1");
        // ready selects the event + "_ready" broadcast, which carries the extras and the reply as
        // its array.
        boolean ready = false;
        switch (cmd) {
            case "MANDT":
                // the import sends streamEvent_ANSPR_init
                if (!ok) break;
                // With del_reports_after 2, the reports are deleted before the new clients arrive.
                if (isDelReports(c, "2")) cDB_WWS1.deleteAllReport(db);
                // The import reads its rows from this helper field, so the field is set just
                // before the call.
                cDB_WWS1.aStringRows = stream.split("\r\n");
                cDB_WWS1.insertAllClient(appInstance);
                // Returns without a broadcast here.
                return;
            case "ANSPR":
                // the import (at once without rows) sends bc_mainListInsertReady
                cDB_WWS1.aStringRows = ok ? stream.split("\r\n") : null;
                cDB_WWS1.insertAllContacts(appInstance, c);
                return;
            case "CRMLM":
            case "CRMLF":
                // The client leaves the in-flight list whatever the result.
                aListMandantID4Report.remove(m);
                // CRMLM imports one client's commissions, and CRMLF the commissions of all
                // clients.
                if (ok) importCommissions(cmd.equals("CRMLM") ? m : null, stream);
                ready = true;
                break;
            case "A_CRM":
                // the new commission opens after the reload of the client's commissions
                if (!ok) break;
                // The reply is split at "|". For example, "55|7" makes the extras "7", m and "55"
                // of the CRMLM reload, which its _ready broadcast carries on.
                String[] com = stream.trim().split("\\|");
                startLogin(c, "CRMLM", "streamEvent_CRMLM", null, m, null, new String[]{com[1], m, com[0]});
                return;
            case "HTML_":
                // The HTML is stored on commission param of client m, with CheckTyp extra[0].
                if (ok) cDB_WWS1.updateCommission(2, db, cv("ID_com", param, "ID_comp", m, "com_CheckTyp", extra[0], "com_HTML", stream));
                ready = true;
                break;
            case "DOKUE":
                if (ok) {
                    // The reply is parsed before the delete, then the client's documents are
                    // written from its rows. result is the number of rows.
                    ArrayList<ContentValues> docs = rows(stream, new String[]{"ID_doc", "doc_DT", "doc_art", "doc_artname", "doc_typ", "doc_typlang", "doc_name", "doc_bemerk"}, "ID_comp", m);
                    cDB_WWS1.deleteDocumentByValue(db, "ID_comp", m);
                    for (ContentValues v : docs) cDB_WWS1.updateDocument(1, db, v);
                    DocumentActivity.result = docs.size();
                }
                ready = true;
                break;
            case "RG_UE":
                if (ok) {
                    // The invoices are handled in the same way: parse, delete the client's
                    // invoices, write the rows and count them.
                    ArrayList<ContentValues> invoices = rows(stream, new String[]{"ID_inv", "inv_DT", "inv_tkat", "inv_kind", "inv_nr", "inv_ID_pdf"}, "ID_comp", m);
                    cDB_WWS1.deleteInvoiceByValue(db, "ID_comp", m);
                    for (ContentValues v : invoices) cDB_WWS1.updateInvoice(1, db, v);
                    InvoiceActivity.result = invoices.size();
                }
                ready = true;
                break;
            case "VERZC":
                if (ok) {
                    // The region's kind 5 list goes through mode 5 first, then each row is written
                    // with mode 0. list_text joins the five fields back with "|".
                    ContentValues clear = cv("IDCompany", getRegion(customer), "list_kind", 5);
                    cDB_WWS1.updateList(c, 5, db, clear);
                    for (ContentValues v : rows(stream, new String[]{"IDReport", "x", "program", "date", "list_Text2"})) {
                        String text = v.getAsString("IDReport") + "|" + v.getAsString("x") + "|" + v.getAsString("program") + "|" + v.getAsString("date") + "|" + v.getAsString("list_Text2");
                        cDB_WWS1.updateList(c, 0, db, cv("IDCompany", getRegion(customer), "list_kind", 5, "IDReport", v.getAsString("IDReport"), "list_kind_sub", 0,
                                "list_kind_Sub2", 0, "list_kind_Sub3", "", "list_text", text, "list_Text2", v.getAsString("list_Text2")));
                    }
                }
                ready = true;
                break;
            // GUID stores nothing here; only its _ready broadcast goes out.
            case "GUID":
                ready = true;
                break;
            case "LISTE":
                // LISTE and TIERG send the plain event, and with param null the broadcast has no
                // array.
                if (ok)
                    for (ContentValues v : rows(stream, new String[]{"IDCompany", "list_kind", "IDReport", "list_text"}, "list_kind_sub", 0, "list_kind_Sub2", 0, "list_kind_Sub3", ""))
                        cDB_WWS1.updateList(c, 0, db, v);
                break;
            case "TIERG":
                if (ok)
                    for (ContentValues v : rows(stream, new String[]{"ID_AG", "AG_name", "AG_type"})) {
                        Cursor g = db.query("animal_group", null, "ID_AG=?", new String[]{v.getAsString("ID_AG")}, null, null, null);
                        // Mode 1 when the animal group is new, 2 when it already exists.
                        cDB_WWS1.updateAnimalGroup(c, g.getCount() == 0 ? 1 : 2, db, v);
                        g.close();
                    }
                break;
            case "SALMO":
                // The reply is stored as client_prop category 1, with subcategory param, which is
                // 0 or 1 from showMenu.
                if (ok) cDB_WWS1.updateClientProperty(2, db, cv("IDComp_tech", "", "IDCompany", m, "cp_category", 1, "cp_subcategory1", num(param),
                        "cp_subcategory2", 0, "cp_value", stream, "cp_order", 0));
                // Whatever event the request named, the broadcast is bc_SalmoReady.
                event = "bc_SalmoReady";
                break;
            case "NOTIZ":
                if (ok) {
                    ArrayList<ContentValues> notes = rows(stream, new String[]{"note_DT", "note_who", "note_text"}, "ID_comp", m);
                    // Mode 3 for the client runs first, then each reply row is written with mode
                    // 1.
                    cDB_WWS1.updateNote(3, db, cv("ID_comp", m));
                    for (ContentValues v : notes) {
                        // The server's "<br>" breaks become newlines.
                        v.put("note_text", v.getAsString("note_text").replace("<br>", "\n"));
                        cDB_WWS1.updateNote(1, db, v);
                    }
                }
                // Notes are shown also on failure, from what is stored. An event ending in
                // "_single" picks the contact dialog.
                showNotes(c, m, event.endsWith("_single"));
                break;
            case "WRITE":
                // written only when the server answers "1", as with NEWTR
                boolean written = ok && stream.trim().startsWith("1");
                if (written) {
                    // The note is stamped with the stored user name and the local time.
                    ContentValues note = cv("ID_comp", m, "note_text", param, "note_who", handleMemVar(c, 0, "user1", null, ""),
                            "note_DT", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN).format(new Date()));
                    cDB_WWS1.updateNote(3, db, cv("ID_comp", m));
                    cDB_WWS1.updateNote(1, db, note);
                }
                Toast.makeText(c, written ? R.string.wws1_main_note_written : R.string.wws1_main_note_not_written, Toast.LENGTH_LONG).show();
                break;
            case "NEWTR":
                // The reply must start with "1". Anything else, or no reply, hands the order to
                // SMSActivity.
                if (ok && stream.trim().startsWith("1")) {
                    newTr_receiver_isBusy = false;
                    send(c, "newTrReceiverReady", null, null, null);
                } else {
                    // refused or not sent: the order goes out as an SMS to the marketer
                    newTr_receiver_isBusy = true;
                    // FLAG_ACTIVITY_NEW_TASK is needed because c is the application context.
                    c.startActivity(new Intent(c, SMSActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("smsNumber", handleMemVar(c, 0, "customer_phone", null, ""))
                            .putExtra("newTr_message", newTr_message).putExtra("newTr_comment", newTr_comment));
                }
                break;
        }
        if (ready) {
            // _ready: the request's extra followed by the reply
            String[] array = extra == null ? new String[0] : extra;
            if (ok) {
                // Extra {"7"} and reply R give the array {"7", R}; on failure the array is the
                // extra alone.
                array = Arrays.copyOf(array, array.length + 1);
                array[array.length - 1] = stream;
            }
            send(c, event + "_ready", stream, result, array);
        } else {
            // Other replies carry param split at "|" as the array, so "12|pdf" gives {"12",
            // "pdf"}.
            send(c, event, stream, result, param == null ? null : param.split("\\|"));
        }
    }

    /** Syncs the commissions of client m (all clients when null), keeping local com_DT_file; the list date is today. */
    private static void importCommissions(String m, String stream) {
        // The clients affected: m alone, or every stored client.
        ArrayList<String> clients = new ArrayList<>();
        if (m != null) {
            clients.add(m);
        } else {
            Cursor c = db.query("client", new String[]{"IDCompany"}, null, null, null, null, null);
            while (c.moveToNext()) clients.add(c.getString(0));
            c.close();
        }
        String today = VarTools.DateToStrText(Calendar.getInstance(), true);
        for (String client : clients) {
            // Each client's commissions get com_registered 0 and the client's list date (category
            // 2) is set to today. Then the reply's rows are written with com_registered 1.
            cDB_WWS1.updateCommission(4, db, cv("ID_comp", client, "com_registered", 0));
            cDB_WWS1.updateClientProperty(2, db, cv("IDComp_tech", "", "IDCompany", client, "cp_category", 2, "cp_subcategory1", 0,
                    "cp_subcategory2", 0, "cp_value", today, "cp_order", 0));
        }
        for (ContentValues v : rows(stream, new String[]{"ID_comp", "ID_com", "com_CheckTyp", "com_DT", "com_kind", "com_status", "com_CompName",
                "com_anz_pdf", "com_annotation", "com_sort"}, "com_registered", 1))
            cDB_WWS1.updateCommission(0, db, v);
        // Mode 5, with no values, runs last, after all rows are in.
        cDB_WWS1.updateCommission(5, db, new ContentValues());
    }

    /** The notes of client m: into TrAufActivity's note dialog, or (single) into the open contact dialog. */
    private static void showNotes(Context c, String m, boolean single) {
        if (single) {
            // Finds the notes header (type 1, kind 7) of client m in the open dialog's rows.
            for (int i = 0; i < alertAdapterList.size(); i++) {
                C_alert_list_data_adapter head = alertAdapterList.get(i);
                if (head.getType() != 1 || head.getKind() != 7 || !m.equals(head.getIDCompany_of_mandant())) continue;
                // The old note rows under the header are removed, and the fresh ones are put in
                // their place.
                while (i + 1 < alertAdapterList.size() && alertAdapterList.get(i + 1).getType() == 0 && alertAdapterList.get(i + 1).getKind() == 7)
                    alertAdapterList.remove(i + 1);
                ArrayList<C_alert_list_data_adapter> notes = new ArrayList<>();
                getContacts_details(c, 7, notes, m, head.getIDComp_tech(), head.getMainKind(), head.getName(), true, 0);
                // Drops the header that getContacts_details adds first; only the rows are
                // inserted.
                notes.remove(0);
                for (C_alert_list_data_adapter note : notes) {
                    // The new rows take the header's fold states, so they show or hide with it.
                    note.setFold(head.getFold());
                    note.setFoldCompany(head.getFoldCompany());
                }
                alertAdapterList.addAll(i + 1, notes);
                head.setCount(notes.size());
                break;
            }
            // The dialog's list is filtered again with "normal" to show the changes.
            ListView list = (ListView) C_alert_list_adapter.dialog.findViewById(R.id.wws1_layout_alert_list__listview);
            ((C_alert_list_adapter) list.getAdapter()).getFilter().filter("normal");
        } else if (TrAufActivity.alertDlg != null) {
            // Only the first stored note is put into the note dialog.
            Cursor n = db.query("note", null, "ID_comp=?", new String[]{m}, null, null, null);
            if (n.moveToFirst()) {
                EditText text = (EditText) TrAufActivity.alertDlg.findViewById(R.id.wws1_layout_alert_list_row_info__text);
                text.setText(col(n, "note_DT").trim() + "\n" + col(n, "note_who").trim() + "\nNotiz:\n\n" + col(n, "note_text").trim());
                text.setSelection(text.getText().length());
            }
            n.close();
            // The dialog's negative and neutral buttons are enabled again once the reply is in.
            TrAufActivity.alertDlg.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
            TrAufActivity.alertDlg.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
        }
    }

    /** A local broadcast: "stream", "result" and the array ("extraCount", "0".."n-1"). */
    static void send(Context c, String action, String stream, String result, String[] array) {
        // stream and result may be null. The array items go under "0" to "n-1" with their count,
        // so {"7", "55"} gives extraCount 2, "0"="7" and "1"="55".
        Intent intent = new Intent(action).putExtra("stream", stream).putExtra("result", result);
        if (array != null) {
            intent.putExtra("extraCount", array.length);
            for (int i = 0; i < array.length; i++) intent.putExtra(String.valueOf(i), array[i]);
        }
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
    }

    /** The rows of a list reply (header and "END LIST" left out) with the fields named by cols, plus the given column pairs. */
    static ArrayList<ContentValues> rows(String stream, String[] cols, Object... more) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        String[] lines = stream.split("\r\n");
        // The first reply line is the header and is skipped; reading stops at the first END LIST
        // line.
        for (int i = 1; i < lines.length && !lines[i].startsWith("END LIST"); i++) {
            // The limit keeps the last field whole: with 3 cols, "a|b|c|d" gives "a", "b" and
            // "c|d". Lines with fewer fields are skipped.
            String[] f = lines[i].split("\\|", cols.length);
            if (f.length < cols.length) continue;
            // Each row starts from the given column pairs, and the parsed fields are then put over
            // them.
            ContentValues v = cv(more);
            for (int k = 0; k < cols.length; k++) v.put(cols[k], f[k]);
            rows.add(v);
        }
        return rows;
    }

    /** ContentValues from column/value pairs (Integer or String values). */
    static ContentValues cv(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Values that are not Integer are cast to String, and the pairs must come in an even
            // count.
            if (pairs[i + 1] instanceof Integer) v.put((String) pairs[i], (Integer) pairs[i + 1]);
            else v.put((String) pairs[i], (String) pairs[i + 1]);
        }
        return v;
    }

    static String col(Cursor c, String column) {
        String s = c.getString(c.getColumnIndex(column));
        return s == null ? "" : s;
    }

    static int num(String s) {
        try {
            // Trimmed first. null, blank or non-numeric input gives 0, while " 12 " gives 12.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Base of the login receivers: stores the Ident reply before doSomeThing runs; a good login then
     * loads the client list when it is due (isListDue; UserActivity's login has emptied it).
     */
    public static class C_LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // result is "1", "-1" or "-2", as startLogin sends it.
            int result = num(intent.getStringExtra("result"));
            String[] lines = intent.getStringExtra("stream").split("\r\n");
            // The second reply line holds the fields, and each is stored under LOGIN_KEYS in
            // order. Extra fields are ignored, and keys beyond the field count keep their old
            // value.
            if (result == 1 && lines.length > 1) {
                String[] f = lines[1].split("\\|", -1);
                for (int i = 0; i < LOGIN_KEYS.length && i < f.length; i++) handleMemVar(context, 1, LOGIN_KEYS[i], f[i], f[i]);
            } else if (result == -2) {
                // A 403 signs the user out by storing userAccess_last 0.
                handleMemVar(context, 1, "userAccess_last", "0", "0");
            }
            // readLogin runs in every case, so berechtigung reflects this reply before doSomeThing
            // and the list check.
            readLogin(context);
            doSomeThing(intent.getAction(), result);
            // The client fetch follows doSomeThing, so for the main screen's login the
            // general-data requests are queued before MANDT.
            if (result == 1 && berechtigung > 0) {
                if (isListDue(context)) startLogin(context, "MANDT", "streamEvent_MANDT", null, null, null, null);
                else firstLoginAndListReady = 1;
            }
        }

        protected void doSomeThing(String event, int result) {
        }
    }

    //*** LOCATION ***

    /** With "user_location_activate_gps" the user is asked to switch location on; otherwise the search runs with what is on. */
    public static boolean askGPSOff() {
        // True when the option is off; otherwise the answer of the location-provider prompt.
        return !handleMemVar(currentActivity, 0, "user_location_activate_gps", null, "0").equals("1") || DisplayTools.askLocationProviderOn(currentActivity);
    }

    /**
     * Looks for the device position (each fix sends bc_get_location_move_receiver) and stores the
     * first fix within the user's tolerance as the position of the client IDComp_tech. With
     * "user_location_increase" the tolerance grows each second up to locationToleranzMax at the end
     * of the search.
     */
    public static void getGeoLocation(Intent intent) {
        final String idTech = intent.getStringExtra("IDComp_tech");
        final Context app = currentActivity.getApplicationContext();
        // The default tolerance is locationToleranzMax, 100 m.
        final int tolerance = num(handleMemVar(app, 0, "user_location_tolerance", null, locationToleranzMax + ""));
        final boolean increase = handleMemVar(app, 0, "user_location_increase", null, "1").equals("1");
        // end lies searchLocationMaxTime (60 s) after start, on the elapsed-time clock.
        final long start = SystemClock.elapsedRealtime(), end = start + searchLocationMaxTime * 1000L;
        // An array, so the receiver can reach the C_Location created after it.
        final C_Location[] location = new C_Location[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent fix) {
                boolean hasFix = fix.hasExtra("latitude");
                if (hasFix) {
                    locationLat = fix.getDoubleExtra("latitude", 0);
                    locationLon = fix.getDoubleExtra("londitude", 0);
                    locationAccuracy = fix.getFloatExtra("accuracy", 0);
                    send(app, "bc_get_location_move_receiver", null, null, null);
                }
                // Elapsed whole seconds, capped at 60.
                long seconds = Math.min((SystemClock.elapsedRealtime() - start) / 1000, searchLocationMaxTime);
                // With increase the limit grows linearly from tolerance to 100 m. For tolerance 10
                // after 30 s it is 10 + 90 * 30 / 60 = 55 m.
                boolean accepted = hasFix && locationAccuracy <= (increase ? tolerance + (locationToleranzMax - tolerance) * seconds / searchLocationMaxTime : tolerance);
                // A fix too coarse before the end is ignored, and the search waits for the next
                // one.
                if (hasFix && !accepted && SystemClock.elapsedRealtime() < end) return;
                if (accepted) {
                    // Stored in millionths of a degree and rounded, so 52.1234567 becomes
                    // 52123457.
                    int x = (int) Math.round(locationLat * 1000000), y = (int) Math.round(locationLon * 1000000);
                    cDB_WWS1.updateClient(app, 2, db, cv("IDComp_tech", idTech, "c_geo_x", String.valueOf(x), "c_geo_y", String.valueOf(y)));
                    // The in-memory row is updated too, so the list and the map see the new
                    // position without a reload.
                    C_mandant_list_adapter row = dataAdapter.getMandantDataFromID(0, idTech);
                    row.setC_geo_x(x);
                    row.setC_geo_y(y);
                } else {
                    // No fix at all, or a last fix still too coarse at the end, gives the message
                    // instead.
                    displayNoLocationMessage();
                }
                // Updates stop and the receiver unregisters after this single decision.
                location[0].removeUpdate();
                LocalBroadcastManager.getInstance(app).unregisterReceiver(this);
            }
        }, new IntentFilter("bc_geo_location"));
        // Created after the receiver is registered.
        location[0] = new C_Location(app, false, "bc_geo_location", searchLocationMaxTime * 1000L, null);
    }

    public static void displayNoLocationMessage() {
        Toast.makeText(currentActivity, R.string.wws1_main_no_location, Toast.LENGTH_LONG).show();
    }

    /** Route from the device position to the selected client. */
    public static void doGoogleMapNavigate(Context context) {
        // The client's coordinates are turned back from millionths to degrees. actualLat and
        // actualLon must already hold a fix.
        C_mandant_list_adapter row = dataAdapter.getItem(listMandantPos);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&origin=" + actualLat + "," + actualLon
                + "&destination=" + row.getC_geo_x() / 1000000.0 + "," + row.getC_geo_y() / 1000000.0)));
    }

    public static void setEndlessProgressInvisible() {
        if (endlessProgress != null) endlessProgress.setVisibility(false);
    }
}
