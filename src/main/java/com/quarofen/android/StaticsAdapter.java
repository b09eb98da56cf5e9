/*
 * RecyclerView adapter that binds one statistics card per list item. The kind passed to the
 * constructor picks which of the item's fields fill the title and value, and a missing location
 * marks a placeholder.
 */
package com.quarofen.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Cards of the statistics lists. Kind 0 shows the period and its count, kind 1 the period and its
 * biggest event, kind 2 an event near the device with its distance. A placeholder (no place yet)
 * shows only its label.
 */
public class StaticsAdapter extends RecyclerView.Adapter<StaticsAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<Earthquakes> mEarthquakes;
    /**
     * Expected to be 0, 1 or 2; any other value is shown the same way as 1.
     */
    private final int mKind;

    public StaticsAdapter(Context context, ArrayList<Earthquakes> earthquakes, int kind) {
        mContext = context;
        mEarthquakes = earthquakes;
        mKind = kind;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.statics_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Earthquakes earthquake = mEarthquakes.get(position);
        // A null location marks a placeholder card.
        boolean placeholder = earthquake.getmLocation() == null;
        // For kind 2 the title becomes the distance, so 7 gives "7 km". A placeholder keeps its
        // own title.
        holder.title.setText(mKind == 2 && !placeholder ? earthquake.getDistanceAway() + " km" : earthquake.getmTitle());
        if (mKind == 0) {
            holder.value.setText(earthquake.getmCount());
        } else {
            // Setting null clears any magnitude left over from a recycled card. A magnitude of 3
            // becomes "3.0".
            holder.value.setText(placeholder ? null : new DecimalFormat("0.0").format(earthquake.getmMagnitude()));
        }
        // Always set, so a placeholder's place is blank instead of showing a recycled card's
        // place.
        holder.place.setText(earthquake.getmLocation());
    }

    @Override
    public int getItemCount() {
        return mEarthquakes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView value;
        TextView place;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.staticsTitle);
            value = itemView.findViewById(R.id.staticsValue);
            place = itemView.findViewById(R.id.staticsPlace);
        }
    }
}
