/*
 * Value object for one earthquake that Android can pass between screens inside an Intent by
 * writing it to a Parcel and rebuilding it through CREATOR. The constructor fixes every field
 * except the distance, which is the only mutable value and the only one the comparator reads. The
 * Parcel constructor must read values in exactly the order writeToParcel writes them.
 */
package com.quarofen.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * One earthquake event. The title and count are used only by the statistics lists; the distance
 * is set by the screens that sort by it.
 */
public class Earthquakes implements Parcelable {
    private double mMagnitude;
    private String mLocation;
    private long mTimeInMilliseconds;
    private double mDepth;
    private double mLongitude;
    private double mLatitude;
    private String mUrl;
    private String mTitle;
    private String mCount;
    /**
     * Kilometres from the device, as set by the caller. It stays 0 until setDistanceAway is called
     * and is carried through the Parcel.
     */
    private int mDistanceAway;

    /**
     * Orders by the distance set with setDistanceAway, nearest first.
     */
    public static Comparator<Earthquakes> distanceComparator = new Comparator<Earthquakes>() {
        @Override
        public int compare(Earthquakes first, Earthquakes second) {
            // Integer.compare is used instead of subtraction so that very large or negative
            // distances cannot overflow into the wrong sign. For example, comparing 7 with 0 gives
            // a positive result, which puts the 0 km event first.
            return Integer.compare(first.mDistanceAway, second.mDistanceAway);
        }
    };

    public Earthquakes(double magnitude, String location, long timeInMilliseconds, double depth, double longitude, double latitude, String url, String title, String count) {
        mMagnitude = magnitude;
        mLocation = location;
        mTimeInMilliseconds = timeInMilliseconds;
        mDepth = depth;
        mLongitude = longitude;
        mLatitude = latitude;
        mUrl = url;
        mTitle = title;
        mCount = count;
    }

    protected Earthquakes(Parcel in) {
        // Reads the nine constructor values in writeToParcel's order. Swapping two values of the
        // same type would silently mix fields, for example depth and longitude.
        this(in.readDouble(), in.readString(), in.readLong(), in.readDouble(), in.readDouble(), in.readDouble(), in.readString(), in.readString(), in.readString());
        // The distance is written last, so it is read only after the other nine.
        mDistanceAway = in.readInt();
    }

    public static final Creator<Earthquakes> CREATOR = new Creator<Earthquakes>() {
        @Override
        public Earthquakes createFromParcel(Parcel in) {
            return new Earthquakes(in);
        }

        @Override
        public Earthquakes[] newArray(int size) {
            return new Earthquakes[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mMagnitude);
        dest.writeString(mLocation);
        dest.writeLong(mTimeInMilliseconds);
        dest.writeDouble(mDepth);
        dest.writeDouble(mLongitude);
        dest.writeDouble(mLatitude);
        dest.writeString(mUrl);
        dest.writeString(mTitle);
        dest.writeString(mCount);
        dest.writeInt(mDistanceAway);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    public double getmMagnitude() {
        return mMagnitude;
    }

    public String getmLocation() {
        return mLocation;
    }

    public long getmTimeInMilliseconds() {
        return mTimeInMilliseconds;
    }

    public double getmDepth() {
        return mDepth;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public String getmUrl() {
        return mUrl;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmCount() {
        return mCount;
    }

    public int getDistanceAway() {
        return mDistanceAway;
    }

    public void setDistanceAway(int distanceAway) {
        mDistanceAway = distanceAway;
    }
}
