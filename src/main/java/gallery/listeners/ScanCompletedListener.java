/*
 * Logs each file the media scanner reports as scanned, with its content URI, under the
 * "ExternalStorage" tag; the AsyncTask passed at construction is kept in a public final field.
 */
package gallery.listeners;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Logs each file that the media scanner has scanned after a save.
 */
public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public final AsyncTask task;

    public ScanCompletedListener(AsyncTask task) {
        this.task = task;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.i("ExternalStorage", "Scanned " + path + ":");
        // The scanner passes a null uri when scanning failed, and string concatenation then logs
        // "-> uri=null".
        Log.i("ExternalStorage", "-> uri=" + uri);
    }
}
