package de.miritec.wws1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.common.Crypter_mais;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import wwsserver.WwsServer;

/** Test support: the stand-in server in this JVM, a signed-in user, and waiting for the exchange. */
public class TestServer {
    private static WwsServer server;

    /** Starts the stand-in server once, resets its data and points server_exe at it; returns its URL. */
    static String use(Context context) throws Exception {
        // the LocalBroadcastManager singleton would keep an earlier test's application (whose
        // preferences its receivers then read) and that test's receivers
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        if (server == null) server = WwsServer.start(0, Paths.get("stubs/wws-server/data"));
        server.reset();
        MainActivity.handleMemVar(context, 1, "server_exe", server.getUrl(), null);
        return server.getUrl();
    }

    /** use(), then stores the user as UserActivity.doSave does. */
    static void signIn(Context context, String user, String password) throws Exception {
        use(context);
        MainActivity.handleMemVar(context, 1, "user1", user, "");
        MainActivity.handleMemVar(context, 1, "user2", Crypter_mais.crypt(password), "");
        MainActivity.firstLoginAndListReady = 0;
    }

    /** Runs the main looper until cond holds; fails after about 10 s. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
