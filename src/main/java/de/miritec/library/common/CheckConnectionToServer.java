/*
 * Checks off the UI thread whether an HTTPS connection to a fixed server can be opened, returning
 * true if connect succeeds. After a TLS handshake failure it tries once more without the connect
 * timeout, and any other exception yields false. The connection lives in a field and is
 * disconnected in finally blocks after each attempt; the Context argument is never read.
 */
package de.miritec.library.common;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

/**
 * Background task checking whether the server can be reached
 *
 */
class CheckConnectionToServer extends AsyncTask<Context, Void, Boolean> {

    InputStream caInput = null;
    Certificate ca;
    SSLContext contextSSL = null;
    HttpsURLConnection con = null;

    @Override
    protected Boolean doInBackground(Context... params) {
        try {
            con=(HttpsURLConnection) (new URL("https://www.server.example/").openConnection());
            // 3000 ms limits only establishing the connection; a timeout arrives as an IOException
            // and returns false below.
            con.setConnectTimeout(3000);
            con.connect();
        } catch (MalformedURLException e) {
            return false;      //FIXME Hier dann richtige Meldung anzeigen!
        } catch (SSLHandshakeException se) {
            // Second attempt without connect timeout
            try {
                // Overwrites the field, so the outer finally disconnects this second connection.
                con=(HttpsURLConnection) (new URL("https://www.server.example/").openConnection());
                con.connect();
            } catch (Exception e) {

                return false;   //FIXME correct handling
            } finally {
                try { caInput.close(); } catch (Exception e) { }
                if (con != null) con.disconnect();
            }
            return true;
        } catch (IOException e) {
            if (con != null) con.disconnect();
            return false;   //FIXME correct handling
        } catch (Exception e) {
            if (con != null) con.disconnect();
            return false;
        } finally {
            if (con != null) con.disconnect();
        }
        // Reached only when the first connect returned normally.
        return true;
    }
}
