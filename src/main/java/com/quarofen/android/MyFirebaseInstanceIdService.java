/*
 * Receives push messages, turns data payloads into earthquake notifications filtered by the user's
 * radius and minimum magnitude, and registers new messaging tokens with a backend.
 * onMessageReceived decides the path: a message with a notification part goes to showNotification,
 * while a data-only message, when the notification switch is on, goes to
 * showNotificationWithPayload. That method parses a JSON array under "json" and asks
 * shouldShowNotification about each item. Each item that passes becomes a notification that opens
 * MahitiDetailActivity with the earthquake parcel, grouped under one summary, and a single sound
 * plays if any item was shown. sharedPrefs is assigned in onMessageReceived and read by both later
 * methods, so they depend on that call running first.
 */
package com.quarofen.android;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIdService extends FirebaseMessagingService
{
    /**
     * Group key shared by every earthquake notification and the summary, so the system bundles
     * them together.
     */
    private String EARTHQUAKE_NOTIFICATION = "EARTHQUAKE_NOTIFICATION";
    /**
     * Assigned on each incoming message; the sound choice and shouldShowNotification read it.
     */
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;
    /**
     * Overwritten by each shouldShowNotification call with the last network fix, or null.
     */
    private Location currentLocation;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to false, so data-only messages are dropped until the user turns the switch on.
        boolean switchPref = sharedPrefs.getBoolean("notificationSwitch", false);
        super.onMessageReceived(remoteMessage);
        // Messages with a notification part skip the switch and the radius and magnitude filters
        // entirely.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            //Here is data
        } else if (remoteMessage.getData() != null && switchPref)
            try {
                // If a later item is malformed, the JSONException is only logged, and
                // notifications already posted for earlier items stay.
                showNotificationWithPayload(remoteMessage.getData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Uses the fixed id 0, so each such notification replaces the previous one. It posts to the
     * "General" channel, which it creates first, as showNotificationWithPayload does.
     */
    public void showNotification(String title, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("General", "MyNotification", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "General")
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_search_black_24dp)
                .setAutoCancel(true)
                .setContentText(message);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(0, builder.build());
    }

    public void showNotificationWithPayload(Map<String, String> data) throws JSONException {

        // Records whether any item passed, so the sound plays at most once per message rather than
        // once per item.
        boolean showOneItem = false;
        // The "json" entry must hold a JSON array string; each element is turned back into text
        // and parsed as an object.
        JSONArray notificationContainer = new JSONArray(data.get("json"));
        for (int i = 0; i < notificationContainer.length(); i++) {
            JSONObject notificationItem = new JSONObject(notificationContainer.get(i).toString());
            String latitude = notificationItem.getString("lat");
            String longitude = notificationItem.getString("lng");
            String magnitude = notificationItem.getString("magnitude");
            // Numbers arrive as strings and are parsed inside the filter; an item failing radius
            // or magnitude gets no notification.
            boolean showNotification = shouldShowNotification(latitude,longitude,magnitude);
            if (showNotification) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("General", "MyNotification", NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                // The item's string fields are parsed into numbers here; note that lng is passed
                // before lat.
                Earthquakes earthquake = new Earthquakes(Double.valueOf(notificationItem.getString("magnitude")), notificationItem.getString("location"), Long.valueOf(notificationItem.getString("time")), Double.valueOf(notificationItem.getString("depth")), Double.valueOf(notificationItem.getString("lng")), Double.valueOf(notificationItem.getString("lat")), notificationItem.getString("url"), null, null);
                Intent intent = new Intent(this, MahitiDetailActivity.class);
                intent.putExtra("Earthquake Item", earthquake);
                // Tells the detail screen it was opened from a notification, so going back starts
                // FinishHomeactivity.
                intent.putExtra("IsFromNotification", true);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                // Puts the detail screen's declared parent activities beneath it, so back
                // navigation has a stack to return to.
                stackBuilder.addNextIntentWithParentStack(intent);
                // The low 32 bits of the event time serve as both request code and notification
                // id. An event resent with the same time replaces its own notification, and
                // FLAG_UPDATE_CURRENT swaps in the new extras.
                PendingIntent pendingIntent = stackBuilder.getPendingIntent((int) notificationItem.getLong("time"), PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "General")
                        .setContentTitle(notificationItem.getString("magnitude"))
                        .setSmallIcon(R.drawable.ic_seismic)
                        .setLargeIcon(getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.ic_earthquake_notification_icon))
                        .setAutoCancel(true)
                        .setContentText("A " + notificationItem.getString("magnitude") + " earthquake has occurred " + notificationItem.getString("place"))
                        .setGroup(EARTHQUAKE_NOTIFICATION)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("A " + notificationItem.getString("magnitude") + " earthquake has occurred " + notificationItem.getString("place")))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                notificationManager.notify((int) notificationItem.getLong("time"), builder.build());
                // The summary uses the fixed id 101, so each shown item reposts the same single
                // summary instead of adding another.
                Notification summaryNotification =
                        new NotificationCompat.Builder(getApplicationContext(), "General")
                                .setContentTitle("Hii")
                                .setContentText("Two new messages")
                                .setSmallIcon(R.drawable.ic_earthquake_notification_icon)
                                //build summary info into InboxStyle template
                                .setStyle(new NotificationCompat.InboxStyle()
                                        .addLine("Notification will work ")
                                        .addLine("above version 6")
                                        .setBigContentTitle("2 new messages"))
                                //specify which group this notification belongs to
                                .setGroup(EARTHQUAKE_NOTIFICATION)
                                //set this notification as the summary for the group
                                .setAutoCancel(true)
                                .setColorized(true)
                                .setGroupSummary(true)
                                .build();
                NotificationManagerCompat.from(this).notify(101, summaryNotification);
                showOneItem = true;
            }
        }
        if (showOneItem) {
            // Defaults to "3"; values "0" to "3" each pick one raw sound, and any other value
            // plays nothing.
            String notificationSound = sharedPrefs.getString("soundNotification", "3");
            if (notificationSound.equals("0"))
                MediaPlayer.create(getBaseContext(), R.raw.gotitdone).start();
            else if (notificationSound.equals("1"))
                MediaPlayer.create(getBaseContext(), R.raw.juntos).start();
            else if (notificationSound.equals("2"))
                MediaPlayer.create(getBaseContext(), R.raw.pieceofcake).start();
            else if (notificationSound.equals("3"))
                MediaPlayer.create(getBaseContext(), R.raw.swiftly).start();
        }
    }

    /**
     * setLargeIcon needs a bitmap, so the drawable is rendered onto a new bitmap at its intrinsic
     * size.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Before Lollipop the drawable is wrapped and mutated, so drawing it does not change state
        // shared with other users of the same resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before drawing; they cover the whole bitmap so the drawable fills it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each new token is sent as soon as it is issued; a failure to build the request body is
        // only logged.
        try {
            sendTokenToServer(token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void sendTokenToServer(String token) throws JSONException {
        // Builds an https URL whose single path segment is submitToken.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .encodedAuthority("quake-backend.example")
                .appendPath("submitToken");
        // The POST body is a one-field object: {"fcmToken": token}.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("fcmToken", token);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, builder.build().toString(), jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success and failure are only logged; nothing here retries a failed
                        // upload.
                        Log.e("Reponse", response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Reponse", error.toString());
                        error.printStackTrace();
                    }
                }
        );

        // The request is only queued here; the listeners above run later when it completes.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Returns true when the quake is within the radius preference in km and its magnitude is at
     * least the magnitude preference.
     */
    boolean shouldShowNotification(String latitude,String longitude,String earthquakeMagnitude){
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        // Radius defaults to "1000" km; the magnitude threshold and its default come from string
        // resources.
        String radiusPref=sharedPrefs.getString("radiusNotification","1000");
        String magnitudePref = sharedPrefs.getString(getString(R.string.settings_mag_key_notification), getString(R.string.settings_mag_default_notification));
        // Starting at 0 means that without permission or any known location every quake counts as
        // inside the radius, leaving only the magnitude test.
        int distanceKm=0;
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            float results[]=new float[10];
            // Uses the current network fix, or else the coordinates this method stored on an
            // earlier call.
            if(currentLocation!=null || sharedPrefs.contains("lat")) {
                if (currentLocation == null) {
                    // Fall back to the last stored location
                    Location.distanceBetween(Double.valueOf(sharedPrefs.getString("lat", "0")), Double.valueOf(sharedPrefs.getString("lng", "0")), Double.valueOf(latitude), Double.valueOf(longitude), results);
                }
                else
                {
                    // Saves the fresh fix as strings so that a later call without a fix can fall
                    // back to it.
                    editor = sharedPrefs.edit();
                    editor.putString("lat",String.valueOf(currentLocation.getLatitude()));
                    editor.putString("lng",String.valueOf(currentLocation.getLongitude()));
                    editor.apply();
                    Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), Double.valueOf(latitude), Double.valueOf(longitude), results);
                }
                // results[0] is in meters; truncating and dividing by 1000 rounds down, e.g. 1,999
                // m gives 1 km.
                int distance = (int) results[0];
                distanceKm=distance/1000;
            }
        }
        // Example: radius "1000", distance 850 km, magnitude "4.5" against a threshold of "3.0"
        // returns true; a distance of 1200 km returns false. Values equal to either limit pass.
        return (distanceKm<=Double.valueOf(radiusPref)&& Double.valueOf(earthquakeMagnitude)>=Double.valueOf(magnitudePref));
    }
}
