/*
 * Base for every Robolectric test. Before each test it starts the test API server once and points
 * the app at it through the ovozz.api system property. It also registers a 185000 ms duration with
 * ShadowMediaPlayer for every catalog track URL, and builds a ServicePlayer whose binder is what
 * the app gets when it binds. Subclasses check playback through the player field. The static
 * helpers step the paused main looper, either in fake time or until a condition holds in real
 * time, and can swap the server for one that answers only with errors.
 */
package tj.yahya.ovozz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import tj.yahya.ovozz.services.ServicePlayer;

/**
 * Starts the stand-in API server once, and does the host's part: creates ServicePlayer, registers
 * its binder and gives the player media info (3:05 long) for every track URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final int DURATION = 185000;
    protected static ApiServer server;

    protected Application app;
    protected ServicePlayer player;

    @Before
    public void startHost() throws Exception {
        if (server == null) {
            // The server is static, so only the first test in the JVM starts it and later tests
            // reuse it.
            server = new ApiServer(ApiServer.CATALOG, 0);
            System.setProperty("ovozz.api", server.getUrl());
        }
        app = RuntimeEnvironment.getApplication();
        for (JsonElement track : server.catalog.getAsJsonArray("tracks")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getAsJsonObject().get("url").getAsString()),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
        player = Robolectric.buildService(ServicePlayer.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ServicePlayer.class),
                new ComponentName(app, ServicePlayer.class), player.onBind(null));
    }

    /** Runs the main looper until the condition holds; Retrofit answers there. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of real time, not looper time, since answers come from other threads; each
        // pass idles the looper and sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs while the server's port answers every request with an error status and no body. */
    public static void whileAnsweringErrors(Runnable run) throws IOException {
        int port = server.getPort();
        server.stop();
        HttpServer errors = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        errors.createContext("/", exchange -> {
            // A response length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        errors.start();
        try {
            run.run();
        } finally {
            errors.stop(0);
            // The new server takes the same port because the app already holds the old URL from
            // ovozz.api.
            server = new ApiServer(ApiServer.CATALOG, port);
        }
    }

    /** Runs the main looper for ms of real time, while answers arrive. */
    public static void idleReal(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition only checks the clock, so the looper runs for ms of real time and fails
        // only when ms exceeds the 10-second limit.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
