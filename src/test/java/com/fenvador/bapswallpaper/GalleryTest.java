/*
 * Robolectric tests of the grid screen, fed through the KEY_IMAGES and KEY_TITLE extras with
 * images from a per-test local server. They check the title, the cells and their loaded images,
 * and the banner, and that an intent without extras gives an empty grid. They also check that
 * tapping a cell opens the full-screen viewer at that position with the same list. assertGrid
 * checks the column count and cell width on a phone in both orientations and on a tablet.
 */
package com.fenvador.bapswallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.facebook.ads.AdView;
import com.fenvador.bapswallpaper.activities.FullScreenImageGalleryActivity;
import com.fenvador.bapswallpaper.activities.ImageGalleryActivity;

import gallery.adapters.ImageAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private Images images;

    @Before
    public void serve() throws Exception {
        this.images = new Images();
    }

    @After
    public void stop() {
        this.images.server.stop(0);
    }

    private ActivityController<ImageGalleryActivity> start(String... urls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class);
        intent.putStringArrayListExtra("KEY_IMAGES", new ArrayList<>(Arrays.asList(urls)));
        intent.putExtra("KEY_TITLE", "Photo ");
        return Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup();
    }

    /**
     * Child index matches adapter position only while the grid is unscrolled and every cell is
     * laid out.
     */
    private static ImageView cell(ImageGalleryActivity activity, int position) {
        return activity.recyclerView.getChildAt(position).findViewById(R.id.iv);
    }

    @Test
    public void showsTitleCellsLoadedImagesAndBanner() throws Exception {
        // The empty third URL still gets a cell but loads nothing, so its ImageView keeps no
        // drawable. The wait is on the second cell turning green.
        ImageGalleryActivity activity = start(this.images.url(Color.RED), this.images.url(Color.GREEN), "").get();
        Images.idleUntil(() -> Images.shows(cell(activity, 1), Color.GREEN));

        assertEquals("Photo ", activity.getSupportActionBar().getTitle());
        assertEquals(3, activity.recyclerView.getChildCount());
        assertTrue(Images.shows(cell(activity, 0), Color.RED));
        assertTrue(Images.shows(cell(activity, 1), Color.GREEN));
        assertNull(cell(activity, 2).getDrawable());
        LinearLayout banner = activity.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void withoutExtrasShowsAnEmptyGrid() {
        ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class).setup().get();
        // Missing extras must give zero items rather than a crash.
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void tappingACellOpensItFullScreen() throws Exception {
        ImageGalleryActivity gallery = start(this.images.url(Color.RED), this.images.url(Color.BLUE)).get();
        // Clicks the fl frame of the second cell. The intent must carry position 1 and the same
        // URL list.
        gallery.recyclerView.getChildAt(1).findViewById(R.id.fl).performClick();

        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FullScreenImageGalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("KEY_POSITION", -1));
        assertEquals(gallery.imageUrls, intent.getStringArrayListExtra("KEY_IMAGES"));
        FullScreenImageGalleryActivity full = Robolectric.buildActivity(FullScreenImageGalleryActivity.class, intent).setup().get();
        Images.idleUntil(() -> Images.shows(full.imageView, Color.BLUE));
        // The viewer's title is the passed title followed by position plus one: "Photo " and 1
        // give "Photo 2".
        assertEquals("Photo 2", full.getSupportActionBar().getTitle());
        assertTrue(Images.shows(full.imageView, Color.BLUE));
        assertTrue(full.progressView.getAnimation().hasStarted());
    }

    /**
     * The expected cell width is display width integer-divided by columns: a 320-pixel width and 3
     * columns give 106.
     */
    private static void assertGrid(ImageGalleryActivity activity, int columns) {
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(columns, ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(width / columns, ((ImageAdapter) activity.recyclerView.getAdapter()).itemWidth);
    }

    @Test
    public void rotationRebuildsThePhoneGrid() {
        ActivityController<ImageGalleryActivity> controller = start(this.images.url(Color.RED));
        ImageGalleryActivity activity = controller.get();
        assertGrid(activity, 3);
        int portraitWidth = ((ImageAdapter) activity.recyclerView.getAdapter()).itemWidth;

        // assertSame means Robolectric did not recreate the activity, so it handles the change
        // itself and must rebuild the grid there. Smallest width stays below 600, so there are
        // still 3 columns, but each is wider.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertGrid(activity, 3);
        assertTrue(((ImageAdapter) activity.recyclerView.getAdapter()).itemWidth > portraitWidth);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletGridHasFourColumns() {
        assertGrid(start(this.images.url(Color.RED)).get(), 4);
    }
}
