/*
 * Runs NotificationJobService once against five nearby events, one far-away event and one weak
 * event. It checks what gets notified, what query is sent to the server and which time is kept for
 * the next run.
 */
package com.quarofen.android;

import static com.quarofen.android.QuakeHost.quake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class JobTest {
    @Rule
    public final QuakeHost host = new QuakeHost();

    @Test
    public void jobNotifiesUpToFourNearbyEventsWithSummaryAndSoundAndKeepsItsTime() throws Exception {
        List<Object> sounds = QuakeHost.recordSounds();
        long now = System.currentTimeMillis();
        long today = QuakeHost.today();
        List<String> events = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Magnitudes run from 5.0 to 5.4 and latitudes from 34.0 to 34.4. Each time is at most
            // i seconds back but never before the start of today, so all five fall within today.
            events.add(quake("n" + i, 5.0 + i / 10.0, "Near " + i, Math.max(today, now - i * 1000), 34.0 + i / 10.0, -118.2));
        }
        events.add(quake("far", 6.0, "Tokyo", now, 35.7, 139.7));
        // The far and weak events are served but must not produce notifications.
        events.add(quake("weak", 3.0, "Weak", now, 34.0, -118.2));
        host.serve(events.toArray(new String[0]));
        QuakeHost.locate(34.05, -118.25);

        NotificationJobService job = Robolectric.buildService(NotificationJobService.class).create().get();
        // true means the job keeps working after onStartJob returns and finishes once replies
        // arrive.
        assertTrue(job.onStartJob((android.app.job.JobParameters) null));
        ShadowNotificationManager notifications = shadowOf(job.getSystemService(NotificationManager.class));
        // Five means four event notifications plus one summary, so the fifth nearby event, Near 4,
        // gets no notification of its own.
        QuakeHost.idleUntil(() -> notifications.size() == 5);
        assertEquals(5, notifications.size());
        for (int id = 0; id < 4; id++) {
            assertEquals("Near " + id, notifications.getNotification(id).extras.getString(Notification.EXTRA_TEXT));
        }
        assertTrue((notifications.getNotification(101).flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        // A single sound plays for the whole batch, not one per notification.
        assertEquals(1, sounds.size());
        assertTrue(((ShadowJobService) Shadow.extract(job)).getIsJobFinished());
        String request = host.server.requests.get(0);
        // Each key once, with the user's minimum magnitude and order.
        assertTrue(request, request.startsWith("/fdsnws/event/1/query?eventtype=earthquake&latitude=34.05&longitude=-118.25&maxradiuskm=1000&updatedafter="));
        assertTrue(request, request.endsWith("&limit=10&format=geojson&orderby=time&minmag=4.5"));

        String saved = job.getSharedPreferences(NotificationJobService.SHARED_PREFS_DATE, Context.MODE_PRIVATE).getString(NotificationJobService.ISODATE, null);
        // A second run of the same job instance must send the saved time as updatedafter. Decoding
        // turns an unescaped plus into a space, so the match also shows that the plus was sent
        // escaped.
        job.onStartJob((android.app.job.JobParameters) null);
        QuakeHost.idleUntil(() -> host.server.requests.size() == 2);
        // The saved time carries an offset such as +0000, whose plus sign reaches the server.
        assertTrue(host.server.requests.get(1), URLDecoder.decode(host.server.requests.get(1), StandardCharsets.UTF_8).contains("updatedafter=" + saved + "&"));
    }
}
