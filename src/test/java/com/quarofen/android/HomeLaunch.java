/*
 * Opens the home screen at the position given by the lat and lng system properties and runs the
 * main looper until loading settles. It then prints each statistics list's cards and draws the
 * window into a PNG. Native graphics mode makes the drawing produce real pixels, and the qualifier
 * fixes a 400 by 780 dp screen.
 */
package com.quarofen.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        // Falls back to 34.05 and -118.25 when the properties are not set.
        QuakeHost.locate(Double.parseDouble(System.getProperty("lat", "34.05")), Double.parseDouble(System.getProperty("lng", "-118.25")));

        FinishHomeactivity home = Robolectric.buildActivity(FinishHomeactivity.class).setup().get();
        View progressBar = home.findViewById(R.id.horizontalProgressBar);
        long end = System.currentTimeMillis() + 20000;
        long settled = Long.MAX_VALUE;
        // Runs until 20 s pass or until 1.5 s after the progress bar first stops being visible,
        // whichever is sooner. If the bar hides at 3 s the loop ends near 4.5 s; if it never
        // hides, the loop ends at 20 s.
        while (System.currentTimeMillis() < Math.min(end, settled)) {
            shadowOf(Looper.getMainLooper()).idle();
            // settled is set only once, so later visibility changes cannot extend the wait.
            if (progressBar.getVisibility() != View.VISIBLE && settled == Long.MAX_VALUE) {
                settled = System.currentTimeMillis() + 1500;
            }
            // A real sleep lets replies from other threads reach the main looper between idles.
            Thread.sleep(50);
        }
        String[] headings = {"Earthquakes", "Biggest earthquakes", "Near you"};
        int[] lists = {R.id.totalEarthquakeRecyclerView, R.id.biggestEarthquakeRecyclerView, R.id.nearEarthquakeRecyclerView};
        for (int l = 0; l < lists.length; l++) {
            System.out.println(headings[l] + ":");
            for (String card : HomeTest.cards(home, lists[l])) {
                System.out.println("  " + card.replace("|", " | "));
            }
        }
        View decor = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist. PNG is lossless, so the
        // quality of 100 has no effect.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + png.getAbsolutePath());
    }
}
