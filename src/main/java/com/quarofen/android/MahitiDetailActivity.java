package com.quarofen.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Detail screen for the earthquake passed in the "Earthquake Item" extra. It shows magnitude,
 * depth, time, distance from the device and a map marker. Distance and depth units follow the
 * "distanceFormat" preference, and the clock style follows "timeFormat".
 */
public class MahitiDetailActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener {
    private GoogleMap mMap;
    private double latitude;
    private double longitude;
    Earthquakes earthquake;
    private double currentLatitude;
    private double currentLongitude;
    /**
     * Static, so every instance of this screen shares the map type last read in onMapReady.
     */
    public static int mapType;
    boolean isFromNotification;
    Location currentLocation;
    static int count = 1;
    Context context;
    /**
     * user preferences.
     */
    private SharedPreferences sharedPrefs;
    /**
     * name of the shared preference file for storing the map type.
     */
    public static final String SHARED_PREFS_MAP_TYPE = "sharedPrefNews";
    /**
     * Kept as fields because the share menu item reuses the same date and time text.
     */
    String formattedDate,formattedTime;
    private int adcount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {        //Override onCreate
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);      //Set the custom layout
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Toolbar toolbar = findViewById(R.id.toolbar);     //Initialize toolbar and colors
        toolbar.setTitle("Details");
        toolbar.setBackgroundColor(getColor(R.color.backColor));
        setSupportActionBar(toolbar);           //Add support of toolbar to this activity
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE); //Initialize location manager
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Null when the network provider has no cached fix; the distance row is then hidden.
            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);       //Initialize currentLocation
        }
        if(currentLocation!=null) {
            // Called directly to copy the cached fix into currentLatitude and currentLongitude. It
            // must run before the distance calculation below, which reads those two fields.
            onLocationChanged(currentLocation);     //Invoke on location changed
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);     //initialize map fragment
        mapFragment.getMapAsync(this);
        Intent intent = getIntent();                                        //Get intent from parent activity
        // Every caller must supply this extra; without it earthquake is null and the next line
        // throws.
        earthquake = intent.getParcelableExtra("Earthquake Item");         //Initialize earthquake object to current item object
        isFromNotification = intent.getBooleanExtra("IsFromNotification", false);
        double currentMagnitude = earthquake.getmMagnitude();              //Initialize all the details to TextViews
        double currentDepth = earthquake.getmDepth();
        long eventTime = earthquake.getmTimeInMilliseconds();
        String place = earthquake.getmLocation();
        longitude = earthquake.getmLongitude();
        latitude = earthquake.getmLatitude();
        TextView magnitudeText = findViewById(R.id.magiiiText);
        magnitudeText.setText(formatMagnitude(currentMagnitude));
        TextView depthText = findViewById(R.id.depthText);
        // Only "Kilometer" (any case) gives km; an unset preference falls back to "" and therefore
        // to miles.
        String distanceFormat = sharedPrefs.getString("distanceFormat", "");
        if(distanceFormat.equalsIgnoreCase("Kilometer"))
            depthText.setText(formatMagnitude(currentDepth) + "km");
        else
        {
            double milesPerKilometer = 0.621371;
            // Depth is first rounded to one decimal, then converted: 10.04 km becomes "10.0", and
            // times 0.621371 that shows "6.21 Miles". The rounding uses a point, which
            // Double.valueOf reads in every locale.
            depthText.setText(String.format("%.2f",(Double.valueOf(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(currentDepth)) * milesPerKilometer))+" Miles");
        }
        TextView locationTextView = findViewById(R.id.locationTextView);
        locationTextView.setText(place);
        // eventTime is in epoch milliseconds.
        Date eventDate = new Date(eventTime);
        formattedDate = formatDate(eventDate);
         String timeFormat = sharedPrefs.getString("timeFormat", "");
        // Only "12 Hours" (any case) gives "4:30 PM" style; anything else, including unset, gives
        // 24-hour "16:30".
        if(timeFormat.equalsIgnoreCase("12 Hours"))
            formattedTime= formatTime(eventDate);
        else
            formattedTime= formatTimeEnglish(eventDate);
        TextView timeText = findViewById(R.id.timeText);
        timeText.setText(formattedDate + ", " + formattedTime);
        TextView distanceText= findViewById(R.id.distanceText);
        if(currentLocation!=null) {
            float results[] = new float[10];
            // results[0] receives the distance in metres.
            Location.distanceBetween(currentLatitude, currentLongitude, latitude, longitude, results);
            int distance = (int) results[0];
            // Integer division floors to whole kilometres: 1999 m gives 1 km. Miles are converted
            // from this floored figure, so 1 km shows "0.62 Miles".
            distance = distance / 1000;
            if(distanceFormat.equalsIgnoreCase("Kilometer"))
                distanceText.setText(distance + " km");
            else
            {
                double milesPerKilometer = 0.621371;
                distanceText.setText(String.format("%.2f",(distance * milesPerKilometer))+" Miles");
            }
        }
        else
        {
            RelativeLayout relativeDistance=findViewById(R.id.relativeDistance);
            // With no fix there is no distance, so the whole row is removed rather than showing 0.
            relativeDistance.setVisibility(View.GONE);
        }
        Button infoButton= findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {        //Add listener to Open in browser button
            @Override
            public void onClick(View v) {
                // Opens the event's URL in whatever app handles ACTION_VIEW for it.
                Uri earthquakeUri = Uri.parse(earthquake.getmUrl());
                Intent websiteIntent = new Intent(Intent.ACTION_VIEW, earthquakeUri);
                startActivity(websiteIntent);
            }
        });
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {       //Runs on instantiation of map
        mMap = googleMap;                               //Initialize custom map to current map
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);        //Check for permission before proceeding
        }
        LatLng locationOfEarthquake = new LatLng(latitude, longitude);      //LAt lng object for location of the earthquake
        mMap.addMarker(new MarkerOptions().position(locationOfEarthquake).title("Location Of Earthquake"));     //Add a marker at peculiar location
        CameraPosition cameraPosition = new CameraPosition.Builder().target(locationOfEarthquake).zoom(9).build();  //Build a camera position obect sest to the location
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));  //animate the camera to the build opsition
        // Read from the SHARED_PREFS_MAP_TYPE file that saveData writes, not from the default
        // preferences. Falls back to the normal map when nothing is saved.
        mapType = getSharedPreferences(SHARED_PREFS_MAP_TYPE, MODE_PRIVATE).getInt("mapType", GoogleMap.MAP_TYPE_NORMAL); //Initialize class variable mapTYpe to saved SharedPreferences
        mMap.setMapType(mapType);       //Set the map type to initialized mapType typedef
    }
    /**
     * Return the formatted magnitude string showing 1 decimal place (i.e. "3.2")
     * from a decimal magnitude value.
     */
    private String formatMagnitude(double magnitude) {      //Return formatted magnitude
        DecimalFormat magnitudeFormat = new DecimalFormat("0.0");   //Return decimal format object o convert to 1 decimal place String
        return magnitudeFormat.format(magnitude);
    }
    /**
     * Return the formatted date string (i.e. "Mar 03, 1984") from a Date object.
     */
    private String formatDate(Date dateObject) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("LLL dd, yyyy");
        return dateFormat.format(dateObject);   //Generate date, month, year format
    }
    /**
     * Return the formatted date string (i.e. "4:30 PM") from a Date object.
     */
    private String formatTime(Date dateObject) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        return timeFormat.format(dateObject);   //Generate time 12 hours format
    }
    private String formatTimeEnglish(Date dateObject) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        return timeFormat.format(dateObject);   //Generate time 24 hours format
    }
    @Override
    public void onLocationChanged(Location location) {    //Do when location changes
        currentLatitude = location.getLatitude();           //Keep track of current location
        currentLongitude = location.getLongitude();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {     //Switch foe the item
            case R.id.normal_map:
                saveData(GoogleMap.MAP_TYPE_NORMAL);//Save the map type to normal
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);         //Set according to item pressed
                return true;
            case R.id.satellite_map:
                saveData(GoogleMap.MAP_TYPE_SATELLITE);
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                return true;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Depth in the shared text is always in km, whatever distanceFormat says.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        earthquake.getmLocation() + "\n" +
                                "Magnitude:" + formatMagnitude(earthquake.getmMagnitude()) +
                                "\n" + "Time:" + formattedDate + ", " + formattedTime +
                                "\n" + "Depth:" + formatMagnitude(earthquake.getmDepth()) + "km" +
                                "\n\n" + "https://play.google.com/store/apps/details?id=com.quarofen.android");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "EarthquakeApp");
                startActivity(Intent.createChooser(sendIntent, "Share Using"));
                // This case uses break instead of return, so sharing also reaches
                // super.onOptionsItemSelected.
                break;
            case R.id.terrain_map:
                saveData(GoogleMap.MAP_TYPE_TERRAIN);
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                return true;
            case R.id.hybrid_map:
                saveData(GoogleMap.MAP_TYPE_HYBRID);
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                return true;
            case android.R.id.home:                                     //back button pressed
                finish();       //finish activity
                super.onBackPressed();  //invoke superclass function
                // When the screen was opened from a notification, FinishHomeactivity is started
                // after it closes.
                if (isFromNotification) {   //if notification entry point
                    Intent intent = new Intent(this, FinishHomeactivity.class);     //Explicitly open FinishHomeactivity
                    startActivity(intent);
                }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {   //Override back presser
        super.onBackPressed();      //Invoke super class back pressed
        // Same notification handling as the toolbar home button.
        if (isFromNotification) {   //if notification entry point
            Intent intent = new Intent(this, FinishHomeactivity.class); //Explicitly open FinishHomeactivity
            startActivity(intent);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu options from the res/menu/detail_menu.xml file.
        getMenuInflater().inflate(R.menu.detail_menu, menu);    //Inflate XMl for menu
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * apply() writes to disk asynchronously, but the next read of this file sees the new value at
     * once.
     */
    public void saveData(int type) {      //Save map type to recreate state
        SharedPreferences settings = getSharedPreferences(SHARED_PREFS_MAP_TYPE, MODE_PRIVATE);  //Getinstance of sharedpreferences
        SharedPreferences.Editor editor = settings.edit();  //Store the state to shared preferences
        editor.putInt("mapType", type);
        editor.apply();
    }
}
