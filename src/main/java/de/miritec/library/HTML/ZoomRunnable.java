/*
 * A repeating task: while the client's web view has permanentZoomOut set, it zooms the view fully
 * out and posts itself again on zoomHandler after 500 ms, and it stops once the flag is false.
 */
package de.miritec.library.HTML;

import android.os.Handler;

class ZoomRunnable implements Runnable {
    final C_WebView.C_WebViewClient client;
    final Handler zoomHandler;

    ZoomRunnable(C_WebView.C_WebViewClient a_client, Handler a_zoomHandler) {
        client = a_client;
        zoomHandler = a_zoomHandler;
    }

    @Override
    public void run() {
        if (client.getWebView().permanentZoomOut) {
            while (client.getWebView().zoomOut())
                ;
            zoomHandler.postDelayed(this, 500);
        }
    }
}
