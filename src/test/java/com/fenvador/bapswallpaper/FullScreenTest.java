/*
 * Robolectric tests of the full-screen viewer, each started by start on two served images, red
 * then blue, at position 1. Every test gets a fresh local image server from serve and loses it in
 * stop, and serve also resets storage to mounted. The tests check that the home and back actions
 * finish both screens, that set copies the shown image to the wallpaper, and that download saves
 * only with mounted storage and a granted permission. They also check the ads. Saves are expected
 * in the "Baps Wallpaper" folder, whose listFiles gives null while the folder does not exist,
 * which the tests read as nothing saved.
 */
package com.fenvador.bapswallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.fenvador.bapswallpaper.activities.FullScreenImageGalleryActivity;
import com.fenvador.bapswallpaper.activities.ImageGalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private Images images;
    private File folder;

    @Before
    public void serve() throws Exception {
        this.images = new Images();
        // The save test switches storage to removed and back, so each test starts from mounted.
        ShadowEnvironment.setExternalStorageState("mounted");
        this.folder = new File(Environment.getExternalStorageDirectory(), "Baps Wallpaper");
    }

    @After
    public void stop() {
        // A delay of 0 closes the server without waiting for open exchanges.
        this.images.server.stop(0);
    }

    private ActivityController<FullScreenImageGalleryActivity> start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenImageGalleryActivity.class);
        // KEY_POSITION 1 picks the second URL, so the viewer should show blue. start waits until
        // the view's centre pixel is blue, meaning loading finished.
        intent.putStringArrayListExtra("KEY_IMAGES", new ArrayList<>(Arrays.asList(this.images.url(Color.RED), this.images.url(Color.BLUE))));
        intent.putExtra("KEY_TITLE", "Photo ");
        intent.putExtra("KEY_POSITION", 1);
        ActivityController<FullScreenImageGalleryActivity> controller = Robolectric.buildActivity(FullScreenImageGalleryActivity.class, intent).setup();
        // idleUntil gives up after 400 rounds without failing, so a load that never ends shows up
        // in the later assertions.
        Images.idleUntil(() -> Images.shows(controller.get().imageView, Color.BLUE));
        return controller;
    }

    private File[] saved() throws Exception {
        // A finished save ends in a toast, so any toast text means the save task is done before
        // the folder is listed.
        Images.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return this.folder.listFiles();
    }

    @Test
    public void homeAndBackFinishBothScreens() throws Exception {
        // The same checks run on the grid screen and the full-screen viewer. Two instances are
        // built per kind because one is finished by home and one by back.
        for (boolean full : new boolean[]{false, true}) {
            Activity home = full ? start().get() : Robolectric.buildActivity(ImageGalleryActivity.class).setup().get();
            Activity back = full ? start().get() : Robolectric.buildActivity(ImageGalleryActivity.class).setup().get();
            assertFalse(home.onOptionsItemSelected(new RoboMenuItem(R.id.set)));
            assertFalse(home.isFinishing());
            assertTrue(home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            assertTrue(home.isFinishing());
            back.onBackPressed();
            assertTrue(back.isFinishing());
        }
    }

    @Test
    public void setPutsTheShownImageOnTheWallpaper() throws Exception {
        FullScreenImageGalleryActivity activity = start().get();
        activity.findViewById(R.id.set).performClick();

        // Robolectric's shadow keeps the bitmap set for each flag. The test expects it to be the
        // size of the image view with blue at its centre.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(activity.imageView.getWidth(), wallpaper.getWidth());
        assertEquals(activity.imageView.getHeight(), wallpaper.getHeight());
        assertEquals(Color.BLUE, wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
        assertEquals("Wallpaper Set Successfully!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheServedBytesOnlyToMountedStorage() throws Exception {
        // Granting up front sends download straight to saving instead of to a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        FullScreenImageGalleryActivity activity = start().get();
        // With storage removed, the click must not even create the folder.
        ShadowEnvironment.setExternalStorageState("removed");
        activity.findViewById(R.id.download).performClick();
        assertNull(this.folder.listFiles());

        ShadowEnvironment.setExternalStorageState("mounted");
        // The server answers 404 to any path not ending in .png, so this save fails. The test
        // waits for the progress dialog to close and expects no toast.
        activity.saveImage(this.images.url(Color.BLUE).replace(".png", ".gif"));
        Images.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.download).performClick();
        // A good save writes exactly one file named baps, then digits, then .jpg, holding the
        // served PNG bytes unchanged.
        File[] files = saved();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("baps\\d+\\.jpg"));
        assertArrayEquals(Images.png(Color.BLUE), Files.readAllBytes(files[0].toPath()));
        assertEquals(activity.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveAsksForStorageAndSavesOnlyWhenGranted() throws Exception {
        FullScreenImageGalleryActivity activity = start().get();
        activity.findViewById(R.id.download).performClick();
        // Without a grant, the click requests storage with code 123 and keeps the shown URL in
        // pendingUrl for use after the answer.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(activity.currentUrl, activity.pendingUrl);

        // -1 is PackageManager.PERMISSION_DENIED. The full 400 idle rounds give any save time to
        // run, and the folder must stay absent. 0, PERMISSION_GRANTED, then saves the pending URL.
        activity.onRequestPermissionsResult(123, new String[]{STORAGE}, new int[]{-1});
        Images.idleUntil(() -> false);
        assertNull(this.folder.listFiles());
        activity.onRequestPermissionsResult(123, new String[]{STORAGE}, new int[]{0});
        assertEquals(1, saved().length);
    }

    @Test
    public void adsShowABannerAndNoInterstitialUntilOneLoads() throws Exception {
        ActivityController<FullScreenImageGalleryActivity> controller = start();
        FullScreenImageGalleryActivity activity = controller.get();
        LinearLayout banner = activity.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // No interstitial loads under test, so set must not start another activity; destroy then
        // runs onDestroy.
        assertFalse(activity.interstitialAd.isAdLoaded());

        activity.findViewById(R.id.set).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.destroy();
    }
}
