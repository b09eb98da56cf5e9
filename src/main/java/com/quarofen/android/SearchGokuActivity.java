/*
 * Searches for earthquakes through the USGS event query service, using the user's radius,
 * magnitude, date range and sort choice, and lists the results. onCreate wires the views and
 * handlers. The search button, the try-again button and swipe refresh each call parseJSON, but
 * only when a picked start date has an end date too. parseJSON builds the query from the spinners,
 * the last known location and the picked dates, then queues a Volley request. Its response
 * listener turns the GeoJSON features into Earthquakes, may sort them by distance and may filter a
 * single-day search on the device, then installs a new adapter. The sort choice lives in static
 * fields that the options menu dialog sets and the next fetch reads.
 */
package com.quarofen.android;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGokuActivity extends AppCompatActivity implements LocationListener {

    /**
     * Indexed by DatePicker's zero-based month. These abbreviations match SimpleDateFormat's "MMM"
     * in Locale.US, so compareDate and formatDate produce comparable text.
     */
    public static final String[] MONTHS = new String[]{"Jan", "Feb",
            "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
            "Nov", "Dec"};
    /**
     * Labels for the sort dialog; their positions 0, 1 and 2 are the values stored in checkedItem.
     */
    public static final String[] SORTBY = new String[]{"Time", "Distance Away", "Magnitude"};
    /**
     * Package name placed into the store URI opened by the feedback menu item.
     */
    private static final String APP_PNAME = "com.quarofen.android";
    Context context;
    ListView earthquakeListView;
    /**
     * Replaced with a new list at the start of each parseJSON call and filled by that request's
     * response listener.
     */
    ArrayList<Earthquakes> earthquakes;
    ImageButton searchButton;
    Spinner magSpinner;
    Location currentLocation;
    /**
     * Holds the events whose local date text equals compareDate; it is built only when the start
     * and end dates are the same day.
     */
    ArrayList<Earthquakes> copyEarthquake;
    /**
     * Start date as day, month abbreviation and year; day 5 of month index 2 gives "5 Mar "
     * followed by the year, the same shape formatDate produces.
     */
    String compareDate;
    TextView dateStartSet;
    TextView dateEndSet;
    SwipeRefreshLayout searchRefreshLayout;
    DatePickerDialog startDate;
    Calendar calendar;
    /**
     * Year-month-day with no zero padding, sent as starttime. It is also compared as text with
     * endingDate to detect a single-day search.
     */
    String startingDate;
    String endingDate;
    Calendar cal;
    Spinner radiusSpinner;
    ImageView imageView;
    Button tryAgainButton;
    /**
     * Together with dateEnded this blocks every search while a start date is set without an end
     * date.
     */
    boolean dateStarted;
    boolean dateEnded;
    int year;
    int month;
    int dayOfMonth;
    /**
     * Starts as the launch time and caps the start picker; picking an end date overwrites it, so
     * later start picks cannot go past that end date.
     */
    long maxTime;
    /**
     * Set from the picked start date and used as the end picker's lower bound.
     */
    long minTime;
    private double currentLatitude;
    private double currentLongitude;
    private EarthquakesAdapter mAdapter;
    private String USGS_REQUEST_URL;
    /**
     * Static, so the sort choice outlives this activity instance. sortBy is the orderby value sent
     * for choices 0 and 2.
     */
    static String sortBy = "time";
    /**
     * Position selected in the sort dialog: 0 is time, 1 is distance, 2 is magnitude.
     */
    static int checkedItem = 0;
    /**
     * When true, the response listener sorts the results on the device by distance from
     * currentLocation.
     */
    static boolean isDistanceAwaySorting = false;
    static int b = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        getWindow().setStatusBarColor(getColor(R.color.statusBarColor));

        // Today's date becomes the initial selection for both pickers, and now becomes the first
        // upper bound for the start date.
        maxTime = System.currentTimeMillis();
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);


        dateStartSet = findViewById(R.id.dateStartSet);
        dateEndSet = findViewById(R.id.DateEndSet);
        searchRefreshLayout = findViewById(R.id.RefreshSearch);
        // Global query used until parseJSON rebuilds the URL on each search.
        USGS_REQUEST_URL = "https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson&eventtype=earthquake&orderby=time&minmag=3&limit=100";

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // The last network location is read only when both location permissions are held;
        // otherwise currentLocation stays null and parseJSON sends no radius.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }


        radiusSpinner = findViewById(R.id.radiusofcircle);
        magSpinner = findViewById(R.id.magSpinner);

        context = this;

        earthquakeListView = findViewById(R.id.listview);
        earthquakes = new ArrayList<>();

        tryAgainButton = findViewById(R.id.somthingwrong);
        searchButton = findViewById(R.id.tryAgainSearchButton);
        imageView = findViewById(R.id.Image56);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A start date without an end date would give a half-open range, so the user is
                // asked for the end date instead.
                if (dateStarted && !dateEnded) {
                    Toast.makeText(context, "Please Enter Ending Date", Toast.LENGTH_SHORT).show();
                } else {
                    parseJSON();
                    searchRefreshLayout.setVisibility(View.VISIBLE);
                    searchRefreshLayout.setRefreshing(true);

                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateStarted && !dateEnded) {
                    Toast.makeText(context, "Please Enter Ending Date", Toast.LENGTH_SHORT).show();
                } else {
                    parseJSON();
                    searchRefreshLayout.setVisibility(View.VISIBLE);
                    searchRefreshLayout.setRefreshing(true);
                }

            }
        });

        LinearLayout startDateLayout = findViewById(R.id.startDateoftime);
        LinearLayout endDateLayout = findViewById(R.id.EndDate);

        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Choosing a date updates the label, the query string, the comparison text and
                // minTime all at once, so they stay consistent.
                startDate = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        dateStartSet.setText(MONTHS[month] + " " + dayOfMonth + ", " + year);
                        // DatePicker months are zero-based, hence month + 1; month index 2 on day
                        // 5 yields the year followed by "-3-5".
                        startingDate = year + "-" + (month + 1) + "-" + dayOfMonth;
                        compareDate = dayOfMonth + " " + MONTHS[month] + " " + year;
                        dateStarted = true;
                        // Calendar.getInstance starts at the current moment and only the date
                        // fields are replaced, so minTime keeps the current time of day.
                        cal = Calendar.getInstance();
                        cal.set(year, month, dayOfMonth);
                        minTime = cal.getTimeInMillis();
                    }
                }, year, month, dayOfMonth);

                // The start date may not be later than maxTime, which is now or the end date
                // picked earlier.
                startDate.getDatePicker().setMaxDate(maxTime);
                startDate.show();
            }
        });


        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end picker opens only after a start date exists, since its lower bound is
                // minTime.
                if (dateStarted) {
                    DatePickerDialog endDate = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            dateEndSet.setText(MONTHS[month] + " " + dayOfMonth + ", " + year);
                            endingDate = year + "-" + (month + 1) + "-" + dayOfMonth;
                            cal = Calendar.getInstance();
                            cal.set(year, month, dayOfMonth);
                            // Replaces maxTime so that reopening the start picker cannot choose a
                            // date after this end date.
                            maxTime = cal.getTimeInMillis();
                            dateEnded = true;

                        }
                    }, year, month, dayOfMonth);
                    endDate.getDatePicker().setMinDate(minTime);
                    // The end date can't be in the future.
                    endDate.getDatePicker().setMaxDate(System.currentTimeMillis());
                    endDate.show();

                } else {
                    Toast.makeText(context, "Please Select Starting Date", Toast.LENGTH_SHORT).show();
                }
            }
        });

        earthquakeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, MahitiDetailActivity.class);
                // The item comes from the adapter currently shown, which for a single-day search
                // wraps the filtered copyEarthquake list.
                intent.putExtra("Earthquake Item", mAdapter.getItem(i));
                startActivity(intent);
            }
        });


        searchRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The layout starts its spinner on a swipe, so a blocked refresh must stop the
                // spinner itself.
                if (dateStarted && !dateEnded) {
                    Toast.makeText(context, "Please Enter Ending Date", Toast.LENGTH_SHORT).show();
                    searchRefreshLayout.setRefreshing(false);
                } else {
                    parseJSON();
                    searchRefreshLayout.setVisibility(View.VISIBLE);
                    searchRefreshLayout.setRefreshing(true);
                }
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("Search");
        toolbar.setTitleMarginStart(50);
        toolbar.setTitleTextColor(getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        // Fails fast if setSupportActionBar installed no action bar; the next call relies on that
        // check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }

    private void parseJSON() {
        earthquakes = new ArrayList<>();
        String radiusChoice = radiusSpinner.getSelectedItem().toString();
        String km;
        // A radius needs a centre point, so without a location the query covers the whole world.
        if (currentLocation != null) {
            if (radiusChoice.equals("Near me")) {
                // "Near me" means 500 km and "World Wide" 20001.6 km. Any other label keeps only
                // its digits, so "1000 km" becomes "1000".
                km = "500";
            } else if (radiusChoice.equals("World Wide")) {
                km = "20001.6";
            } else {
                km = radiusChoice.replaceAll("[^0-9]", "");
            }
            // Copies the location's coordinates into currentLatitude and currentLongitude. The
            // query and the distance sort both read those fields.
            onLocationChanged(currentLocation);
            USGS_REQUEST_URL = "https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson&eventtype=earthquake&orderby=time&minmag=3&latitude=" + currentLatitude +
                    "&longitude=" + currentLongitude + "&maxradiuskm=" + km + "&limit=100";
        } else {
            USGS_REQUEST_URL = "https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson&eventtype=earthquake&orderby=time&minmag=3&limit=100";
        }
        String mag;
        // "All Magnitude" maps to a 1.0 lower bound. Other entries are sent as they are, so they
        // must be numeric labels.
        if (magSpinner.getSelectedItem().toString().equals("All Magnitude")) {
            mag = "1.0";
        } else {
            mag = magSpinner.getSelectedItem().toString();
        }
        Uri.Builder builder = Uri.parse(USGS_REQUEST_URL).buildUpon();
        // appendQueryParameter adds a parameter after those already in the base URL and does not
        // replace its minmag.
        builder.appendQueryParameter("minmag", mag);

        // orderby is sent only for time and magnitude; distance order is produced on the device
        // after the response.
        if (checkedItem == 0 || checkedItem == 2) {
            builder.appendQueryParameter("orderby", sortBy);

        }
        if (dateStarted && dateEnded) {
            // Different days are sent as a plain starttime and endtime range.
            if (!startingDate.equals(endingDate)) {

                builder.appendQueryParameter("starttime", startingDate);
                builder.appendQueryParameter("endtime", endingDate);
            } else {
                builder.appendQueryParameter("starttime", startingDate);
                // For one day, endtime is sent empty, and the response listener keeps only events
                // whose local date equals compareDate.
                builder.appendQueryParameter("endtime", "");
            }
            builder.appendQueryParameter("limit", "");
        }

        // Volley runs both listeners on the main thread, so they can touch the views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing key anywhere jumps to the catch. That skips the adapter
                            // update, and events already added stay in earthquakes.
                            JSONArray features = response.getJSONArray("features");
                            for (int i = 0; i < features.length(); i++) {

                                JSONObject feature = features.getJSONObject(i);
                                JSONObject properties = feature.getJSONObject("properties");
                                JSONArray coordinates = feature.getJSONObject("geometry")
                                        .getJSONArray("coordinates");
                                double magnitude = properties.getDouble("mag");
                                String place = properties.getString("place");
                                long time = properties.getLong("time");
                                String url = properties.getString("url");
                                // GeoJSON coordinates are ordered longitude, latitude, depth.
                                double depth = coordinates.getDouble(2);
                                double latitude = coordinates.getDouble(1);
                                double longitude = coordinates.getDouble(0);


                                // The constructor takes longitude before latitude; the last two
                                // arguments are left null.
                                Earthquakes earthquake = new Earthquakes(magnitude, place, time, depth, longitude, latitude, url, null, null);
                                earthquakes.add(earthquake);

                            }
                            if (isDistanceAwaySorting) {
                                // Distances need the user's coordinates; without a location the
                                // list keeps the server's order.
                                if(currentLocation!=null) {
                                    for (int i = 0; i < earthquakes.size(); i++) {
                                        float[] results = new float[10];
                                        Location.distanceBetween(currentLatitude, currentLongitude, earthquakes.get(i).getmLatitude(),
                                                earthquakes.get(i).getmLongitude(), results);
                                        // distanceBetween writes metres into results[0]. Casting
                                        // and then integer division truncate, so 12345.6 m becomes
                                        // 12345 and then 12 km.
                                        int distanceAway = (int) results[0];
                                        distanceAway = distanceAway / 1000;
                                        earthquakes.get(i).setDistanceAway(distanceAway);

                                    }
                                    Collections.sort(earthquakes, Earthquakes.distanceComparator);
                                }
                            }
                            if (dateStarted && dateEnded) {
                                if (startingDate.equals(endingDate)) {
                                    // Rebuilt for every single-day response so no earlier search's
                                    // matches remain.
                                    copyEarthquake = new ArrayList<>();
                                    int j = 0;
                                    for (int i = 0; i < earthquakes.size(); i++) {
                                        Date dateObject = new Date(earthquakes.get(i).getmTimeInMilliseconds());
                                        // formatDate uses the device's default time zone, so an
                                        // event matches the local calendar day it fell on.
                                        String eventDate = formatDate(dateObject);
                                        if (compareDate.equals(eventDate)) {
                                            copyEarthquake.add(j,
                                                    earthquakes.get(i));
                                            j++;
                                        }
                                    }
                                }
                            }
                            // A single-day search shows the filtered copy; any other search shows
                            // the full list.
                            if (dateStarted && dateEnded) {
                                if (startingDate.equals(endingDate)) {
                                    mAdapter = new EarthquakesAdapter(context, copyEarthquake);
                                } else {
                                    mAdapter = new EarthquakesAdapter(context, earthquakes);
                                }
                            } else {
                                mAdapter = new EarthquakesAdapter(context, earthquakes);
                            }
                            // A new adapter is created per fetch, so the list always reflects only
                            // the latest response.
                            earthquakeListView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Null array", Toast.LENGTH_SHORT).show();

                        }
                        // The empty-state views are reset first and shown again below only if a
                        // check fails.
                        imageView.setVisibility(View.INVISIBLE);
                        tryAgainButton.setVisibility(View.INVISIBLE);
                        searchRefreshLayout.setRefreshing(false);
                        searchButton.setVisibility(View.VISIBLE);
                        // Checks the unfiltered list, so "No Earthquakes Found" means the server
                        // returned nothing.
                        if (earthquakes.isEmpty()) {
                            searchButton.setVisibility(View.INVISIBLE);
                            imageView.setVisibility(View.VISIBLE);
                            tryAgainButton.setVisibility(View.VISIBLE);
                            tryAgainButton.setText("Try Again");
                            imageView.setImageResource(R.drawable.ic_koala);
                            Toast.makeText(context, "No Earthquakes Found", Toast.LENGTH_LONG).show();

                        } else if (dateStarted && dateEnded) {
                            // The server returned events, but none fell on the chosen local day.
                            if (startingDate.equals(endingDate) && copyEarthquake.isEmpty()) {
                                searchButton.setVisibility(View.INVISIBLE);
                                imageView.setVisibility(View.VISIBLE);
                                tryAgainButton.setVisibility(View.VISIBLE);
                                tryAgainButton.setText("Try Again");
                                imageView.setImageResource(R.drawable.ic_koala);
                                Toast.makeText(context, "Too old Record for Fetching", Toast.LENGTH_LONG).show();

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Each known Volley error type gets its own message and stops the refresh spinner.
                if (error instanceof NetworkError) {
                    Toast.makeText(context, "No Connection", Toast.LENGTH_SHORT).show();
                    searchRefreshLayout.setRefreshing(false);
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(context, "Time Out Error", Toast.LENGTH_SHORT).show();
                    searchRefreshLayout.setRefreshing(false);
                } else if (error instanceof ServerError) {
                    // A server error shows the date-range explanation views and removes the result
                    // image.
                    findViewById(R.id.iview56).setVisibility(View.VISIBLE);
                    findViewById(R.id.DateRange).setVisibility(View.VISIBLE);
                    findViewById(R.id.tvDateRangeDescription).setVisibility(View.VISIBLE);
                    findViewById(R.id.Image56).setVisibility(View.GONE);
                    searchRefreshLayout.setRefreshing(false);
                } else if (error instanceof ParseError) {
                    Toast.makeText(context, "Parse Error", Toast.LENGTH_SHORT).show();
                    searchRefreshLayout.setRefreshing(false);
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(context, "Auth Error", Toast.LENGTH_SHORT).show();
                    searchRefreshLayout.setRefreshing(false);
                }
                error.printStackTrace();


            }
        });

        // The request goes onto the request queue shared through MySingleton.
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Reached both as a LocationListener callback and by the direct call from parseJSON, which
        // relies on these fields before building the URL.
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intent i;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Closes the screen when the toolbar's up arrow is pressed.
                finish();
                super.onBackPressed();
                break;

            case R.id.sort:
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                builder.setTitle("Sort Earthquakes By");
                // The choice is stored and the dialog closes; nothing is fetched, so the new order
                // applies from the next search on.
                builder.setSingleChoiceItems(SORTBY, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            sortBy = "time";
                            checkedItem = 0;
                            isDistanceAwaySorting = false;

                        } else if (i == 2) {
                            sortBy = "magnitude";
                            checkedItem = 2;
                            isDistanceAwaySorting = false;
                        } else if (i == 1) {
                            // sortBy keeps its previous value here, but it is not sent because
                            // checkedItem is 1.
                            checkedItem = 1;
                            isDistanceAwaySorting = true;
                        }
                        dialogInterface.dismiss();
                    }
                });

                // Cancel only closes the dialog and leaves the stored choice unchanged.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                break;

            case R.id.setting:

                i = new Intent(context, SettingActivity.class);
                startActivity(i);
                break;

            case R.id.about:
                i = new Intent(context, AboutActivity.class);
                startActivity(i);
                break;

            case R.id.feedback:
                // Opens the app's store page through the market URI scheme.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + APP_PNAME)));
                break;
            default:
                break;
        }

        // Every branch falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Produces the same day-month-year order, and the same English month names, as compareDate so
     * the two can be compared as strings.
     */
    private String formatDate(Date dateObject) {
        // Locale.US keeps month abbreviations in English to match MONTHS, and the day is unpadded
        // to match compareDate's dayOfMonth.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
        return dateFormat.format(dateObject);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Required LocationListener callbacks; only onLocationChanged changes any state.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {

    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
