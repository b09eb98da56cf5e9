/*
 * Runs as a scheduled job that fetches recent earthquakes from a GeoJSON feed and posts up to four
 * notifications plus a group summary. onCreate takes the cached network location and, on the first
 * creation in the process, seeds updateTime. onStartJob hands off to a worker thread that calls
 * parseJSON, which builds the query from stored settings and queues a Volley request. The response
 * listener turns features into Earthquakes, posts notifications, plays a sound and saves the time
 * of the last notification, so the next run's updatedafter starts there.
 */
package com.quarofen.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationJobService extends JobService implements LocationListener {
    /**
     * Set by onStopJob and read only once, just before parseJSON, so a stop that arrives after the
     * request is queued has no effect on it.
     */
    private boolean jobCancelled = false;
    /**
     * Static, so it survives across service instances in one process: the first onCreate seeds
     * updateTime and raises this to 2. From then on parseJSON always takes updateTime from saved
     * preferences.
     */
    public static int launchCount = 1;
    /**
     * Rebuilt on every parseJSON call, filled and read by the response listener; its size also
     * drives the count shown in the summary.
     */
    private ArrayList<Earthquakes> earthquakes;
    private double currentLatitude;
    private double currentLongitude;
    /**
     * Cached network fix, or null when either location permission is missing or no fix exists;
     * null makes parseJSON query without latitude, longitude and radius.
     */
    private Location currentLocation;
    /**
     * Group key shared by every per-quake notification and by the summary, so the system bundles
     * them together.
     */
    String EARTHQUAKE_NOTIFICATION = "EARTHQUAKE_NOTIFICATION";
    /**
     * Value sent as updatedafter: either a UTC date in yyyy-MM-dd form or a saved timestamp in
     * yyyy-MM-dd'T'HH:mm:ssZ form.
     */
    private static String updateTime;
    SharedPreferences sharedPrefs;
    /**
     * Name of a separate preferences file, distinct from the default settings, that holds only the
     * last notification time under ISODATE.
     */
    public static final String SHARED_PREFS_DATE = "sharedPrefsDate";
    public static final String ISODATE = "isodate";
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Runs parseJSON off the main thread. parseJSON only queues the request, so jobFinished is
     * called as soon as queuing returns, with false meaning no reschedule; the response is handled
     * later in Volley's callback.
     */
    private void doBackgroundWork(final JobParameters parameters) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (jobCancelled) {
                    return;
                }
                parseJSON();
                jobFinished(parameters, false);
            }
        }).start();
    }

    @Override
    public void onCreate() {
        Context context = getApplicationContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both fine and coarse permission must be granted; the network provider's cached fix is
        // read once here, and no updates are requested.
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // Only the first instance in the process takes this branch. parseJSON later overwrites the
        // date with loadData, whose fallback is the same getCurrentDate value when nothing is
        // saved.
        if (launchCount == 1) {
            updateTime = getCurrentDate();
            launchCount++;
        }
    }

    private void parseJSON() {
        // After onCreate, launchCount is at least 2, so this runs on every call and reads the last
        // saved timestamp.
        if (launchCount > 1) {
            updateTime = loadData();
        }
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String radius;
        Calendar calendar = Calendar.getInstance();
        // starttime is formatted in the device's default time zone, unlike getCurrentDate, which
        // uses UTC, so near midnight the two dates can differ by a day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // create a new date string
        String starttime = simpleDateFormat.format(calendar.getTime());
        String url;
        if (currentLocation != null) {
            // Reuses the listener callback to copy the last known fix into currentLatitude and
            // currentLongitude.
            onLocationChanged(currentLocation);
            // Radius in km, stored as a string; "1000" when unset.
            radius = sharedPrefs.getString("radiusNotification", "1000");
            // updateTime goes through Uri.encode because the saved form holds ':' and '+'. For
            // example, a value ending in 12:30:00+0530 becomes 12%3A30%3A00%2B0530, whereas a bare
            // '+' would be read as a space. limit=10 caps the features returned.
            url = "https://earthquake.usgs.gov/fdsnws/event/1/query?eventtype=earthquake&latitude=" + currentLatitude + "&longitude=" + currentLongitude + "&maxradiuskm=" + radius + "&updatedafter=" + Uri.encode(updateTime) + "&starttime=" + starttime + "&limit=10";
        } else
            url = "https://earthquake.usgs.gov/fdsnws/event/1/query?eventtype=earthquake&updatedafter=" + Uri.encode(updateTime) + "&starttime=" + starttime + "&limit=10";
        earthquakes = new ArrayList<Earthquakes>();

        String minMagnitude = sharedPrefs.getString(
                getString(R.string.settings_mag_key_notification),
                getString(R.string.settings_mag_default_notification)
        );

        String orderBy = sharedPrefs.getString(
                getString(R.string.settings_order_by_key),
                getString(R.string.settings_order_by_default)
        );

        // parse breaks apart  the URI string that's passed into its parameter
        Uri baseUri = Uri.parse(url);

        // buildUpon prepares the baseUri that we just parsed so we can add query parameters to it
        Uri.Builder uriBuilder = baseUri.buildUpon();

        // Append query parameter and it's value.
        uriBuilder.appendQueryParameter("format", "geojson");
        // Only "magnitude" and "time" are passed through; otherwise the feed orders by time.
        if (orderBy.equals("magnitude") || orderBy.equals("time"))
            uriBuilder.appendQueryParameter("orderby", orderBy);
        // minmag is passed exactly as stored, with no range check here.
        uriBuilder.appendQueryParameter("minmag", minMagnitude);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, uriBuilder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A missing key or wrong type in any feature throws and ends the loop;
                            // features parsed before it are kept and still notified.
                            JSONArray features = response.getJSONArray("features");
                            for (int i = 0; i < features.length(); i++) {
                                JSONObject feature = features.getJSONObject(i);
                                JSONObject properties = feature.getJSONObject("properties");
                                JSONObject geometry = feature.getJSONObject("geometry");
                                // GeoJSON coordinates are ordered longitude, latitude, depth,
                                // hence indices 0, 1 and 2 below.
                                JSONArray coordinatesArray = geometry.getJSONArray("coordinates");
                                double magnitude = properties.getDouble("mag");
                                String location = properties.getString("place");
                                long timeInMilliSecond = properties.getLong("time");
                                String url = properties.getString("url");
                                double depth = coordinatesArray.getDouble(2);
                                double latitude = coordinatesArray.getDouble(1);
                                double longitude = coordinatesArray.getDouble(0);
                                // The constructor takes longitude before latitude; its last two
                                // arguments are passed as null.
                                Earthquakes earthquake = new Earthquakes(magnitude, location, timeInMilliSecond, depth, longitude, latitude, url, null, null);
                                earthquakes.add(earthquake);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!earthquakes.isEmpty()) {
                            for (int i = 0; i < earthquakes.size(); i++) {
                                // Caps notifications at four: with seven features, ids 0 to 3 are
                                // posted and the summary reports 4.
                                if (i == 4)
                                    break;
                                else {
                                    // The index doubles as notification id and PendingIntent
                                    // request code, so each of the four keeps its own tap target,
                                    // and a later run with the same index replaces it.
                                    showNotification(String.valueOf(earthquakes.get(i).getmMagnitude()),
                                            earthquakes.get(i).getmLocation(), i, earthquakes.get(i));
                                    // Saved after each notification as local time with a numeric
                                    // offset such as +0530. That value, encoded, becomes the next
                                    // run's updatedafter.
                                    updateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
                                    saveData(updateTime);
                                }
                            }
                            // The summary and its sound appear only when at least one feature was
                            // parsed.
                            showGroupNotification();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and error types not matched below only print the stack trace; the
                // others also show a short toast.
                if (error instanceof NetworkError) {
                    Toast.makeText(getBaseContext(),"No Connection", Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError) {
                    // timeouts are ignored silently
                } else if (error instanceof ServerError) {
                    Toast.makeText(getBaseContext(),"Server Error", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getBaseContext(),"Parse Error", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getBaseContext(),"Auth Error", Toast.LENGTH_SHORT).show();
                }
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(getBaseContext()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Within this class it is called only by parseJSON, with the cached fix.
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Posts one notification that opens MahitiDetailActivity with the quake as an extra. On API 26
     * and above the "General" channel is created before each post, because the builder below
     * targets that channel id.
     */
    public void showNotification(String title, String text, int id, Earthquakes earthquake) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "General";
            CharSequence name = "MyNotification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(this, MahitiDetailActivity.class);
        intent.putExtra("Earthquake Item", earthquake);

        // addNextIntentWithParentStack adds the activity's declared parents, so Back from the
        // detail screen goes to them instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request id, so a reused id opens the newest quake.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                id,  // Request id
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "General")
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_seismic)
                .setAutoCancel(true)
                .setContentText(text)
                .setGroup(EARTHQUAKE_NOTIFICATION)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        notificationManagerCompat.notify(id, builder.build());
    }

    /**
     * Plays the chosen sound, then posts the group summary under fixed id 101, which stays clear
     * of child ids 0 to 3.
     */
    public void showGroupNotification() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Values "0" to "3" pick one of four clips, and "3" is used when unset; any other value
        // plays nothing. Each player releases itself on completion.
        String soundChoice = sharedPrefs.getString("soundNotification", "3");
        if (soundChoice.equals("0")) {
            MediaPlayer media = MediaPlayer.create(getBaseContext(), R.raw.gotitdone);
            media.setOnCompletionListener(MediaPlayer::release);
            media.start();
        } else if (soundChoice.equals("1")) {
            MediaPlayer media1 = MediaPlayer.create(getBaseContext(), R.raw.juntos);
            media1.setOnCompletionListener(MediaPlayer::release);
            media1.start();
        } else if (soundChoice.equals("2")) {
            MediaPlayer media2 = MediaPlayer.create(getBaseContext(), R.raw.pieceofcake);
            media2.setOnCompletionListener(MediaPlayer::release);
            media2.start();
        } else if (soundChoice.equals("3")) {
            MediaPlayer media3 = MediaPlayer.create(getBaseContext(), R.raw.swiftly);
            media3.setOnCompletionListener(MediaPlayer::release);
            media3.start();
        }
        Notification summaryNotification = new NotificationCompat.Builder(getApplicationContext(), "General")
                .setContentTitle("Hii")
                .setContentText(Math.min(earthquakes.size(), 4) + " new messages")
                .setSmallIcon(R.drawable.ic_earthquake_notification_icon)
                .setStyle(new NotificationCompat.InboxStyle()
                        .addLine("Notification will work ")
                        .addLine("above version 6")
                        .setBigContentTitle(Math.min(earthquakes.size(), 4) + " new messages"))
                .setGroup(EARTHQUAKE_NOTIFICATION)
                .setAutoCancel(true)
                .setColorized(true)
                .setGroupSummary(true)
                .build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(NotificationJobService.this);
        notificationManagerCompat.notify(101, summaryNotification);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        doBackgroundWork(params);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        jobCancelled = true;
        return true;
    }

    /**
     * Today's date in UTC as yyyy-MM-dd; used by onCreate and as loadData's fallback when nothing
     * has been saved.
     */
    public static String getCurrentDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // set TimeZone
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // get today date
        Calendar calendar = Calendar.getInstance();
        // create a new date string
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * apply writes asynchronously. Each notification in the loop overwrites the previous value, so
     * the last one wins.
     */
    public void saveData(String date) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_DATE, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ISODATE, date);
        editor.apply();
    }

    /**
     * Returns the last saved timestamp, or today's UTC date when none exists.
     */
    public String loadData() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_DATE, MODE_PRIVATE);
        return sharedPreferences.getString(ISODATE, getCurrentDate());
    }
}
