package de.miritec.library.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

public class DisplayTools {

    //Hilfsfelder
    int bottomView_smallX, bottomView_margin;
    int topView_smallX, topView_margin;
    private Integer yDelta;
    View mainView = null;
    View topView = null;
    View middleView = null;
    View bottomView = null;
    int duration=300;

    /**
     * Method for returning the size of the screen (in dp - Density pixel)
     *
     * @param context
     * @return [0] = height, [1] = width
     */
    public static int[] getDisplayDp(Context context) {
        int[] size = getDisplayPx(context);
        size[0] =(int) (size[0] / context.getResources().getDisplayMetrics().density + 0.5f);
        size[1] =(int) (size[1] / context.getResources().getDisplayMetrics().density + 0.5f);
        return size;
    }


    /**
     * Method for returning the size of the screen (in pixel)
     *
     * @param context
     * @return [0] = height, [1] = width
     */
    public static int[] getDisplayPx(Context context) {
        Activity activity = (Activity) context;
        final int[] size = {0, 0};
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point _size = new Point();
        display.getSize(_size);
        size[0] = _size.x;
        size[1] = _size.y;
        //Umkehrung: zuerst Höhe, dann Breite
        final int _height = size[1];
        size[1] = size[0];
        size[0] = _height;
        return size;
    }


    /**
     * Method for multiplying a value with the display density (dp -> screen pixels)
     *
     * @param context
     * @param valueInDp
     * @return
     */
    public static int getDpValue(Context context, int valueInDp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (valueInDp * scale);
    }


    /**
     * Method for dividing a value by the display density (screen pixels -> dp)
     *
     * @param context
     * @param valueInPixels
     * @return
     */
    public static int getPxValue(Context context, int valueInPixels) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (valueInPixels / scale);
    }


    /**
     * Method for displaying the network status: 2 ImageViews. 1. = online, 2. = offline.
     *
     * @param context
     * @param viewOnline
     * @param viewOffline
     * @return true, if online; otherwise false
     */
    public static boolean onlineStatus(Context context,
                                       ImageView viewOnline,
                                       ImageView viewOffline) {
        boolean flagOnline = true;
        if (CommonTools.isOnline(context)) {
            viewOnline.setVisibility(View.VISIBLE);
            viewOffline.setVisibility(View.INVISIBLE);
            flagOnline = true;
        } else {
            viewOnline.setVisibility(View.INVISIBLE);
            viewOffline.setVisibility(View.VISIBLE);
            flagOnline = false;
        }
        return flagOnline;
    }


    /**
     * Method for displaying network status: only the view belonging to typeOfNetwork stays visible
     *
     * @param context
     * @param typeOfNetwork 1 -> view0, 2 -> view1, 3 -> view3, otherwise view2
     * @return always false
     */
    public static boolean onlineStatus(Context context, int typeOfNetwork,
                                       ImageView view0, ImageView view1,
                                       ImageView view2, ImageView view3) {
        boolean flagOnline = false;
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        view0.setVisibility(View.INVISIBLE);
        switch (typeOfNetwork) {
            case 1:
                view0.setVisibility(View.VISIBLE);
                break;
            case 2:
                view1.setVisibility(View.VISIBLE);
                break;
            case 3:
                view3.setVisibility(View.VISIBLE);
                break;
            default:
                view2.setVisibility(View.VISIBLE);
                break;
        }
        return flagOnline;
    }



    //TODO: Die folgenden Methoden werden noch auf mehrere aufgeteilt

    // mode 0: View auf Größe 0 setzen, mode 1: View auf Bildschirmgröße setzen
    public static void showView(Context context, View view, int mode) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        if (mode == 0) {
            layoutParams.height = 0;
            layoutParams.width = 0;
        }
        if (mode == 1) {
            int[] size = getDisplayPx(context);
            layoutParams.height = size[0];
            layoutParams.width = size[1];
        }

        view.setLayoutParams(layoutParams);
    }


    /**
     * Method for displaying the start of an action
     *
     * @param context
     * @param viewAction
     * @param viewFader
     */
    public static void showActionStart(Context context, View viewAction, ImageView viewFader) {

        if (viewAction != null) {
            viewAction.setClickable(false);
            viewAction.setVisibility(View.INVISIBLE);
        }
        viewFader.setVisibility(View.VISIBLE);
        Animation fadingIn = (AnimationUtils.loadAnimation(context, R.anim.lib_blinking_1));
        viewFader.clearAnimation();
        viewFader.startAnimation(fadingIn);
    }


    /**
     * Method for displaying the end of an action
     *
     * @param context
     * @param viewAction
     * @param viewFader
     */
    public static void showActionEnd(Context context, View viewAction, ImageView viewFader) {
        if (viewAction != null) {
            viewAction.setClickable(true);
            viewAction.setVisibility(View.VISIBLE);
        }
        Animation fadingOut = (AnimationUtils.loadAnimation(context, R.anim.lib_blinking_out));
        viewFader.clearAnimation();

        viewFader.setImageAlpha(255);
        viewFader.setVisibility(View.INVISIBLE);
    }


    /**
     * Method for displaying a toast in the UI-thread (from a non-UI-thread)
     *
     * @param context
     * @param message = String to be displayed
     * @param isLongDuration true: long toast, false: short toast
     */
    public static void showToastInMainThread(final Context context, final String message, final boolean isLongDuration) {
        new Handler(context.getMainLooper()).post(() -> {
            if (isLongDuration) Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            else Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        });
    }


    public static boolean askLocationProviderOn(Activity activity){
        //noinspection SimplifiableIfStatement
        Boolean flag_gps = false;

        LocationManager locationManager = (LocationManager) activity.getSystemService( Context.LOCATION_SERVICE );
        flag_gps = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        Boolean flag_network = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

        // Check, if providers are turned on
        if(!flag_gps && !flag_network) {
            C_Lib_Dialog2Buttons4GeoLocation  c_dialog = new C_Lib_Dialog2Buttons4GeoLocation(activity);
            c_dialog.run(activity.getString(R.string.lib_general_message_title_attention),
                    activity.getString(R.string.DisplayTools_askLocationProviderOn_text),
                    activity.getString(R.string.lib_general_message_cancel),
                    activity.getString(R.string.DisplayTools_askLocationProviderOn_buttonActivate)
                    );
            return false;
        } else{
            return true;
        }
    }


    /**
     * Method for asking an user, if mobile data shall be turned on
     * If the user answers "yes", then the change settings dialog launches.
     */
    public static void decideMobileDataSettings(final Context context){
        C_Lib_DialogText2Buttons c_dialog = new C_Lib_DialogText2Buttons(context) {
            @Override
            protected void doButton2() {
                doMobileDataSettings(context);
            }
        };
        c_dialog.run(context.getString(R.string.DisplayTools_decideMobileDataSettings_header),
                context.getString(R.string.DisplayTools_decideMobileDataSettings_text),
                context.getString(R.string.lib_general_message_no),
                context.getString(R.string.lib_general_message_yes));
    }






    /**
     * Opens the Android data usage settings activity
     */
    public static void doMobileDataSettings(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        context.startActivity(intent);
    }


    public static void doWiFiSettings(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
        context.startActivity(intent);
    }


     //inner class for an 2 buttons dialog for the user: activate location providers?
     //Here: Button 2 opens the Android location settings activity
    public static class C_Lib_Dialog2Buttons4GeoLocation extends C_Lib_DialogText2Buttons {
        //Android-Activity, deren Kontext genutzt werden muss
        Activity activity = null;

        //Konstruktor
        public C_Lib_Dialog2Buttons4GeoLocation(Activity activity){
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void doButton1() {
            // Das ist ergänzbar.
        }

        @Override
        protected void doButton2() {
            // Der Button2 öffnet die Locationproviderinstellungen
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);		//TODO Prüfen!!!
        }
    }

}//Ende of Class
