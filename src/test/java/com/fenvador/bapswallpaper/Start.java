/*
 * Builds a grid intent from the title and images system properties and launches the activity. It
 * idles the whole polling period so images can load, prints the toolbar title and cell count, then
 * draws the decor view into a bitmap and writes it as a PNG.
 */
package com.fenvador.bapswallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenvador.bapswallpaper.activities.ImageGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Starts the app as its launcher would, in Robolectric, the host here:
 * mvn -q test -Dtest=Start -Dtitle="Photo " -Dimages=URL,URL
 * It prints the toolbar title and the number of cells, and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class);
        String images = System.getProperty("images", "");
        // Without an images property, "".split(",") gives one empty string, so the grid gets a
        // single empty cell.
        intent.putStringArrayListExtra("KEY_IMAGES", new ArrayList<>(Arrays.asList(images.split(","))));
        intent.putExtra("KEY_TITLE", System.getProperty("title", ""));
        ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        // A condition that is never true runs all 400 rounds, giving downloads time to finish
        // before drawing.
        Images.idleUntil(() -> false);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Cells: " + activity.recyclerView.getChildCount());
        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view, so the PNG matches the screen Robolectric laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project root,
        // where target exists.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
