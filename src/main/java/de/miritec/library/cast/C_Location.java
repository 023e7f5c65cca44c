package de.miritec.library.cast;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.common.C_EndlessProgress;
import de.miritec.library.common.R;

/**
 * Listening to GPS location: latitude, longitude, altitude and accuracy
 * @param switchOff whether listening shall be switched off after having got the first location change or not
 * @param receiver the name of receiving intent called after having got the first location change
 */
public class C_Location {
    private static final String TAG = "C_Location";
    LocationManager locationManager;
    LocationListener locationListener;
    GnssStatus.Callback gnssStatusCallback;

    /**
     * Static, so all instances share the one most recently set; it holds the application context,
     * not the caller's.
     */
    private static Context context;

    private final C_EndlessProgress endlessProgress;

    private Location location = null;
    private boolean availableGPS = false;
    private boolean availableNetwork = false;
    private int gpsStatus = 0;
    private String provider = null;
    private boolean isSend = false;
    private boolean switchOff;
    private String receiver;

    /**
     * constructor
     * @param ctx context
     * @param switchOff - whether GPS shall be switched off after first call or not
     * @param intent - name of receiving intent
     * @param endlessProgress - progress dialog
     */
    public C_Location(Context ctx, boolean switchOff, String intent, Long timeout,
                      C_EndlessProgress endlessProgress) {
        context = ctx.getApplicationContext();
        this.switchOff = switchOff;
        this.receiver = intent;

        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new C_LocationListener();
        locationManager.removeUpdates(locationListener);
        // minTime and minDistance 0 deliver every update from both providers. The caller must hold
        // location permission beforehand; only the GNSS callback below checks it.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,0,0,locationListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This callback only logs the satellite count.
            gnssStatusCallback = new GnssStatus.Callback()
            {
                public void onStarted() { }
                public void onStopped() { }
                public void onFirstFix(int ttffMillis) { }
                public void onSatelliteStatusChanged(GnssStatus status) {
                    int count = status.getSatelliteCount();
                    Log.v(TAG, "GNSS Status: " + count + " satellites.");
                }
            };
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                locationManager.registerGnssStatusCallback(gnssStatusCallback);
        }
        if (timeout != null) {  // if timeout is not null and no location information was got after timeout has expired
            // Ticks each second. The subtext shows whole seconds left, e.g. 9500 ms left shows 9.
            // On expiry a broadcast goes out if none was sent yet; it then carries no coordinates.
            final C_CountDownTimer timer = new C_CountDownTimer(timeout, 1000);
            timer.start();
        }
        this.endlessProgress = endlessProgress;
    }

    class C_CountDownTimer extends CountDownTimer {
        public C_CountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (endlessProgress != null)
                endlessProgress.setSubtext(context.getString(R.string.lib_location_wait) + millisUntilFinished / 1000 + " " + context.getString(R.string.lib_general_seconds));
        }
        @Override
        public void onFinish() {
            if (!isSend)
                sendLocation();
        }
    }

    /**
     * Listener class providing location circumstances as requested
     */
    public class C_LocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            // Every fix broadcasts; with switchOff false, the receiver gets one intent per update.
            location = loc;
            sendLocation();
        }

        @Override
        public void onProviderEnabled(String prov) {
            provider = prov;
            getAvailability(prov);
        }

        @Override
        public void onProviderDisabled(String prov) {
            provider = prov;
            getAvailability(prov);
        }

        @Override
        public void onStatusChanged(String prov, int status, Bundle extras) {
            provider = prov;
            getAvailability(prov);
        }
    }

    /**
     * Remove location updates
     */
    public void removeUpdate() {
        locationManager.removeUpdates(locationListener);
        if (gnssStatusCallback != null)
            locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
    }

    /**
     * Get availability of location service
     * @param provider - name of location provider (GPS, NETWORK)
     */
    void getAvailability(String provider) {
        // Any provider other than GPS is counted as network.
        if (provider.equals(LocationManager.GPS_PROVIDER))
            availableGPS = locationManager.isProviderEnabled(provider);
        else
            availableNetwork = locationManager.isProviderEnabled(provider);
    }

    /**
     * Send location to receiver
     */
    void sendLocation() {
        Intent intent = new Intent(receiver);
        if (location != null) {
            // Receivers must read the key exactly as spelled here, "londitude".
            intent.putExtra("londitude", location.getLongitude());      // longitude in WGS84
            intent.putExtra("latitude", location.getLatitude());        // latitude in WGS84
            intent.putExtra("altitude", location.getAltitude());        // altitude in meters
            intent.putExtra("accuracy", location.getAccuracy());        // accuracy in meters
            intent.putExtra("provider", location.getProvider());        // name of location provider
            intent.putExtra("time", location.getTime());                // time in UTC
        }
        intent.putExtra("gps-available", availableGPS);     // GPS service available or not
        intent.putExtra("gps_status", gpsStatus);           // GPS status
        intent.putExtra("network-available", availableNetwork); // Network service available or not
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // After updates are removed, the timer keeps running, but isSend stops it from sending a
        // second broadcast.
        if (switchOff)                                      // do switch off
            removeUpdate();
        isSend = true;
    }
}
