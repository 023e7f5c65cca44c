package de.miritec.wws1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.miritec.library.common.Crypter_mais;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import wwsserver.WwsServer;

/** Test support: the stand-in server in this JVM, a signed-in user, and waiting for the exchange. */
public class TestServer {
    private static WwsServer server;

    /** Starts the stand-in server once, resets its data and points server_exe at it; returns its URL. */
    static String use(Context context) throws Exception {
        if (server == null) server = WwsServer.start(0, Paths.get("stubs/wws-server/data"));
        // LocalBroadcastManager (with earlier tests' receivers) and FileProvider's roots are statics
        // bound to the application of an earlier test; each test has its own application (as each
        // app process), so it gets them anew too.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server.reset();
        MainActivity.handleMemVar(context, 1, "server_exe", server.getUrl(), null);
        return server.getUrl();
    }

    /** use(), then stores the user as UserActivity.doSave does. */
    static void signIn(Context context, String user, String password) throws Exception {
        use(context);
        MainActivity.firstLoginAndListReady = 0;
        MainActivity.handleMemVar(context, 1, "user1", user, "");
        MainActivity.handleMemVar(context, 1, "user2", Crypter_mais.crypt(password), "");
    }

    /** signIn(), then launches MainActivity and waits until it has loaded the client list. */
    static MainActivity startSignedIn(Context context, String user, String password) throws Exception {
        signIn(context, user, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivity.firstLoginAndListReady == 1);
        return main;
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
