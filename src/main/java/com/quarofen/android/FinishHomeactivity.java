/*
 * Home screen that, on each creation, records whether night mode is on and wires the search button
 * to open SearchGokuActivity. It asks for fine and coarse location if either is missing and
 * schedules NotificationJobService as a periodic job under a fixed id. Because the id is fixed,
 * scheduling again on every creation replaces the earlier job instead of adding another.
 */
package com.quarofen.android;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen: the statistics fragment and a button that opens the search. It asks for the
 * location permissions and schedules the background notification job.
 */
public class FinishHomeactivity extends AppCompatActivity {
    /**
     * Read by NotificationsActivity for its status bar colour.
     */
    public static boolean isNightMode;
    /**
     * JobScheduler keeps one job per id, so this constant makes repeated scheduling replace the
     * job.
     */
    public static final int NOTIFICATION_JOB_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Masks uiMode down to its night bits, so other bits such as the UI type cannot change the
        // result.
        isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        setContentView(R.layout.activity_home);
        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FinishHomeactivity.this, SearchGokuActivity.class));
            }
        });
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested together even when only one is missing.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        JobScheduler jobScheduler = getSystemService(JobScheduler.class);
        // 15 * 60 * 1000 is 900000 ms, which is 15 minutes and the shortest period JobScheduler
        // allows. The job runs only when some network is available.
        jobScheduler.schedule(new JobInfo.Builder(NOTIFICATION_JOB_ID, new ComponentName(this, NotificationJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(15 * 60 * 1000)
                .build());
    }
}
