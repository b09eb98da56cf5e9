package com.quarofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Taps the preference at this row of the screen's list, as the user does. */
    private static void tap(PreferenceFragment fragment, int row) {
        ((ListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a list preference and picks the entry at this position in its dialog. */
    private static void choose(PreferenceFragment fragment, int row, int entry) {
        tap(fragment, row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsStoreUnitsClockAndOrderAndOpenNotificationFilters() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        choose(fragment, 0, 0);
        choose(fragment, 1, 0);
        choose(fragment, 2, 0);
        assertEquals("Kilometer", fragment.findPreference("distanceFormat").getSummary());
        assertEquals("12 Hours", fragment.findPreference("timeFormat").getSummary());
        assertEquals("Magnitude", fragment.findPreference(settings.getString(R.string.settings_order_by_key)).getSummary());
        assertEquals("magnitude", PreferenceManager.getDefaultSharedPreferences(settings).getString(settings.getString(R.string.settings_order_by_key), null));
        tap(fragment, 3);
        assertEquals(NotificationsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationFiltersSwitchSummariesSoundAndLocationWarning() {
        List<Object> played = QuakeHost.recordSounds();
        ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class).setup();
        NotificationsActivity filters = screen.get();
        PreferenceFragment fragment = (PreferenceFragment) filters.getFragmentManager().findFragmentById(R.id.notificationFragment);
        Preference magnitude = fragment.findPreference(filters.getString(R.string.settings_mag_key_notification));
        Preference radius = fragment.findPreference("radiusNotification");
        Preference sound = fragment.findPreference("soundNotification");
        assertEquals("4.5|1000 km|swiftly", magnitude.getSummary() + "|" + radius.getSummary() + "|" + sound.getSummary());
        assertFalse(magnitude.isEnabled() || radius.isEnabled() || sound.isEnabled());

        tap(fragment, 0);
        assertTrue(magnitude.isEnabled() && radius.isEnabled() && sound.isEnabled());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(filters).getBoolean("notificationSwitch", false));
        choose(fragment, 3, 0);
        assertEquals("Got it Done", sound.getSummary());
        assertEquals(1, played.size());
        choose(fragment, 2, 0);
        assertEquals("100 km", radius.getSummary());
        tap(fragment, 0);
        assertFalse(magnitude.isEnabled() || radius.isEnabled() || sound.isEnabled());

        Switch switchView = findSwitch(fragment.findPreference("notificationSwitch").getView(null, null));
        assertEquals(R.drawable.custom_switch, shadowOf(switchView.getButtonDrawable()).getCreatedFromResId());

        shadowOf(filters.getSystemService(LocationManager.class)).setLocationEnabled(false);
        filters.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("location"));
        // Once the screen is gone, so is its receiver.
        screen.destroy();
        ShadowToast.reset();
        filters.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static Switch findSwitch(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Switch found = findSwitch(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof Switch ? (Switch) view : null;
    }

    @Test
    public void aboutShowsTheAppsName() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ViewGroup content = about.findViewById(android.R.id.content);
        assertEquals(about.getString(R.string.app_name), ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
