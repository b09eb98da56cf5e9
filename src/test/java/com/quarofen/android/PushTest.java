package com.quarofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final QuakeHost host = new QuakeHost();
    private List<Object> sounds;
    private MyFirebaseInstanceIdService service;
    private SharedPreferences preferences;

    @Before
    public void start() {
        sounds = QuakeHost.recordSounds();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        service = Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get();
    }

    /** One event of a data push, every field a string. */
    private static String item(String place, double magnitude, long time, double latitude, double longitude) {
        return "{\"lat\":\"" + latitude + "\",\"lng\":\"" + longitude + "\",\"magnitude\":\"" + magnitude + "\",\"location\":\"" + place
                + "\",\"time\":\"" + time + "\",\"depth\":\"10\",\"url\":\"https://earthquake.usgs.gov/" + time + "\",\"place\":\"near " + place + "\"}";
    }

    private List<Notification> push(String... items) {
        Bundle data = new Bundle();
        data.putString("json", "[" + String.join(",", items) + "]");
        service.onMessageReceived(new RemoteMessage(data));
        return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String opened(Notification notification) {
        Earthquakes earthquake = shadowOf(notification.contentIntent).getSavedIntent().getParcelableExtra("Earthquake Item");
        return earthquake.getmLocation();
    }

    @Test
    public void pushWithNotificationPartIsShown() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Earthquake");
        message.putString("gcm.n.body", "A 5.0 near you");
        service.onMessageReceived(new RemoteMessage(message));
        Notification shown = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("A 5.0 near you", shown.extras.getString(Notification.EXTRA_TEXT));
        // A device drops a notification whose channel doesn't exist.
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
    }

    @Test
    public void dataPushNotifiesEachEventWithinRadiusAndMinimumMagnitude() {
        QuakeHost.locate(34.05, -118.25);
        preferences.edit().putBoolean("notificationSwitch", true).commit();
        List<Notification> shown = push(item("Pasadena", 5.0, 1797400000123L, 34.2, -118.1),
                item("Tokyo", 6.0, 1797400000456L, 35.7, 139.7),
                item("Malibu", 3.0, 1797400000789L, 34.0, -118.7),
                item("Long Beach", 4.8, 1797400001000L, 33.8, -118.2));
        assertEquals(3, shown.size());
        List<String> opened = new ArrayList<>();
        for (Notification notification : shown) {
            if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                opened.add(opened(notification));
            }
        }
        assertTrue(opened.toString(), opened.contains("Pasadena") && opened.contains("Long Beach"));
        assertEquals(1, sounds.size());
    }

    @Test
    public void pushFilterUsesTheStoredPositionAndStaysSilentWhileSwitchedOff() {
        QuakeHost.locate(null, null);
        preferences.edit().putString("lat", "35.7").putString("lng", "139.7").commit();
        assertEquals(0, push(item("Tokyo", 6.0, 1797400000456L, 35.6, 139.8)).size());
        preferences.edit().putBoolean("notificationSwitch", true).commit();
        List<Notification> shown = push(item("Pasadena", 5.0, 1797400000123L, 34.2, -118.1), item("Tokyo", 6.0, 1797400000456L, 35.6, 139.8));
        assertEquals(2, shown.size());
        assertTrue(opened(shown.get(0)).equals("Tokyo") || opened(shown.get(1)).equals("Tokyo"));
    }

    @Test
    public void newTokenIsSentToTheBackend() throws Exception {
        host.serve();
        service.onNewToken("token-1");
        QuakeHost.idleUntil(() -> !host.server.tokens.isEmpty());
        assertEquals(List.of("token-1"), host.server.tokens);
    }
}
