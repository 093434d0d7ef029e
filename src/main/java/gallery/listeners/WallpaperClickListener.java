/*
 * Handles the set-wallpaper button. It takes the bitmap the full-screen ImageView has drawn
 * through its drawing cache and gives it to the system WallpaperManager. On success it shows a
 * toast and shows the activity's interstitial ad if loaded; on failure it shows only an error
 * toast.
 */
package gallery.listeners;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.fenvador.bapswallpaper.activities.FullScreenImageGalleryActivity;

import java.io.IOException;

public class WallpaperClickListener implements View.OnClickListener {
   public final FullScreenImageGalleryActivity activity;

    public WallpaperClickListener(FullScreenImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        WallpaperManager myWallpaperManager = (WallpaperManager) this.activity.getSystemService("wallpaper");
        // The cache holds what the view has drawn, at the view's size, so the wallpaper is exactly
        // what is on screen when tapped.
        this.activity.imageView.buildDrawingCache();
        Bitmap bitmap = this.activity.imageView.getDrawingCache();
        try {
            myWallpaperManager.setBitmap(bitmap);
            Toast.makeText(this.activity, "Wallpaper Set Successfully!!", 0).show();
            if (this.activity.interstitialAd != null && this.activity.interstitialAd.isAdLoaded()) {
               this.activity.interstitialAd.show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this.activity, "Setting WallPaper Failed!!", 0).show();
        }
    }
}
