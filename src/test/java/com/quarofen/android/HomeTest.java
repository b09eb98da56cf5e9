/*
 * Robolectric tests of the home screen and of the home and search menus, run against the QuakeHost
 * rule that serves feed events. Each test calls serve, opens FinishHomeactivity, and runs the main
 * looper with idleUntil until the screen reaches the wanted state. The assertions are repeated
 * after the wait so that a mismatch shows the expected and actual values. cards reads a statistics
 * list through its adapter, and HomeLaunch uses it as well.
 */
package com.quarofen.android;

import static com.quarofen.android.QuakeHost.DAY;
import static com.quarofen.android.QuakeHost.quake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public final QuakeHost host = new QuakeHost();

    /** The cards that a statistics list shows, as "title|value|place". */
    static List<String> cards(FinishHomeactivity home, int listId) {
        RecyclerView list = home.findViewById(listId);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            cards.add(((TextView) holder.itemView.findViewById(R.id.staticsTitle)).getText() + "|"
                    + ((TextView) holder.itemView.findViewById(R.id.staticsValue)).getText() + "|"
                    + ((TextView) holder.itemView.findViewById(R.id.staticsPlace)).getText());
        }
        return cards;
    }

    @Test
    public void homeOpensSearchAsksForLocationAndSchedulesTheJob() throws Exception {
        host.serve();
        FinishHomeactivity activity = Robolectric.buildActivity(FinishHomeactivity.class).setup().get();
        activity.findViewById(R.id.searchButton).performClick();
        ShadowActivity home = shadowOf(activity);
        assertEquals(SearchGokuActivity.class.getName(), home.getNextStartedActivity().getComponent().getClassName());
        // Only the fine permission is checked, though coarse is requested with it.
        assertTrue(Arrays.asList(home.getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // The job scheduled during creation must be the first pending job.
        assertEquals(NotificationJobService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void statisticsShowCountsBiggestAndNearestEventsFromTheFeed() throws Exception {
        long today = QuakeHost.today();
        // The events lie now and 1, 3, 20 and 200 days back. "Nearest" sits on the device position
        // set below.
        host.serve(quake("a", 4.0, "Near", System.currentTimeMillis(), 34.1, -118.2),
                quake("b", 5.5, "Far", today - 20 * DAY, 10.0, 100.0),
                quake("c", 3.0, "Nearest", today - 3 * DAY, 34.05, -118.25),
                quake("d", 6.5, "Old", today - 200 * DAY, -20.0, -70.0),
                quake("e", 0.5, "Tiny", today - DAY, 34.0, -118.0));
        QuakeHost.locate(34.05, -118.25);
        FinishHomeactivity home = Robolectric.buildActivity(FinishHomeactivity.class).setup().get();
        // The counts leave out the 0.5 event: today has a, 7 days adds c, 30 days adds b and 365
        // days adds d, giving 1, 2, 3 and 4.
        List<String> counts = Arrays.asList("Today|1|", "In past 7 Days|2|", "In past 30 Days|3|", "In past 365 Days|4|");
        // Only the first three biggest cards are compared.
        List<String> biggest = Arrays.asList("Today|4.0|Near", "In a week|3.0|Nearest", "In a month|5.5|Far");
        // Nearest first; the 0.5 event is below the near-you query's minimum magnitude.
        List<String> near = Arrays.asList("0 km|3.0|Nearest", "7 km|4.0|Near");
        // Waits for all three lists and the hidden bar together, since replies can arrive in any
        // order.
        QuakeHost.idleUntil(() -> cards(home, R.id.totalEarthquakeRecyclerView).equals(counts)
                && cards(home, R.id.biggestEarthquakeRecyclerView).subList(0, 3).equals(biggest)
                && cards(home, R.id.nearEarthquakeRecyclerView).equals(near)
                && home.findViewById(R.id.horizontalProgressBar).getVisibility() == View.GONE);
        assertEquals(counts, cards(home, R.id.totalEarthquakeRecyclerView));
        assertEquals(biggest, cards(home, R.id.biggestEarthquakeRecyclerView).subList(0, 3));
        assertEquals(near, cards(home, R.id.nearEarthquakeRecyclerView));
        assertEquals(View.GONE, home.findViewById(R.id.horizontalProgressBar).getVisibility());
    }

    @Test
    public void statisticsToastNoConnectionOrServerErrorAndHideTheBar() throws Exception {
        // A reply that comes after the screen has gone is dropped.
        AtomicInteger finished = new AtomicInteger();
        // Counts only REQUEST_FINISHED events, which Volley sends once a request ends in either
        // success or error.
        RequestQueue.RequestEventListener listener = (request, event) -> finished.addAndGet(event == RequestQueue.RequestEvent.REQUEST_FINISHED ? 1 : 0);
        QuakeHost.queue().addRequestEventListener(listener);
        // Port 0 picks any free port. The socket accepts connections but never answers, so the
        // request is still pending when the screen is destroyed.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("quake.server", "http://127.0.0.1:" + silent.getLocalPort());
            Robolectric.buildActivity(FinishHomeactivity.class).setup().destroy();
        }
        // Waits for that request to finish, so a missing toast shows the reply was dropped, not
        // merely not yet received.
        QuakeHost.idleUntil(() -> finished.get() > 0);
        QuakeHost.queue().removeRequestEventListener(listener);
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // The server has gone now.
        FinishHomeactivity home = Robolectric.buildActivity(FinishHomeactivity.class).setup().get();
        // The try block has closed the socket, so that port now refuses connections, which should
        // give "No Connection".
        QuakeHost.idleUntil(() -> "No Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.horizontalProgressBar).getVisibility());

        host.serve(quake("a", 4.0, "Near", System.currentTimeMillis(), 34.1, -118.2));
        // MySingleton's rewrite replaces scheme and host with this property, so the suffix puts
        // /failing before every request path, which is expected to give "Server Error".
        System.setProperty("quake.server", System.getProperty("quake.server") + "/failing");
        FinishHomeactivity failing = Robolectric.buildActivity(FinishHomeactivity.class).setup().get();
        QuakeHost.idleUntil(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, failing.findViewById(R.id.horizontalProgressBar).getVisibility());
    }

    @Test
    public void homeAndSearchMenusOpenAboutSettingsFeedbackAndShare() throws Exception {
        host.serve();
        ShadowActivity home = shadowOf(Robolectric.buildActivity(FinishHomeactivity.class).setup().get());
        home.clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), home.getNextStartedActivity().getComponent().getClassName());
        home.clickMenuItem(R.id.setting);
        assertEquals(SettingActivity.class.getName(), home.getNextStartedActivity().getComponent().getClassName());
        home.clickMenuItem(R.id.feedback);
        Intent feedback = home.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Feedback from home opens an email chooser, while feedback from search opens the app's
        // store page.
        assertEquals("feedback@mail.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        home.clickMenuItem(R.id.share);
        Intent share = home.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Download Earthquake App"));

        ShadowActivity search = shadowOf(Robolectric.buildActivity(SearchGokuActivity.class).setup().get());
        search.clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), search.getNextStartedActivity().getComponent().getClassName());
        search.clickMenuItem(R.id.setting);
        assertEquals(SettingActivity.class.getName(), search.getNextStartedActivity().getComponent().getClassName());
        search.clickMenuItem(R.id.feedback);
        assertEquals("market://details?id=com.quarofen.android", search.getNextStartedActivity().getDataString());
    }
}
