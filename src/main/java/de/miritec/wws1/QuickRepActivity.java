/*
 * Shows a company's short reports as page images in a page-curl view and keeps the local report
 * tables in step with replies that arrive as local broadcasts. A load starts in actualizeData,
 * which hands a request to MainActivity.startLogin with the broadcast action "streamEvent_quick".
 * streamReceiver then walks through several replies: getOverviewData collects up to three report
 * IDs, getSingleData stores each missing report through writeData and links the reports by IDPrev
 * and IDNext, and a re-sent broadcast moves it on to the next ID. When the chain ends, showData
 * reads the stored rows and turns each report into a bitmap with createCurlBitmap; PageProvider
 * hands these bitmaps to the curl view. The load state lives in static fields that the receivers
 * share with the static button helpers, and setCurlDisabled and setCurlEnabled bracket every load,
 * page refresh and PDF fetch.
 */
package de.miritec.wws1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.cast.C_stream_receiver;
import de.miritec.library.common.C_TextView_CurlWWS1;
import de.miritec.library.common.CommonTools;
import de.miritec.library.common.DisplayTools;
import de.miritec.library.common.LayoutTools;
import de.miritec.library.common.VarTools;
import de.miritec.library.doc.CurlPage;
import de.miritec.library.doc.CurlView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * Page data (aBitmap, aBitmapID, globalIndex) is held per instance. The load state and the views
 * used by the static button helpers are static, so they are shared with whichever instance was
 * created last.
 */
public class QuickRepActivity extends Activity
{
    public RelativeLayout[]     aLayout;

    /**
     * Rendered page images, ordered left to right as the curl view shows them. The array is null
     * until showData builds the first page, and PageProvider reports its length as the page count.
     */
    public Bitmap[]      aBitmap = null;
    /**
     * IDReport of each page, kept parallel to aBitmap, so aBitmapID[i] is the report drawn in
     * aBitmap[i]. Most database lookups for the current page use aBitmapID[globalIndex].
     */
    public Integer[]     aBitmapID = null;

    /**
     * Either "first", "prev", "next" or null, as set by actualizeData. It selects how
     * getOverviewData parses the replies, how getSingleData links neighbours and how showData
     * arranges the pages. resetStreamReceiver does not clear it.
     */
    public String        serverCall;
    public static int    serverStepLevel1;       // 0 = not active; n = done steps
    /**
     * Index into aServerRecs of the report that getSingleData is working on. It is set to -1 when
     * that report fails, which ends the load.
     */
    public static int    serverStepLevel2;
    /**
     * Report IDs taken from the second overview reply: up to three for "first"/"prev" and up to
     * two for "next". The order of the array decides which report becomes IDNext or IDPrev of
     * which.
     */
    public static String[] aServerRecs;
    public static int[] aServerRecsDone;         // -1 = error; 0 = not done; 1 = request send; 2 = done
    /**
     * Step of the single-page refresh: 0 while the reply is being stored, 1 while the PDF is being
     * fetched, -1 after a failure. actualizeSinglePage sets it to 0.
     */
    public static int    serverStep_ActualizePage;
    public static String IDReport;
    public Integer       globalIndex;            // Index für die CurlPage
    public Integer       oldGlobalIndex;         // dto.
    /**
     * Set by initVars and cleared on the first window focus, which starts the first load. The
     * first load therefore happens once per created instance, after the window is visible.
     */
    public static       boolean firstStart;
    boolean              showPDFAfterLoad;       // die geholte PDF anzeigen (nur nach einem Tippen)
    public final Context quickRepActivityContext = this;
    /**
     * View IDs that LayoutTools.addView2RelativeLayout returned in the last createCurlLayout call.
     * They are used to remove those views before the next build and to find the tab views whose
     * widths get aligned.
     */
    public int[]         aID = null;
    public String[]      streamPig_10 = null;

    /**
     * Static so that the static setCurlDisabled can swap its touch listener. It is the curl view
     * of the last created instance.
     */
    private static C_SingleV mUseV;

    public static RelativeLayout quickRepLayout;

    /**
     * Static so that setCurlButtonDisabled and setCurlBusyColors can reach them without an
     * instance. They are reassigned in every onCreate.
     */
    public static ImageView imagePrev, imageNext, imagePDF, imageSList, imageActualizePage, imageTransport;
    /**
     * Suffix _1 is the set for colour 1 and _2 the set for every other colour. The "a" variants
     * stand in for the PDF and list buttons while the current report has no local PDF file or no
     * list rows.
     */
    public static Drawable buttonDrawablePrev_1, buttonDrawableNext_1, buttonDrawablePDF_1, buttonDrawablePDF_1a,
                            buttonDrawableSList_1, buttonDrawableSList_1a, buttonDrawableActualizePage_1,
                            buttonDrawablePrev_2, buttonDrawableNext_2, buttonDrawablePDF_2, buttonDrawablePDF_2a,
                            buttonDrawableSList_2, buttonDrawableSList_2a, buttonDrawableActualizePage_2;
    /**
     * Image shown on every locked button while a request runs. setCurlEnabled replaces it through
     * setColors4ActiveButton.
     */
    public static Drawable busyDrawable;

    /**
     * Redraws the online indicator when "bc_NetworkStatusChanged" arrives; it is registered only
     * between onResume and onPause.
     */
    C_ShowOnlineStatus bc_showOnlineStatus = new C_ShowOnlineStatus();


    /**
     * The button views are fetched before setColors, because setColors4ActiveButton sets their
     * images. initVars runs before setCurrentIndex(globalIndex), because globalIndex is an Integer
     * that would be null before it and would fail to unbox.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_quick_rep );

        TextView t = (TextView) findViewById(R.id.wws1_quick_rep_header);
        // Header text is the menu name followed by the mandant number and, in brackets, its name,
        // all read from static fields of other activities.
        t.setText( MenuActivity.menuName + " - " + MainActivity.listMandantNr + " (" + MainActivity.listMandantName + ")");

        // Buttons und die interessanten Elemente holen
        imagePrev       = (ImageView)findViewById(R.id.quickrep_prev);
        imageNext       = (ImageView)findViewById(R.id.quickrep_next);
        imagePDF        = (ImageView)findViewById(R.id.quickrep_pdf);
        imageSList      = (ImageView)findViewById(R.id.quickrep_s_list);
        imageActualizePage = (ImageView)findViewById(R.id.wws1_quickrep__actualize_page);
        imageTransport  = (ImageView)findViewById(R.id.quickrep_transport);

        // BusyBild initialisieren
        busyDrawable = getResources().getDrawable(R.drawable.lib_light_yellow);

        // Buttondrawables holen
        buttonDrawablePrev_1    = getResources().getDrawable(R.drawable.selector_background_prev);
        buttonDrawableNext_1    = getResources().getDrawable(R.drawable.selector_background_next);
        buttonDrawablePDF_1     = getResources().getDrawable(R.drawable.selector_background_pdf);
        buttonDrawablePDF_1a    = getResources().getDrawable(R.drawable.lib_selector_background_pdf_blue_new);
        buttonDrawableSList_1   = getResources().getDrawable(R.drawable.lib_selector_background_list_blue);
        buttonDrawableSList_1a  = getResources().getDrawable(R.drawable.lib_selector_background_list_blue_new);
        buttonDrawableActualizePage_1 = getResources().getDrawable(R.drawable.lib_selector_background_actualize_blue);

        buttonDrawablePrev_2    = getResources().getDrawable(R.drawable.selector_background_prev_green);
        buttonDrawableNext_2    = getResources().getDrawable(R.drawable.selector_background_next_green);
        buttonDrawablePDF_2     = getResources().getDrawable(R.drawable.selector_background_pdf_green);
        buttonDrawablePDF_2a    = getResources().getDrawable(R.drawable.lib_selector_background_pdf_green_new);
        buttonDrawableSList_2   = getResources().getDrawable(R.drawable.lib_selector_background_list_green);
        buttonDrawableSList_2a  = getResources().getDrawable(R.drawable.lib_selector_background_list_green_new);
        buttonDrawableActualizePage_2 = getResources().getDrawable(R.drawable.lib_selector_background_actualize_green);

        // No pages exist yet, so existPDF and existSList return false here and the PDF and list
        // buttons get their "a" images.
        setColors( MainActivity.customer, MainActivity.color );

        // Next stays off until actualizeButtons finds a page to the right of the current one.
        imageNext.setEnabled(false);

        showOnlineStatus();


        // PDF-Button: kurzes Tippen = anzeigen, langer Druck = neu laden
        final GestureDetector gestureDetectorPDF = new GestureDetector(  this, new GestureDetector.SimpleOnGestureListener()
        {
            // 2 = langer Druck erkannt; das folgende onSingleTapUp löst dann nichts mehr aus
            public int kindTouch = 0;

            // Starts each gesture with kindTouch 0, so an earlier long press cannot suppress a
            // later plain tap.
            @Override
            public boolean onDown( MotionEvent arg0 )
            {
                kindTouch = 0;
                return false;
            }


            // A tap that follows a long press of the same gesture does nothing. Any other tap
            // calls doPDF(0), which opens the local file when it exists and otherwise downloads it
            // and opens it once the reply comes in.
            @Override
            public boolean onSingleTapUp(MotionEvent arg0)
            {
                int lastKindTouch = kindTouch;
                kindTouch = 0;

                if (lastKindTouch == 2)
                    return true;

                doPDF(0);

                return false;
            }

            // doPDF(-1) deletes the local file first, so existPDF is false and a download starts.
            // Because preset is not 0, showPDFAfterLoad becomes false and the fetched file is
            // stored without being opened.
            @Override
            public void onLongPress(MotionEvent arg0)
            {
                kindTouch = 2;
                doPDF( -1 );
            }
        } );

        // Every touch on the PDF button goes through the gesture detector; its return value tells
        // the view whether the event was consumed.
        imagePDF.setOnTouchListener( new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch( View arg0, MotionEvent arg1 )
                    {
                        return gestureDetectorPDF.onTouchEvent( arg1 );
                    }
                }
        );

        initVars();

        // Curl View erzeugen
        mUseV = (C_SingleV) findViewById(R.id.curl);
        // The provider draws pages from aBitmap, so the view shows nothing until showData fills
        // that array.
        mUseV.setPageProvider(new PageProvider());
        // The observer switches between one-page and two-page mode whenever the view's size
        // changes.
        mUseV.setSizeChangedObserver(new SizeChangedObserver());
        mUseV.setCurrentIndex(globalIndex);
        mUseV.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * Receivers are registered here and removed in onPause. A reply broadcast while the activity
     * is paused therefore reaches none of these receivers, because LocalBroadcastManager only
     * delivers to receivers registered at the time of sending.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Records this activity in MainActivity's static currentActivity field each time it comes
        // to the front.
        MainActivity.currentActivity = this;
        if (mUseV != null) mUseV.onResume();

        // die BroadcastReceiver joinen
        LocalBroadcastManager.getInstance(this).registerReceiver(streamReceiver,  new IntentFilter("streamEvent_quick"));
        LocalBroadcastManager.getInstance(this).registerReceiver(streamReceiver_ActualizePage,  new IntentFilter("streamEvent_quick_ActualizePage"));
        LocalBroadcastManager.getInstance(this).registerReceiver(streamReceiver_PDF,  new IntentFilter("streamEvent_quick_PDF"));
        LocalBroadcastManager.getInstance(this).registerReceiver(bc_showOnlineStatus, new IntentFilter("bc_NetworkStatusChanged"));

        // Button images are set again because a PDF file or list rows may have appeared while the
        // activity was in the background.
        setColors4ActiveButton(MainActivity.color);
    }


    /**
     * The first focus after onCreate starts a full "first" load. firstStart is cleared before that
     * call so that later focus changes, such as a dialog closing, do not reload.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if ( firstStart )
        {
            firstStart = false;
            actualizeDataIfEmpty();
        }
    }


    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // aktuellen Curl-Index sichern

        if ( mUseV != null )
            return mUseV.getCurrentIndex();

        return null;
    }


    /**
     * Mirrors onResume: the curl view is paused and all four receivers are unregistered.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mUseV != null) mUseV.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(streamReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(streamReceiver_ActualizePage);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(streamReceiver_PDF);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bc_showOnlineStatus);
    }


    @Override
    public void onStop()
    {
      super.onStop();
    }


    @Override
    public void onDestroy()
    {
      super.onDestroy();
    }


    public void doFinish( View view )
    {
        finish();
    }


    /**
     * Moves one page to the right only while Next is enabled and the current page is not the last
     * one. With 3 pages at index 1 the index becomes 2; at index 2 the check 2 < 2 fails and
     * nothing happens.
     */
    public void doCurlNext( View view )
    {
        if ( imageNext.isEnabled() )
        {
            int index = mUseV.getCurrentIndex();

            if (aBitmap != null && index < aBitmap.length - 1) {
                mUseV.setCurrentIndex(index + 1);
                mUseV.pageTurned();
            }
        }
    }


    /**
     * Moves one page to the left only while Prev is enabled and the index is above 0; on page 0
     * nothing happens.
     */
    public void doCurlPrev( View view )
    {
        if ( imagePrev.isEnabled() )
        {
            int index = mUseV.getCurrentIndex();

            if (index > 0) {
                mUseV.setCurrentIndex(index - 1);
                mUseV.pageTurned();
            }
        }
    }


    /**
     * The body is posted to the curl view so that it runs on the UI thread even when a broadcast
     * receiver calls it. Prev is enabled for indices 1 to length-1, Next for 0 to length-2; with 3
     * pages, index 0 gives Prev off and Next on, index 2 gives Prev on and Next off.
     */
    public void actualizeButtons()
    {
        if (mUseV == null)
            return;

        mUseV.post( new Runnable()
        {
            @Override
            public void run()
            {
                int index = mUseV.getCurrentIndex();

                if ( index > 0 && index < (aBitmap.length))
                    imagePrev.setEnabled( true );
                else
                    imagePrev.setEnabled( false );

                if ( aBitmap != null && index < aBitmap.length - 1 && index >=0 )
                    imageNext.setEnabled( true );
                else
                    imageNext.setEnabled( false );

                imageActualizePage.setEnabled( true );
                // The list button needs at least one page, because doSinglePig reads
                // aBitmapID[globalIndex].
                imageSList.setEnabled( aBitmap != null && aBitmap.length != 0 );
                imageTransport.setEnabled( true );
            }
        } );
    }


    /**
     * Looks up the report row of the current page and builds the local PDF path from its rep_PDF
     * value; for rep_PDF "123" the file is "123_S.pdf" in the directory ending in "123_S" plus
     * PATH_SUB_PDF. It then either opens the file or asks for a download on
     * "streamEvent_quick_PDF".
     */
    public void doPDF( int preset )
    {
        // preset < 0: vorhandene Datei vorher löschen
        //        -2: immer vom Server holen, nicht direkt anzeigen

        if ( globalIndex == null )
            return;

        // Keeps globalIndex inside aBitmapID before it is used as an index in the query.
        if ( globalIndex < 0 || globalIndex > (aBitmapID.length-1) )
            return;


        // 0. Das Reportblatt holen

        Cursor cursor1 = null;
        // An exception from the query is swallowed, cursor1 stays null, and the method returns on
        // the next check.
        try
        {
            cursor1 = MainActivity.db.query("report", null,
                    "IDReport=? and IDCompany=? and rep_kind=0",
                    new String[]{aBitmapID[globalIndex].toString(), MainActivity.listMandantID}, null, null, null);
        }
        catch(Exception e) {}

        if ( cursor1 == null ) return;
        if ( cursor1.getCount() == 0 ) { cursor1.close(); return; }


        // 1. ggf. alte PDF-Version löschen

        cursor1.moveToFirst();

        File path = new File( MainActivity.PATH_MANDANT + MainActivity.listMandantID + MainActivity.PATH_SUB_REPORTS +
                cursor1.getString(cursor1.getColumnIndex("rep_PDF")) + "_" + "S" + MainActivity.PATH_SUB_PDF );
        String fileName = cursor1.getString(cursor1.getColumnIndex("rep_PDF")) + "_" + "S" + ".pdf";
        File file = new File( path, fileName );

        // The delete has to come before the existPDF check below so that a negative preset always
        // leads to a new download.
        if ( preset < 0 )
            file.delete();


        // existPDF checks the same file for aBitmapID[globalIndex]. With preset -2 the download
        // happens even if the file exists.
        if ( existPDF() && preset != -2 )
        {
            // vorhanden - anzeigen
            CommonTools.showPDF( path, fileName, this );
        }
        else
        {
            // Only a plain tap (preset 0) sets showPDFAfterLoad, which streamReceiver_PDF reads
            // when the download reply arrives.
            showPDFAfterLoad = preset == 0;
            // Preset -2 sends action "DownLoad_S_1", every other preset "DownLoad_S_0". The
            // rep_PDF value goes with the request, and streamReceiver_PDF uses it as p[0] to
            // rebuild the path.
            MainActivity.startLogin(getApplicationContext(), preset==-2?"DownLoad_S_1":"DownLoad_S_0" , "streamEvent_quick_PDF", (String)getText(R.string.lib_general_message_download_start)  , MainActivity.listMandantID, cursor1.getString(cursor1.getColumnIndex("rep_PDF")), null);
        }

        // The cursor is closed only after startLogin, because rep_PDF is read from it for the
        // request.
        cursor1.close();
    }


    /**
     * customer chooses the two logos and color chooses the background and the back, transport,
     * menu and list images. Any value not listed falls through default to case 0. Colours 0, 2 and
     * 3 use the green selectors, colour 1 the blue ones, and the button set is then applied by
     * setColors4ActiveButton.
     */
    private void setColors( int customer, int color )
    {
        RelativeLayout mainLayoutQuicksTechRepActivity;

        mainLayoutQuicksTechRepActivity = (RelativeLayout) findViewById( R.id.wws1_quick);

        ImageView logo, logoVZF, logoReturn, logoTransport, logoMenu, logoList;
        logo            = (ImageView) findViewById( R.id.quick_rep_imageLogoMais );
        logoReturn      = (ImageView) findViewById( R.id.quickrep_return );
        logoTransport   = (ImageView) findViewById( R.id.quickrep_transport );
        logoVZF         = (ImageView) findViewById( R.id.imageLogoVZF );
        logoMenu        = (ImageView) findViewById( R.id.quickrep_menu );
        logoList        = (ImageView) findViewById( R.id.quickrep_s_list );

        switch( customer )
        {
            default:
            case 0:
                logo.setImageDrawable( getResources().getDrawable( R.drawable.mais_logo114 ) );
                logoVZF.setImageDrawable( getResources().getDrawable(R.drawable.mais_logo114) );
                break;

            case 1:
                logo.setImageDrawable(  getResources().getDrawable(R.drawable.app_vzf) );
                logoVZF.setImageDrawable(  getResources().getDrawable(R.drawable.icon_vzf) );
                break;

            case 13:
                logo.setImageDrawable(  getResources().getDrawable(R.drawable.app_ifta) );
                logoVZF.setImageDrawable(  getResources().getDrawable(R.drawable.mais_logo114) );
                break;


            case 4:
                logo.setImageDrawable(  getResources().getDrawable(R.drawable.app_toe) );
                logoVZF.setImageDrawable(  getResources().getDrawable(R.drawable.icon_toe) );
                break;

            case 15:
                logo.setImageDrawable(  getResources().getDrawable(R.drawable.app_rvv) );
                logoVZF.setImageDrawable(  getResources().getDrawable(R.drawable.icon_rvv) );
                break;

            case 16:
                logo.setImageDrawable(  getResources().getDrawable(R.drawable.app_bek) );
                logoVZF.setImageDrawable(  getResources().getDrawable(R.drawable.app_bek) );
                break;
        }

        switch ( color )
        {
            default:
            case 0:
                mainLayoutQuicksTechRepActivity.setBackgroundResource( R.drawable.background_main_mais );
                logoReturn.setImageDrawable( getResources().getDrawable( R.drawable.selector_background_back_green ) );
                logoTransport.setImageDrawable( getResources().getDrawable( R.drawable.selector_background_transport_green ) );
                logoMenu.setImageDrawable( getResources().getDrawable( R.drawable.lib_selector_background_menu_green ) );
                logoList.setImageDrawable( getResources().getDrawable( R.drawable.lib_selector_background_list_green_new ) );
                break;

            case 1:
                mainLayoutQuicksTechRepActivity.setBackgroundResource( R.drawable.background_main_vzf );
                logoReturn.setImageDrawable( getResources().getDrawable( R.drawable.selector_background_back ) );
                logoTransport.setImageDrawable( getResources().getDrawable( R.drawable.selector_background_transport ) );
                logoMenu.setImageDrawable( getResources().getDrawable( R.drawable.lib_selector_background_menu_blue ) );
                logoList.setImageDrawable( getResources().getDrawable( R.drawable.lib_selector_background_list_blue_new ) );
                break;

            case 2:
                mainLayoutQuicksTechRepActivity.setBackgroundResource( R.drawable.background_main_rvv1 );
                logoReturn.setImageDrawable( getResources().getDrawable( R.drawable.selector_background_back_green ) );
                logoTransport.setImageDrawable( getResources().getDrawable( R.drawable.selector_background_transport_green ) );
                logoMenu.setImageDrawable( getResources().getDrawable( R.drawable.lib_selector_background_menu_green ) );
                logoList.setImageDrawable( getResources().getDrawable( R.drawable.lib_selector_background_list_green_new ) );
                break;

            case 3:
                mainLayoutQuicksTechRepActivity.setBackgroundResource( R.drawable.background_main_rvv2 );
                logoReturn.setImageDrawable( getResources().getDrawable( R.drawable.selector_background_back_green ) );
                logoTransport.setImageDrawable( getResources().getDrawable( R.drawable.selector_background_transport_green ) );
                logoMenu.setImageDrawable( getResources().getDrawable( R.drawable.lib_selector_background_menu_green ) );
                logoList.setImageDrawable( getResources().getDrawable( R.drawable.lib_selector_background_list_green_new ) );
                break;
        }

        setColors4ActiveButton( color );
    }


    /**
     * Colour 1 takes the _1 drawables, and every other colour, through default, takes the _2 set.
     * The PDF and list buttons show their normal image only when the current report has a local
     * PDF file or list rows, and the "a" variant otherwise.
     */
    protected void setColors4ActiveButton( int color )
    {
        // den aktiven Buttons setzen

        boolean existPDF1 = existPDF();

        switch (color)
        {
            default:
            case 0: {
                imagePrev.setImageDrawable(buttonDrawablePrev_2);
                imageNext.setImageDrawable(buttonDrawableNext_2);
                if ( existPDF1 ) imagePDF.setImageDrawable(buttonDrawablePDF_2);else imagePDF.setImageDrawable(buttonDrawablePDF_2a);
                if ( existSList() ) imageSList.setImageDrawable(buttonDrawableSList_2);else imageSList.setImageDrawable(buttonDrawableSList_2a);
                imageActualizePage.setImageDrawable(buttonDrawableActualizePage_2);
                break;
            }

            case 1: {
                imagePrev.setImageDrawable(buttonDrawablePrev_1);
                imageNext.setImageDrawable(buttonDrawableNext_1);
                if ( existPDF1 ) imagePDF.setImageDrawable(buttonDrawablePDF_1);else imagePDF.setImageDrawable(buttonDrawablePDF_1a);
                if ( existSList() ) imageSList.setImageDrawable(buttonDrawableSList_1);else imageSList.setImageDrawable(buttonDrawableSList_1a);
                imageActualizePage.setImageDrawable(buttonDrawableActualizePage_1);
                break;
            }
        }
    }


   /**
    * Opens ListActivity with AnimalKind 0 and an empty IDReport. The second header line is today's
    * date as text from VarTools.DateToStrText.
    */
   public void doTransport( View view )
   {
       Intent intent1;

       intent1 = new Intent( this, ListActivity.class );

       intent1.putExtra( "AnimalKind", 0 );
       intent1.putExtra( "IDReport", "" );

       Calendar date = Calendar.getInstance();

       intent1.putExtra( "HTMLHeader", getString( R.string.wws1_quick_rep_cow__html_header_transportcommissions ) );
       intent1.putExtra( "HTMLHeader2", VarTools.DateToStrText( date, true ) );

       startActivity( intent1 );
   }


    /**
     * Builds the page views for one report from the report_value rows, in cursor order, into pageLayout.
     * The views from the previous call, listed in aID, are removed first so repeated builds do not
     * stack up.
     */
    void createCurlLayout( Cursor cursor1 )
    {
        // rl is the activity's root layout, and pageLayout is the container whose views become the
        // page image.
        RelativeLayout rl, pageLayout;
        rl   = (RelativeLayout) findViewById( R.id.wws1_quick );
        pageLayout = (RelativeLayout) findViewById( R.id.prep_short_pig_vzf );

        // Views from the previous build are removed one by one through their IDs in aID, since
        // pageLayout is reused for every page.
        if ( aID != null )
        {
            for ( int i1 = 0; i1 < aID.length; i1++ )
            {
                View vDel = findViewById( aID[ i1 ] );
                pageLayout.removeView( vDel );
            }
        }

        View anchor =  findViewById( R.id.wws1_quick_rep_anchor );
        Drawable texturePageText = getResources().getDrawable( R.drawable.wws1_background_quick_rep_invisible_page_text );
        int textColor0 = getResources().getColor( R.color.wws1_quick_rep___prep_short_pig_vzf_text__textColor1 );
        int textColor1 = getResources().getColor( R.color.wws1_quick_rep___prep_short_pig_vzf_text__textColor2 );
        int textColor2 = getResources().getColor( R.color.wws1_quick_rep___prep_short_pig_vzf_text__textColor3 );
        int textBorderWidth = (int)getResources().getDimension(R.dimen.wws1_activity_quick_rep__curltexts__textborder);

        // The six arrays are filled by cursor position, so the row at position p gives aText[p],
        // aPos[p] and so on, in rep_v_order order.
        String[] aText    = CommonTools.incSimpleStringArray (null, cursor1.getCount() );
        int[]    aPos     = CommonTools.incSimpleIntArray (null, cursor1.getCount() );
        int[]    aTab     = CommonTools.incSimpleIntArray (null, cursor1.getCount() );
        int[]    aColor   = CommonTools.incSimpleIntArray (null, cursor1.getCount() );
        int[]    aOpin    = CommonTools.incSimpleIntArray (null, cursor1.getCount() );
        int[]    aTend    = CommonTools.incSimpleIntArray (null, cursor1.getCount() );

        cursor1.moveToFirst();

        while( cursor1.isAfterLast() == false )
        {
            aText[ cursor1.getPosition() ]    = cursor1.getString( cursor1.getColumnIndex( "rep_v_text" ) );
            aPos[ cursor1.getPosition() ]     = cursor1.getInt( cursor1.getColumnIndex( "rep_v_pos" ) );
            aTab[ cursor1.getPosition() ]     = cursor1.getInt( cursor1.getColumnIndex( "rep_v_tab" ) );

            // Colour code 1 maps to textColor1 and 2 to textColor2; 0 and any other code map to
            // textColor0.
            switch ( cursor1.getInt( cursor1.getColumnIndex( "rep_v_color" ) ) )
            {
                case 1:
                    aColor[ cursor1.getPosition() ] = textColor1;
                    break;

                case 2:
                    aColor[ cursor1.getPosition() ] = textColor2;
                    break;

                default:
                    aColor[ cursor1.getPosition() ] = textColor0;
            }

            aOpin[ cursor1.getPosition() ]  = cursor1.getInt( cursor1.getColumnIndex( "rep_v_opin" ) );
            aTend[ cursor1.getPosition() ]  = cursor1.getInt( cursor1.getColumnIndex( "rep_v_tend" ) );

            cursor1.moveToNext();
        }

        // The dimensions are divided by the display density, so these three values are in
        // density-independent units. The raw pixel text size is passed separately as the last
        // argument.
        int textSize = (int) (getResources().getDimension( R.dimen.wws1_activity_quick_rep__wws1_prep_short_pig_vzf_text__textsize)/getResources().getDisplayMetrics().density);
        int imageTopMargin = (int) (getResources().getDimension( R.dimen.wws1_activity_quick_rep__wws1_prep_short__imagetopmargin )/getResources().getDisplayMetrics().density);
        int defaultTabPosMode1r1c1 = (int) (getResources().getDimensionPixelOffset( R.dimen.wws1_activity_quick_rep__wws1_quick_rep_text_tab_r1c1__padding_horizontal )/
        getResources().getDisplayMetrics().density);

        // The IDs are kept so the next createCurlLayout can remove these views and the resize
        // helpers can find the tab views.
        aID = LayoutTools.addView2RelativeLayout( this, rl, pageLayout, anchor, aText, aPos, aTab, aColor, aOpin, aTend, textSize, defaultTabPosMode1r1c1, texturePageText, textBorderWidth, imageTopMargin,
                (int) getResources().getDimension( R.dimen.wws1_activity_quick_rep__wws1_prep_short_pig_vzf_text__textsize ) );
    }


    /**
     * The layout is built twice. The first pass, after a measure and layout with UNSPECIFIED specs
     * so each view takes its natural size, finds the widest tab view of column 0 and of column 1.
     * The second pass sets every tab view of a column to that width, so cells line up; widths 80
     * and 120 in column 0 both become 120. The final measure, layout and drawing cache turn the
     * page into a bitmap.
     */
    Bitmap createCurlBitmap( Cursor cursor1 )
    {
        createCurlLayout( cursor1 );

        RelativeLayout pageLayout;
        pageLayout = (RelativeLayout)findViewById( R.id.prep_short_pig_vzf );

        pageLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        pageLayout.layout( 0, 0, pageLayout.getMeasuredWidth(), pageLayout.getMeasuredHeight());

        // Both widths must be read before the rebuild, because createCurlLayout replaces the views
        // and the new views have no width until the next layout.
        int colRead1 = resizeCurlTabViewsRead( 0 );
        int colRead2 = resizeCurlTabViewsRead( 1 );
        createCurlLayout( cursor1 );
        resizeCurlTabViewsWrite( 0, colRead1 );
        resizeCurlTabViewsWrite( 1, colRead2 );

        pageLayout.setDrawingCacheEnabled( true );
        pageLayout.measure( View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) );
        pageLayout.layout( 0, 0, pageLayout.getMeasuredWidth(), pageLayout.getMeasuredHeight() );
        pageLayout.buildDrawingCache( true );

        // The bitmap is taken from the drawing cache before the cache is switched off again.
        Bitmap b1 = Bitmap.createBitmap( pageLayout.getDrawingCache() );
        pageLayout.setDrawingCacheEnabled( false );

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        b1.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        return b1;
    }


    /**
     * Returns the largest measured width among the C_TextView_CurlWWS1 views with curl_tab 1 and
     * the given curl_pos, or 0 when there are none or no views exist. It needs a layout pass
     * first, since getWidth is 0 before it.
     */
    int resizeCurlTabViewsRead( int curlPos )
    {
        if ( aID == null )
            return 0;

        int colRead = 0;

        for ( int i1 = 0; i1 < aID.length; i1++ )
        {
            if ( findViewById( aID[ i1 ] ) instanceof C_TextView_CurlWWS1 )
            {
                C_TextView_CurlWWS1 tv = (C_TextView_CurlWWS1) findViewById( aID[ i1 ] );

                if ( tv.getWidth() > colRead && tv.curl_tab == 1 )
                    if ( tv.curl_pos == curlPos )
                        colRead = tv.getWidth();
            }
        }

        return colRead;
    }


    /**
     * Only the layout parameter is changed, so the new width takes effect at the next measure and
     * layout of pageLayout.
     */
    void resizeCurlTabViewsWrite( int curlPos, int width )
    {
        if ( aID == null )
            return;

        for ( int i1 = 0; i1 < aID.length; i1++ )
        {
            if ( findViewById( aID[ i1 ] ) instanceof C_TextView_CurlWWS1 )
            {
                C_TextView_CurlWWS1 tv = (C_TextView_CurlWWS1) findViewById( aID[ i1 ] );

                if ( tv.curl_tab == 1 )
                    if ( tv.curl_pos == curlPos )
                    {
                        tv.getLayoutParams().width = width;
                    }
            }
        }
    }


    private String writeData( int customers, String streamIntern, String prevID )
    {
        int        colon;
        ContentValues values_report = new ContentValues();
        ContentValues values_report_value = new ContentValues();
        String RepIDTech = null;


        if ( values_report.size() != 0 )
            values_report.clear();


        // Ackern. Schritt für Schritt

        if (streamIntern == null || streamIntern.length() == 0) return null;

        // A reply with fewer than two lines has no header line and gives null before anything is
        // written.
        String[] aStream = streamIntern.split( "\r\n" );
        if ( aStream.length <= 1 ) return null;

        // The limit -1 keeps trailing empty fields, so "a|b||" gives four fields. Fewer than seven
        // fields leave RepIDTech null and nothing is written.
        String[] aLine = aStream[ 1 ].split( "\\|", -1 );
        if ( aLine.length >= 7 )
        {
            // Field 0 must parse as a date with '.' separators. Otherwise a toast appears,
            // RepIDTech stays null and the method returns null.
            Calendar    recordDate = VarTools.StrAToCalendar( aLine[ 0 ], "\\." );

            if ( recordDate != null )
                RepIDTech = UUID.randomUUID().toString();
            else
                Toast.makeText( getApplicationContext(), getString( R.string.wws1_quick_rep__error_stream1 ), Toast.LENGTH_LONG ).show();
        }


        // 0. Reportkopf speichern
        if ( RepIDTech != null )
        {
            values_report.clear();
            values_report.put( "IDRep_tech", RepIDTech );
            values_report.put( "IDReport", prevID );
            values_report.put( "IDCompany", MainActivity.listMandantID );
            values_report.put( "rep_kind", 0);
            values_report.put( "rep_date", aLine[ 0 ] );
            values_report.put( "IDPrev", -1 );
            values_report.put( "IDNext", -1 );
            // A blank PDF field is stored as "-1", which setPDFButton and showData read as "no
            // PDF" because only values above 0 enable the button.
            values_report.put( "rep_PDF", ((aLine[ 6 ].trim().length() == 0)?"-1":aLine[ 6 ]) );
            values_report.put( "rep_is_last", 0);

            // updateReport with mode 1 must return 1. Any other result ends the parse with null,
            // and the caller's transaction rolls back the rows already written.
            if ( MainActivity.cDB_WWS1.updateReport( getApplicationContext(), 1, MainActivity.db, values_report ) != 1 )
            {
                return null;
            }


            // 1. - 5. Kopfwerte
            colon = 0; // 0

            values_report_value.clear();
            values_report_value.put( "IDRep_tech", RepIDTech );
            values_report_value.put( "IDReport", prevID );
            values_report_value.put( "IDCompany", MainActivity.listMandantID );
            values_report_value.put( "rep_kind", 0 );
            values_report_value.put( "rep_v_order", colon );
            values_report_value.put( "rep_v_pos", 0 );
            values_report_value.put( "rep_v_tab", 0 );
            values_report_value.put( "rep_v_color", 0 );
            values_report_value.put( "rep_v_text", getString( R.string.wws1_quick_rep__am ) + " " + aLine[ 0 ] );
            values_report_value.put( "rep_v_tend", -1);
            values_report_value.put( "rep_v_opin", -1);
            if ( values_report_value.size() != 0 )
                if ( MainActivity.cDB_WWS1.updateReportValue( getApplicationContext(), 1, MainActivity.db, values_report_value ) != 1 )
                {
                    return null;
                }

            colon++; // 1
            values_report_value.clear();
            values_report_value.put( "IDRep_tech", RepIDTech );
            values_report_value.put( "IDReport", prevID );
            values_report_value.put( "IDCompany", MainActivity.listMandantID );
            values_report_value.put( "rep_kind", 0 );
            values_report_value.put( "rep_v_order", colon );
            values_report_value.put( "rep_v_pos", 0 );
            values_report_value.put( "rep_v_tab", 0 );
            values_report_value.put( "rep_v_color", 0 );
            values_report_value.put( "rep_v_text", getString( R.string.wws1_quick_rep__in ) + " " + aLine[ 1 ] );
            values_report_value.put( "rep_v_tend", -1);
            values_report_value.put( "rep_v_opin", -1);
            if ( values_report_value.size() != 0 )
                if ( MainActivity.cDB_WWS1.updateReportValue( getApplicationContext(), 1, MainActivity.db, values_report_value ) != 1 )
                {
                    return null;
                }

            colon++; // 2
            values_report_value.clear();
            values_report_value.put( "IDRep_tech", RepIDTech );
            values_report_value.put( "IDReport", prevID );
            values_report_value.put( "IDCompany", MainActivity.listMandantID );
            values_report_value.put( "rep_kind", 0 );
            values_report_value.put( "rep_v_order", colon );
            values_report_value.put( "rep_v_pos", 0 );
            values_report_value.put( "rep_v_tab", 0 );
            values_report_value.put( "rep_v_color", 0 );
            values_report_value.put( "rep_v_text", aLine[ 2 ] );
            values_report_value.put( "rep_v_tend", -1);
            values_report_value.put( "rep_v_opin", -1);
            if ( values_report_value.size() != 0 )
                if ( MainActivity.cDB_WWS1.updateReportValue( getApplicationContext(), 1, MainActivity.db, values_report_value ) != 1 )
                {
                    return null;
                }

            colon++; // 3
            values_report_value.clear();
            values_report_value.put( "IDRep_tech", RepIDTech );
            values_report_value.put( "IDReport", prevID );
            values_report_value.put( "IDCompany", MainActivity.listMandantID );
            values_report_value.put( "rep_kind", 0 );
            values_report_value.put( "rep_v_order", colon );
            values_report_value.put( "rep_v_pos", 1 );
            values_report_value.put( "rep_v_tab", 0 );
            values_report_value.put( "rep_v_color", 0 );
            values_report_value.put( "rep_v_text", aLine[ 3 ] );
            values_report_value.put( "rep_v_tend", -1);
            values_report_value.put( "rep_v_opin", -1);
            if ( values_report_value.size() != 0 )
                if ( MainActivity.cDB_WWS1.updateReportValue( getApplicationContext(), 1, MainActivity.db, values_report_value ) != 1 )
                {
                    return null;
                }

            colon++; // 4
            values_report_value.clear();
            values_report_value.put( "IDRep_tech", RepIDTech );
            values_report_value.put( "IDReport", prevID );
            values_report_value.put( "IDCompany", MainActivity.listMandantID );
            values_report_value.put( "rep_kind", 0 );
            values_report_value.put( "rep_v_order", colon );
            values_report_value.put( "rep_v_pos", 1 );
            values_report_value.put( "rep_v_tab", 0 );
            values_report_value.put( "rep_v_color", 1 );
            values_report_value.put( "rep_v_text", aLine[ 5 ] );
            values_report_value.put( "rep_v_tend", -1);
            values_report_value.put( "rep_v_opin", -1);
            if ( values_report_value.size() != 0 )
                if ( MainActivity.cDB_WWS1.updateReportValue( getApplicationContext(), 1, MainActivity.db, values_report_value ) != 1 )
                {
                    return null;
                }

            colon++; // 5
            values_report_value.clear();
            values_report_value.put( "IDRep_tech", RepIDTech );
            values_report_value.put( "IDReport", prevID );
            values_report_value.put( "IDCompany", MainActivity.listMandantID );
            values_report_value.put( "rep_kind", 0 );
            values_report_value.put( "rep_v_order", colon );
            values_report_value.put( "rep_v_pos", 1 );
            values_report_value.put( "rep_v_tab", 0 );
            values_report_value.put( "rep_v_color", 0 );
            values_report_value.put( "rep_v_text", aLine[ 4 ] );
            values_report_value.put( "rep_v_tend", -1);
            values_report_value.put( "rep_v_opin", -1);
            if ( values_report_value.size() != 0 )
                if ( MainActivity.cDB_WWS1.updateReportValue( getApplicationContext(), 1, MainActivity.db, values_report_value ) != 1 )
                {
                    return null;
                }


            // 6. Leerzeile vor dem Report
            colon++; // 6
            values_report_value.clear();
            values_report_value.put( "IDRep_tech", RepIDTech );
            values_report_value.put( "IDReport", prevID );
            values_report_value.put( "IDCompany", MainActivity.listMandantID );
            values_report_value.put( "rep_kind", 0 );
            values_report_value.put( "rep_v_order", colon );
            values_report_value.put( "rep_v_pos", 0 );
            values_report_value.put( "rep_v_tab", 0 );
            values_report_value.put( "rep_v_color", 0 );
            values_report_value.put( "rep_v_text", "" );
            values_report_value.put( "rep_v_tend", -1);
            values_report_value.put( "rep_v_opin", -1);
            if ( values_report_value.size() != 0 )
                if ( MainActivity.cDB_WWS1.updateReportValue( getApplicationContext(), 1, MainActivity.db, values_report_value ) != 1 )
                {
                    return null;
                }


            // 7. Bis END LIST
            //    TAB=n: die folgenden n Zeilen bilden eine Tabelle (Spalte 0 und 1); danach folgt eine Leerzeile
            int curTNum = 0;
            int curTIndex = 0;
            for ( int ii1 = 2; ii1 < aStream.length; ii1++ )
            {
                // Each body line is trimmed before splitting, so stray spaces around the
                // separators at either end do not form extra fields.
                aLine = aStream[ ii1 ].trim().split( "\\|", -1 );

                if ( aLine.length < 1 )
                {
                    colon++;
                    values_report_value.clear();
                    values_report_value.put( "IDRep_tech", RepIDTech );
                    values_report_value.put( "IDReport", prevID );
                    values_report_value.put( "IDCompany", MainActivity.listMandantID );
                    values_report_value.put( "rep_kind", 0 );
                    values_report_value.put( "rep_v_order", colon );
                    values_report_value.put( "rep_v_pos", 0 );
                    values_report_value.put( "rep_v_tab", 0 );
                    values_report_value.put( "rep_v_color", 0 );
                    values_report_value.put( "rep_v_text", "" );
                    values_report_value.put( "rep_v_tend", -1);
                    values_report_value.put( "rep_v_opin", -1);
                    if ( values_report_value.size() != 0 )
                        if ( MainActivity.cDB_WWS1.updateReportValue( getApplicationContext(), 1, MainActivity.db, values_report_value ) != 1 )
                        {
                            return null;
                        }
                }

                // A line whose first field is "NIL" is skipped without a row and without moving
                // colon.
                if ( aLine.length < 1 || aLine[ 0 ].equals( "NIL" ) )
                    continue;

                // The check ignores case and only needs both words somewhere in field 0, so "End
                // of list" also ends the body.
                if ( aLine[ 0 ].toUpperCase().contains( "END" ) && aLine[ 0 ].toUpperCase().contains( "LIST" ) )
                    break;

                // "TAB=3|" sets curTNum to 3. A non-numeric count makes parseInt throw, and the
                // exception reaches the receiver's catch, which ends the whole load.
                if ( aLine[ 0 ].contains( "TAB=" ) && aLine.length >= 2 && aLine[ 0 ].length() > 4 )
                {
                    // TAB= eingelesen; die Zeile selbst wird nicht gespeichert
                    curTNum = Integer.parseInt( aLine[ 0 ].substring( 4, aLine[ 0 ].length() ) );
                    curTIndex = 0;
                    continue;
                }

                // With TAB=2 the next two lines get curTIndex 1 and 2 and become table rows. The
                // third gets 3, which is above 2, so a blank row is written, the table closes and
                // that line is stored as a normal line.
                if ( curTNum != 0 )
                {
                    curTIndex++;
                    if ( curTIndex > curTNum )
                    {
                        // Tabelle zu Ende: Leerzeile einfügen
                        colon++;
                        values_report_value.clear();
                        values_report_value.put( "IDRep_tech", RepIDTech );
                        values_report_value.put( "IDReport", prevID );
                        values_report_value.put( "IDCompany", MainActivity.listMandantID );
                        values_report_value.put( "rep_kind", 0 );
                        values_report_value.put( "rep_v_order", colon );
                        values_report_value.put( "rep_v_pos", 0 );
                        values_report_value.put( "rep_v_tab", 0 );
                        values_report_value.put( "rep_v_color", 0 );
                        values_report_value.put( "rep_v_text", "" );
                        values_report_value.put( "rep_v_tend", -1);
                        values_report_value.put( "rep_v_opin", -1);
                        if ( values_report_value.size() != 0 )
                            if ( MainActivity.cDB_WWS1.updateReportValue( getApplicationContext(), 1, MainActivity.db, values_report_value ) != 1 )
                            {
                                return null;
                            }

                        curTNum = 0;
                    }
                }

                // Outside tables, an opinion code of 5, 6, 8 or 9 in field 1 becomes curS; every
                // other line keeps -1.
                int curS = -1;
                if ( curTNum == 0 && aLine.length >= 2 )
                {
                    if ( (aLine[ 1 ].trim().equals( "5" ) || aLine[ 1 ].trim().equals( "6" ) || aLine[ 1 ].trim().equals( "8" ) || aLine[ 1 ].trim().equals( "9" ) ) )
                    {
                        curS = Integer.parseInt( aLine[ 1 ].trim() );
                    }
                }

                if ( curTNum == 0 && aLine.length >= 3 )
                {
                    if ( (aLine[ 1 ].trim().equals( "0" ) || aLine[ 1 ].trim().equals( "1" ) || aLine[ 1 ].trim().equals( "2" ) ||
                          aLine[ 1 ].trim().equals( "3" ) || aLine[ 1 ].trim().equals( "4" ) ) )
                    {
                        // nur Formatprüfung; ein ungültiger Wert wirft eine Exception
                        Integer.parseInt( aLine[ 2 ] );
                    }
                }

                values_report_value.clear();
                values_report_value.put( "IDRep_tech", RepIDTech );
                values_report_value.put( "IDReport", prevID );
                values_report_value.put( "IDCompany", MainActivity.listMandantID );
                values_report_value.put( "rep_kind", 0 );
                // The text row always goes to colon+1. A table line then writes its second cell at
                // colon+2 and moves colon by 2; a normal line moves it by 1. From colon 6, a table
                // line gives orders 7 and 8 and colon 8.
                values_report_value.put( "rep_v_order", colon + 1 );
                values_report_value.put( "rep_v_pos", 0 );
                // rep_v_tab 1 marks table cells. The column alignment in createCurlBitmap works on
                // these cells, and doSinglePig stops reading at the first one.
                values_report_value.put( "rep_v_tab", ((curTNum==0)?0:1) );
                values_report_value.put( "rep_v_color", 0 );
                // A raw line that is exactly "||" is stored as an empty text.
                values_report_value.put( "rep_v_text", ((aStream[ ii1 ].equals("||"))?"":aLine[ 0 ]) );
                values_report_value.put( "rep_v_tend", -1);
                values_report_value.put( "rep_v_opin", curS);
                // Outside tables, when VarTools.isCorrectChars accepts field 1 against the digit
                // set, the parsed number replaces curS, so "text|7" stores opinion 7.
                if ( curTNum == 0 && aLine.length >= 2 )
                    if ( VarTools.isCorrectChars( aLine[ 1 ].trim(), "0123456789" ) )
                        values_report_value.put( "rep_v_opin", Integer.parseInt( aLine[ 1 ].trim() ) );
                if ( values_report_value.size() != 0 )
                    if ( MainActivity.cDB_WWS1.updateReportValue( getApplicationContext(), 1, MainActivity.db, values_report_value ) != 1 )
                    {
                        return null;
                    }


                // The second cell of a table line goes to pos 1 with the same tab flag, so it
                // lands in column 1.
                if ( curTNum != 0 && aLine.length >= 2 )
                {
                    colon += 2;
                    values_report_value.clear();
                    values_report_value.put( "IDRep_tech", RepIDTech );
                    values_report_value.put( "IDReport", prevID );
                    values_report_value.put( "IDCompany", MainActivity.listMandantID );
                    values_report_value.put( "rep_kind", 0 );
                    values_report_value.put( "rep_v_order", colon );
                    values_report_value.put( "rep_v_pos", 1 );
                    values_report_value.put( "rep_v_tab", ((curTNum==0)?0:1) );
                    values_report_value.put( "rep_v_color", 0 );
                    values_report_value.put( "rep_v_text", ((aStream[ ii1 ].equals("||"))?"":aLine[ 1 ]) );
                    values_report_value.put( "rep_v_tend", -1);
                    values_report_value.put( "rep_v_opin", -1);
                    if ( values_report_value.size() != 0 )
                        if ( MainActivity.cDB_WWS1.updateReportValue( getApplicationContext(), 1, MainActivity.db, values_report_value ) != 1 )
                        {
                            return null;
                        }
                }
                else
                {
                    colon++;
                }
            }
        }

        return RepIDTech;
    }


    /**
     * Handles every reply on "streamEvent_quick", including the broadcasts that getSingleData
     * sends to itself to move on to the next report ID.
     */
    private C_stream_receiver streamReceiver = new C_stream_receiver()
    {
        @Override
        protected void doSomeThing( String streamIntern, Integer returnCode )
        {
            try
            {
                // Buttons and curl touches stay locked from each reply until setCurlEnabled runs
                // at the end of the chain or after an error.
                setCurlDisabled( true );

                // serverStepLevel1: 1 = erste Antwort erhalten, 2 = Liste der Report-IDs erhalten; dann werden die Einzelreports geholt
                // serverStepLevel2: Index des aktuell bearbeiteten Eintrags in aServerRecs (-1 = Fehler)

                if ( serverStepLevel1 <= 1 ) getOverviewData( streamIntern, returnCode );
                // getOverviewData runs first and can raise serverStepLevel1 to 2 in this same
                // call. The reply with the ID list therefore also starts work on aServerRecs[0],
                // with serverStepLevel2 at 0 after resetStreamReceiver.
                if ( serverStepLevel1 == 2 ) getSingleData( streamIntern, returnCode );

                // The load may end when serverStepLevel1 is 0 (failure or no usable reply), or at
                // level 2 when no IDs arrived, the last ID is being handled, or serverStepLevel2
                // is -1.
                if ( serverStepLevel1 == 0 || (serverStepLevel1 == 2 && (aServerRecs == null || (aServerRecs != null && aServerRecs.length == serverStepLevel2 + 1) || serverStepLevel2 == -1 ) ) )
                {
                    int preventCalling = -1;
                    
                    // Each pass of the loop adds one when the entry at serverStepLevel2 is 2 or
                    // -1. With three IDs at index 2 and that entry done, -1 + 3 gives 2, which
                    // equals serverStepLevel2 and ends the load. An entry still at 1 (request
                    // sent) leaves -1, so the chain waits for its reply.
                    if (serverStepLevel2 >= 0 && aServerRecs != null && aServerRecs.length != 0 )
                    {
                        preventCalling = -1;
                        for ( int i1 = 0; i1 < aServerRecs.length; i1++)
                        {
                            if (aServerRecsDone[serverStepLevel2] == -1 || aServerRecsDone[serverStepLevel2] == 2)
                                preventCalling++;
                        }
                    }
                    
                    if (preventCalling == serverStepLevel2 || serverStepLevel1 == 0 || serverStepLevel2 == -1)
                    {
                        // The load state is cleared before showData. serverCall stays set, since
                        // showData is given it and later code compares it again.
                        resetStreamReceiver();
                        QuickRepActivity.this.showData( serverCall );
                        setCurlEnabled();
                    }
                }
            }
            catch ( Exception e )
            {
                // The load ends here: a report stored part way is rolled back, the load state is
                // cleared and buttons and touches are freed.
                if ( MainActivity.db.inTransaction() )
                    MainActivity.db.endTransaction();
                resetStreamReceiver();
                setCurlEnabled();

                // The error text and the stack trace are built here, and the dialog is posted to
                // the UI thread through imagePrev.
                final String eMessage = getString(R.string.wws1_quick_rep_error_header_4_main_stream) + "\n" + e.getMessage();

                StringWriter eStrBuilder = new StringWriter();
                e.printStackTrace( new PrintWriter( eStrBuilder ) );
                final String eStrS = eStrBuilder.toString();

                imagePrev.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CommonTools.getMessageBox( QuickRepActivity.this, getString( R.string.lib_general_message_title_error ), eMessage + "\n\n" + eStrS );
                    }
                });
            }
        }


        // First reply: on success serverStepLevel1 becomes 1, and if part 0 is not "NIL" and there
        // are more than three '_' parts, part 3 is sent in a second request. Second reply: level
        // becomes 2 and the report IDs are read from parts 3 to 5 ("first"/"prev") or 3 to 4
        // ("next"). A failed or malformed reply sets the level to 0.
        private void getOverviewData( String streamIntern, Integer returnCode )
        {
            String returnLine = streamIntern;
            // Without the stored user setting "1" for "user_network_status", requests use the
            // named offline actions instead of "-1".
            boolean noNetwork = (MainActivity.handleMemVar( quickRepActivityContext, 0, "user_network_status", null, "" ).equals( "1" ))?false:true;

            
            // returnCode mit Fehlermeldung oder Inhalt prüfen
            
            if ( returnCode == 1 && streamIntern != null && streamIntern.length() != 0 )
                serverStepLevel1++;
            else
                serverStepLevel1 = 0;

            if ( (serverCall.equals( "first" ) || serverCall.equals( "prev" ) || serverCall.equals( "next" )) && serverStepLevel1 == 1 )
            {
                // mit der ID aus [3] den nächsten Aufruf starten
                
                returnLine = streamIntern.replace(MainActivity.getRegion(MainActivity.customer), "region");
                String[] aLine = returnLine.split( "_" );

                if ( !aLine[0].trim().equals( "NIL" ) && aLine.length > 3 )
                {
                    if ( serverCall.equals( "next" ) )
                    {
                        // In offline mode "next" sends "PREVS" and "first"/"prev" send "NEXTS";
                        // online mode sends "-1" for both.
                        MainActivity.startLogin( getApplicationContext(), (noNetwork==true)?"PREVS":"-1", "streamEvent_quick", (String)getText(R.string.lib_general_message_download_start), MainActivity.listMandantID, aLine[ 3 ], null);
                    }
                    else
                    {
                        MainActivity.startLogin( getApplicationContext(), (noNetwork==true)?"NEXTS":"-1", "streamEvent_quick", (String)getText(R.string.lib_general_message_download_start), MainActivity.listMandantID, aLine[ 3 ], null);
                    }
                }
                else
                {
                    // Server entspricht nicht der Sollstruktur
                    serverStepLevel1 = 0;
                }
            }

            if ( serverStepLevel1 == 2 )
            {
                // bis zu 3 Report-IDs ([3] bis [5]) übernehmen

                if ( serverCall.equals( "first" ) || serverCall.equals( "prev" ) )
                {
                    returnLine = returnLine.replace(MainActivity.getRegion(MainActivity.customer), "region");
                    String[] aLine = returnLine.split( "_" );

                    if ( !aLine[ 0 ].trim().equals( "NIL" ) && aLine.length > 3 )
                    {
                        for ( int i1 = 3; i1 <= 5; i1++ )
                        {
                            if ( aLine.length > i1 )
                            {
                                // Each kept part is appended, and part i1 goes to slot i1-3. The
                                // reply "x_y_z_11_12_13" for "first" gives the IDs "11", "12",
                                // "13", all with status 0.
                                aServerRecs         = CommonTools.incSimpleStringArray(aServerRecs, 1);
                                aServerRecsDone     = CommonTools.incSimpleIntArray(aServerRecsDone, 1);
                                aServerRecs[i1-3]   = aLine[ i1 ].trim();
                                aServerRecsDone[i1-3]=0;
                            }
                        }
                    }
                    else
                    {
                        // Server entspricht nicht der Sollstruktur
                        serverStepLevel1 = 0;
                    }
                }

                // bei next: bis zu 2 Report-IDs ([3] und [4]) übernehmen

                if ( serverCall.equals( "next" ) )
                {
                    returnLine = returnLine.replace(MainActivity.getRegion(MainActivity.customer), "region");
                    String[] aLine = returnLine.split( "_" );

                    // "next" needs at least five parts and keeps parts 3 and 4 only.
                    if ( !aLine[ 0 ].trim().equals( "NIL" ) && aLine.length > 4 )
                    {
                        for ( int i1 = 3; i1 <= 4; i1++ )
                        {
                            if ( aLine.length > i1 )
                            {
                                aServerRecs         = CommonTools.incSimpleStringArray(aServerRecs, 1);
                                aServerRecsDone     = CommonTools.incSimpleIntArray(aServerRecsDone, 1);
                                aServerRecs[i1-3]   = aLine[ i1 ].trim();
                                aServerRecsDone[i1-3] = 0;
                            }
                        }
                    }
                    else
                    {
                        // Server entspricht nicht der Sollstruktur
                        serverStepLevel1 = 0;
                    }
                }
            }
        }


        // Moves the report at serverStepLevel2 through the statuses 0, 1, 2 and -1. At 0 a local
        // row leads to 2, and a missing row leads to 1, a request and a return; the reply arrives
        // as the next call with the same index. At 1 the reply is stored, at 2 the neighbour links
        // are written, and then the index advances by a broadcast to this same receiver.
        private void getSingleData( String streamIntern, Integer returnCode )
        {
            Cursor cursor1 = null;
            boolean noNetwork = (MainActivity.handleMemVar( quickRepActivityContext, 0, "user_network_status", null, "" ).equals( "1" ))?false:true;


            // Report aServerRecs[serverStepLevel2] lokal vorhanden? Sonst vom Server holen

            if ( aServerRecs != null && aServerRecs.length >= serverStepLevel2 + 1 )
            {
                if ( aServerRecsDone[serverStepLevel2] == 0 )
                {
                    try
                    {
                        cursor1 = MainActivity.db.query("report", null,
                                "IDReport=? and IDCompany=? and rep_kind=0",
                                new String[]{aServerRecs[serverStepLevel2], MainActivity.listMandantID}, null, null, null);
                    } catch( Exception e ) { aServerRecsDone[serverStepLevel2] = -1; }

                    if ( cursor1 != null )
                    {
                        if ( cursor1.getCount() == 0 )
                        {
                            // Report noch nicht lokal vorhanden: anfordern
                            aServerRecsDone[ serverStepLevel2 ] = 1;
                            MainActivity.startLogin( getApplicationContext(), (noNetwork==true)?"INFID":"-1", "streamEvent_quick", (String)getText(R.string.lib_general_message_download_start), MainActivity.listMandantID, aServerRecs[ serverStepLevel2 ], null );

                            cursor1.close();
                            return;
                        }
                        else
                        {
                            aServerRecsDone[ serverStepLevel2 ] = 2;
                            cursor1.close();
                        }
                    }
                }


                if ( aServerRecsDone[ serverStepLevel2 ] == 1 )
                {
                    // Antwort auf die Anforderung speichern; a report that fails part way is
                    // rolled back whole, so a later load fetches it again.
                    MainActivity.db.beginTransaction();
                    if ( returnCode == 1 && streamIntern != null && streamIntern.length() != 0 )
                        if ( writeData( MainActivity.customer, streamIntern, aServerRecs[ serverStepLevel2 ] ) != null )
                            aServerRecsDone[ serverStepLevel2 ] = 2;
                        else
                            aServerRecsDone[ serverStepLevel2 ] = -1;
                    else
                        aServerRecsDone[ serverStepLevel2 ] = -1;
                    // Only a fully stored report commits. At -1 the transaction ends without
                    // success, so every row writeData made for it is discarded.
                    if ( aServerRecsDone[ serverStepLevel2 ] == 2 )
                        MainActivity.db.setTransactionSuccessful();
                    MainActivity.db.endTransaction();
                }

                // Setting serverStepLevel2 to -1 both skips the linking below and meets the end
                // condition in streamReceiver.
                if ( aServerRecsDone[ serverStepLevel2 ] == -1 )
                {
                    serverStepLevel2 = -1;
                }

                // Datenbank bearbeiten, die IDPrev und IDNext auf den aktuellen Stand bringen

                if ( serverStepLevel2 >= 0 && aServerRecsDone[ serverStepLevel2 ] == 2 )
                {
                    // For "first"/"prev" the IDs run from newer to older: entry i gets IDNext =
                    // entry i-1 and IDPrev = entry i+1. For "next" it is the other way round. With
                    // "first" and the IDs A, B, C, A gets IDNext -1 and IDPrev B, B gets A and C,
                    // and C gets IDNext B only.
                    ContentValues values1 = new ContentValues();

                    // Vorlauf
                    if ( serverCall.equals( "first" ) && serverStepLevel2 == 0 )
                    {
                        // rep_is_last auf null
                        values1.clear();
                        values1.put( "rep_is_last", 0 );
                        // rep_is_last is first cleared for every report of the company, so that
                        // only the first ID of a "first" load carries the mark that showData looks
                        // up.
                        MainActivity.db.update( "report", values1, "IDCompany=? and rep_kind=0", new String[]{MainActivity.listMandantID} );

                        // Mit rep_is_last auf 1 rein
                        values1.clear();
                        values1.put( "IDReport", aServerRecs[ serverStepLevel2 ] );
                        values1.put( "IDCompany", MainActivity.listMandantID );
                        values1.put( "rep_kind", 0 );
                        values1.put( "rep_is_last", 1);
                        // updateReport with mode 2 must return 2; otherwise the method returns
                        // without linking and without moving to the next ID.
                        if ( MainActivity.cDB_WWS1.updateReport( getApplicationContext(), 2, MainActivity.db, values1 ) != 2 )
                        {
                            return;
                        }
                    }

                    values1.clear();
                    values1.put( "IDReport", aServerRecs[ serverStepLevel2 ] );
                    values1.put( "IDCompany", MainActivity.listMandantID );
                    values1.put( "rep_kind", 0 );

                    if ( serverCall.equals( "first" ) && serverStepLevel2 == 0 )
                        values1.put( "IDNext", "-1" );

                    if ( serverCall.equals( "next" ) && aServerRecs.length > serverStepLevel2 + 1 )
                        values1.put( "IDNext", aServerRecs[ serverStepLevel2 + 1 ] );

                    if ( (serverCall.equals( "first" ) || serverCall.equals( "prev" )) && aServerRecs.length >= serverStepLevel2 + 1 && serverStepLevel2 > 0 )
                        values1.put( "IDNext", aServerRecs[ serverStepLevel2 - 1 ] );

                    if ( (serverCall.equals( "first" ) || serverCall.equals( "prev" ))&& aServerRecs.length > serverStepLevel2 + 1 )
                        values1.put( "IDPrev", aServerRecs[ serverStepLevel2 + 1 ] );

                    if ( serverCall.equals( "next" ) && aServerRecs.length >= serverStepLevel2 + 1 && serverStepLevel2 > 0 )
                        values1.put( "IDPrev", aServerRecs[ serverStepLevel2 - 1 ] );

                    if ( values1.size() > 0 && MainActivity.cDB_WWS1.updateReport( getApplicationContext(), 2, MainActivity.db, values1 ) != 2 )
                    {
                        return;
                    }
                }

                // jetzt ggf. den nächsten Aufruf machen, um den Folgedatensatz zu verbuchen
                if ( serverStepLevel2 >= 0 && aServerRecsDone[ serverStepLevel2 ] == 2 && aServerRecs.length > serverStepLevel2 + 1 )
                {
                    // The re-sent broadcast reaches this receiver again with the next index, whose
                    // status is 0. Only a report at status 1 reads the stream, so passing the old
                    // stream along does no harm.
                    serverStepLevel2++;

                    Intent intent = new Intent("streamEvent_quick");
                    intent.putExtra("stream", streamIntern);
                    intent.putExtra("result", "1");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }
        }
    };

    
    /**
     * Refreshes the current page. Step 0 replaces the stored report with the reply and redraws its
     * bitmap. A broadcast to itself then runs step 1, which frees the buttons and fetches the PDF
     * without opening it.
     */
    private C_stream_receiver streamReceiver_ActualizePage = new C_stream_receiver()
    {
        @Override
        protected void doSomeThing( String streamIntern, Integer returnCode )
        {
            // A failed reply ends the refresh at once: buttons are freed and a toast is shown,
            // while the stored report stays untouched.
            if ( returnCode != 1 )
            {
                setCurlEnabled();
                Toast.makeText( getApplicationContext(), getString( R.string.wws1_quick_rep_actualize_page_error_toast ), Toast.LENGTH_LONG ).show();
                return;
            }

            try
            {
                String RepIDTech = null;
                Cursor cursor1 = null;
                Cursor cursor2 = null;
                String rPrev = null;
                String rNext = null;
                int rLast = 0;

                if ( serverStep_ActualizePage == 0 )
                {
                    // The old report is replaced only when the new one is stored and drawn;
                    // otherwise the transaction rolls the delete back.
                    MainActivity.db.beginTransaction();

                    // IDRep_tech, IDPrev, IDNext und rep_is_last der aktuellen Seite holen
                    cursor1 = MainActivity.db.query( "report", new String[]{"IDRep_tech", "IDPrev", "IDNext", "rep_is_last"}, "IDReport=? and IDCompany=? and rep_kind=0", new String[]{aBitmapID[ globalIndex ].toString(), MainActivity.listMandantID}, null, null, null );

                    if ( cursor1.moveToFirst() )
                    {
                        cursor1.getString( cursor1.getColumnIndex( "IDRep_tech" ) ).toString();
                        rPrev = cursor1.getString( cursor1.getColumnIndex( "IDPrev" ) ).toString();
                        rNext = cursor1.getString( cursor1.getColumnIndex( "IDNext" ) ).toString();
                        rLast = cursor1.getInt( cursor1.getColumnIndex( "rep_is_last" ) );
                    }
                    else
                    {
                        serverStep_ActualizePage = -1;
                    }

                    if ( serverStep_ActualizePage != -1 )
                    {
                        // Löschen bestehender Eintrag
                        if ( MainActivity.cDB_WWS1.deleteReportByIDReptech( getApplicationContext(), MainActivity.db, cursor1.getString( cursor1.getColumnIndex( "IDRep_tech" ) ) ) != 3 )
                            serverStep_ActualizePage = -1;
                    }


                    if ( serverStep_ActualizePage != -1 )
                    {
                        // alles eintragen
                        RepIDTech = writeData( MainActivity.customer, streamIntern, aBitmapID[ globalIndex ].toString() );
                    }

                    if ( serverStep_ActualizePage != -1 )
                    {
                        if ( RepIDTech == null )
                            serverStep_ActualizePage = -1;
                    }

                    if ( serverStep_ActualizePage != -1 )
                    {
                        // rep_is_last, IDNext und IDPrev in den neuen Datensatz übernehmen

                        ContentValues values1 = new ContentValues();
                        values1.clear();
                        values1.put( "IDRep_tech", RepIDTech );
                        values1.put( "IDPrev", rPrev );
                        values1.put( "IDNext", rNext );
                        values1.put( "rep_is_last", rLast );
                        // updateReport with mode 3 copies the old links onto the row with the new
                        // IDRep_tech; its result is not checked.
                        MainActivity.cDB_WWS1.updateReport( getApplicationContext(), 3, MainActivity.db, values1 );
                    }


                    if ( serverStep_ActualizePage != -1 )
                    {
                        // Tabelle report_value lesen und die Bitmap bauen

                        cursor2 = MainActivity.db.query( "report_value", null, "IDCompany=? and rep_kind=0 and IDReport=?", new String[]{MainActivity.listMandantID, aBitmapID[ globalIndex ].toString()}, null, null, "rep_v_order" );
                    }

                    if ( cursor2 == null || cursor2.getCount() == 0 )
                    {
                        // ohne Werte kein Bild
                        serverStep_ActualizePage = -1;
                    }

                    if ( serverStep_ActualizePage != -1 )
                    {
                        // The bitmap is replaced in place, and the curl view is set to the same
                        // index again.
                        aBitmap[ globalIndex ] = createCurlBitmap( cursor2 );
                        mUseV.setCurrentIndex( globalIndex );
                        MainActivity.db.setTransactionSuccessful();
                    }
                    MainActivity.db.endTransaction();
                }


                if ( serverStep_ActualizePage == 1 )
                {
                    // setCurlEnabled also sets the PDF button from the page's PDF id
                    setCurlEnabled();

                    // Preset -2 fetches the PDF from the server even if a local copy exists, and
                    // it never opens it.
                    doPDF( -2 );
                }


                if ( cursor1 != null )
                    cursor1.close();
                if ( cursor2 != null )
                    cursor2.close();


                // Weiter zu Schritt 1
                if ( serverStep_ActualizePage == 0 )
                {
                    // The same stream is sent again on this channel. The next delivery skips step
                    // 0, because serverStep_ActualizePage is now 1, and runs only the PDF step.
                    serverStep_ActualizePage = 1;

                    Intent intent = new Intent("streamEvent_quick_ActualizePage");
                    intent.putExtra("stream", streamIntern);
                    intent.putExtra("result", "1");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }

                // bei Fehler Curl wieder freigeben

                if (serverStep_ActualizePage == -1)
                {
                    setCurlEnabled();
                }
            }
            catch ( Exception e )
            {
                // A failed step 0 keeps the stored report; buttons and touches are freed.
                if ( MainActivity.db.inTransaction() )
                    MainActivity.db.endTransaction();
                setCurlEnabled();

                final String eMessage = getString(R.string.wws1_quick_rep_error_header_4_actualize_stream) + "\n" + e.getMessage();

                StringWriter eStrBuilder = new StringWriter();
                e.printStackTrace( new PrintWriter( eStrBuilder ) );
                final String eStrS = eStrBuilder.toString();

                imagePrev.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CommonTools.getMessageBox( QuickRepActivity.this, getString( R.string.lib_general_message_title_error ), eMessage + "\n\n" + eStrS );
                    }
                });
            }
        }
    };
    
    
    /**
     * Any PDF reply, even a failed one, re-enables buttons and touches; the PDF a tap fetched
     * (p[0] = rep_PDF) is shown.
     */
    private C_stream_receiver streamReceiver_PDF = new C_stream_receiver()
    {
        @Override
        protected void doSomeThing( String action, Integer returnCode, String[] p )
        {
            setCurlEnabled();

            // The PDF is opened only for a download started by a plain tap and only when the reply
            // succeeded. The path is rebuilt from p[0] in the same way doPDF builds it.
            if ( showPDFAfterLoad && returnCode == 1 )
                CommonTools.showPDF( new File( MainActivity.PATH_MANDANT + MainActivity.listMandantID + MainActivity.PATH_SUB_REPORTS +
                        p[0] + "_" + "S" + MainActivity.PATH_SUB_PDF ), p[0] + "_" + "S" + ".pdf", QuickRepActivity.this );
        }
    };

    
    /**
     * Redraws the online indicator for every "bc_NetworkStatusChanged" broadcast while registered.
     */
    public class C_ShowOnlineStatus extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            showOnlineStatus();
        }
    }


    /**
     * Resets page position and load level for a new instance. The other load fields are cleared by
     * resetStreamReceiver, which actualizeDataIfEmpty calls before the first request.
     */
    private void initVars()
    {
        globalIndex = 0;
        oldGlobalIndex = 0;

        // die Streamvarsn
        serverCall = null;
        serverStepLevel1 = 0;

        firstStart = true;
    }


    /**
     * Only "first" starts a request: action "ID_LS" in offline mode or "-1" online, with no report
     * ID. Any other value leaves serverCall null and sends nothing.
     */
    void actualizeData( String serverCallIntern )
    {
        boolean noNetwork = (MainActivity.handleMemVar( quickRepActivityContext, 0, "user_network_status", null, "" ).equals( "1" ))?false:true;

        serverCall = null;

        if ( serverCallIntern.equals( "first" ) )
        {
            serverCall = serverCallIntern;
            MainActivity.startLogin( getApplicationContext(), (noNetwork==true)?"ID_LS":"-1", "streamEvent_quick", (String)getText(R.string.lib_general_message_download_start), MainActivity.listMandantID, null, null);
        }
    }


    /**
     * "prev" and "next" start the overview request with the given report ID. Any other value
     * leaves serverCall null and sends nothing.
     */
    void actualizeData( String serverCallIntern, String prevOrNextIDIntern )
    {
        boolean noNetwork = (MainActivity.handleMemVar( quickRepActivityContext, 0, "user_network_status", null, "" ).equals( "1" ))?false:true;

        serverCall = null;

        if ( serverCallIntern.equals( "prev" ) )
        {
            serverCall = serverCallIntern;
            MainActivity.startLogin( getApplicationContext(), (noNetwork==true)?"ID_LS":"-1", "streamEvent_quick", (String)getText(R.string.lib_general_message_download_start), MainActivity.listMandantID, prevOrNextIDIntern, null );
        }

        if ( serverCallIntern.equals( "next" ) )
        {
            serverCall = serverCallIntern;
            MainActivity.startLogin( getApplicationContext(), (noNetwork==true)?"ID_LS":"-1", "streamEvent_quick", (String)getText(R.string.lib_general_message_download_start), MainActivity.listMandantID, prevOrNextIDIntern, null );
        }
    }


    /**
     * Builds up to three pages from the database after a load. "first" starts at the report marked
     * rep_is_last and follows IDPrev. "prev" starts at the current page and follows IDPrev, and
     * "next" starts there and follows IDNext. New pages are inserted so the order on screen
     * matches the chain, and afterwards the current page is found again by its ID.
     */
    void showData( String serverCallIntern )
    {
        String IDReport = null;
        Cursor cursor1 = null;
        boolean reportFound = true;
        // 0 when no "next" pass ran, 1 for a "next" pass, and -1 when the first page must be
        // dropped after the loop.
        int keealle = 0;


        // Startseite holen: bei first der letzte Report, sonst der Report der aktuellen Seite

        if ( serverCallIntern.equals( "first" ) )
        {
            // This is the report that getSingleData marked with rep_is_last during a "first" load.
            cursor1 = MainActivity.db.query( "report", null, "IDCompany=? and rep_kind=0 and rep_is_last=1", new String[]{MainActivity.listMandantID}, null, null, null );
        }

        if ( serverCallIntern.equals( "prev" ) || serverCallIntern.equals( "next" ) )
        {
            cursor1 = MainActivity.db.query( "report", null, "IDCompany=? and rep_kind=0 and IDReport=?", new String[]{MainActivity.listMandantID, aBitmapID[ globalIndex ].toString()}, null, null, null );
        }

        // PDF-Button nur bei vorhandener PDF-ID freigeben

        imagePDF.setEnabled(false);

        if ( cursor1 != null && cursor1.getCount() > 0 )
        {
            cursor1.moveToFirst();

            int rep_PDF_Intern = -1;
            // A blank, "-1" or non-numeric rep_PDF leaves -1, and the PDF button stays disabled.
            try {rep_PDF_Intern = Integer.parseInt( cursor1.getString( cursor1.getColumnIndex("rep_PDF")).trim() ); }
                catch( NumberFormatException e ) { }

            if ( rep_PDF_Intern > 0 )
                imagePDF.setEnabled(true);


            // bis zu 3 Seiten lesen: die Startseite und ihre Vorgänger (first/prev) bzw. Nachfolger (next)

            int servReposHereNow = 1;
            Bitmap curPrevGlob = null;
            Integer curPrevIDGlob = null;
            int doPrevGlobNow = 0;
            Bitmap curPrev2Glob = null;
            Integer curPrev2IDGlob = null;
            int doPrev2GlobNow = 0;

            // Pass 1 reads the starting report, and passes 2 and 3 move one link further each. A
            // report that is not found sets reportFound false, and the next pass stops the loop.
            while ( servReposHereNow < 4 )
            {
                if ( !reportFound )
                    break;

                if ( serverCallIntern.equals( "first" ) || serverCallIntern.equals( "prev" ) )
                {
                    // An IDPrev of "-1" ends the walk: cursor1 becomes null, which marks the
                    // report as not found.
                    if ( servReposHereNow != 1 )
                    {
                        IDReport = null;
                        IDReport = cursor1.getString( cursor1.getColumnIndex( "IDPrev" ) ).trim();
                        if ( IDReport.equals( "-1" ) )
                        {
                            cursor1.close();
                            cursor1 = null;
                        }
                        else
                        {
                            cursor1.close();
                            cursor1 = MainActivity.db.query( "report", null, "IDCompany=? and rep_kind=0 and IDReport=?", new String[]{MainActivity.listMandantID, IDReport.trim()}, null, null, null );
                        }
                    }
                }

                if ( serverCallIntern.equals( "next" ) )
                {
                    if ( servReposHereNow != 1 )
                    {
                        // "next" follows IDNext only in pass 2, because pass 3 fails the <= 2
                        // check, so at most two reports are read.
                        if ( servReposHereNow <= 2  && !cursor1.getString( cursor1.getColumnIndex( "IDNext" ) ).trim().equals( "-1" ) )
                        {
                            IDReport = null;
                            IDReport = cursor1.getString( cursor1.getColumnIndex( "IDNext" ) ).trim();
                            cursor1.close();
                            cursor1 = MainActivity.db.query( "report", null, "IDCompany=? and rep_kind=0 and IDReport=?", new String[]{MainActivity.listMandantID, IDReport.trim()}, null, null, null );
                        }
                        else
                        {
                            cursor1.close();
                            cursor1 = null;
                        }
                    }
                }

                Cursor cursor2 = null;

                if ( cursor1 != null && cursor1.getCount() > 0 )
                {
                    // Jetzt die Werte der aktuellen Seite lesen

                    cursor1.moveToFirst();
                    IDReport = null;
                    IDReport = cursor1.getString( cursor1.getColumnIndex( "IDReport" ) ).trim();

                    cursor2 = MainActivity.db.query( "report_value", null, "IDCompany=? and rep_kind=0 and IDReport=?", new String[]{MainActivity.listMandantID, IDReport}, null, null, "rep_v_order" );
                }
                else
                {
                    reportFound = false;
                }

                if ( cursor2 != null )
                {
                    if ( cursor2.getCount() > 0 )
                    {
                        reportFound = true;

                        if ( serverCallIntern.equals( "first" ) )
                        {
                            // Each report read for "first" goes to slot 0 after the arrays grow,
                            // and the view is put on the last index at the end, so the newest
                            // report is the rightmost page.
                            aBitmap = VarTools.incSimpleBitmapArray(aBitmap, 0);
                            aBitmap[0] = createCurlBitmap( cursor2 );

                            aBitmapID = CommonTools.incSimpleIntArrayDir( aBitmapID, 1, 0 );
                            aBitmapID[ 0 ] = cursor1.getInt( cursor1.getColumnIndex( "IDReport" ) );
                        }

                        if ( serverCallIntern.equals( "prev" ) )
                        {
                            if ( servReposHereNow == 1 )
                            {
                                // When more than one page lies right of the current one, the last
                                // page is dropped before the current page is checked.
                                if ( aBitmap.length > globalIndex + 2 )
                                {
                                    aBitmap = Arrays.copyOf( aBitmap, aBitmap.length - 1 );
                                    aBitmapID = Arrays.copyOf( aBitmapID, aBitmapID.length - 1 );
                                }

                                if ( aBitmapID[globalIndex].intValue() == cursor1.getInt( cursor1.getColumnIndex( "IDReport" ) ))
                                {
                                    // die richtige Seite ist schon gelesen
                                }
                                else
                                {
                                    aBitmap[globalIndex] = createCurlBitmap( cursor2 );
                                    aBitmapID[globalIndex] = cursor1.getInt( cursor1.getColumnIndex( "IDReport" ) );
                                }
                            }

                            // The predecessor is not written yet. At index 0 it has to be put in
                            // front (doPrevGlobNow 1); otherwise it replaces the page at index-1
                            // when the IDs differ (2). Waiting until after the loop keeps
                            // globalIndex valid for pass 3.
                            if ( servReposHereNow == 2 )
                            {
                                if ( globalIndex == 0 )
                                {
                                    curPrevGlob = createCurlBitmap( cursor2 );
                                    curPrevIDGlob = cursor1.getInt( cursor1.getColumnIndex( "IDReport" ) );
                                    doPrevGlobNow = 1;
                                }
                                else
                                {
                                    if ( aBitmapID[globalIndex-1].intValue() != cursor1.getInt( cursor1.getColumnIndex( "IDReport" ) ) )
                                    {
                                        curPrevGlob = createCurlBitmap( cursor2 );
                                        curPrevIDGlob = cursor1.getInt( cursor1.getColumnIndex( "IDReport" ) );
                                        doPrevGlobNow = 2;
                                    }
                                }
                            }

                            // Two back: at index 1 the report is put in front, at index 2 or more
                            // it replaces index-2 when the IDs differ, and at index 0 it is not
                            // used.
                            if ( servReposHereNow == 3 )
                            {
                                if ( globalIndex == 1 )
                                {
                                    curPrev2Glob = createCurlBitmap( cursor2 );
                                    curPrev2IDGlob = cursor1.getInt( cursor1.getColumnIndex( "IDReport" ) );
                                    doPrev2GlobNow = 1;
                                }
                                else
                                {
                                    if ( globalIndex >= 2 )
                                    {
                                        if ( aBitmapID[globalIndex-2].intValue() != cursor1.getInt( cursor1.getColumnIndex( "IDReport" ) ) )
                                        {
                                            curPrev2Glob = createCurlBitmap( cursor2 );
                                            curPrev2IDGlob = cursor1.getInt( cursor1.getColumnIndex( "IDReport" ) );
                                            doPrev2GlobNow = 2;
                                        }
                                    }
                                }
                            }
                        }

                        if ( serverCallIntern.equals( "next" ) )
                        {
                            // neue Seiten werden rechts angehängt; steht die aktuelle Seite weiter rechts als Index 2, wird die erste Seite danach entfernt

                            if ( keealle == 0 ) keealle = 1;


                            if ( servReposHereNow == 1 )
                            {
                                // When the current page is beyond index 2, the leftmost page is
                                // removed after the loop, which keeps the number of pages from
                                // growing.
                                if ( globalIndex > 2 )
                                {
                                    keealle = -1;
                                }

                                // Pass 1 of "next" checks the last page against the starting
                                // report and redraws it only when the IDs differ; passes 2 and 3
                                // append at the end.
                                if ( aBitmapID[aBitmapID.length-1].intValue() == cursor1.getInt( cursor1.getColumnIndex( "IDReport" ) ))
                                {
                                    // die richtige Seite ist schon gelesen
                                }
                                else
                                {
                                    aBitmap[ aBitmapID.length - 1 ] = createCurlBitmap( cursor2 );
                                    aBitmapID[ aBitmapID.length - 1 ] = cursor1.getInt( cursor1.getColumnIndex( "IDReport" ) );
                                }
                            }
                            else
                            {
                                aBitmap = VarTools.incSimpleBitmapArray(aBitmap, 1);
                                aBitmap[ aBitmap.length-1 ] = createCurlBitmap( cursor2 );

                                aBitmapID = CommonTools.incSimpleIntArrayDir( aBitmapID, 1, 1 );
                                aBitmapID[ aBitmapID.length-1 ] = cursor1.getInt( cursor1.getColumnIndex( "IDReport" ) );
                            }
                        }
                    }
                    else
                    {
                        reportFound = false;
                    }


                    cursor2.close();
                }


                servReposHereNow++;
            }


            // The current page's ID is kept so the page can be found again after insertions or
            // removals shift the indices.
            Integer tBitmapID = aBitmapID[globalIndex];
            tBitmapID.intValue();


            if ( serverCallIntern.equals( "prev" ) )
            {
                // A page put in front in pass 2 goes first, and the one from pass 3 is then put
                // before it. For globalIndex 1, with A two back, the result is A, B, C, ... in
                // order.
                if ( doPrevGlobNow == 1 )
                {
                    aBitmap = VarTools.incSimpleBitmapArray(aBitmap, 0);
                    aBitmap[ 0 ] = curPrevGlob;

                    aBitmapID = CommonTools.incSimpleIntArrayDir( aBitmapID, 1, 0 );
                    aBitmapID[ 0 ] = curPrevIDGlob;
                }

                if ( doPrevGlobNow == 2 )
                {
                    aBitmap[ globalIndex-1] = curPrevGlob;
                    aBitmapID[ globalIndex-1] = curPrevIDGlob;
                }

                if ( doPrev2GlobNow == 1 )
                {
                    aBitmap = VarTools.incSimpleBitmapArray(aBitmap, 0);
                    aBitmap[ 0 ] = curPrev2Glob;

                    aBitmapID = CommonTools.incSimpleIntArrayDir( aBitmapID, 1, 0 );
                    aBitmapID[ 0 ] = curPrev2IDGlob;
                }

                if ( doPrev2GlobNow == 2 )
                {
                    aBitmap[ globalIndex-2] = curPrev2Glob;
                    aBitmapID[ globalIndex-2] = curPrev2IDGlob;
                }
            }


            if ( serverCallIntern.equals( "next" ) )
            {
                if ( keealle == -1 )
                {
                    aBitmap = VarTools.delFirstFromSimpleBitmapArray( aBitmap );
                    aBitmapID = VarTools.delFirstFromSimpleIntArray( aBitmapID );
                }
            }


            // die bisherige Seite wieder als aktuelle Seite setzen
            if ( doPrevGlobNow != 0 || doPrev2GlobNow != 0 || keealle != 0 )
                for ( int i1 = 0; i1 < aBitmapID.length; i1++ )
                    if ( aBitmapID[ i1 ].equals( tBitmapID ) )
                    {
                        globalIndex = i1;
                        oldGlobalIndex = i1;
                        mUseV.setCurrentIndex( i1 );
                        break;
                    }
        }

        if ( cursor1 != null )
            cursor1.close();

        // bei first auf die letzte Seite setzen

        if ( serverCallIntern.equals( "first" ) && aBitmap != null && aBitmap.length != 0 )
        {
            mUseV.setCurrentIndex( aBitmap.length-1 );

            globalIndex = mUseV.getCurrentIndex();
            oldGlobalIndex = mUseV.getCurrentIndex();
        }
    }


    /**
     * With aBitmap null, PageProvider reports 0 pages and actualizeButtons disables the list
     * button.
     */
    void resetCurlPages()
    {
        aBitmap = null;
        aBitmapID = null;
    }


    /**
     * Clears the load level, the report index and the ID list. serverCall stays unchanged, so it
     * must be set by actualizeData before the next load.
     */
    public void resetStreamReceiver()
    {
        serverStepLevel1 = 0;
        serverStepLevel2 = 0;
        aServerRecs = null;
        aServerRecsDone = null;
    }


    /**
     * The curl view becomes its own touch listener again, replacing the swallowing listener from
     * setCurlDisabled, and the buttons are recoloured and re-evaluated; the PDF button is freed
     * when the current page has a PDF id.
     */
    public void setCurlEnabled()
    {
        mUseV.setOnTouchListener( mUseV );
        setColors4ActiveButton( MainActivity.color );
        setPDFButton( globalIndex );
        actualizeButtons();
    }

    /**
     * Frees the PDF button only when the report at index has a PDF id (rep_PDF above 0); "-1", a
     * blank or non-numeric value disables it.
     */
    public void setPDFButton( int index )
    {
        int rep_PDF_Intern = -1;
        // A missing row, an index outside aBitmapID or a non-numeric value throws into the empty
        // catch and leaves the button disabled.
        try { rep_PDF_Intern = Integer.parseInt( DatabaseUtils.stringForQuery( MainActivity.db, "select rep_PDF from report where IDCompany=? and rep_kind=0 and IDReport=?",
                new String[]{ MainActivity.listMandantID, aBitmapID[ index ].toString() } ).trim() ); }
            catch( Exception e ) { }
        imagePDF.setEnabled( rep_PDF_Intern > 0 );
    }


    /**
     * Locks every button except back and menu. The PDF button is locked only when makePdfBusy is
     * true.
     */
    public static void setCurlButtonDisabled( boolean makePdfBusy )
    {
        imagePrev.setEnabled(false);
        imageNext.setEnabled(false);

        if ( makePdfBusy )
            imagePDF.setEnabled(false);

        imageSList.setEnabled(false);
        imageActualizePage.setEnabled(false);
        imageTransport.setEnabled(false);
    }


    /**
     * The new listener returns true for every event, so the curl view gets no touches until
     * setCurlEnabled sets the view back as its own listener.
     */
    public static void setCurlDisabled( boolean makePdfBusy )
    {
        // Buttons sperren und Touch-Ereignisse der Curl-Ansicht verschlucken

        setCurlButtonDisabled( makePdfBusy );
        setCurlBusyColors();

        mUseV.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch( View arg0, MotionEvent arg1 )
            {
                return true;
            }
        });
    }


    /**
     * Prev, Next, PDF, list and refresh show the busy image; the transport button keeps its
     * picture while disabled.
     */
    static void setCurlBusyColors()
    {
        imagePrev.setImageDrawable( busyDrawable );
        imageNext.setImageDrawable( busyDrawable );
        imagePDF.setImageDrawable( busyDrawable );
        imageSList.setImageDrawable( busyDrawable );
        imageActualizePage.setImageDrawable( busyDrawable );
    }


    public void forwardToUserActivity( View view )
    {
        Intent intent = new Intent( this, UserActivity.class );
        startActivity( intent );
    }


    /**
     * typ is 2 for device online with user status "1", 1 for device online otherwise, 3 for device
     * offline with status "1", and 0 for device offline otherwise.
     */
    public void showOnlineStatus()
    {
        int typ;

        if ( CommonTools.isOnline( quickRepActivityContext ) )
            typ = MainActivity.handleMemVar( quickRepActivityContext, 0, "user_network_status", null, "" ).equals( "1" )?2:1;
        else
            typ = MainActivity.handleMemVar( quickRepActivityContext, 0, "user_network_status", null, "" ).equals( "1" )?3:0;

        ImageView imageOnline       = (ImageView)findViewById( R.id.wws_quickrep_online_click );
        ImageView imageOnline_Dis   = (ImageView)findViewById( R.id.wws_quickrep_online_click_disabled );
        ImageView imageOffline      = (ImageView)findViewById( R.id.wws_quickrep_offline_click );
        ImageView imageOffline_Dis  = (ImageView)findViewById( R.id.wws_quickrep_offline_click_disabled );

        DisplayTools.onlineStatus( getApplicationContext(), typ, imageOnline, imageOnline_Dis, imageOffline, imageOffline_Dis );
    }


    /**
     * Toggles the stored "user_network_status" between "1" and "0". The requests in this activity
     * read it to choose between the named offline actions and "-1".
     */
    public void showWhatOnline( View view )
    {
        boolean actualStatusOnline = MainActivity.handleMemVar( quickRepActivityContext, 0, "user_network_status", null, "" ).equals( "1" )?true:false;

        if ( actualStatusOnline == true )
            MainActivity.handleMemVar( quickRepActivityContext, 1, "user_network_status", "0", null );
        else
            MainActivity.handleMemVar( quickRepActivityContext, 1, "user_network_status", "1", null );

        showOnlineStatus();
    }


    /**
     * With no pages it starts a full load, but only while the device is online. Otherwise it locks
     * the UI, sets step 0 and requests the current report on "streamEvent_quick_ActualizePage",
     * with action "INFID" offline or "-1" online.
     */
    public void actualizeSinglePage( View view )
    {
        if ( aBitmap == null || aBitmapID == null || aBitmap.length == 0 || aBitmapID.length == 0 )
        {
            // keine Seiten vorhanden: alles neu laden

            if ( CommonTools.isOnline( quickRepActivityContext ) )
                actualizeDataIfEmpty();

            return;
        }

        if ( globalIndex < 0 || globalIndex >= aBitmapID.length )
            return;

        boolean noNetwork = (MainActivity.handleMemVar( quickRepActivityContext, 0, "user_network_status", null, "" ).equals( "1" ))?false:true;

        Toast.makeText( getApplicationContext(), getString(R.string.wws1_quick_rep_actualize_page_toast), Toast.LENGTH_SHORT).show();

        serverStep_ActualizePage = 0;

        setCurlDisabled( true );

        MainActivity.startLogin( getApplicationContext(), (noNetwork==true)?"INFID":"-1", "streamEvent_quick_ActualizePage", (String)getText(R.string.lib_general_message_download_start), MainActivity.listMandantID, aBitmapID[globalIndex].toString(), null );
    }


    /**
     * Builds the list header from the leading value rows of the current report. A row at pos 0
     * starts a line, a row at any other pos is added to the last line with a space, and reading
     * stops at the first blank text or table cell. For writeData's header this gives "am D", "in
     * P" and one line of the remaining four fields.
     */
    public void doSinglePig( View view )
    {
        String[] aLine = null;
        Cursor cursor1 = null;

        try
        {
            cursor1 = MainActivity.db.query( "report_value", null, "IDReport=? and IDCompany=? and rep_kind=0", new String[]{aBitmapID[ globalIndex ].toString(), MainActivity.listMandantID}, null, null, "rep_v_order" );
        }
        catch (Exception e) {}

        if ( cursor1 != null )
        {
            cursor1.moveToFirst();

            while( cursor1.isAfterLast() == false )
            {
                String intRepVText      = cursor1.getString( cursor1.getColumnIndex( "rep_v_text" ) );
                int    intRepPos        = cursor1.getInt( cursor1.getColumnIndex( "rep_v_pos" ) );
                int    intRepTab        = cursor1.getInt( cursor1.getColumnIndex( "rep_v_tab" ) );

                if ( intRepVText.trim().length() == 0 ||
                     intRepTab != 0 )
                    break;

                if ( intRepPos == 0 )
                {
                    aLine = CommonTools.incSimpleStringArray( aLine, 1 );
                    aLine[ aLine.length - 1 ] = intRepVText.trim();
                }
                else
                {
                    aLine[ aLine.length - 1 ] += " " + intRepVText.trim();
                }

                cursor1.moveToNext();
            }

            cursor1.close();
        }

        Intent intent1  = new Intent(this, ListActivity.class);
        // The list is opened with AnimalKind 100, the header lines joined by "<br>", and the
        // current report's ID.
        intent1.putExtra( "AnimalKind", 100 );
        String htmlHeader =getString(R.string.wws1_quick_rep_header_etl_s);
        if (aLine != null && aLine.length > 0) for ( int i1 = 0; i1 < aLine.length; i1++ ) htmlHeader += "<br>" + aLine[i1];
        intent1.putExtra( "HTMLHeader", htmlHeader );
        intent1.putExtra( "HTMLHeader2", "" );
        intent1.putExtra( "IDReport", aBitmapID[ globalIndex ].toString() );
        startActivity( intent1 );
    }


    /**
     * Returns true only when the current report has a row and its file "<rep_PDF>_S.pdf" exists in
     * the directory doPDF uses. It returns false without pages or without a row.
     */
    public boolean existPDF()
    {
        if (aBitmapID == null || aBitmapID.length == 0) return false;

        Cursor cursor3 = null;
        try
        {
            cursor3 = MainActivity.db.query("report", null,
                    "IDReport=? and IDCompany=? and rep_kind=0",
                    new String[]{aBitmapID[globalIndex].toString(), MainActivity.listMandantID}, null, null, null);
        }
        catch (Exception e) {}

        boolean goFile = false;
        String goFileName = null;
        if (cursor3.moveToFirst()) { goFileName = cursor3.getString(cursor3.getColumnIndex("rep_PDF")) + "_S.pdf"; goFile = true; }
        if (goFile == false) { cursor3.close(); return false; }

        File goPath = new File(MainActivity.PATH_MANDANT + MainActivity.listMandantID + MainActivity.PATH_SUB_REPORTS + cursor3.getString(cursor3.getColumnIndex("rep_PDF")) + "_" + "S" + MainActivity.PATH_SUB_PDF);
        cursor3.close();

        return new File( goPath, goFileName ).exists();
    }


    /**
     * Returns true when the table list has at least one row of list_kind 2 for the current report.
     */
    public boolean existSList()
    {
        if (aBitmapID == null || aBitmapID.length == 0) return false;

        Cursor cursor3 = null;
        try
        {
            cursor3 = MainActivity.db.query("list", null,
                    "IDCompany=? and list_kind=? and IDReport=?",
                    new String[]{MainActivity.listMandantID, "2", aBitmapID[globalIndex].toString()}, null, null, null);
        }
        catch (Exception e) {}

        int size = 0;
        if ( cursor3 != null ) size = cursor3.getCount();
        cursor3.close();

        if (size == 0) return false;
        return true;
    }


    /**
     * Locks the buttons, drops all load state and pages, and requests a "first" load. The pages
     * return in showData when the chain ends.
     */
    private void actualizeDataIfEmpty()
    {
        setCurlButtonDisabled( true );

        resetStreamReceiver();
        resetCurlPages();
        actualizeData( "first" );
    }


    /**
     * Feeds the curl view from aBitmap; the page count follows the array, so reassigning aBitmap
     * changes what the view shows.
     */
    private class PageProvider implements CurlView.PageProvider
    {
        // Bitmap provider.

        private int[] mBitmapIds = {R.drawable.short_5, R.drawable.short_4, R.drawable.short_3, R.drawable.short_2, R.drawable.short_1 };

        @Override
        public int getPageCount()
        {
            if ( aBitmap == null )
                return 0;
            else
                return aBitmap.length;
        }


        /**
         * Fits the stored page image into width by height without changing its aspect ratio and
         * centres it on white with a grey frame. For a 1000x800 target and a 500x1000 image,
         * fitting the width would need a height of 2000, so the height is 800, the width 400, and
         * left is 300.
         */
        protected Bitmap loadBitmap( int width, int height, int index )
        {
            Bitmap b = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
            b.eraseColor( Color.WHITE );
            Canvas c1 = new Canvas( b );

            Drawable d = new BitmapDrawable( getResources(), aBitmap[ index ] );

            final Rect rect = new Rect( 0, 0, width, height );

            int margin    = (int) (1.25F * (float)height );
            // The factor 0.0F makes margin 0, so the shift further down leaves the rect where it
            // is.
            margin        = (int) ((float)margin * 0.0F / 100F);

            // Wir bringen die Bitmap so auf die Seite, dass sie vollkommen sichtbar ist
            int     originalHeight;                 // Originale Höhe
            int     originalWidth;                  // Originale Breite
            int     originalWidthScaled;            // Breite inkl. Zoom
            int     originalHeightScaled;           // Höhe inkl. Zoom

            int sourceWidth = d.getIntrinsicWidth();
            int sourceHeight = d.getIntrinsicHeight();

            originalWidth = rect.width();
            // Integer arithmetic; an image with an intrinsic width of 0 would throw
            // ArithmeticException here.
            originalHeight = originalWidth*sourceHeight/sourceWidth;
            originalWidthScaled = originalWidth;
            originalHeightScaled = originalHeight;

            if ( originalHeightScaled > rect.height() )
            {
                originalHeight = rect.height();
                originalWidth = originalHeight*sourceWidth/sourceHeight;
                originalWidthScaled = originalWidth;
                originalHeightScaled = originalHeight;
            }

            rect.left += (rect.width() - originalWidthScaled) / 2;
            rect.right = rect.left + originalWidthScaled;

            rect.top += (rect.height() - originalHeightScaled) / 2;
            rect.bottom = rect.top + originalHeightScaled;

            // Hintergrund
            Paint clrBack = new Paint();
            clrBack.setColor( 0xFFC0C0C0 );
            c1.drawRect( rect, clrBack);

            rect.left   = rect.left   + margin;
            rect.right  = rect.right  + margin;
            rect.top    = rect.top    + margin;
            rect.bottom = rect.bottom + margin;

            d.setBounds( rect );
            d.draw(c1);

            return b;
        }


        /**
         * Page 0 and the middle pages carry the same bitmap on both sides with a grey back colour,
         * and the last page uses one texture on both sides. With a single page, index 0 first gets
         * case 0 and then case 2, because it is also the last page.
         */
        @Override
        public void updatePage( CurlPage page, int width, int height, int index )
        {
            // 0 = erste Seite, 1 = mittlere Seite, 2 = letzte Seite

            int cDruck = -1;   // gar nicht drucken
            if (index == 0) cDruck = 0;
            if (index != 0 && index < getPageCount()-1 ) cDruck = 1;
            if (index == getPageCount()-1 ) cDruck = 2;

            switch (cDruck)
            {
                case 0:
                {
                    Bitmap front = loadBitmap( width, height, index );
                    Bitmap back = loadBitmap( width, height, index );
                    page.setTexture( front, CurlPage.SIDE_FRONT);
                    page.setTexture( back, CurlPage.SIDE_BACK );
                    page.setColor( Color.rgb( 255, 255, 255 ), CurlPage.SIDE_FRONT);
                    page.setColor( Color.argb( 255, 180, 180, 180 ), CurlPage.SIDE_BACK );
                    break;
                }

                case 1:
                {
                    Bitmap front = loadBitmap( width, height, index );
                    Bitmap back = loadBitmap( width, height, index );
                    page.setTexture( front, CurlPage.SIDE_FRONT);
                    page.setTexture( back, CurlPage.SIDE_BACK );
                    page.setColor( Color.rgb( 255, 255, 255 ), CurlPage.SIDE_FRONT);
                    page.setColor( Color.argb( 255, 180, 180, 180 ), CurlPage.SIDE_BACK );
                    break;
                }

                case 2:
                {
                    Bitmap front = loadBitmap( width, height, index );
                    page.setTexture( front, CurlPage.SIDE_BOTH);
                    page.setColor( Color.argb( 255, 180, 180, 180 ), CurlPage.SIDE_BACK );
                    break;
                }
            }
        }
    }


    /**
     * CurlView size changed observer.
     */
    private class SizeChangedObserver implements CurlView.SizeChangedObserver
    {
        @Override
        public void onSizeChanged( int w, int h )
        {
            // In landscape two pages are shown with wider side margins; in portrait one page with
            // small even margins.
            if ( w > h )
            {
                mUseV.setViewMode( CurlView.SHOW_TWO_PAGES );
                mUseV.setMargins(.15f, .05f, .15f, .05f);
            }
            else
            {
                mUseV.setViewMode( CurlView.SHOW_ONE_PAGE);
                mUseV.setMargins( .05f, .05f, .05f, .05f );
            }
        }
    }
}
