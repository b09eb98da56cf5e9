/*
 * Shows the preference screen from R.xml.settings by putting a PreferenceFragment in place of the
 * activity's whole content. The framework fragment manager is used because PreferenceFragment is a
 * framework fragment, not an androidx one.
 */
package com.quarofen.android;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings: distance unit, clock, order of notified earthquakes, and the entry to the
 * notification filters.
 */
public class SettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new EarthquakePreferenceFragment()).commit();
    }

    public static class EarthquakePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
        }
    }
}
