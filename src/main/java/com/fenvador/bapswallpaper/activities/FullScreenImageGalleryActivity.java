/*
 * Shows one image from a list of URLs full screen and lets the user set it as the wallpaper or
 * save it to external storage. onCreate reads the URL list, the index and the title from the
 * intent extras, loads the URL at that index with Glide, and wires the two buttons to listeners
 * that read this activity's public fields and call saveImage. Saving runs in a background task
 * that downloads over HTTP into a folder on external storage, asks the media scanner to index the
 * file, and then shows the interstitial ad if one is loaded. When write permission is missing,
 * DownloadClickListener stores pendingUrl and requests the permission with code 123, and
 * onRequestPermissionsResult resumes the save.
 */
package com.fenvador.bapswallpaper.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObservable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fenvador.bapswallpaper.R;

import gallery.listeners.DownloadClickListener;
import gallery.listeners.ScanCompletedListener;
import gallery.listeners.WallpaperClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FullScreenImageGalleryActivity extends AppCompatActivity {
    /**
     * The scale animation starts on this view in onCreate and never stops.
     */
    public ImageView progressView;
    public ImageView imageView;
    public Toolbar toolbar;
    public List<String> imageUrls;
    public int position;
    public String title;
    /**
     * URL of the image on screen; DownloadClickListener reads it to decide what to save.
     */
    public String currentUrl;
    /**
     * Holds the URL waiting for write permission; saveImage uses it only from
     * onRequestPermissionsResult.
     */
    public String pendingUrl;
    public AdView bannerAd;
    /**
     * Shared with the save task and WallpaperClickListener; each of them shows it after finishing
     * its action if it has loaded.
     */
    public InterstitialAd interstitialAd;
    public final String tag = FullScreenImageGalleryActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_full_screen_image_gallery);
        this.progressView = (ImageView) findViewById(R.id.prog);
        this.progressView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale));
        this.imageView = (ImageView) findViewById(R.id.img);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                this.imageUrls = bundle.getStringArrayList("KEY_IMAGES");
                this.position = bundle.getInt("KEY_POSITION");
                this.title = bundle.getString("KEY_TITLE");
            }
        }
        // The image is looked up in this copy, so the passed list must be non-null and contain the
        // index.
        List<String> imageUrls = new ArrayList();
        imageUrls.addAll(this.imageUrls);
        DataSetObservable dataSetObservable = new DataSetObservable();

        // The title is followed by the one-based index; for example, title "Ganesh" at position 2
        // shows "Ganesh3".
        getSupportActionBar().setTitle(String.format("%s%d", this.title, this.position + 1));
        // position must be a valid index into the list, or this lookup throws.
        this.currentUrl = (String) imageUrls.get(this.position);
        com.bumptech.glide.util.Preconditions.checkNotNull(this,
                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        // The request manager comes from this activity, so the load is tied to its lifecycle.
        RequestManager requestManager = Glide.get(this).getRequestManagerRetriever().get(this);
        String currentUrl = this.currentUrl;
        if (requestManager == null) {
            throw null;
        }
        // Load the current image URL into the full-screen view
        RequestBuilder<Drawable> requestBuilder = requestManager.as(Drawable.class);
        requestBuilder.load(currentUrl);
        requestBuilder.into(this.imageView);
        TextView set = (TextView) findViewById(R.id.set);
        TextView download = (TextView) findViewById(R.id.download);
        set.setOnClickListener(new WallpaperClickListener(this));
        download.setOnClickListener(new DownloadClickListener(this));
        this.bannerAd = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(this.bannerAd);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onAdLoaded(Ad ad) {}

            @Override
            public void onError(Ad ad, AdError adError) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
        };
        // The banner's listener ignores every callback; the banner only loads and shows.
        this.bannerAd.loadAd(this.bannerAd.buildLoadAdConfig().withAdListener(adListener).build());
        this.interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(FullScreenImageGalleryActivity.this.tag, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(FullScreenImageGalleryActivity.this.tag, "Interstitial ad dismissed.");
                // Loads a new interstitial after each dismissal, so one can be ready for the next
                // save or wallpaper set.
                FullScreenImageGalleryActivity.this.interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(FullScreenImageGalleryActivity.this.tag, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(FullScreenImageGalleryActivity.this.tag, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(FullScreenImageGalleryActivity.this.tag, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(FullScreenImageGalleryActivity.this.tag, "Interstitial ad impression logged!");
            }
        };
        this.interstitialAd.loadAd(this.interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, and it acts like the back button.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @SuppressLint("StaticFieldLeak")
    public void saveImage(final String url) {
        final String root;
        // "mounted" is the state for usable external storage; otherwise nothing is saved and the
        // failure is only logged.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory().toString();
        } else {
            Log.e("SaveFile", "No External Storage!");
            return;
        }
        // A null or empty URL does nothing: no dialog, no download and no ad.
        if (!TextUtils.isEmpty(url)) {
            new AsyncTask() {
                public ProgressDialog progressDialog;

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    // The dialog is built on the UI thread before the download starts, and
                    // onPostExecute dismisses it.
                    this.progressDialog = new ProgressDialog(FullScreenImageGalleryActivity.this);
                    this.progressDialog.setMessage("Please Wait...");
                    this.progressDialog.setIndeterminate(false);
                    this.progressDialog.setCancelable(true);
                    this.progressDialog.show();
                }

                @Override
                public Object doInBackground(Object[] o) {
                    String[] lol = (String[]) o;
                    try {
                        URL imageUrl = new URL(url);
                        File folder = new File(root + "/Baps Wallpaper/");
                        if (!folder.exists()) {
                            // mkdir creates only this one folder, directly under the external
                            // storage root.
                            folder.mkdir();
                        }
                        // Names are random in 0..9999, such as "baps4821.jpg". A name already
                        // taken is drawn again, so no earlier file is replaced.
                        File file;
                        do {
                            file = new File(folder, "baps" + new Random().nextInt(10000) + ".jpg");
                        } while (file.exists());
                        HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                        conn.setRequestMethod("GET");
                        conn.connect();
                        InputStream is = null;
                        // Only an HTTP 200 response is read; any other status returns null, so no
                        // toast appears, though the dialog is still dismissed.
                        if (conn.getResponseCode() == 200) {
                            is = conn.getInputStream();
                        }
                        if (is == null) {
                            return null;
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        // The length can be -1 when the server does not send one; it is only
                        // logged and never limits the loop.
                        int totalSize = conn.getContentLength();
                        byte[] buffer = new byte[1024];
                        int downloadedSize = 0;
                        while (true) {
                            int len1 = is.read(buffer);
                            // read returns -1 at the end of the stream, which ends the copy.
                            if (len1 <= 0) {
                                break;
                            }
                            fos.write(buffer, 0, len1);
                            downloadedSize += len1;
                            Log.i("Progress:", "downloadedSize:" + downloadedSize + "totalSize:" + totalSize);
                        }
                        fos.close();
                        is.close();
                        conn.disconnect();
                        // The scan makes the new file visible to media apps; the listener receives
                        // the running task.
                        MediaScannerConnection.scanFile(FullScreenImageGalleryActivity.this, new String[]{file.toString()}, null, new ScanCompletedListener(this));
                        Log.d("test", "Image Saved in sdcard..");
                        // Only a finished download returns the file; every failure returns null.
                        return file;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return null;
                    }
                }

                @Override
                @SuppressLint("StaticFieldLeak")
                public void onPostExecute(Object result) {
                    // The toast appears only for a file that finished downloading.
                    if (result != null) {
                        Toast.makeText(FullScreenImageGalleryActivity.this, FullScreenImageGalleryActivity.this.getResources().getString(R.string.file_saved), 0).show();
                    }
                    if (this.progressDialog.isShowing()) {
                        this.progressDialog.dismiss();
                    }
                    // The interstitial is shown after every save attempt, whether or not it
                    // succeeded, if it has loaded.
                    if (FullScreenImageGalleryActivity.this.interstitialAd != null && FullScreenImageGalleryActivity.this.interstitialAd.isAdLoaded()) {
                        FullScreenImageGalleryActivity.this.interstitialAd.show();
                    }
                }
            }.execute(new String[]{""});
        }
    }

    @Override
    public void onDestroy() {
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 123 is the request code DownloadClickListener uses, so other results are ignored.
        if (requestCode != 123) {
            return;
        }
        // 0 is the granted result; the save resumes only for the single write-storage permission.
        if (permissions.length == 1 && permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE") && grantResults[0] == 0) {
            saveImage(this.pendingUrl);
        }
    }
}
