package com.quarofen.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.android.volley.RequestQueue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import quake.QuakeServer;

/**
 * The host's part in the tests: the replacement server of stubs/ on a catalogue that the test
 * writes, the device's position, and the main looper that Volley answers on.
 */
public class QuakeHost extends ExternalResource {
    static final long HOUR = 60 * 60 * 1000L;
    static final long DAY = 24 * HOUR;
    QuakeServer server;

    /** One catalogue event; its id doubles as its url's last part. */
    static String quake(String id, double mag, String place, long time, double latitude, double longitude) {
        return "{\"type\":\"Feature\",\"id\":\"" + id + "\",\"properties\":{\"mag\":" + mag + ",\"place\":\"" + place
                + "\",\"time\":" + time + ",\"url\":\"https://earthquake.usgs.gov/" + id + "\"},"
                + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[" + longitude + "," + latitude + ",10.0]}}";
    }

    /** Serves these events (the newest lies at the server's start) and points the app at them. */
    QuakeServer serve(String... events) throws Exception {
        File catalogue = File.createTempFile("catalogue", ".geojson");
        catalogue.deleteOnExit();
        Files.write(catalogue.toPath(), ("{\"features\":[" + String.join(",", events) + "]}").getBytes(StandardCharsets.UTF_8));
        server = new QuakeServer(catalogue.toPath(), 0);
        System.setProperty("quake.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Lets the host's media player play every sound, and lists the sounds that the app plays. */
    static List<Object> recordSounds() {
        List<Object> sounds = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        return sounds;
    }

    /** Grants both location permissions; with a position, it becomes the last known one. */
    static void locate(Double latitude, Double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = null;
        if (latitude != null) {
            location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        }
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The start of today's date, read as the feed reads a date without a time. */
    static long today() {
        return LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /** The app's one request queue. */
    static RequestQueue queue() {
        try {
            Field queue = MySingleton.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            return (RequestQueue) queue.get(MySingleton.getInstance(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Drops the requests still under way, so that no answer lands in the next test. */
    @Override
    protected void after() {
        queue().cancelAll(request -> true);
        if (server != null) {
            server.stop();
        }
    }
}
