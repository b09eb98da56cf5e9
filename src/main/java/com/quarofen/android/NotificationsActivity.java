/*
 * Hosts the notification filter screen and makes sure device location is on. onCreate registers a
 * receiver for location provider and airplane mode changes, then enableNotification connects a
 * GoogleApiClient and checks location settings, asking the system to show its enable-location
 * dialog when the check says the settings can be fixed. onDestroy undoes both. The nested fragment
 * loads the notification preferences and keeps their summaries showing current values. It enables
 * the magnitude, radius and sound entries only while the notification switch is on, and plays a
 * preview when a sound is picked.
 */
package com.quarofen.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class NotificationsActivity extends AppCompatActivity implements  GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    /**
     * Created lazily, once per activity instance, by enableNotification and disconnected in
     * onDestroy.
     */
    GoogleApiClient googleApiClient;
    LocationBroadcastReceiver locationBroadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Window window = getWindow();
        // A new receiver is registered on every onCreate, for location provider and airplane mode
        // changes, and unregistered in onDestroy.
        locationBroadcastReceiver=new LocationBroadcastReceiver();
        IntentFilter intentFilter=new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        registerReceiver(locationBroadcastReceiver, intentFilter);
        enableNotification();
        // The status bar colour follows FinishHomeactivity's static night-mode flag as it stands
        // at creation time.
        if (FinishHomeactivity.isNightMode) {
            window.setStatusBarColor(getColor(R.color.black));
        } else {
            window.setStatusBarColor(getColor(R.color.textColorEarthquakeLocation));
        }
        getSupportActionBar().setTitle("Notification Filters");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(5);
    }
    /**
     * The null check makes repeated calls do nothing once a client exists. The settings check is
     * issued right after connect, without waiting for onConnected, and its PendingResult delivers
     * the answer to the callback below.
     */
    void enableNotification(){
        if(googleApiClient==null) {
            googleApiClient = new GoogleApiClient.Builder(getBaseContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();
            // High accuracy with a 30 s interval and a 5 s fastest interval only states what the
            // settings check must satisfy; no location updates are requested with it here.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            // Asks for the resolution dialog without the option to suppress future prompts from
            // this app.
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    final LocationSettingsStates state = result.getLocationSettingsStates();
                    // Only RESOLUTION_REQUIRED is handled; success or an unfixable settings state
                    // leaves the screen as is. The dialog uses request code 1000, but
                    // onActivityResult only passes to super, so the user's answer is not read, and
                    // a SendIntentException is ignored.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                status.startResolutionForResult(NotificationsActivity.this, 1000);
                            } catch (IntentSender.SendIntentException e) {

                            }
                            break;
                    }
                }
            });
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int currentOption=item.getItemId();
        // The Up arrow finishes the activity.
        if (currentOption== android.R.id.home) {
            finish();
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate. googleApiClient is non-null here because
        // onCreate always calls enableNotification.
        unregisterReceiver(locationBroadcastReceiver);
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Settings fragment whose onCreate loads R.xml.notification and wires the three dependent
     * preferences to the master switch.
     */
    public static class EarthquakePreferenceNotificationFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
        Preference minMagnitudeNotification,radiusNotification,soundNotification;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.notification);
            minMagnitudeNotification=findPreference(getString(R.string.settings_mag_key_notification));
            // Each bind call sets this fragment as the preference's listener and fires it once
            // with the stored value, so the summary shows that value immediately.
            bindPreferenceSummaryToValue(minMagnitudeNotification);
            radiusNotification=findPreference("radiusNotification");
            bindPreferenceSummaryToValue(radiusNotification);
            soundNotification=findPreference("soundNotification");
            bindPreferenceSummaryToValue(soundNotification);
            Context context=getContext();
            SharedPreferences doNotification = PreferenceManager.getDefaultSharedPreferences(context);
            // The initial enabled state comes from the stored switch value, false when unset, so
            // the three entries start disabled on a fresh install.
            Boolean switchState=doNotification.getBoolean("notificationSwitch",false);
            if(switchState){
                minMagnitudeNotification.setEnabled(true);
                radiusNotification.setEnabled(true);
                soundNotification.setEnabled(true);
            }
            else{
                minMagnitudeNotification.setEnabled(false);
                radiusNotification.setEnabled(false);
                soundNotification.setEnabled(false);
            }
            Preference notification=findPreference("notificationSwitch");
            // Keeps the three entries' enabled state in step with the switch as it is toggled;
            // returning true lets the new value be saved.
            notification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean switchToOn=(Boolean)newValue;
                    if(switchToOn){
                        minMagnitudeNotification.setEnabled(true);
                        radiusNotification.setEnabled(true);
                        soundNotification.setEnabled(true);
                    }
                    else{
                        minMagnitudeNotification.setEnabled(false);
                        radiusNotification.setEnabled(false);
                        soundNotification.setEnabled(false);
                    }
                    return true;
                }
            });
            // This listener replaces the fragment listener set by bindPreferenceSummaryToValue.
            // From here on, sound changes play a preview and set a fixed label instead of the list
            // entry; values outside "0" to "3" change nothing on screen but are still saved.
            soundNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String sound= (String) newValue;
                    if(sound.equals("0")) {
                        MediaPlayer media = MediaPlayer.create(getContext(), R.raw.gotitdone);
                        media.setOnCompletionListener(MediaPlayer::release);
                        media.start();
                        soundNotification.setSummary("Got it Done");

                    }
                    else if(sound.equals("1")){
                        MediaPlayer media1 = MediaPlayer.create(getContext(), R.raw.juntos);
                        media1.setOnCompletionListener(MediaPlayer::release);
                        media1.start();
                        soundNotification.setSummary("juntos");
                    }
                    else if(sound.equals("2")){
                        MediaPlayer media2 = MediaPlayer.create(getContext(), R.raw.pieceofcake);
                        media2.setOnCompletionListener(MediaPlayer::release);
                        media2.start();
                        soundNotification.setSummary("Piece of cake");
                    }
                    else if(sound.equals("3")){
                        MediaPlayer media3 = MediaPlayer.create(getContext(), R.raw.swiftly);
                        media3.setOnCompletionListener(MediaPlayer::release);
                        media3.start();
                        soundNotification.setSummary("swiftly");
                    }
                    return true;
                }
            });
        }
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // For a ListPreference the stored value is mapped to its visible label, e.g. a value
            // at index 2 of the entry values shows entries[2]. An unknown value, such as "" when
            // nothing is stored, gives index -1 and leaves the summary untouched. Other
            // preferences show the raw string.
            String stringValue=value.toString();
            if(preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                if (prefIndex >= 0) {
                    CharSequence[] labels = listPreference.getEntries();
                    preference.setSummary(labels[prefIndex]);
                }
            }
            else
            {
                preference.setSummary(stringValue);

            }
            // Returning true accepts the value so it is persisted.
            return true;
        }
        private void bindPreferenceSummaryToValue(Preference preference) {
            preference.setOnPreferenceChangeListener(this);
            // Switches are read as boolean and all others as string, because reading a stored key
            // with the wrong type from SharedPreferences throws ClassCastException; strings
            // default to "".
            if(preference instanceof SwitchPreference){
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
                Boolean switchState=sharedPrefs.getBoolean(preference.getKey(),false);
                onPreferenceChange(preference, switchState);
            }
            else {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
                String preferenceString = sharedPrefs.getString(preference.getKey(), "");
                onPreferenceChange(preference, preferenceString);
            }
        }
    }
}
