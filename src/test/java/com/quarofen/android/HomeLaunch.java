package com.quarofen.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its host does, for stubs/run-home.sh (not part of the test suite): the
 * host grants the location permissions and knows the device's position, then the launcher opens.
 * Prints what the three statistics lists show and saves the screen as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
public class HomeLaunch {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(Double.parseDouble(System.getProperty("lat", "34.05")));
        location.setLongitude(Double.parseDouble(System.getProperty("lng", "-118.25")));
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        FinishHomeactivity home = Robolectric.buildActivity(FinishHomeactivity.class).setup().get();
        View progressBar = home.findViewById(R.id.horizontalProgressBar);
        long end = System.currentTimeMillis() + 20000;
        long settled = Long.MAX_VALUE;
        while (System.currentTimeMillis() < Math.min(end, settled)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (progressBar.getVisibility() != View.VISIBLE && settled == Long.MAX_VALUE) {
                settled = System.currentTimeMillis() + 1500;
            }
            Thread.sleep(50);
        }
        String[] headings = {"Earthquakes", "Biggest earthquakes", "Near you"};
        int[] lists = {R.id.totalEarthquakeRecyclerView, R.id.biggestEarthquakeRecyclerView, R.id.nearEarthquakeRecyclerView};
        for (int l = 0; l < lists.length; l++) {
            System.out.println(headings[l] + ":");
            RecyclerView.Adapter adapter = ((RecyclerView) home.findViewById(lists[l])).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) home.findViewById(lists[l]), 0);
                adapter.bindViewHolder(holder, i);
                System.out.println("  " + ((TextView) holder.itemView.findViewById(R.id.staticsTitle)).getText()
                        + " | " + ((TextView) holder.itemView.findViewById(R.id.staticsValue)).getText()
                        + " | " + ((TextView) holder.itemView.findViewById(R.id.staticsPlace)).getText());
            }
        }
        View decor = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + png.getAbsolutePath());
    }
}
