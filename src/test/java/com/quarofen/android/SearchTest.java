package com.quarofen.android;

import static com.quarofen.android.QuakeHost.DAY;
import static com.quarofen.android.QuakeHost.HOUR;
import static com.quarofen.android.QuakeHost.quake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final QuakeHost host = new QuakeHost();
    private SearchGokuActivity search;

    @Before
    public void timeOrder() {
        SearchGokuActivity.sortBy = "time";
        SearchGokuActivity.checkedItem = 0;
        SearchGokuActivity.isDistanceAwaySorting = false;
    }

    private void open(Double latitude, Double longitude) {
        QuakeHost.locate(latitude, longitude);
        search = Robolectric.buildActivity(SearchGokuActivity.class).setup().get();
    }

    /** Runs a search with the search button and returns the places listed. */
    private List<String> search() throws InterruptedException {
        ((ListView) search.findViewById(R.id.listview)).setAdapter(null);
        search.findViewById(R.id.tryAgainSearchButton).performClick();
        QuakeHost.idleUntil(() -> ((ListView) search.findViewById(R.id.listview)).getAdapter() != null
                || search.findViewById(R.id.iview56).getVisibility() == View.VISIBLE);
        ListView list = search.findViewById(R.id.listview);
        List<String> places = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            places.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.location)).getText().toString());
        }
        return places;
    }

    private void pickDate(int layoutId, LocalDate date) {
        search.findViewById(layoutId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sortBy(int choice) {
        shadowOf(search).clickMenuItem(R.id.sort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, choice, choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long noon(LocalDate date) {
        return date.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void searchListsEventsWithinRadiusAndMagnitudeOrShowsTryAgain() throws Exception {
        long now = System.currentTimeMillis();
        host.serve(quake("n1", 4.6, "Pasadena", now, 34.2, -118.1),
                quake("n2", 3.5, "Malibu", now - DAY, 34.0, -118.7),
                quake("far", 5.0, "Tokyo", now - 2 * DAY, 35.7, 139.7),
                quake("low", 2.0, "Downtown", now - 3 * HOUR, 34.05, -118.25));
        open(34.05, -118.25);
        ((Spinner) search.findViewById(R.id.radiusofcircle)).setSelection(1);
        ((Spinner) search.findViewById(R.id.magSpinner)).setSelection(1);
        assertEquals(List.of("Pasadena", "Malibu"), search());
        TextView magnitude = ((ListView) search.findViewById(R.id.listview)).getAdapter().getView(0, null, null).findViewById(R.id.magnitude);
        assertEquals("4.6", magnitude.getText().toString());

        ((Spinner) search.findViewById(R.id.magSpinner)).setSelection(3);
        assertEquals(List.of(), search());
        assertEquals(View.VISIBLE, search.findViewById(R.id.somthingwrong).getVisibility());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.tryAgainSearchButton).getVisibility());
        assertEquals("No Earthquakes Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchRefusesAnEndDateFirstAndAStartWithoutEnd() throws Exception {
        host.serve(quake("n1", 4.6, "Pasadena", System.currentTimeMillis(), 34.2, -118.1));
        open(null, null);
        search.findViewById(R.id.EndDate).performClick();
        assertEquals("Please Select Starting Date", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.startDateoftime, LocalDate.now().minusDays(3));
        search.findViewById(R.id.tryAgainSearchButton).performClick();
        assertEquals("Please Enter Ending Date", ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.server.requests.size());
    }

    @Test
    @Config(qualifiers = "de")
    public void oneDayRangeKeepsThatDayAndOpensTheTappedEvent() throws Exception {
        // A day of the month below 10, whose date is written without a leading zero, on a device
        // whose month names aren't English.
        LocalDate day = LocalDate.now().minusDays(2);
        while (day.getDayOfMonth() > 9) {
            day = day.minusDays(1);
        }
        host.serve(quake("now", 5.0, "Latest", System.currentTimeMillis(), 1, 1),
                quake("after", 4.0, "Day after", noon(day.plusDays(1)), 2, 2),
                quake("on", 3.5, "That day", noon(day), 3, 3),
                quake("before", 4.5, "Day before", noon(day.minusDays(1)), 4, 4));
        open(null, null);
        pickDate(R.id.startDateoftime, day);
        pickDate(R.id.EndDate, day);
        assertEquals(List.of("That day"), search());

        ListView list = search.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(MahitiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("That day", ((Earthquakes) detail.getParcelableExtra("Earthquake Item")).getmLocation());

        // On a day without events the list is empty although the reply is not.
        pickDate(R.id.startDateoftime, day.minusDays(2));
        pickDate(R.id.EndDate, day.minusDays(2));
        assertEquals(List.of(), search());
        assertEquals("Too old Record for Fetching", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.somthingwrong).getVisibility());
    }

    @Test
    public void sortChoiceReachesTheRequestOrSortsByDistance() throws Exception {
        long now = System.currentTimeMillis();
        host.serve(quake("a", 3.5, "Close", now, 34.1, -118.3),
                quake("b", 6.0, "Far", now - HOUR, 35.0, -117.0),
                quake("c", 4.5, "Closest", now - 2 * HOUR, 34.05, -118.25));
        open(34.05, -118.25);
        sortBy(2);
        assertEquals(List.of("Far", "Closest", "Close"), search());
        String request = host.server.requests.get(host.server.requests.size() - 1);
        assertTrue(request, request.endsWith("&minmag=1.0&orderby=magnitude"));
        sortBy(1);
        assertEquals(List.of("Closest", "Close", "Far"), search());
    }

    @Test
    public void serverErrorShowsTheDateRangeExplanation() throws Exception {
        host.serve(quake("n1", 4.6, "Pasadena", System.currentTimeMillis(), 34.2, -118.1));
        System.setProperty("quake.server", System.getProperty("quake.server") + "/failing");
        open(null, null);
        search();
        assertEquals(View.VISIBLE, search.findViewById(R.id.iview56).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.DateRange).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvDateRangeDescription).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.Image56).getVisibility());
    }
}
