/*
 * Shows three horizontally scrolling rows of earthquake figures: event counts for today and the
 * past 7, 30 and 365 days, the largest event in each of four periods, and up to four of the
 * largest events within 1000 km of the device. onCreateView seeds each row's list with four
 * placeholder entries, reads the last network location when both location permissions are granted,
 * binds each list to its own adapter and starts parseJSON. Only the success callback of that first
 * count request fires the other requests. Each reply replaces one slot of its list by index and
 * notifies that list's adapter, while the horizontal progress bar is hidden by the yearly
 * largest-event request or by a recognised failure of the first request.
 */
package com.quarofen.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LocationListener, but within this class onLocationChanged is only called directly
 * from onCreateView, so the coordinates come from the last known fix and are not refreshed while
 * the screen is open.
 */
public class StaticsFragment extends Fragment implements LocationListener {

    /**
     * Count row, with fixed positions 0 to 3 for today, 7, 30 and 365 days. Each count callback
     * replaces its own index with remove followed by add, so the list always keeps four entries in
     * that order.
     */
    ArrayList<Earthquakes> earthquakes;
    /**
     * Largest-event row, with positions 0 to 3 for today, week, month and year. Like the count
     * row, each slot is replaced in place by its own request.
     */
    ArrayList<Earthquakes> biggestEarthquake;
    /**
     * Near-you row. It starts with four placeholders, and earthquakeNearYou replaces them with one
     * to four real events only when its reply contains at least one feature.
     */
    ArrayList<Earthquakes> nearEarthquakes;
    /**
     * Scratch field shared by all four count callbacks: each one writes it and immediately builds
     * its entry from it. Callbacks run one at a time, so one reply's value is never read by
     * another. It is still null until the first count reply arrives, so the placeholders built in
     * onCreateView carry a null count.
     */
    String earthquakeCount;

    /**
     * Each adapter gets its own list plus a distinct integer, 0, 1 or 2. The request callbacks
     * call notifyDataSetChanged on these fields, so they must be set before any reply is handled.
     */
    StaticsAdapter totalEarthquakesAdapter;
    StaticsAdapter biggestEarthquakesAdapter;
    StaticsAdapter nearEarthquakesAdapter;

    /**
     * Non-null only when both location permissions were granted and the provider had a cached fix.
     * It decides whether the near-you request is sent at all.
     */
    private Location currentLocation;
    /**
     * Both coordinates default to 0.0 and are filled by onLocationChanged. earthquakeNearYou reads
     * them for the query centre and again for the distance calculation.
     */
    private double currentLatitude;
    private double currentLongitude;

    RecyclerView mTotalEarthquakeRecyclerView;
    RecyclerView mBiggestEarthquakeRecyclerView;
    RecyclerView mNearEarthquakeRecyclerView;

    /**
     * Shown while the statistics load. Only the yearly largest-event callbacks and the first count
     * request's error branches hide it.
     */
    ProgressBar progressBarHorizontal;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.states_fragment, container, false);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
        Toolbar mToolbar = rootView.findViewById(R.id.toolbar);
        mToolbar.setTitle("States");
        mToolbar.setElevation(5);
        mToolbar.setTitleMarginStart(50);
        // The return value is discarded, so this line only acts as a guard: it throws
        // NullPointerException right away if the fragment has no context, instead of failing later
        // in the getColor or getSystemService calls.
        Objects.requireNonNull(getContext());
        mToolbar.setBackgroundColor(getContext().getColor(R.color.backColor));
        mToolbar.setTitleTextColor(getContext().getColor(R.color.textColorEarthquakeLocation));
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(mToolbar);

        // Used only for the one-time getLastKnownLocation read below. No listener is registered
        // with it here.
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Both the fine and the coarse permission must be granted. If either is missing,
        // currentLocation stays null and the near-you row keeps its placeholders.
        if (getContext().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && getContext().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getLastKnownLocation returns null when the network provider has no cached fix. In
            // that case the near-you request is skipped as well.
            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        progressBarHorizontal = rootView.findViewById(R.id.horizontalProgressBar);
        mTotalEarthquakeRecyclerView = rootView.findViewById(R.id.totalEarthquakeRecyclerView);
        mBiggestEarthquakeRecyclerView = rootView.findViewById(R.id.biggestEarthquakeRecyclerView);
        mNearEarthquakeRecyclerView = rootView.findViewById(R.id.nearEarthquakeRecyclerView);

        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView at a time. One shared instance would throw when the
        // second row is set up.
        LinearLayoutManager mTotalEarthquakeRecyclerViewLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        LinearLayoutManager mBiggestEarthquakeRecyclerViewLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        LinearLayoutManager mNearEarthquakeRecyclerViewLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        // The lists are recreated on every onCreateView, so a recreated view starts from
        // placeholders and refetches everything.
        earthquakes = new ArrayList<>();
        biggestEarthquake = new ArrayList<>();
        nearEarthquakes = new ArrayList<>();

        // The indices passed here are the slot numbers the count callbacks later replace, so this
        // order has to match theirs: 0 today, 1 seven days, 2 thirty days, 3 a year.
        earthquakes.add(0, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "Today", earthquakeCount));
        earthquakes.add(1, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "In past 7 Days", earthquakeCount));
        earthquakes.add(2, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "In past 30 Days", earthquakeCount));
        earthquakes.add(3, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "In past 365 Days", earthquakeCount));

        // Slot order matches the largest-event requests: 0 today, 1 week, 2 month, 3 year.
        biggestEarthquake.add(0, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "Today", earthquakeCount));
        biggestEarthquake.add(1, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "In a week", earthquakeCount));
        biggestEarthquake.add(2, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "In a month", earthquakeCount));
        biggestEarthquake.add(3, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "In a year", earthquakeCount));

        // These placeholders stay visible if there is no location, or if the near-you reply has no
        // features.
        nearEarthquakes.add(0, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "Today", earthquakeCount));
        nearEarthquakes.add(1, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "In a week", earthquakeCount));
        nearEarthquakes.add(2, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "In a month", earthquakeCount));
        nearEarthquakes.add(3, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "In a year", earthquakeCount));

        // onLocationChanged is called directly to copy the last known fix into
        // currentLatitude/currentLongitude. This happens before any request can read those fields.
        if (currentLocation != null) {
            onLocationChanged(currentLocation);
        }

        // Called before the adapters are created below. With Volley's default delivery, replies
        // are posted to the main thread, so no callback can run until this method has returned and
        // the adapter fields are set.
        parseJSON();

        // Each adapter holds a reference to the same list the callbacks change, which is why
        // notifyDataSetChanged alone is enough to refresh a row.
        totalEarthquakesAdapter = new StaticsAdapter(getContext(), earthquakes, 0);
        biggestEarthquakesAdapter = new StaticsAdapter(getContext(), biggestEarthquake, 1);
        nearEarthquakesAdapter = new StaticsAdapter(getContext(), nearEarthquakes, 2);

        mTotalEarthquakeRecyclerView.setLayoutManager(mTotalEarthquakeRecyclerViewLayoutManager);
        mTotalEarthquakeRecyclerView.setAdapter(totalEarthquakesAdapter);

        mBiggestEarthquakeRecyclerView.setLayoutManager(mBiggestEarthquakeRecyclerViewLayoutManager);
        mBiggestEarthquakeRecyclerView.setAdapter(biggestEarthquakesAdapter);

        mNearEarthquakeRecyclerView.setLayoutManager(mNearEarthquakeRecyclerViewLayoutManager);
        mNearEarthquakeRecyclerView.setAdapter(nearEarthquakesAdapter);

        return rootView;
    }

    /**
     * Counts events from the device's current local date onward, with no end time. It also serves
     * as the trigger for every other request, which are fired only from its success callback.
     */
    private void parseJSON() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The date is formatted with Locale.US so the yyyy-MM-dd digits stay ASCII whatever the
        // device language is.
        String URL = "https://earthquake.usgs.gov/fdsnws/event/1/count?format=geojson&starttime="+sdf.format(cal.getTime());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The screen may have gone before the reply came; there is nothing to show then.
                if (getContext() == null) {
                    return;
                }
                //Calling all method
                todayBigEarthquake();
                lastSevenDayEarthquake();
                earthquakeInMonths();
                earthquakeInYear();
                todayBigEarthquake();
                weekBigEarthquake();
                monthEarthquake();
                yearBigEarthquake();
                // Checked again here rather than in onCreateView, because the near-you request is
                // one of the follow-ups started by this reply.
                if(currentLocation!=null) {
                    earthquakeNearYou();
                }

                try {
                    // Android's JSONObject.getString converts a numeric count to its text form, so
                    // a reply such as {"count":42} gives the string "42".
                    earthquakeCount = response.getString("count");
                    // Removing before adding at the same index replaces slot 0 and keeps the list
                    // at four entries. Adding alone would shift the other three slots right.
                    earthquakes.remove(0);
                    earthquakes.add(0, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "Today", earthquakeCount));
                    totalEarthquakesAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) {
                    return;
                }
                // Only these five VolleyError types show a toast and hide the bar. Any other
                // VolleyError gets neither, so the bar stays visible.
                if(error instanceof NetworkError) {
                    Toast.makeText(getContext(), "No Connection", Toast.LENGTH_SHORT).show();
                    progressBarHorizontal.setVisibility(View.GONE);
                }else if(error instanceof TimeoutError){
                    Toast.makeText(getContext(), "Time Out!!!", Toast.LENGTH_SHORT).show();
                    progressBarHorizontal.setVisibility(View.GONE);
                }else if(error instanceof ServerError){
                    Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                    progressBarHorizontal.setVisibility(View.GONE);
                }else if(error instanceof ParseError){
                    Toast.makeText(getContext(), "Parse Error", Toast.LENGTH_SHORT).show();
                    progressBarHorizontal.setVisibility(View.GONE);
                }else if(error instanceof AuthFailureError){
                    Toast.makeText(getContext(), "Auth Error", Toast.LENGTH_SHORT).show();
                    progressBarHorizontal.setVisibility(View.GONE);
                }
                error.printStackTrace();
            }
        });
        // The request is added to the queue that MySingleton.getInstance returns for this context.
        // All the other requests in this class use the same queue.
        MySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The toolbar set as action bar in onCreateView shows these items. They are handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.news_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each matched item starts an activity or a chooser, but the method still returns the
        // superclass result. For the base Fragment that result is false.
        switch (item.getItemId()){
            case R.id.about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.feedback:
                // ACTION_SEND is wrapped in a chooser so the user picks the sending app. The
                // recipient, subject and body are preset as extras.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/email");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, "Earthquake App,");
                startActivity(Intent.createChooser(intent, "Send Feedback:"));
                break;
            case R.id.setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.share:
                // Plain-text share of a fixed message, again through a chooser.
                Intent shareIntent=new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT ,"Download Earthquake App:\nFor Latest Earthquake Updates \nhttps://play.google.com/store/apps/details?id=com.quarofen.android");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Factbook App");
                startActivity(Intent.createChooser(shareIntent ,"Share Using"));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts events from seven days before today up to today. Calendar.add normalises across month
     * ends: on the 3rd of a month that follows a 31-day month, -7 gives the 27th of that earlier
     * month.
     */
    private void lastSevenDayEarthquake() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String endTime = sdf.format(cal.getTime());
        cal.add(Calendar.DAY_OF_MONTH,-7);
        String startTime = sdf.format(cal.getTime());

        String URL="https://earthquake.usgs.gov/fdsnws/event/1/count?format=geojson&starttime="+startTime+"&endtime="+endTime;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Written and read in the same callback, so slot 1 always gets this reply's
                    // count.
                    earthquakeCount = response.getString("count");
                    // Replaces slot 1 in place. If the reply lacks count, the exception is thrown
                    // before the remove, so the placeholder is kept.
                    earthquakes.remove(1);
                    earthquakes.add(1, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "In past 7 Days", earthquakeCount));
                    totalEarthquakesAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Same scheme as the seven-day count, but 30 days back, and it replaces slot 2.
     */
    private void earthquakeInMonths() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String endTime = sdf.format(cal.getTime());
        cal.add(Calendar.DAY_OF_MONTH,-30);
        String startTime = sdf.format(cal.getTime());

        String URL="https://earthquake.usgs.gov/fdsnws/event/1/count?format=geojson&starttime="+startTime+"&endtime="+endTime;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    earthquakeCount = response.getString("count");
                    earthquakes.remove(2);
                    earthquakes.add(2, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "In past 30 Days", earthquakeCount));
                    totalEarthquakesAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Goes 365 days back and replaces slot 3. When the span crosses 29 February, the start date is
     * one calendar day later than the same date a year ago.
     */
    private void earthquakeInYear() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String endTime = sdf.format(cal.getTime());
        cal.add(Calendar.DAY_OF_MONTH,-365);
        String startTime = sdf.format(cal.getTime());

        String URL="https://earthquake.usgs.gov/fdsnws/event/1/count?format=geojson&starttime="+startTime+"&endtime="+endTime;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    earthquakeCount = response.getString("count");
                    earthquakes.remove(3);
                    earthquakes.add(3, new Earthquakes(0.0, null, 0L, 0.0, 0.0, 0.0, null, "In past 365 Days", earthquakeCount));
                    totalEarthquakesAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * orderby=magnitude with limit=1 asks for only the single largest event since the start of
     * today's date. If there were none, features is empty and getJSONObject(0) throws, so slot 0
     * keeps its placeholder.
     */
    private void todayBigEarthquake() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String todayTime = sdf.format(cal.getTime());
        String URL = "https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson&orderby=magnitude&starttime=" + todayTime + "&limit=1";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject baseJsonResponse = response.getJSONArray("features").getJSONObject(0);
                    JSONObject properties = baseJsonResponse.getJSONObject("properties");
                    JSONObject geometry = baseJsonResponse.getJSONObject("geometry");
                    // GeoJSON stores a point as [longitude, latitude, depth], so the indices below
                    // are 0 for longitude, 1 for latitude and 2 for depth.
                    JSONArray coordinates = geometry.getJSONArray("coordinates");

                    double mLongitude = coordinates.getDouble(0);
                    double mLatitude = coordinates.getDouble(1);
                    double mDepth = coordinates.getDouble(2);
                    double mMagnitude = properties.getDouble("mag");
                    String mUrl = properties.getString("url");
                    String placeBiggestEarthquake = properties.getString("place");
                    long timeInMilliseconds = properties.getLong("time");

                    biggestEarthquake.remove(0);
                    // Arguments follow the Earthquakes constructor order: magnitude, place, time,
                    // depth, longitude, latitude, URL, period label and count. The count is null
                    // for this row.
                    biggestEarthquake.add(0, new Earthquakes(mMagnitude, placeBiggestEarthquake, timeInMilliseconds, mDepth, mLongitude, mLatitude, mUrl, "Today", null));
                    biggestEarthquakesAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Same request as the daily one, with a seven-day window ending today, and it writes slot 1.
     * Calendar.DATE and DAY_OF_MONTH are the same field, so the subtraction matches
     * lastSevenDayEarthquake.
     */
    private void weekBigEarthquake() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String endWeekTime = sdf.format(cal.getTime());
        cal.add(Calendar.DATE, -7);
        String startBigWeekTime = sdf.format(cal.getTime());

        String URL = "https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson&orderby=magnitude&starttime=" + startBigWeekTime + "&endtime=" + endWeekTime + "&limit=1";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject baseJsonResponse = response.getJSONArray("features").getJSONObject(0);
                    JSONObject properties = baseJsonResponse.getJSONObject("properties");
                    JSONObject geometry = baseJsonResponse.getJSONObject("geometry");
                    JSONArray coordinates = geometry.getJSONArray("coordinates");

                    double mLongitude = coordinates.getDouble(0);
                    double mLatitude = coordinates.getDouble(1);
                    double mDepth = coordinates.getDouble(2);
                    double mMagnitude = properties.getDouble("mag");
                    String mUrl = properties.getString("url");
                    String placeBiggestEarthquake = properties.getString("place");
                    long timeInMilliseconds = properties.getLong("time");

                    biggestEarthquake.remove(1);
                    biggestEarthquake.add(1, new Earthquakes(mMagnitude, placeBiggestEarthquake, timeInMilliseconds, mDepth, mLongitude, mLatitude, mUrl, "In a week", null));
                    biggestEarthquakesAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Largest event in the last 30 days. It replaces slot 2 of the largest-event row.
     */
    private void monthEarthquake() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String endMonthTime = sdf.format(cal.getTime());
        cal.add(Calendar.DATE, -30);
        String startMonthTime = sdf.format(cal.getTime());

        String URL = "https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson&orderby=magnitude&starttime=" + startMonthTime + "&endtime=" + endMonthTime + "&limit=1";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject baseJsonResponse = response.getJSONArray("features").getJSONObject(0);
                    JSONObject properties = baseJsonResponse.getJSONObject("properties");
                    JSONObject geometry = baseJsonResponse.getJSONObject("geometry");
                    JSONArray coordinates = geometry.getJSONArray("coordinates");

                    double mLongitude = coordinates.getDouble(0);
                    double mLatitude = coordinates.getDouble(1);
                    double mDepth = coordinates.getDouble(2);
                    double mMagnitude = properties.getDouble("mag");
                    String mUrl = properties.getString("url");
                    String placeBiggestEarthquake = properties.getString("place");
                    long timeInMilliseconds = properties.getLong("time");

                    biggestEarthquake.remove(2);
                    biggestEarthquake.add(2, new Earthquakes(mMagnitude, placeBiggestEarthquake, timeInMilliseconds, mDepth, mLongitude, mLatitude, mUrl, "In a month", null));
                    biggestEarthquakesAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Unlike the 365-day count, this window starts on 1 January of the current year. A few days
     * into January it therefore covers only those few days, not a full year.
     */
    private void yearBigEarthquake() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String endYearTime = sdf.format(cal.getTime());

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The year is read from a second Calendar instance. It comes from the same clock as the
        // end date above, so both dates fall in the same year unless this runs exactly at midnight
        // on New Year.
        String startYearTime = year + "-01-01";

        String URL = "https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson&orderby=magnitude&starttime=" + startYearTime + "&endtime=" + endYearTime + "&limit=1";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject baseJsonResponse = response.getJSONArray("features").getJSONObject(0);
                    JSONObject properties = baseJsonResponse.getJSONObject("properties");
                    JSONObject geometry = baseJsonResponse.getJSONObject("geometry");
                    JSONArray coordinates = geometry.getJSONArray("coordinates");

                    double mLongitude = coordinates.getDouble(0);
                    double mLatitude = coordinates.getDouble(1);
                    double mDepth = coordinates.getDouble(2);
                    double mMagnitude = properties.getDouble("mag");
                    String mUrl = properties.getString("url");
                    String placeBiggestEarthquake = properties.getString("place");
                    long timeInMilliseconds = properties.getLong("time");

                    biggestEarthquake.remove(3);
                    biggestEarthquake.add(3, new Earthquakes(mMagnitude, placeBiggestEarthquake, timeInMilliseconds, mDepth, mLongitude, mLatitude, mUrl, "In a Year", null));
                    biggestEarthquakesAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so the bar is hidden even when the yearly response
                // cannot be parsed. No other success callback hides it; the error callback does.
                progressBarHorizontal.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hiding the bar here as well means it disappears whether the yearly request
                // succeeds or fails at the network level.
                progressBarHorizontal.setVisibility(View.GONE);
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Asks for up to four events of magnitude 1 or more within 1000 km of the stored coordinates,
     * largest magnitude first. It then works out each one's distance from the device and re-sorts
     * the row with Earthquakes.distanceComparator.
     */
    private void earthquakeNearYou() {
        // Double.toString always uses a dot as the decimal separator, so the coordinates stay
        // valid in the query whatever the device locale is.
        String URL = "https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson&orderby=magnitude&minmag=1&latitude=" + currentLatitude + "&longitude=" + currentLongitude + "&maxradiuskm=1000&limit=4";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray features = response.getJSONArray("features");

                    // Clearing only when features is non-empty keeps the four placeholders if
                    // nothing is found. Otherwise add(i) below appends at indices 0, 1, 2 and so
                    // on, building a list of one to four entries.
                    if (features.length() > 0) {
                        nearEarthquakes.clear();
                    }

                    for (int i = 0; i < features.length(); i++) {
                        JSONObject baseJsonResponse = features.getJSONObject(i);
                        JSONObject properties = baseJsonResponse.getJSONObject("properties");
                        JSONObject geometry = baseJsonResponse.getJSONObject("geometry");
                        JSONArray coordinates = geometry.getJSONArray("coordinates");

                        double mLongitude = coordinates.getDouble(0);
                        double mLatitude = coordinates.getDouble(1);
                        double mDepth = coordinates.getDouble(2);
                        double mMagnitude = properties.getDouble("mag");
                        String mUrl = properties.getString("url");
                        String placeBiggestEarthquake = properties.getString("place");
                        long timeInMilliseconds = properties.getLong("time");

                        nearEarthquakes.add(i, new Earthquakes(mMagnitude, placeBiggestEarthquake, timeInMilliseconds, mDepth, mLongitude, mLatitude, mUrl, null, null));
                        nearEarthquakesAdapter.notifyDataSetChanged();
                    }

                    for (int a = 0; a < nearEarthquakes.size(); a++) {
                        // distanceBetween writes the distance in metres to results[0], and
                        // bearings to later slots if the array has room. The array must hold at
                        // least one element.
                        float[] results = new float[10];
                        Location.distanceBetween(currentLatitude, currentLongitude, nearEarthquakes.get(a).getmLatitude(), nearEarthquakes.get(a).getmLongitude(), results);
                        // The cast applies before the division, so this is integer division. For
                        // 1234567.8 metres, the cast gives 1234567 and the division gives 1234 km,
                        // always rounded down.
                        int distance = (int) results[0] / 1000;
                        nearEarthquakes.get(a).setDistanceAway(distance);
                    }
                    // Sorting is done after every distance is set, because the comparator orders
                    // entries by the value just stored. The notify after it shows the new order.
                    Collections.sort(nearEarthquakes, Earthquakes.distanceComparator);
                    nearEarthquakesAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Copies the coordinates that earthquakeNearYou uses for both its query and its distance
        // calculation.
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
    }

    /**
     * Empty bodies. Nothing in this class reacts to changes in provider status or availability.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
