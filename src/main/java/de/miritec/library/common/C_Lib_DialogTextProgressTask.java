package de.miritec.library.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The task that C_Lib_DialogTextProgress fills and starts. Its plain job: advance the bar to
 * progressMax, dismiss the dialog, then send the local broadcast streamEvent unless noBroadcast
 * (also when cancelled). Subclasses put their work into doInBackground.
 */
public class C_Lib_DialogTextProgressTask extends AsyncTask<Void, Integer, Void> {
    public int progressMax;
    public String streamEvent;
    public ProgressBar progressBar;
    public Context context;
    public AlertDialog dialog;
    /** "green": back closes without the broadcast. */
    public String color = "";
    public boolean noBroadcast;

    @Override
    protected void onPreExecute() {
        progressBar.setMax(progressMax);
    }

    @Override
    protected Void doInBackground(Void... params) {
        publishProgress(progressMax);
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void unused) {
        finish();
    }

    @Override
    protected void onCancelled() {
        finish();
    }

    void finish() {
        if (dialog.isShowing()) dialog.dismiss();
        if (!noBroadcast)
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(streamEvent));
    }
}
