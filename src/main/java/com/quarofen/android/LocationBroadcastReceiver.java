package com.quarofen.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

import androidx.core.location.LocationManagerCompat;

/**
 * Tells the user, when location or airplane mode changes leave location off, that notifications
 * of earthquakes near them need it.
 */
public class LocationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            Toast.makeText(context, "Turn on location to be notified of earthquakes near you", Toast.LENGTH_SHORT).show();
        }
    }
}
