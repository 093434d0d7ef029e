/*
 * Handles the download button. If write-storage permission is already granted, the activity's
 * current image is saved at once. Otherwise the URL is stored in pendingUrl and the permission is
 * requested, and the activity's permission result handler finishes the save under request code
 * 123.
 */
package gallery.listeners;

import android.view.View;

import com.fenvador.bapswallpaper.activities.FullScreenImageGalleryActivity;

public class DownloadClickListener implements View.OnClickListener {
    public final FullScreenImageGalleryActivity activity;

    public DownloadClickListener(FullScreenImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 0 means the permission is granted.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            this.activity.saveImage(this.activity.currentUrl);
            return;
        }
        // Remember the URL so it can be saved once the permission is granted
        this.activity.pendingUrl = this.activity.currentUrl;
        // 123 must match the code that FullScreenImageGalleryActivity.onRequestPermissionsResult
        // checks.
        androidx.core.app.ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 123);
    }
}
