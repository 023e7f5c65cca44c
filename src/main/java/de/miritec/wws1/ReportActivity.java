/*
 * Shows the reports screen for the current mandant: a middle list of report rows with PDF icons, a
 * slide-in top pane of commissions, and a slide-in bottom pager of forms that start new
 * commissions. Lists are read from MainActivity.db in chained AsyncTasks: C_DisplayMainListView,
 * then C_SortMainList, then C_DisplayPaneTopListView, then C_SortTopList, which finally opens a
 * requested commission or ends the busy state. Requests go out through MainActivity.startLogin,
 * and their replies come back as local broadcasts whose receivers reload lists or open the
 * checklist in WebActivity. State is shared through MainActivity's static fields and this class's
 * static adapter and progress fields.
 */
package de.miritec.wws1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.miritec.library.cast.CastTools;
import de.miritec.library.common.ActivityTools;
import de.miritec.library.common.C_EndlessProgress;
import de.miritec.library.common.C_Lib_DialogText1Button;
import de.miritec.library.common.C_Lib_DialogText2Buttons;
import de.miritec.library.common.C_UpDownPanes;
import de.miritec.library.common.CommonTools;
import de.miritec.library.common.DisplayTools;
import de.miritec.library.common.VarTools;
import de.miritec.library_mais.maiswws1.maisCommonTools;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Holds the panes, adapters and receivers as instance state; setup that needs measured views waits
 * for the first onWindowFocusChanged and is guarded by isStarted.
 */
public class ReportActivity extends FragmentActivity {
    /**
     * False until the first window-focus callback has built the panes and started the list
     * loading; initVars resets it in onCreate, so each new instance sets up exactly once.
     */
    boolean isStarted;
    /**
     * Set by doLoadReports and doLoadReportsDriver; once true, C_SortTopList no longer starts a
     * download on its own when the list is outdated, which limits the automatic download to one
     * per instance.
     */
    private boolean triedActualizeListsBefore;

    /**
     * Set to this activity in onCreate; the adapters, dialogs and AsyncTasks use it as their
     * context.
     */
    public Context context;
    ListView listViewPaneTop;
    ListView listViewReport;
    /**
     * Adapter of the middle report list, replaced each time C_DisplayMainListView finishes; getPDF
     * indexes its aList by row position and isReportListActualized reads its size.
     */
    C_ReportMainAdapter dataAdapterReport;
    C_ReportPaneTopAdapter dataAdapterPaneBottom;
    /**
     * Static, so it outlives the activity instance; onResume patches its rows from intent extras,
     * and streamReceiver_HTML__ready searches it for the commission whose HTML arrived.
     */
    public static C_ReportPaneTopAdapter dataAdapterPaneTop;

    /**
     * Overlay progress shown while a commission's HTML or a new commission is requested; static,
     * and handed on to the next C_EndlessProgress in setEndlessProgress2Main.
     */
    static C_EndlessProgress endlessProgress;

    /**
     * Each receiver object is created once per instance, so the same object can be registered in
     * onResume and later passed to unregisterReceiver, which removes that exact object.
     */
    private C_streamReceiver_CRMLM_ready streamReceiver_CRMLM_ready = new C_streamReceiver_CRMLM_ready();
    private C_streamReceiver_CRMLF_ready streamReceiver_CRMLF_ready = new C_streamReceiver_CRMLF_ready();
    private C_streamReceiver_report_PDF streamReceiver_report_PDF = new C_streamReceiver_report_PDF();
    private C_streamReceiver_VERZC_ready streamReceiver_VERZC_ready = new C_streamReceiver_VERZC_ready();
    C_ShowOnlineStatus bc_showOnlineStatus = new C_ShowOnlineStatus();

    /**
     * Set in onCreate to the most recently created instance.
     */
    public static Activity reportActivityInstance;

    /**
     * Public downloads directory, resolved once when the class is loaded.
     */
    final static File PATH_PDF = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    /**
     * Counts taps on the header logo for customers 1 and 4; static, so the count carries over
     * between instances, and nothing here sets it back to zero.
     */
    private static int resetUploadFlag = 0;

    /**
     * Controls the sliding top and bottom panes; created in the first onWindowFocusChanged, so the
     * click and key handlers that call isInflateTop or isInflateBottom depend on that call having
     * run.
     */
    C_UpDownPanes panes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only header text, colours and the progress overlay are set up here; the lists load
        // later, from the first onWindowFocusChanged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        context = this;
        // Resets the start flags before anything else reads them.
        initVars();

        ((TextView)findViewById(R.id.wws1_report_header)).setText(((MenuActivity.menuName != null) ? MenuActivity.menuName : "Berichte") + " - " + MainActivity.listMandantNr + " (" + MainActivity.listMandantName + ")");
        // setColors calls isReportListActualized, which queries the database; dataAdapterReport is
        // still null here, so a stored date equal to today counts as up to date (result 1).
        setColors(MainActivity.customer, MainActivity.color);//TitleBar
        ((TextView)findViewById(R.id.wws1_report_pane_top_header_left)).setShadowLayer(12, 0, 0, R.color.wws1_main_progressbar_text_shadow);

        // Creates the overlay progress before any receiver or click can call
        // endlessProgress.setVisibility.
        setEndlessProgress2Main();

        reportActivityInstance = this;

        // For berechtigung 3 or 4 the database refresh icon is hidden; waitGeneralEnd and
        // doLoadReports apply the same check, so the icon stays hidden and a manual load does
        // nothing.
        if(MainActivity.berechtigung == 3 || MainActivity.berechtigung == 4){
            ((ImageView)findViewById(R.id.wws1_report_db)).setVisibility (View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the current mandant ID is listed in aListMandantID4Report the busy indicator and
        // load text 3 are shown; otherwise any leftover busy state is cleared.
        if( MainActivity.aListMandantID4Report.contains(MainActivity.listMandantID)){
            ((TextView)findViewById(R.id.wws1_report_pane_top_header_left)).setText(getString(R.string.wws1_report_pane_top_header_load_3));
            waitGeneralBegin();
        }else{
            waitGeneralEnd();
        }

        // Receivers are registered on every resume. The CRMLM, CRMLF, HTML, GUID and online status
        // receivers are removed in onPause, and the PDF receiver is removed in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(streamReceiver_CRMLM_ready, new IntentFilter("streamEvent_CRMLM_ready"));
        LocalBroadcastManager.getInstance(this).registerReceiver(streamReceiver_CRMLF_ready, new IntentFilter("streamEvent_CRMLF_ready"));
        LocalBroadcastManager.getInstance(this).registerReceiver(streamReceiver_report_PDF, new IntentFilter("streamEvent_report_PDF"));
        LocalBroadcastManager.getInstance(this).registerReceiver(streamReceiver_HTML__ready, new IntentFilter("streamEvent_HTML__ready"));
        LocalBroadcastManager.getInstance(this).registerReceiver(streamReceiver_GUID_ready, new IntentFilter("streamEvent_GUID_ready"));
        LocalBroadcastManager.getInstance(this).registerReceiver(bc_showOnlineStatus, new IntentFilter("bc_NetworkStatusChanged"));


        // Redraws the visible report rows so the PDF icons follow files that appeared while the
        // activity was paused.
        if(dataAdapterReport != null) listViewReport.invalidateViews();

        showOnlineStatus();

        // Update C_report_pane_top_adapter (dataAdapterPaneTop)
        Intent intent = getIntent();
        // Skipped while the top pane has no rows; resetIntentExtras below still runs in that case.
        if (dataAdapterPaneTop != null && dataAdapterPaneTop.aList.size() != 0) {

            // The extra 'Report_commission_isChanged' marks the commission ID_com_tech as edited:
            // status_write becomes 1, which getView shows with the download_write icon, and the
            // row's HTML is reloaded from the commission table.
            if (intent.getBooleanExtra("Report_commission_isChanged", false)) {

                String ID_com_tech_myChangedCommission = intent.getStringExtra("ID_com_tech");
                // Linear search; the break stops at the first row with this ID_com_tech, so at
                // most one row is updated.
                for (int i = 0; i <= (dataAdapterPaneTop.aList.size() - 1); i++) {

                    if (dataAdapterPaneTop.aList.get(i).ID_com_tech.equals(ID_com_tech_myChangedCommission)) {
                        dataAdapterPaneTop.aList.get(i).status_write = 1;
                        // the row opens the checklist as the editor stored it
                        Cursor cHTML = MainActivity.db.query("commission", new String[]{"com_HTML"}, "ID_com_tech=?", new String[]{ID_com_tech_myChangedCommission}, null, null, null);
                        if (cHTML.moveToFirst()) dataAdapterPaneTop.aList.get(i).com_HTML = cHTML.getString(0);
                        cHTML.close();

                        // updateCommission mode 2 receives the row's keys plus com_DT_file
                        // 'changed'; the top-pane click handler later reads com_DT_file back and
                        // refuses rows marked 'uploaded'.
                        ContentValues cV = new ContentValues();
                        cV.clear();
                        cV.put("ID_com_tech", dataAdapterPaneTop.aList.get(i).ID_com_tech);
                        cV.put("ID_comp", dataAdapterPaneTop.aList.get(i).ID_comp);
                        cV.put("ID_com", dataAdapterPaneTop.aList.get(i).ID_com);
                        cV.put("com_CheckTyp", dataAdapterPaneTop.aList.get(i).com_CheckTyp);
                        cV.put("com_DT_file", "changed");
                        MainActivity.cDB_WWS1.updateCommission(2, MainActivity.db, cV);

                        // Redraws the rows so the new status_write icon appears.
                        listViewPaneTop.invalidateViews();
                        break;
                    }
                }
            }

            // The extra 'Report_commission_isUploaded' sets status_write to 3, after which a row
            // click only shows the 'already finished' message, and stores com_DT_file 'uploaded'
            // so the database check in the click handler agrees.
            if (intent.getBooleanExtra("Report_commission_isUploaded", false)) {

                String ID_com_tech_myUploadedCommission = intent.getStringExtra("ID_com_tech");
                for (int i = 0; i <= (dataAdapterPaneTop.aList.size() - 1); i++) {
                    if (dataAdapterPaneTop.aList.get(i).ID_com_tech.equals(ID_com_tech_myUploadedCommission)) {
                        dataAdapterPaneTop.aList.get(i).status_write = 3;

                        ContentValues cV = new ContentValues();
                        cV.clear();
                        cV.put("ID_com_tech", dataAdapterPaneTop.aList.get(i).ID_com_tech);
                        cV.put("ID_comp", dataAdapterPaneTop.aList.get(i).ID_comp);
                        cV.put("ID_com", dataAdapterPaneTop.aList.get(i).ID_com);
                        cV.put("com_CheckTyp", dataAdapterPaneTop.aList.get(i).com_CheckTyp);
                        cV.put("com_DT_file", "uploaded");
                        MainActivity.cDB_WWS1.updateCommission(2, MainActivity.db, cV);

                        listViewPaneTop.invalidateViews();
                        break;
                    }
                }
            }

        }
        // Runs after both checks have read the extras, whether or not the top pane had rows.
        ActivityTools.resetIntentExtras(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(streamReceiver_CRMLM_ready);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(streamReceiver_CRMLF_ready);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(streamReceiver_HTML__ready);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(streamReceiver_GUID_ready);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bc_showOnlineStatus);

        // The busy indicators are cleared on leaving; onResume shows them again if the mandant is
        // still listed in aListMandantID4Report.
        waitGeneralEnd();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(streamReceiver_report_PDF);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time registration in the first onWindowFocusChanged.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(streamReceiver_VERZC_ready);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Setup runs once, on the first focus change, when the views have been laid out;
        // displayPaneBottomListView reads viewPager.getWidth(), which is 0 before the first layout
        // pass.
        if(!isStarted) {
            // The VERZC receiver is registered once here and removed only in onDestroy, so it also
            // receives while the activity is paused.
            LocalBroadcastManager.getInstance(this).registerReceiver(streamReceiver_VERZC_ready, new IntentFilter("streamEvent_VERZC_ready"));

            RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.wws1_activity_report);

            RelativeLayout widgetTop = (RelativeLayout) findViewById(R.id.wws1_report_widget_top);
            RelativeLayout widgetMiddle = (RelativeLayout) findViewById(R.id.wws1_report_widget_middle);
            RelativeLayout widgetBottom = (RelativeLayout) findViewById(R.id.wws1_report_widget_bottom);

            panes = new C_UpDownPanes();

            // When the bottom pane changes width the form pager is rebuilt, since the number of
            // dummy pages depends on the pager width.
            panes.bottomChangeWidthListener = new C_UpDownPanes.BottomChangeWidthListener() {
                @Override
                public void callback(int size) {
                    displayPaneBottomListView();
                }
            };

            panes.initBottom(this, widgetBottom);
            panes.initTop(this, widgetTop);
            panes.setMainView(mainLayout);
            panes.setMiddleView(widgetMiddle);
            panes.arrowTop = (ImageView) findViewById(R.id.wws1_report_arrow_top);
            panes.arrowBottom = (ImageView) findViewById(R.id.wws1_report_arrow_bottom);
            panes.arrowTopPic_up = getResources().getDrawable(R.drawable.lib_arrow_white_up);
            panes.arrowTopPic_down = getResources().getDrawable(R.drawable.lib_arrow_white_down);
            panes.arrowBottomPic_up = getResources().getDrawable(R.drawable.lib_arrow_white_up);
            panes.arrowBottomPic_down = getResources().getDrawable(R.drawable.lib_arrow_white_down);
            panes.initVars();
            // Set before the list loading starts, so a later focus change cannot repeat the setup.
            isStarted = true;

            (findViewById(R.id.wws1_report_main_list)).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Touching the report list closes both panes; returning false lets the list
                    // still handle the touch as a scroll or click.
                    if( event.getAction() == MotionEvent.ACTION_DOWN ){
                        panes.shrinkTop(true);
                        panes.shrinkBottom(true);
                    }
                    return false;
                }
            });

            //set widget ("Verzeichnis")
            displayPaneBottomListView();
            // Starts the chain main list, sort, top pane, sort; null means no request result, so
            // C_SortTopList ends the busy state and may start a download.
            displayMainListView(null);
            // For berechtigung 3 or 4 the 'no items' text is blanked and the commission pane is
            // opened straight away.
            if (MainActivity.berechtigung == 3 || MainActivity.berechtigung == 4) {
                ((TextView)findViewById(R.id.wws1_report_man_list_text_no_items)).setText("");
                panes.inflateTop();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes any open pane instead of leaving; because super is not called in that case,
        // the activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (panes.isInflateBottom() || panes.isInflateTop())) {
            panes.shrinkTop(true);
            panes.shrinkBottom(true);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen height changes on rotation, and resizePanes derives the top pane height from
        // it.
        resizePanes();
    }

    void initVars(){
        isStarted = false;
        triedActualizeListsBefore = false;
    }

    /**
     * Return button: first closes open panes, and finishes the activity only when both are already
     * closed.
     */
    public void doFinish(View btnClicked) {
        if (panes.isInflateBottom() || panes.isInflateTop()){
            panes.shrinkTop(true);
            panes.shrinkBottom(true);
        }else
            finish();
    }

    public void clickTop(View view){
        if(panes.isInflateTop()){
            panes.shrinkTop(true);
        }else{
            panes.inflateTop();
        }
    }

    public void clickBottom(View view){
        if(panes.isInflateBottom()){
            panes.shrinkBottom(true);
        }else{
            panes.inflateBottom();
        }
    }

    /**
     * The top arrow points up while its pane is open and down while closed; showBottomArrow uses
     * the opposite pair for the bottom pane.
     */
    void showTopArrow(){
        ImageView theImage = (ImageView) findViewById(R.id.wws1_report_arrow_top);
        if(panes.isInflateTop()){
            theImage.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_arrow_white_up));
        }else{
            theImage.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_arrow_white_down));
        }
    }
    void showBottomArrow(){
        ImageView theImage = (ImageView) findViewById(R.id.wws1_report_arrow_bottom);
        if(panes.isInflateBottom()){
            theImage.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_arrow_white_down));
        }else{
            theImage.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_arrow_white_up));
        }
    }

    /**
     * Applies branding in two independent steps: customer picks the logos, color picks the
     * backgrounds and button drawables. The refresh icon also reflects isReportListActualized,
     * which is why the list-ready receivers call this again after a download.
     */
    private  void setColors(int customer, int color){
        RelativeLayout report_header_bottom_layout = (RelativeLayout) findViewById(R.id.wws1_report_header_bottom_layout);
        RelativeLayout report_header_top_layout = (RelativeLayout) findViewById(R.id.wws1_report_header_top_layout);
        RelativeLayout wws1_report_widget_middle = (RelativeLayout) findViewById(R.id.wws1_report_widget_middle);

        ImageView imageLogoMais = (ImageView) findViewById(R.id.wws1_report_imageLogoMais);
        ImageView imageLogoVZF = (ImageView) findViewById(R.id.wws1_report_imageLogoVZF);

        ImageView btnReturn = (ImageView) findViewById(R.id.wws1_report_return);
        ImageView btnUser = (ImageView) findViewById(R.id.wws1_report_user);
        ImageView db = (ImageView) findViewById(R.id.wws1_report_db);

        // Customers 1 and 4 also get the logo tap counter; any other value not listed falls to the
        // default logos.
        switch (customer) {
            case 1: {
                imageLogoMais.setImageDrawable(this.getResources().getDrawable(R.drawable.app_vzf));
                imageLogoVZF.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_vzf));
                imageLogoMais.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The counter only grows, so taps one to four do nothing and the fifth and
                        // every later tap send the update.
                        resetUploadFlag += 1;
                        if (resetUploadFlag >= 5) {
                            ContentValues cV = new ContentValues();
                            cV.clear();
                            // updateCommission mode 6 receives only the mandant ID and an empty
                            // com_DT_file, without a single commission key.
                            cV.put("ID_comp", MainActivity.listMandantID);
                            cV.put("com_DT_file", "");
                            MainActivity.cDB_WWS1.updateCommission(6, MainActivity.db, cV);
                        }
                    }
                });
                break;
            }
            case 16: {
                imageLogoMais.setImageDrawable(this.getResources().getDrawable(R.drawable.app_bek));
                imageLogoVZF.setImageDrawable(this.getResources().getDrawable(R.drawable.app_bek));
                break;
            }
            case 13: {
                imageLogoMais.setImageDrawable(this.getResources().getDrawable(R.drawable.app_ifta));
                imageLogoVZF.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_ifta));
                break;
            }
            case 15: {
                imageLogoMais.setImageDrawable(this.getResources().getDrawable(R.drawable.app_rvv));
                imageLogoVZF.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_rvv));
                break;
            }
            case 4: {
                imageLogoMais.setImageDrawable(this.getResources().getDrawable(R.drawable.app_toe));
                imageLogoMais.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetUploadFlag += 1;
                        if (resetUploadFlag >= 5) {
                            ContentValues cV = new ContentValues();
                            cV.clear();
                            cV.put("ID_comp", MainActivity.listMandantID);
                            cV.put("com_DT_file", "");
                            MainActivity.cDB_WWS1.updateCommission(6, MainActivity.db, cV);
                        }
                    }
                });
                imageLogoVZF.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_toe));
                break;
            }
            default: {
                imageLogoMais.setImageDrawable(this.getResources().getDrawable(R.drawable.mais_logo114));
                imageLogoVZF.setImageDrawable(this.getResources().getDrawable(R.drawable.mais_logo114));
                break;
            }
        }

        // Values 2 and 3 differ only in the background drawable; each branch picks the '_after'
        // refresh icon when isReportListActualized returns 1 or 2 and the plain one for 0.
        switch(color){
            case 1:{
                report_header_bottom_layout.setBackgroundResource(R.drawable.background_main_vzf);
                report_header_top_layout.setBackgroundResource(R.drawable.background_main_vzf);
                wws1_report_widget_middle.setBackgroundResource(R.drawable.background_main_vzf);
                btnReturn.setImageDrawable(this.getResources().getDrawable(R.drawable.selector_background_back));
                btnUser.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_menu_blue));
                btnUser.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_menu_blue));
                if(isReportListActualized() != 0)   db.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_actualize_blue_after));
                else                                db.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_actualize_blue));

                break;
            }
            case 2:{
                report_header_bottom_layout.setBackgroundResource(R.drawable.background_main_rvv1);
                report_header_top_layout.setBackgroundResource(R.drawable.background_main_rvv1);
                wws1_report_widget_middle.setBackgroundResource(R.drawable.background_main_rvv1);
                btnReturn.setImageDrawable(this.getResources().getDrawable(R.drawable.selector_background_back_green));
                btnUser.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
                btnUser.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
                if(isReportListActualized() != 0)   db.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_actualize_green_after));
                else                                db.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_actualize_green));
                break;
            }
            case 3:{
                report_header_bottom_layout.setBackgroundResource(R.drawable.background_main_rvv2);
                report_header_top_layout.setBackgroundResource(R.drawable.background_main_rvv2);
                wws1_report_widget_middle.setBackgroundResource(R.drawable.background_main_rvv2);
                btnReturn.setImageDrawable(this.getResources().getDrawable(R.drawable.selector_background_back_green));
                btnUser.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
                btnUser.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
                if(isReportListActualized() != 0)   db.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_actualize_green_after));
                else                                db.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_actualize_green));
                break;
            }
            default: {
                report_header_bottom_layout.setBackgroundResource(R.drawable.background_main_mais);
                report_header_top_layout.setBackgroundResource(R.drawable.background_main_mais);
                wws1_report_widget_middle.setBackgroundResource(R.drawable.background_main_mais);
                btnReturn.setImageDrawable(this.getResources().getDrawable(R.drawable.selector_background_back_green));
                btnUser.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_menu_green));
                if(isReportListActualized() != 0)   db.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_actualize_green_after));
                else                                db.setImageDrawable(this.getResources().getDrawable(R.drawable.lib_selector_background_actualize_green));
                break;
            }
        }
    }

    /**
     * Info icon for error, planned and unknown rows in the top pane: blue for color 1, green for
     * any other value; style is not read.
     */
    Drawable setColorsItemWidget(int style, int color){// style=0
        switch(color){
            case 1:{
                return getResources().getDrawable(R.drawable.lib_selector_background_info_blue);
            }
            default: {
                return getResources().getDrawable(R.drawable.lib_selector_background_info_green);
            }
        }
    }

    /**
     *Liste der Listen
     *
     * @param objects result of the list request, or null
     */
    void displayMainListView(String[] objects) {
        // Each call hands a fresh list to a new task, so a task still running from an earlier call
        // fills its own list.
        ArrayList<C_report_middle_adapter> aList = new ArrayList<>();

        C_DisplayMainListView asyncTask = new C_DisplayMainListView();
        asyncTask.aList = aList;
        asyncTask.aString = objects;
        // execute returns at once; the adapter is set later in onPostExecute on the UI thread.
        asyncTask.execute();
    }

    /**
     * Liste zum Anklicken
     *
     * @param objects result of the list request, or null
     */
    private void displayPaneTopListView(String[] objects) {
        // Passes the request result along so that C_SortTopList can open the commission it names.
        C_DisplayPaneTopListView asyncTask = new C_DisplayPaneTopListView();
        asyncTask.aString = objects;
        asyncTask.execute();
    }

    /**
     * Builds the bottom pager of forms; each page starts a new commission with its form ID string.
     */
    private void displayPaneBottomListView(){
        ViewPager viewPager;

        // Width of one form page in pixels; also used to work out how many dummy pages fill the
        // pager.
        int pageWidth = (int)getResources().getDimension(R.dimen.wws1_activity_report__report_activity__pagewidth);
        String[] aStr = {};
        String[] aFile = {};
        String[] aStrVZF = {"Reklamation", "Ferkel-lieferung", "Mast-Durchgang", "Telefonnotiz"};
        String[] aFileVZF = {"auditcheck_reklamation.htm", "auditcheck_ferkellieferung.htm", "Vorlage3", "auditcheck_telefonotiz.htm"};
        String[] aStrGroup1 = {"Telefonnotiz EEG", "Telefonnotiz IFS Food", "Telefonnotiz GMP", "Telefonnotiz QS", "Telefonnotiz sonst. Prüfsysteme"};
        String[] aFileGroup1 = {"auditcheck_telefonotiz EEG.htm", "auditcheck_telefonotiz IFS Food.htm", "auditcheck_telefonotiz GMP.htm", "auditcheck_telefonotiz QS.htm", "auditcheck_telefonotiz.htm"};

        // Customer group '1' gets a fixed list of five phone-note forms; every other group reads
        // its forms from the list table.
        if(MainActivity.customer_group.equals("1")){
            aStr = Arrays.copyOf(aStrGroup1,5);
            aFile = Arrays.copyOf(aFileGroup1,5);
        }else{
            Cursor cFormsVZF = null;
            // Forms are list rows of kind '5' for the customer's region, ordered by title;
            // list_Text2 becomes the page title and list_text the form ID string passed to
            // C_PagerAdapter.
            cFormsVZF = MainActivity.db.query("list", null, "IDCompany=? and list_kind=?", new String[]{MainActivity.getRegion(MainActivity.customer), "5"}, null, null, "list_Text2");
            if (cFormsVZF != null) if (cFormsVZF.moveToFirst()) {
                do {
                    // Both arrays grow by one per row, so aStr[i] and aFile[i] belong to the same
                    // form.
                    aStr = CommonTools.incSimpleStringArray( aStr, 1 );
                    aStr[ aStr.length - 1 ] = cFormsVZF.getString(cFormsVZF.getColumnIndex("list_Text2"));
                    aFile = CommonTools.incSimpleStringArray( aFile, 1 );
                    aFile[ aFile.length - 1 ] = cFormsVZF.getString(cFormsVZF.getColumnIndex("list_text"));
                }while (cFormsVZF.moveToNext());
            }
            if (cFormsVZF != null) cFormsVZF.close();
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Example: width 1000 px, pageWidth 300 px and 2 forms; 2 pages cover 600, 3 cover 900 and
        // 4 cover 1200, so the loop stops at two dummy pages. A width of 0 adds none.
        int width = viewPager.getWidth();
        // empty pages appended so the pager fills its width
        int pageDummyAfterCount = 0;
        while (width > (((aStr).length + pageDummyAfterCount) * pageWidth)) pageDummyAfterCount += 1;

        // Margin argument 0; the adapter splits each form ID string on '|'.
        viewPager.setAdapter(new C_PagerAdapter(viewPager, aStr, aFile, 0, pageWidth, pageDummyAfterCount));
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(0);
        viewPager.requestTransparentRegion(viewPager);

        // Must follow setAdapter, because showFormCount reads the pager's current adapter.
        showFormCount();
    }

    /**
     * Writes the number of commissions into the top pane header, for example '(12)'. It re-reads
     * the adapter from the list view into the static dataAdapterPaneTop, so the list must already
     * have an adapter.
     */
    void showCommissionCount(){
        ArrayList<C_report_pane_top_adapter> aListCount = new ArrayList<C_report_pane_top_adapter>();
        listViewPaneTop = (ListView) findViewById(R.id.wws1_report_pane_top_list);//Reference to our ListView
        dataAdapterPaneTop = (C_ReportPaneTopAdapter)listViewPaneTop.getAdapter();

        ((TextView)findViewById(R.id.wws1_report_pane_top_header)).setText(getResources().getString(R.string.wws1_report_pane_top_header) + " (" + dataAdapterPaneTop.aList.size() + ")");
    }

    /**
     * The header count leaves out dummy pages: with 2 forms and 2 dummies getCount() is 4 and the
     * header shows 2.
     */
    void showFormCount(){
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        C_PagerAdapter c_page = (C_PagerAdapter)viewPager.getAdapter();
        ((TextView)findViewById(R.id.wws1_report_pane_bottom_header)).setText(getResources().getString(R.string.wws1_report_pane_bottom_header) + " (" + String.valueOf(c_page.getCount() - c_page.pageDummyAfterCount) + ")");
    }

    /**
     * Opens the checklist page in WebActivity with the commission's HTML, header texts and
     * identifiers as extras.
     */
    void showComProceed(final String ID_com, final String ID_com_tech, final String text, final String dateShort, final String com_HTML, final String com_CheckTyp){
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "file:///android_asset/WWS1_checklist/crm.html");
        // HTML longer than 300,000 characters is not put into the intent; WebActivity then gets
        // the marker 'sizeLimit' in 'body', which keeps the intent within the platform's
        // transaction size.
        if(com_HTML.length() > 300_000){
            intent.putExtra("body", "sizeLimit");
        }else intent.putExtra("body", com_HTML);
        intent.putExtra("HeaderText", text);
        intent.putExtra("HeaderTextSub", dateShort);
        intent.putExtra("ID_com", ID_com);
        intent.putExtra("ID_com_tech", ID_com_tech);
        intent.putExtra("com_CheckTyp", com_CheckTyp);

        startActivity(intent);
    }

    public void forwardToUserActivity(View view) {
        Intent intent = new Intent(this, UserActivity.class);
        startActivity(intent);
    }

    //*** UPDATE LISTS ***
    public void doLoadReports(View btnClicked) {
        // Manual refresh of the report list, doing nothing for berechtigung 3 or 4; it marks the
        // load as tried, so C_SortTopList will not start another one, then shows the busy state
        // and requests CRMLM for the current mandant.
        if(MainActivity.berechtigung != 3 && MainActivity.berechtigung != 4) {
            triedActualizeListsBefore = true;
            waitGeneralBegin();
            ((TextView)findViewById(R.id.wws1_report_pane_top_header_left)).setText(getString(R.string.wws1_report_pane_top_header_load_3));
            MainActivity.startLogin(getApplicationContext(), "CRMLM", "streamEvent_CRMLM", (String) getText(R.string.lib_general_message_download_start), MainActivity.listMandantID, null, null);
        }
    }

    /**
     * Same as doLoadReports but requests CRMLF and has no berechtigung check.
     */
    public void doLoadReportsDriver(View btnClicked) {
        triedActualizeListsBefore = true;
        waitGeneralBegin();
        ((TextView)findViewById(R.id.wws1_report_pane_top_header_left)).setText(getString(R.string.wws1_report_pane_top_header_load_3));
        MainActivity.startLogin(getApplicationContext(), "CRMLF", "streamEvent_CRMLF", (String) getText(R.string.lib_general_message_download_start), MainActivity.listMandantID, null, null);
    }
    //*** END UPDATE LISTS ****

    void waitGeneralBegin(){
        ((ImageView)findViewById(R.id.wws1_report_db)).setVisibility(View.INVISIBLE);
        // The static database icon is swapped for a blinking copy; the same animation object also
        // blinks the overlay over the top header.
        ImageView refresh = ((ImageView)findViewById(R.id.wws1_report_db_light));
        refresh.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lib_blinking_1);
        refresh.clearAnimation();
        refresh.startAnimation(animation);

        ((TextView)findViewById(R.id.wws1_report_pane_top_header_left)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.wws1_report_pane_top_header)).setShadowLayer(12, 0, 0, R.color.wws1_main_progressbar_text_shadow);
        RelativeLayout endless_overlay = (RelativeLayout)findViewById(R.id.wws1_report_pane_top_header_layout_overlay);
        endless_overlay.clearAnimation();
        endless_overlay.startAnimation(animation);
        endless_overlay.setVisibility(View.VISIBLE);

    }

    /**
     * Undoes waitGeneralBegin; it is called from many places whether or not a wait is running, and
     * it only sets animation, alpha and visibility.
     */
    void waitGeneralEnd(){
        ImageView refresh = ((ImageView)findViewById(R.id.wws1_report_db_light));
        refresh.clearAnimation();
        refresh.setImageAlpha(255);
        refresh.setVisibility(View.INVISIBLE);

        ImageView ivDb = (ImageView)findViewById(R.id.wws1_report_db);
        // The database icon comes back only for berechtigung other than 3 and 4, matching its
        // hiding in onCreate.
        if(MainActivity.berechtigung != 3 && MainActivity.berechtigung != 4) {
            ivDb.setVisibility(View.VISIBLE);
        }

        ((TextView)findViewById(R.id.wws1_report_pane_top_header_left)).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.wws1_report_pane_top_header)).setShadowLayer(0, 0, 0, R.color.wws1_main_progressbar_text_shadow);
        RelativeLayout endless_overlay = (RelativeLayout)findViewById(R.id.wws1_report_pane_top_header_layout_overlay);
        endless_overlay.clearAnimation();
        endless_overlay.setAlpha(1);
        endless_overlay.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns 0 when the date stored in client_prop (category 2) for the mandant is not today's
     * date text, 1 when it is today and the report list is missing or has rows, and 2 when it is
     * today but the report list is empty. Example: a matching date with dataAdapterReport holding
     * 0 rows gives 2.
     */
    int isReportListActualized(){
        String DBValue = "";
        Cursor cursor;
        cursor = MainActivity.db.query("client_prop", new String[] { "cp_value" } , "IDCompany=? and cp_category=?", new String[] { MainActivity.listMandantID, "2" }, null, null, null);
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            DBValue = cursor.getString(cursor.getColumnIndex("cp_value"));
        }
        cursor.close();
        cursor = null;

        // The text from VarTools.DateToStrText(..., true) must have exactly the format stored in
        // cp_value for the equality to hold.
        int erg = (VarTools.DateToStrText(Calendar.getInstance(), true).equals(DBValue))?1:0;
        if(erg == 1){
            if( dataAdapterReport == null  ) erg = 1;
            else                        erg = (dataAdapterReport.aList.size() == 0)?2:1;
        }
        return erg;
    }

    /**
     * Result of the CRMLM request: a one-element array ends the busy state here; in every case the
     * main list chain restarts with the array, and setColors refreshes the refresh icon from the
     * new list date.
     */
    public class C_streamReceiver_CRMLM_ready extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] objects = CastTools.getArrayFromIntent(intent);
            if(objects != null) if(objects.length == 1) {
                waitGeneralEnd();
            }
            displayMainListView(objects);
            setColors(MainActivity.customer, MainActivity.color);
        }
    }
    /**
     * Handled like the CRMLM result: a one-element array ends the busy state, then the chain
     * reloads and the colours are reapplied.
     */
    public class C_streamReceiver_CRMLF_ready extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] objects = CastTools.getArrayFromIntent(intent);
            if(objects != null) if(objects.length == 1) {
                waitGeneralEnd();
            }
            displayMainListView(objects);
            setColors(MainActivity.customer, MainActivity.color);
        }
    }

    /**
     * Refreshes the online indicator when the network status changes
     */
    private class C_ShowOnlineStatus extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showOnlineStatus();
        }
    }

    /**
     * A PDF request finished: the busy state ends and visible rows redraw, so getView checks the
     * PDF files again and switches grey icons to done.
     */
    public class C_streamReceiver_report_PDF extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            waitGeneralEnd();
            if(dataAdapterReport != null) listViewReport.invalidateViews();
        }
    }

    /**
     * Rebuilds the form pager when 'streamEvent_VERZC_ready' arrives.
     */
    public class C_streamReceiver_VERZC_ready extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            displayPaneBottomListView();
        }
    }

    /**
     * Reply to the HTML_ request sent by showCom. Extras '1', '2' and '3' carry ID_comp, ID_com
     * and the HTML; with fewer than 4 extras counted, or no matching row, every value stays null
     * and a message appears instead of the checklist.
     */
    private BroadcastReceiver streamReceiver_HTML__ready = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String value_com_com_HTML;//com_HTML ready
            String value_com_text;
            String value_com_dateShort;
            String value_com_Id_tech;
            String value_com_CheckTyp;
            String value_ID_com = intent.getStringExtra("2");
            int size = intent.getIntExtra("extraCount", 0);

            if(size >= 4) {
                String value_ID_comp = intent.getStringExtra("1");
                value_com_com_HTML       = intent.getStringExtra("3");
                boolean objectFound = false;
                int tempIndex = 0;
                // The first row matching ID_comp and ID_com whose check type is B or T in either
                // case receives the HTML; rows with other check types are never matched.
                for (int i = 0; i < dataAdapterPaneTop.aList.size(); i++) {
                    if(dataAdapterPaneTop.aList.get(i).ID_comp.equals(value_ID_comp)) {
                        if (dataAdapterPaneTop.aList.get(i).ID_com.equals(value_ID_com)) {
                            if (dataAdapterPaneTop.aList.get(i).com_CheckTyp.toUpperCase().equals("B") || dataAdapterPaneTop.aList.get(i).com_CheckTyp.toUpperCase().equals("T")) {
                                objectFound = true;
                                tempIndex = i;
                                break;
                            }
                        }
                    }
                }
                if(objectFound){
                    // Keeping the HTML in the row means the next showCom for it opens directly
                    // without another request.
                    dataAdapterPaneTop.aList.get(tempIndex).com_HTML = value_com_com_HTML;
                    value_com_text = dataAdapterPaneTop.aList.get(tempIndex).text;
                    value_com_dateShort = dataAdapterPaneTop.aList.get(tempIndex).dateShort;
                    value_com_Id_tech = dataAdapterPaneTop.aList.get(tempIndex).ID_com_tech;
                    value_com_CheckTyp = dataAdapterPaneTop.aList.get(tempIndex).com_CheckTyp;
                    listViewPaneTop.invalidateViews();
                }else{
                    value_com_com_HTML = null;
                    value_com_text = null;
                    value_com_dateShort = null;
                    value_com_Id_tech = null;
                    value_com_CheckTyp = null;
                }
            }else{
                value_com_com_HTML = null;
                value_com_text = null;
                value_com_dateShort = null;
                value_com_Id_tech = null;
                value_com_CheckTyp = null;
            }

            // The progress shown by showCom is hidden on every reply, found or not.
            endlessProgress.setVisibility(false);
            if(value_com_com_HTML != null){
                showComProceed(value_ID_com, value_com_Id_tech, value_com_text, value_com_dateShort, value_com_com_HTML, value_com_CheckTyp);
            }else{
                // When online, the failure is reported in a one-button dialog; when offline,
                // DisplayTools decides about the mobile data settings.
                if(CommonTools.isOnline(ReportActivity.this.context)) {
                    new C_Lib_DialogText1Button(ReportActivity.this.context).run(getString(R.string.lib_general_message_title_attention), getString(R.string.wws1_report_commission_new_question_error), getString(R.string.lib_general_message_ok));
                }else{
                    DisplayTools.decideMobileDataSettings(ReportActivity.this.context);
                }
            }
        }
    };

    private BroadcastReceiver streamReceiver_GUID_ready = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Pager of form pages followed by empty dummy pages; each real page shows its title and starts
     * a new commission for its form ID.
     */
    private class C_PagerAdapter extends PagerAdapter {
        private ViewPager viewPager;
        private int pageWidth;
        private int pageMargin;
        private String[] aText;
        private String[] aID;
        private String[] aID_programm;
        private String[] aDate_programm;
        /**
         * Number of empty pages after the forms; showFormCount subtracts it from getCount.
         */
        private Integer pageDummyAfterCount = 0;

        public C_PagerAdapter(ViewPager viewPager, String[] aText, String[] aID, int pageMargin, int pageWidth, int pageDummyAfterCount) {          //Page Constructor
            this.viewPager = viewPager;
            this.aText = aText;
            this.aID_programm = new String[aID.length];
            this.aDate_programm = new String[aID.length];
            this.aID = new String[aID.length];
            // Each form ID string is split on '|' with limit -1, so empty fields keep their
            // positions. Example: 'a|b|c|d' gives aID 'a', aID_programm 'c' and aDate_programm
            // 'd'; field 1 is not kept, and a string without '|' sets only aID.
            for (int j=0; j<aID.length; j++) {
                String[] s = aID[j].split("\\|", -1);
                if (s.length >= 1) {
                    this.aID[j] = s[0];
                }
                if (s.length >= 3) {
                    this.aID_programm[j] = s[2];
                }
                if (s.length >= 4) {
                    this.aDate_programm[j] = s[3];
                }
            }
            this.pageMargin = pageMargin;
            this.pageWidth = pageWidth;
            this.pageDummyAfterCount = pageDummyAfterCount;//Dummypage
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes pageWidth divided by the pager width, for example 300/1000 gives
            // 0.3, so several pages are visible at once.
            int screenWidth = viewPager.getWidth();
            return (float) pageWidth / (float) screenWidth;
        }

        @Override
        public int getCount() {
            // Real pages plus the dummy pages that fill the width.
            return aText.length + pageDummyAfterCount;//Dummypage
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View)object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Positions past the forms are dummy pages and get no view.
            if (position >= aText.length ) return null;//dummy page
            LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each real page inflates one row and adds it to the pager; its click starts newCommission
        // with the page title and the first '|' field of its form ID.
        Object listRow = inflater.inflate(R.layout.layout_report_pane_bottom_list, null);
        ((View)listRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newCommission(aText[position], aID[position]);
            }
        });

        TextView itemText = (TextView)((View)listRow).findViewById(R.id.wws1_report_pane_bottom_text);
        itemText.setText(aText[position]);
        ((ViewPager) container).addView((View)listRow, 0);

        return listRow;
    }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View)object);
        }

        @Override
        public Parcelable saveState() {
            // No state is saved; pages are rebuilt from the arrays.
            return null;
        }

    }

    /**
     * First step of the list chain: reads the mandant's commissions, keeps those that
     * getReportClassification mode 0 rates 1, and passes the new adapter on to C_SortMainList.
     */
    class C_DisplayMainListView extends AsyncTask<Void, Integer, Boolean> {
        ArrayList<C_report_middle_adapter> aList;
        public String[] aString = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            listViewReport = (ListView) findViewById(R.id.wws1_report_main_list);

            Cursor cursor;

            // com_DT is ordered as text in the form dd.mm.yyyy: substr from 7 length 4 gives the
            // year, from 4 length 2 the month and from 1 length 2 the day, newest first.
            cursor = MainActivity.db.query("commission", null, "ID_comp=?", new String[] {MainActivity.listMandantID}, null, null, "substr(com_DT, 7, 4) desc, substr(com_DT, 4, 2) desc, substr(com_DT, 1, 2) desc");

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (maisCommonTools.getReportClassification(0, cursor.getString(cursor.getColumnIndex("com_status"))) == 1) {
                        // A com_DT that does not parse leaves both date strings empty.
                        Calendar cal = VarTools.StrAToCalendar(cursor.getString(cursor.getColumnIndex("com_DT")), "\\.");
                        String date_sortable = "", date = "";
                        if (cal != null) {
                            date_sortable = VarTools.DateToStrText(cal, false);
                            date = VarTools.DateToStr(cal, ".", false);
                        }
                        C_report_middle_adapter item = new C_report_middle_adapter(date_sortable, date, cursor.getString(cursor.getColumnIndex("com_kind")), cursor.getString(cursor.getColumnIndex("com_status")), cursor.getString(cursor.getColumnIndex("com_CompName")), 1, "", false, cursor.getString(cursor.getColumnIndex("com_CheckTyp")), cursor.getString(cursor.getColumnIndex("ID_com")), cursor.getString(cursor.getColumnIndex("com_anz_pdf")), cursor.getString(cursor.getColumnIndex("com_annotation")));
                        aList.add(item);
                        String subText = aList.get(aList.size() -1).subText;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            cursor = null;
            return false;
        }

        @Override
        protected void onPreExecute() {
            // A result with fewer than three entries, or none, shows the busy state with load text
            // 1; with three or more, a commission named by aString[2] is being opened and the
            // header text is left as it is.
            if(aString == null || aString.length < 3) {
                waitGeneralBegin();
                ((TextView)findViewById(R.id.wws1_report_pane_top_header_left)).setText(getString(R.string.wws1_report_pane_top_header_load_1));

            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            TextView tw = (TextView)findViewById(R.id.wws1_report_man_list_text_no_items);
            // The 'no items' text is visible only when no report rows were found.
            if (aList.size() == 0) tw.setVisibility(View.VISIBLE);
            else tw.setVisibility(View.INVISIBLE);

            dataAdapterReport = new C_ReportMainAdapter(context, R.layout.layout_report_main_list, aList);
            listViewReport.setAdapter(dataAdapterReport);
            listViewReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                    C_report_middle_adapter itemValue = (C_report_middle_adapter) listView.getItemAtPosition(position);
                    // A row opens its PDF only when its status is 1, both panes are closed and
                    // getReportClassification mode 2 of its subText is 1.
                    if (itemValue.status == 1 && !panes.isInflateTop() && !panes.isInflateBottom() && maisCommonTools.getReportClassification(2, dataAdapterReport.aList.get(position).subText) == 1) {
                        getPDF(0, view);
                    }
                }
            });

            //Sort Function in AsyncTask
            sortMainList(aString);
        }
    }

    /**
     * Third step of the chain: one row per ID_com_tech, using min() of each column within the
     * group, kept when getReportClassification mode 0 of com_status is 0; rows rated 1 belong to
     * the report list instead.
     */
    class C_DisplayPaneTopListView extends AsyncTask<Void, Integer, Boolean> {
        public String[] aString = null;
        ArrayList<C_report_pane_top_adapter> aList = new ArrayList<C_report_pane_top_adapter>();

        @Override
        protected Boolean doInBackground(Void... params) {
            Cursor cursor;

            if( MainActivity.berechtigung != 3 && MainActivity.berechtigung != 4 ){
                cursor = MainActivity.db.rawQuery(
            "select min(c.ID_com) as 'ID_com', min(c.ID_com_tech) as 'ID_com_tech', min(c.com_kind) as 'com_kind', min(c.com_status) as 'com_status', min(c.com_CheckTyp) as 'com_CheckTyp', min(c.com_HTML) as 'com_HTML', min(c.com_DT) as 'com_DT', min(c.com_annotation) as 'com_annotation'/*, count(e.ID_com_tech) as 'count_e'*/ from commission c /*left outer join element e on c.ID_com_tech=e.ID_com_tech*/ where c.ID_comp=? group by c.ID_com_tech order by substr(c.com_DT, 7, 4) desc, substr(c.com_DT, 4, 2) desc, substr(c.com_DT, 1, 2) desc",
                new String[] { MainActivity.listMandantID });
            }else{
                cursor = MainActivity.db.rawQuery(
            "select min(c.ID_com) as 'ID_com', min(c.ID_com_tech) as 'ID_com_tech', min(c.com_kind) as 'com_kind', min(c.com_status) as 'com_status', min(c.com_CheckTyp) as 'com_CheckTyp', min(c.com_HTML) as 'com_HTML', min(c.com_DT) as 'com_DT', min(c.com_annotation) as 'com_annotation'/*, count(e.ID_com_tech) as 'count_e'*/ from commission c /*left outer join element e on c.ID_com_tech=e.ID_com_tech*/ where c.ID_comp=? group by c.ID_com_tech order by substr(c.com_DT, 7, 4) desc, substr(c.com_DT, 4, 2) desc, substr(c.com_DT, 1, 2) desc",
                new String[] { MainActivity.listMandantID });
            }

            // moveToNext on a new cursor moves to the first row, so the loop visits each row once
            // and none on an empty result.
            while (cursor.moveToNext()) {
            if (maisCommonTools.getReportClassification(0, cursor.getString(cursor.getColumnIndex("com_status"))) == 0) {
                Calendar cal = VarTools.StrAToCalendar(cursor.getString(cursor.getColumnIndex("com_DT")), "\\.");
                String  date_sortable = "",
                        date_short = "",
                        date = "";
                if (cal != null) {
                    date_sortable = VarTools.DateToStrText(cal, false);
                    // dateShort, shown in the row, gets the same DateToStrText value as
                    // date_sortable.
                    date_short = VarTools.DateToStrText(cal, false);
                    date = VarTools.DateToStr(cal, ".", false);
                }
                C_report_pane_top_adapter item = new C_report_pane_top_adapter(MainActivity.listMandantID,
                    cursor.getString(cursor.getColumnIndex("ID_com")),
                    cursor.getString(cursor.getColumnIndex("ID_com_tech")),
                    date_sortable, date_short, date,
                    cursor.getString(cursor.getColumnIndex("com_kind")),
                    maisCommonTools.getReportClassification(4, cursor.getString(cursor.getColumnIndex("com_status"))),
                    cursor.getString(cursor.getColumnIndex("com_status")),
                    cursor.getString(cursor.getColumnIndex("com_CheckTyp")),
                    cursor.getString(cursor.getColumnIndex("com_HTML")),
                    0, cursor.getString(cursor.getColumnIndex("com_annotation")));
                aList.add(item);
            }
        }
        cursor.close();
        cursor = null;
        return false;
    }

        @Override
        protected void onPreExecute() {
            // Shows load text 2 unless a commission is about to be opened from a request result.
            if(aString == null || aString.length < 3) {
                ((TextView)findViewById(R.id.wws1_report_pane_top_header_left)).setText(getString(R.string.wws1_report_pane_top_header_load_2));
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The new adapter also goes into the static field that onResume and the HTML receiver
            // search.
            dataAdapterPaneTop = new C_ReportPaneTopAdapter(context, R.layout.layout_report_pane_top_list, aList);
            listViewPaneTop = (ListView) findViewById(R.id.wws1_report_pane_top_list);
            listViewPaneTop.setAdapter(dataAdapterPaneTop);
            listViewPaneTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                    C_report_pane_top_adapter itemValue = (C_report_pane_top_adapter) listView.getItemAtPosition(position);
                    int    iTemp  = itemValue.status;
                }
            });

            // Runs after setAdapter, because showCommissionCount reads the adapter back from the
            // list view.
            showCommissionCount();

            //Sort Function
            sortTopList(aString);
        }
    }

    /**
     * Adapter for report rows; keeps its own copy of the row list in aList, which getPDF,
     * C_SortMainList and the click handler index by position.
     */
    private class C_ReportMainAdapter extends ArrayAdapter<C_report_middle_adapter> {
        private ArrayList<C_report_middle_adapter> aList = new ArrayList<C_report_middle_adapter>();

        public C_ReportMainAdapter(Context context, int textViewResourceId, ArrayList<C_report_middle_adapter> list){
            super(context, textViewResourceId, list);
            this.aList.addAll(list);
        }

        private class ViewHolder {
            RelativeLayout layout;
            TextView date, text, subText, subText1, name;
            ImageView status_pic, hq_pic;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final C_report_middle_adapter itemValue = (C_report_middle_adapter)listViewReport.getItemAtPosition(position);
            final String ID_com = aList.get(position).ID_com;

            // View holder pattern: findViewById runs only when a new row view is inflated;
            // recycled views bring their holder in the tag.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.layout_report_main_list, null);

                holder    = new ViewHolder();
                holder.layout       = (RelativeLayout) convertView.findViewById(R.id.wws1_report_innerlayout_main_list);
                holder.date         = (TextView) convertView.findViewById(R.id.wws1_report_pane_middle_list_date);
                holder.text         = (TextView) convertView.findViewById(R.id.wws1_report_pane_middle_list_text);
                holder.subText      = (TextView) convertView.findViewById(R.id.wws1_report_pane_middle_list_subtext);
                holder.subText1     = (TextView) convertView.findViewById(R.id.wws1_report_pane_middle_list_subtext1);
                holder.name         = (TextView) convertView.findViewById(R.id.wws1_report_pane_middle_list_name);
                holder.status_pic   = (ImageView) convertView.findViewById(R.id.wws1_report_main_list_image);
                holder.hq_pic       = (ImageView) convertView.findViewById(R.id.wws1_report_main_list_hq);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //Listener pdf-download
            holder.hq_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPDF1( 0, view, ID_com );
                }
            });

            holder.date.setText(aList.get(position).date);
            holder.text.setText(aList.get(position).text);
            holder.subText.setText(aList.get(position).subText);
            holder.subText1.setText(aList.get(position).subText1);
            holder.name.setText(aList.get(position).name);

            // PDF path is mandant folder, commissions folder, 'ID_com_checkType' and PDF
            // subfolder; the HQ file uses check type 'K' in both folder and file name, as getPDF1
            // does.
            final File pathPDF = new File(MainActivity.PATH_MANDANT + MainActivity.listMandantID + MainActivity.PATH_SUB_COMMISSIONS + aList.get(position).ID_com + "_" + aList.get(position).checkType + MainActivity.PATH_SUB_PDF);
            final String PDFFileName = MainActivity.createReportPDFFilename( aList.get(position).ID_com, aList.get(position).checkType );
            final File PDFFileName_complete = new File(pathPDF, PDFFileName);

            final File pathPDF_HQ = new File(MainActivity.PATH_MANDANT + MainActivity.listMandantID + MainActivity.PATH_SUB_COMMISSIONS + aList.get(position).ID_com + "_K" + MainActivity.PATH_SUB_PDF);
            final String PDFFileName_HQ = MainActivity.createReportPDFFilename( aList.get(position).ID_com, "K" );
            final File PDFFileName_complete_HQ = new File(pathPDF_HQ, PDFFileName_HQ);

            // Rows with a status other than 1 start with both icons hidden; status 1 rows get done
            // or grey icons depending on whether the local files exist.
            if (itemValue.status != 1) {
                holder.status_pic.setVisibility(View.INVISIBLE);
                holder.hq_pic.setVisibility(View.INVISIBLE);
            } else {
                if (maisCommonTools.getReportClassification(2, aList.get(position).subText) == 1)
                    holder.status_pic.setVisibility(View.VISIBLE);
                else
                    holder.status_pic.setVisibility(View.INVISIBLE);
                if (PDFFileName_complete.exists()) {
                    holder.status_pic.setImageDrawable(getResources().getDrawable(R.drawable.lib_pdf_done));
                } else {
                    holder.status_pic.setImageDrawable(getResources().getDrawable(R.drawable.lib_pdf_grey));
                }
                if (PDFFileName_complete_HQ.exists()) {
                    holder.hq_pic.setImageDrawable(getResources().getDrawable(R.drawable.lib_pdf_done));
                } else {
                    holder.hq_pic.setImageDrawable(getResources().getDrawable(R.drawable.lib_pdf_grey));
                }
            }

            //Foreground color
            if ((itemValue.status == 1) && (maisCommonTools.getReportClassification(3, itemValue.subText) == 1)) {
                holder.date.setTextColor(getResources().getColor(R.color.wws1_report_main_list_item_text_forecolor_checked));
                holder.text.setTextColor(getResources().getColor(R.color.wws1_report_main_list_item_text_forecolor_checked));
                holder.subText.setTextColor(getResources().getColor(R.color.wws1_report_main_list_item_text_forecolor_checked));
                holder.subText1.setTextColor(getResources().getColor(R.color.wws1_report_main_list_item_text_forecolor_checked));
                holder.name.setTextColor(getResources().getColor(R.color.wws1_report_main_list_item_text_forecolor_checked));
            } else {
                holder.date.setTextColor(getResources().getColor(R.color.wws1_report_main_list_item_text_forecolor_unchecked));
                holder.text.setTextColor(getResources().getColor(R.color.wws1_report_main_list_item_text_forecolor_unchecked));
                holder.subText.setTextColor(getResources().getColor(R.color.wws1_report_main_list_item_text_forecolor_unchecked));
                holder.subText1.setTextColor(getResources().getColor(R.color.wws1_report_main_list_item_text_forecolor_unchecked));
                holder.name.setTextColor(getResources().getColor(R.color.wws1_report_main_list_item_text_forecolor_unchecked));
            }

            //Attachment - Hq-PDF
            if(itemValue.hq == true){
                holder.hq_pic.setVisibility(View.VISIBLE);
            }else{
                holder.hq_pic.setVisibility(View.INVISIBLE);
            }

            // These com_pdf_anz checks come last and so set the final visibility: '0' hides both
            // icons, '1' shows only the report icon, '2' shows both, and any other value leaves
            // the report icon visible and the HQ icon hidden.
            holder.status_pic.setVisibility (View.VISIBLE);
            holder.hq_pic.setVisibility (View.INVISIBLE);
            if( itemValue.com_pdf_anz.equals("0") ){
                holder.status_pic.setVisibility (View.INVISIBLE);
                holder.hq_pic.setVisibility (View.INVISIBLE);
            }
            if( itemValue.com_pdf_anz.equals("1") ){
                holder.status_pic.setVisibility (View.VISIBLE);
                holder.hq_pic.setVisibility (View.INVISIBLE);
            }
            if( itemValue.com_pdf_anz.equals("2") ){
                holder.status_pic.setVisibility (View.VISIBLE);
                holder.hq_pic.setVisibility (View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Adapter for commission rows in the top pane; row colour, info icon and click action follow
     * each row's status.
     */
    private class C_ReportPaneTopAdapter extends ArrayAdapter<C_report_pane_top_adapter> {
        private ArrayList<C_report_pane_top_adapter> aList = new ArrayList<C_report_pane_top_adapter>();

        public C_ReportPaneTopAdapter(Context context, int textViewResourceId, ArrayList<C_report_pane_top_adapter> list){
            super(context, textViewResourceId, list);
            this.aList.addAll(list);
        }

        private class ViewHolder {
            RelativeLayout layout;
            TextView dateShort, text, textSub, textSub1;
            ImageView imageInfo;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final C_report_pane_top_adapter itemValue = aList.get(position);
            Log.v("ConvertView", String.valueOf(position));

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.layout_report_pane_top_list, null);

                holder    = new ViewHolder();
                holder.layout       = (RelativeLayout) convertView.findViewById(R.id.wws1_layout_pane_top_list);
                holder.dateShort    = (TextView) convertView.findViewById(R.id.wws1_report_pane_top_list_date);
                holder.text         = (TextView) convertView.findViewById(R.id.wws1_report_pane_top_list_text);
                holder.textSub      = (TextView) convertView.findViewById(R.id.wws1_report_pane_top_list_text_sub);
                holder.textSub1     = (TextView) convertView.findViewById(R.id.wws1_report_pane_top_list_text_sub1);
                holder.imageInfo    = (ImageView) convertView.findViewById(R.id.wws1_report_pane_top_list_image_info);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.dateShort.setText(aList.get(position).dateShort);
            holder.text.setText(aList.get(position).text);
            holder.textSub.setText(aList.get(position).statusText);
            holder.textSub1.setText(aList.get(position).annotation);

            // A row click opens the commission unless it is finished: status_write 3, or
            // com_DT_file 'uploaded' in the database, shows a message instead. A missing database
            // row also shows the message, since moveToFirst fails.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemValue.status_write != 3) {
                        Cursor cursor = MainActivity.db.query("commission", new String[]{"ID_com_tech", "com_DT_file"}, "ID_com_tech=?", new String[]{itemValue.ID_com_tech}, null, null, null);
                        if (cursor.moveToFirst() && !cursor.getString(cursor.getColumnIndex("com_DT_file")).equals("uploaded")) {
                            showCom(position, itemValue.text, itemValue.dateShort, itemValue.com_HTML);
                        } else {
                            CommonTools.getMessageBox(context, aList.get(position).date + " " + aList.get(position).text + " (" + aList.get(position).statusText + ")", "Der Auftrag ist bereits abgeschlossen und kann deshalb nicht mehr bearbeitet werden.");
                        }
                        cursor.close();
                    } else {
                        CommonTools.getMessageBox(context, aList.get(position).date + " " + aList.get(position).text + " (" + aList.get(position).statusText + ")", "Der Auftrag ist bereits abgeschlossen und kann deshalb nicht mehr bearbeitet werden.");
                    }
                }
            });

            int textColor;
            // Status -1 error, 0 planned, 1 new, 2 ready and 100 foreign, per the case labels; any
            // other value is drawn as unknown.
            switch (itemValue.status) {
                case -1: {//Error
                    holder.layout.setBackgroundResource(R.drawable.wws1_background_report_pane_top_item_selector_error);
                    textColor = getResources().getColor(R.color.wws1_report_pane_top_list_item_text_forecolor_noaccess);
                    holder.dateShort.setTextColor(textColor);
                    holder.text.setTextColor(textColor);
                    holder.textSub.setTextColor(textColor);
                    holder.textSub1.setTextColor(textColor);
                    holder.imageInfo.setImageDrawable(setColorsItemWidget(0, MainActivity.color));
                    holder.imageInfo.setImageAlpha(255);
                    holder.imageInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonTools.getMessageBox(context, aList.get(position).date + " " + aList.get(position).text + " (" + aList.get(position).statusText + ")", getString(R.string.wws1_report_explain_error_commission));
                        }
                    });
                    holder.imageInfo.setVisibility(View.VISIBLE);
                    break;
                }
                case 0: {//planned
                    holder.layout.setBackgroundResource(R.drawable.wws1_background_report_pane_top_item_selector_noaccess);
                    textColor = getResources().getColor(R.color.wws1_report_pane_top_list_item_text_forecolor_noaccess);
                    holder.dateShort.setTextColor(textColor);
                    holder.text.setTextColor(textColor);
                    holder.textSub.setTextColor(textColor);
                    holder.textSub1.setTextColor(textColor);
                    holder.imageInfo.setImageDrawable(setColorsItemWidget(0, MainActivity.color));
                    holder.imageInfo.setImageAlpha(255);
                    holder.imageInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonTools.getMessageBox(context, aList.get(position).date + " " + aList.get(position).text + " (" + aList.get(position).statusText + ")", getString(R.string.wws1_report_explain_planned_commission));
                        }
                    });
                    holder.imageInfo.setVisibility(View.VISIBLE);
                    break;
                }
                case 1:
                case 2: {//new or ready
                    holder.layout.setBackgroundResource((itemValue.status == 1) ? R.drawable.wws1_background_report_pane_top_item_selector_new : R.drawable.wws1_background_report_pane_top_item_selector_ready);
                    textColor = getResources().getColor(R.color.wws1_report_pane_top_list_item_text_forecolor_access);
                    holder.dateShort.setTextColor(textColor);
                    holder.text.setTextColor(textColor);
                    holder.textSub.setTextColor(textColor);
                    holder.textSub1.setTextColor(textColor);
                    // New and ready rows get an empty info listener, replacing one a recycled view
                    // may still carry from an error or planned row.
                    holder.imageInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    // Icon for check type B or T: grey when no HTML is loaded, download when
                    // loaded and status_write is 0, download_write for any other status_write such
                    // as 1 or 3.
                    if (itemValue.com_CheckTyp.trim().equals("B")) {
                        if (itemValue.com_HTML.trim().length() == 0) {
                            holder.imageInfo.setImageDrawable(getResources().getDrawable(R.drawable.lib_crm_grey));
                        } else if (itemValue.status_write == 0) {
                            holder.imageInfo.setImageDrawable(getResources().getDrawable(R.drawable.lib_crm_download));
                        } else {
                            holder.imageInfo.setImageDrawable(getResources().getDrawable(R.drawable.lib_crm_download_write));
                        }
                    }
                    if (itemValue.com_CheckTyp.trim().equals("T")) {
                        if (itemValue.com_HTML.trim().length() == 0) {
                            holder.imageInfo.setImageDrawable(getResources().getDrawable(R.drawable.lib_tgs_grey));
                        } else if (itemValue.status_write == 0) {
                            holder.imageInfo.setImageDrawable(getResources().getDrawable(R.drawable.lib_tgs_download));
                        } else {
                            holder.imageInfo.setImageDrawable(getResources().getDrawable(R.drawable.lib_tgs_download_write));
                        }
                    }
                    holder.imageInfo.setVisibility(View.VISIBLE);
                    break;
                }
                case 100: {//foreign
                    holder.layout.setBackgroundResource(R.drawable.wws1_background_report_pane_top_item_selector_foreign);
                    textColor = getResources().getColor(R.color.wws1_report_pane_top_list_item_text_forecolor_foreign);
                    holder.dateShort.setTextColor(textColor);
                    holder.text.setTextColor(textColor);
                    holder.textSub.setTextColor(textColor);
                    holder.textSub1.setTextColor(textColor);
                    // Foreign rows show no info icon.
                    holder.imageInfo.setVisibility(View.INVISIBLE);
                    break;
                }
                default: {//unknown
                    holder.layout.setBackgroundResource(R.drawable.wws1_background_report_pane_top_item_selector_error);
                    textColor = getResources().getColor(R.color.wws1_report_pane_top_list_item_text_forecolor_access);
                    holder.dateShort.setTextColor(textColor);
                    holder.text.setTextColor(textColor);
                    holder.textSub.setTextColor(textColor);
                    holder.textSub1.setTextColor(textColor);
                    holder.imageInfo.setImageDrawable(setColorsItemWidget(0, MainActivity.color));
                    holder.imageInfo.setImageAlpha(255);
                    holder.imageInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonTools.getMessageBox(context, aList.get(position).date + " " + aList.get(position).text + " (" + aList.get(position).statusText + ")", getString(R.string.wws1_report_explain_unknown_error_commission));
                        }
                    });
                    holder.imageInfo.setVisibility(View.VISIBLE);
                    break;
                }
            }
            return convertView;
        }

        /**
         * Opens the commission, loading its HTML first if it is not present yet
         */
        public void showCom(int position, String text, String dateShort, String com_HTML) {
            // Only new (1) or ready (2) rows open; the row's own fields are read rather than the
            // text, dateShort and com_HTML parameters.
            C_report_pane_top_adapter itemValue = aList.get(position);
            if (itemValue.status != 1 && itemValue.status != 2) {
                return;
            }
            // Without HTML the progress overlay appears and an HTML_ request is sent with check
            // type, mandant and ID_com; streamReceiver_HTML__ready then stores the HTML and opens
            // the checklist.
            if (itemValue.com_HTML.length() == 0) {
                endlessProgress.setVisibility(true);
                endlessProgress.setSubtext(getString(R.string.wws1_report_pane_top_header_load_5));
                MainActivity.startLogin(context, "HTML_", "streamEvent_HTML_", null, MainActivity.listMandantID, itemValue.ID_com, new String[]{itemValue.com_CheckTyp, MainActivity.listMandantID, itemValue.ID_com});
            } else {
                endlessProgress.setVisibility(false);
                showComProceed(itemValue.ID_com, itemValue.ID_com_tech, itemValue.text, itemValue.dateShort, itemValue.com_HTML, itemValue.com_CheckTyp);
            }
        }
    }

    /**
     * Sort Reportlist
     */
    private class C_SortMainList extends AsyncTask<Void, Void, Boolean> {
        /**
         * Second step of the chain: sorts the report rows, swaps in a new adapter, and starts the
         * top-pane load even when sorting was skipped.
         */
        public String[] aString = null;
        ArrayList<C_report_middle_adapter> aList;
        C_ReportMainAdapter adapter;
        boolean goOn;

        public C_SortMainList() {
            super();
            this.goOn = true;
        }

        @Override
        protected void onPreExecute() {
            // No list view or adapter yet means nothing to sort; goOn false makes doInBackground
            // return false and the adapter is not replaced.
            if(listViewReport == null) {
                goOn = false;
                return;
            }
            adapter = (C_ReportMainAdapter) listViewReport.getAdapter();
            if(adapter == null) {
                goOn = false;
            }
        }

        @Override
        protected Boolean doInBackground(Void... urls) {
            if(!goOn) return false;

            aList = adapter.aList;

            // Newest first by date_sort, then by text in the default locale; SECONDARY strength
            // ignores case but not accents. Example: equal dates with 'apfel' and 'Birne' put the
            // apfel row first.
            Collections.sort(aList, new Comparator<C_report_middle_adapter>(){
                public int compare(C_report_middle_adapter item1, C_report_middle_adapter item2) {
                    int result = -1;
                    int resultDate = -1;
                    Collator myCollator = Collator.getInstance(Locale.getDefault());
                    myCollator.setStrength(Collator.SECONDARY);
                    // A null date or text throws inside the collator; the catch leaves result at
                    // -1 for that pair.
                    try {
                        resultDate = myCollator.compare(item2.date_sort, item1.date_sort);
                    }catch(NullPointerException e){}
                    try {
                        result = (resultDate == 0) ? myCollator.compare(item1.text, item2.text) : resultDate;
                    }catch(NullPointerException e){}
                    return result;
                }
            });

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(false);

            //successful
            if (success) {
                C_ReportMainAdapter dataAdapterReport1 = new C_ReportMainAdapter(context, R.layout.layout_report_main_list, aList);
                listViewReport.setAdapter(dataAdapterReport1);
                dataAdapterReport1.notifyDataSetChanged();
            }

            // Runs whether or not sorting succeeded, so the top pane always loads after the main
            // list.
            displayPaneTopListView(aString);//Chain
        }
    }

    /**
     * Sort Listpane
     */
    private class C_SortTopList extends AsyncTask<Void, Void, Boolean> {
        /**
         * Last step of the chain: sorts the commissions like C_SortMainList and resizes the panes,
         * then either opens the commission whose ID_com is aString[2] or ends the busy state and
         * may start a download.
         */
        public String[] aString = null;
        ArrayList<C_report_pane_top_adapter> aList;
        C_ReportPaneTopAdapter adapter;
        boolean goOn;

        public C_SortTopList() {
            super();
            this.goOn = true;
        }

        @Override
        protected void onPreExecute() {
            if(listViewPaneTop == null) {
                goOn = false;
                return;
            }
            adapter = (C_ReportPaneTopAdapter)listViewPaneTop.getAdapter();
            if(adapter == null) {
                goOn = false;
            }
        }

        @Override
        protected Boolean doInBackground(Void... urls) {
            if(!goOn) return false;

            aList = adapter.aList;

            Collections.sort(aList, new Comparator<C_report_pane_top_adapter>(){
                public int compare(C_report_pane_top_adapter item1, C_report_pane_top_adapter item2) {
                    int result = -1;
                    int resultDate = -1;
                    Collator myCollator = Collator.getInstance(Locale.getDefault());
                    myCollator.setStrength(Collator.SECONDARY);
                    try {
                        resultDate = myCollator.compare(item2.date_sort, item1.date_sort);
                    }catch(NullPointerException e){}
                    try {
                        result = (resultDate == 0) ? myCollator.compare(item1.text, item2.text) : resultDate;
                    }catch(NullPointerException e){}
                    return result;
                }
            });

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(false);

            //successful
            if (success) {
                C_ReportPaneTopAdapter dataAdapterCommissions = new C_ReportPaneTopAdapter(context, R.layout.layout_report_pane_top_list, aList);
                listViewPaneTop.setAdapter(dataAdapterCommissions);
                dataAdapterCommissions.notifyDataSetChanged();
            }

            resizePanes();

            // Example: aString with '42' at index 2 opens the row with ID_com '42' through
            // showCom; if no row matches, or the sort was skipped, the progress overlay is hidden
            // instead.
            if(aString != null && aString.length >= 3) {
                Integer iFoundPos = null;

                if(success && goOn) {
                    adapter = (C_ReportPaneTopAdapter)listViewPaneTop.getAdapter();

                    int i = 0;
                    for(; i < adapter.aList.size(); i++) {
                        if(adapter.aList.get(i).ID_com.equals(aString[2])) {
                            iFoundPos = i;
                            break;
                        }
                    }
                    if(iFoundPos != null) {
                        adapter.showCom(iFoundPos, adapter.aList.get(iFoundPos).text, adapter.aList.get(iFoundPos).dateShort, adapter.aList.get(iFoundPos).com_HTML);
                    }
                }

                if(iFoundPos == null) endlessProgress.setVisibility(false);

            }else{
                waitGeneralEnd();

                // An outdated list (0) starts doLoadReports once per instance, since
                // triedActualizeListsBefore then blocks repeats; doLoadReports itself does nothing
                // for berechtigung 3 or 4.
                if(isReportListActualized() == 0 && !triedActualizeListsBefore) {
                    RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.wws1_activity_report);
                    doLoadReports(mainLayout);
                }
            }
        }
    }

    private class pageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Show or load the report PDF
     *
     * @param iPath <0: delete the local file first, -2: request a recalculated PDF
     * @param view  needed for reach position in the listview
     */
    public void getPDF(int iPath, View view) {
        // The clicked view's list position selects the row, and the path follows the same pattern
        // as in the main adapter's getView.
        final File pathPDF;
        final String PDFFileName;
        final File PDFFileName_complete;

        pathPDF = new File(MainActivity.PATH_MANDANT + MainActivity.listMandantID + MainActivity.PATH_SUB_COMMISSIONS + dataAdapterReport.aList.get(listViewReport.getPositionForView(view)).ID_com + "_" + dataAdapterReport.aList.get(listViewReport.getPositionForView(view)).checkType + MainActivity.PATH_SUB_PDF);
        PDFFileName = MainActivity.createReportPDFFilename(dataAdapterReport.aList.get(listViewReport.getPositionForView(view)).ID_com, dataAdapterReport.aList.get(listViewReport.getPositionForView(view)).checkType);
        PDFFileName_complete = new File(pathPDF, PDFFileName);
        // iPath 0 with an existing file shows it; -1 deletes the copy and requests DownLoad_B_0;
        // -2 deletes it and requests DownLoad_B_1.
        if(iPath < 0) PDFFileName_complete.delete();
        if (PDFFileName_complete.exists() && iPath != -2) {
            CommonTools.showPDF(pathPDF, PDFFileName, this);
        }else{
            waitGeneralBegin();
            ((TextView)findViewById(R.id.wws1_report_pane_top_header_left)).setText(getString(R.string.wws1_report_pane_top_header_load_4));
            // The reply is broadcast as 'streamEvent_report_PDF', whose receiver ends the busy
            // state and redraws the rows.
            MainActivity.startLogin(getApplicationContext(), ((iPath == -2)?"DownLoad_B_1":"DownLoad_B_0"), "streamEvent_report_PDF", (String) getText(R.string.lib_general_message_download_start), MainActivity.listMandantID, dataAdapterReport.aList.get(listViewReport.getPositionForView(view)).ID_com, null);
        }
    }

    /**
     * Same flow as getPDF for the HQ file stored under check type 'K', with ID_com passed
     * directly; iPath 0 requests DownLoad_K and -2 requests DownLoad_B_1.
     */
    public void getPDF1( int iPath, View view, String ID_com ) {
        final File pathPDF;
        final String PDFFileName;
        final File PDFFileName_complete;

        pathPDF = new File(MainActivity.PATH_MANDANT + MainActivity.listMandantID + MainActivity.PATH_SUB_COMMISSIONS + ID_com + "_K" + MainActivity.PATH_SUB_PDF);
        PDFFileName = MainActivity.createReportPDFFilename(ID_com, "K");
        PDFFileName_complete = new File(pathPDF, PDFFileName);
        if(iPath < 0) PDFFileName_complete.delete();
        if (PDFFileName_complete.exists() && iPath != -2) {
            CommonTools.showPDF(pathPDF, PDFFileName, this);
        }else{
            waitGeneralBegin();
            ((TextView)findViewById(R.id.wws1_report_pane_top_header_left)).setText(getString(R.string.wws1_report_pane_top_header_load_4));
            MainActivity.startLogin(getApplicationContext(), ((iPath == -2)?"DownLoad_B_1":"DownLoad_K"), "streamEvent_report_PDF", (String) getText(R.string.lib_general_message_download_start), MainActivity.listMandantID, ID_com, null);
        }
    }

    private void sortMainList(String[] aString) {
        C_SortMainList sortMainList = new C_SortMainList();
        sortMainList.aString = aString;
        sortMainList.execute();
    }

    private void sortTopList(String[] aString) {
        C_SortTopList sortTopList = new C_SortTopList();
        sortTopList.aString = aString;
        sortTopList.execute();
    }

    /**
     * Asks whether to create a new commission from the chosen form, only while online. Button 2
     * (yes) shows the progress overlay and sends an A_CRM request with the form ID and the
     * dialog's getAnnotationText().
     */
    public void newCommission(String reportName, String ID_com){
    //Dialog Create new commission
        if(CommonTools.isOnline(context)) new C_Lib_DialogText2Buttons(context) {
            @Override
            protected void doButton2() {

                endlessProgress.setSubtext(getString(R.string.wws1_report_pane_top_header_load_6));
                endlessProgress.setVisibility(true);

                MainActivity.startLogin(context, "A_CRM", "streamEvent_A_CRM", null, MainActivity.listMandantID, ID_com, new String[]{getAnnotationText()});
            }
        }.run(getString(R.string.lib_general_message_title_question) + " " + reportName, getString(R.string.wws1_report_commission_new_question), getString(R.string.lib_general_message_no), getString(R.string.lib_general_message_yes));
        else DisplayTools.decideMobileDataSettings(context);
    }

    /**
     * The previous static endlessProgress is passed to the new one, which is then started with its
     * subtext visible.
     */
    void setEndlessProgress2Main(){
        RelativeLayout c_RL = (RelativeLayout) findViewById(R.id.wws1_report__endlessprogress);

        endlessProgress = new C_EndlessProgress(this, c_RL, endlessProgress);
        endlessProgress.run();
        endlessProgress.setSubtextVisibility(true);
    }

    /**
     * DisplayTools switches between the online and offline icons; called on resume and on each
     * network-status broadcast.
     */
    private void showOnlineStatus(){
        ImageView ivOnline = (ImageView)findViewById(R.id.wws1_report_online);
        ImageView ivOffline = (ImageView)findViewById(R.id.wws1_report_offline);
        DisplayTools.onlineStatus(context, ivOnline, ivOffline);
    }

    /**
     * Resize panes
     *
     */
    private void resizePanes() {
        RelativeLayout widgetTop = (RelativeLayout) findViewById(R.id.wws1_report_widget_top);
        RelativeLayout.LayoutParams parametersTop = new RelativeLayout.LayoutParams(widgetTop.getLayoutParams());

        RelativeLayout.LayoutParams parametersTopHeader = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.wws1_report_pane_top_header_layout)).getLayoutParams();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height_matchParent = displaymetrics.heightPixels;

        // Example: a 1600 px screen gives a top pane of 800 px, and with an 80 px header the top
        // margin becomes -720.
        parametersTop.height = height_matchParent / 2;

        // only the header of the top pane stays visible
        parametersTop.setMargins(0, - parametersTop.height + parametersTopHeader.height, 0, 0);

        widgetTop.setLayoutParams(parametersTop);

        RelativeLayout widgetBottom = (RelativeLayout) findViewById(R.id.wws1_report_widget_bottom);
        // The bottom pane keeps its current height and is pushed down by that height minus its
        // header height; a 600 px pane with a 90 px header gets a bottom margin of -510.
        RelativeLayout.LayoutParams parametersBottom = new RelativeLayout.LayoutParams(widgetBottom.getLayoutParams());
        parametersBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams parametersBottomHeader = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.wws1_report_pane_bottom_header_layout)).getLayoutParams();
        RelativeLayout.LayoutParams parametersBottomFrame = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.wws1_report_widget_bottom_frame)).getLayoutParams();
        parametersBottom.setMargins(0, 0, 0, - parametersBottom.height + parametersBottomHeader.height);
        widgetBottom.setLayoutParams(parametersBottom);

    }

}
