/*
 * Robolectric tests for MahitiDetailActivity. Each test writes the distance and clock preferences,
 * opens the screen with one fixed event, and reads back the views, menu actions and started
 * intents. When a distance is expected, QuakeHost.locate sets the device position first. mapReady
 * hands the screen a map built on proxies, so map calls are recorded as strings instead of drawn.
 */
package com.quarofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Built in the system default zone, so the expected clock time of 16:30 holds whatever zone
     * the machine uses.
     */
    private static final long TIME = LocalDateTime.of(2026, 3, 5, 16, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    /** The calls that the screen makes on the map, as "method argument". */
    private final List<String> mapCalls = new ArrayList<>();

    private static MahitiDetailActivity open(String distanceFormat, String timeFormat, boolean fromNotification) {
        // commit() writes the values synchronously, so they are in place before setup makes the
        // screen read them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("distanceFormat", distanceFormat).putString("timeFormat", timeFormat).commit();
        // The event has depth 10.04 km and lies at 34.5, -118.0. Its title and count are null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MahitiDetailActivity.class)
                .putExtra("Earthquake Item", new Earthquakes(5.3, "Near Pasadena", TIME, 10.04, -118.0, 34.5, "https://earthquake.usgs.gov/x", null, null))
                .putExtra("IsFromNotification", fromNotification);
        // setup() takes the activity through create, start, resume and visible, so the views are
        // filled before the assertions run.
        return Robolectric.buildActivity(MahitiDetailActivity.class, intent).setup().get();
    }

    private static String text(MahitiDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Hands the screen the map that Play services would hand it, recording what it is told. */
    private void mapReady(MahitiDetailActivity detail) {
        // Every camera-update factory call returns its first argument wrapped, so camera updates
        // can be built with no Play services present.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class}, (proxy, method, args) -> ObjectWrapper.wrap(args[0])));
        detail.onMapReady(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    // A call with no arguments is recorded with an empty argument, and
                    // MarkerOptions is recorded by its position. That LatLng text is what the
                    // marker assertion matches.
                    Object argument = args == null ? "" : args[0] instanceof MarkerOptions ? ((MarkerOptions) args[0]).getPosition() : args[0];
                    mapCalls.add(method.getName() + " " + argument);
                    // Returns null for every call, including calls that would normally return a
                    // value.
                    return null;
                })));
    }

    @Test
    public void detailShowsKilometres24HourTimeDistanceAndMarksTheMap() {
        QuakeHost.locate(34.05, -118.25);
        MahitiDetailActivity detail = open("Kilometer", "24 Hours", false);
        // Depth 10.04 is expected as "10.0km". The distance from 34.05, -118.25 to the event is
        // expected as 54 km.
        assertEquals("5.3", text(detail, R.id.magiiiText));
        assertEquals("10.0km", text(detail, R.id.depthText));
        assertEquals("Near Pasadena", text(detail, R.id.locationTextView));
        assertEquals("Mar 05, 2026, 16:30", text(detail, R.id.timeText));
        assertEquals("54 km", text(detail, R.id.distanceText));
        mapReady(detail);
        assertTrue(mapCalls.toString(), mapCalls.contains("addMarker lat/lng: (34.5,-118.0)"));
        // The map type must be the last thing set, after the marker.
        assertEquals("setMapType " + GoogleMap.MAP_TYPE_NORMAL, mapCalls.get(mapCalls.size() - 1));
    }

    @Test
    public void detailShowsMilesAnd12HourTime() {
        QuakeHost.locate(34.05, -118.25);
        MahitiDetailActivity detail = open("Miles", "12 Hours", false);
        // With the Miles setting, both depth and distance are expected in miles with two decimals.
        assertEquals("6.21 Miles", text(detail, R.id.depthText));
        assertEquals("Mar 05, 2026, 4:30 PM", text(detail, R.id.timeText));
        assertEquals("33.55 Miles", text(detail, R.id.distanceText));
    }

    @Test
    @Config(qualifiers = "de")
    public void milesDepthShowsWhereTheDecimalSeparatorIsAComma() {
        // Under the German locale qualifier, the miles depth must use the locale's decimal comma.
        assertEquals("6,21 Miles", text(open("Miles", "24 Hours", false), R.id.depthText));
    }

    @Test
    public void mapTypeIsKeptForNextTimeAndDistanceRowHiddenWithoutLocation() {
        MahitiDetailActivity detail = open("Kilometer", "24 Hours", false);
        // There is no locate call here, so with no device position the distance row is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.relativeDistance).getVisibility());
        mapReady(detail);
        shadowOf(detail).clickMenuItem(R.id.satellite_map);
        assertEquals("setMapType " + GoogleMap.MAP_TYPE_SATELLITE, mapCalls.get(mapCalls.size() - 1));
        mapCalls.clear();
        // A freshly opened screen must restore satellite, so the choice outlives the screen that
        // made it.
        mapReady(open("Kilometer", "24 Hours", false));
        assertEquals("setMapType " + GoogleMap.MAP_TYPE_SATELLITE, mapCalls.get(mapCalls.size() - 1));
    }

    @Test
    public void detailSharesItsTextAndOpensTheEventPage() {
        MahitiDetailActivity activity = open("Kilometer", "24 Hours", false);
        ShadowActivity detail = shadowOf(activity);
        detail.clickMenuItem(R.id.share);
        // The share intent is wrapped in a chooser, and the real share intent is its EXTRA_INTENT.
        Intent share = detail.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Near Pasadena\nMagnitude:5.3\nTime:Mar 05, 2026, 16:30\nDepth:10.0km"));
        activity.findViewById(R.id.infoButton).performClick();
        Intent page = detail.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://earthquake.usgs.gov/x", page.getDataString());
    }

    @Test
    public void detailFromNotificationGoesHomeOnBackAndUp() {
        MahitiDetailActivity detail = open("Kilometer", "24 Hours", true);
        detail.onBackPressed();
        // When opened from a notification, Back starts the home screen, and Up through
        // android.R.id.home does the same.
        assertEquals(FinishHomeactivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail = open("Kilometer", "24 Hours", true);
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertEquals(FinishHomeactivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail = open("Kilometer", "24 Hours", false);
        detail.onBackPressed();
        // Without the notification flag, Back starts nothing.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }
}
