/*
 * Turns each Earthquakes in the list into a search result row. It reuses a recycled row view when
 * the list offers one and fills in the magnitude, place and time.
 */
package com.quarofen.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Search result rows: magnitude with one decimal, place, and the date and time of the event.
 */
public class EarthquakesAdapter extends ArrayAdapter<Earthquakes> {

    public EarthquakesAdapter(Context context, ArrayList<Earthquakes> earthquakes) {
        // The layout id 0 is never used, because getView inflates its own row layout.
        super(context, 0, earthquakes);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View listItemView = convertView;
        // Inflates a new row only when there is no recycled view. Otherwise the old row's texts
        // are overwritten below.
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(R.layout.earthquake_list_item, parent, false);
        }
        // Magnitude shows one decimal, so 4 becomes "4.0". The time uses the default zone and
        // locale with a 12-hour clock and AM/PM.
        Earthquakes currentEarthquake = getItem(position);
        ((TextView) listItemView.findViewById(R.id.magnitude)).setText(new DecimalFormat("0.0").format(currentEarthquake.getmMagnitude()));
        ((TextView) listItemView.findViewById(R.id.location)).setText(currentEarthquake.getmLocation());
        ((TextView) listItemView.findViewById(R.id.date)).setText(new SimpleDateFormat("LLL dd, yyyy, h:mm a").format(new Date(currentEarthquake.getmTimeInMilliseconds())));
        return listItemView;
    }
}
