/*
 * Shows a titled grid of image thumbnails from the URL list in the intent extras, and opens
 * FullScreenImageGalleryActivity at the tapped index. The activity acts as both click listener and
 * image loader for ImageAdapter, so the adapter hands each cell's loading and each tap back here.
 * The grid has four columns on tablets and three otherwise, and it is rebuilt on a configuration
 * change so the cell size follows the new screen width. A banner ad loads below the grid.
 */
package com.fenvador.bapswallpaper.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fenvador.bapswallpaper.R;

import gallery.adapters.ImageAdapter;
import gallery.utils.DisplayUtils;

import java.util.ArrayList;

public class ImageGalleryActivity extends AppCompatActivity implements ImageAdapter.OnItemClickListener, ImageAdapter.ImageLoader {
    public AdView bannerAd;
    public ArrayList<String> imageUrls;
    public RecyclerView recyclerView;
    public String title;
    public Toolbar toolbar;

    @Override
    public void loadImage(ImageView imageView, String imageUrl, int size) {
        // An empty or null URL clears the view, so a recycled cell does not keep showing an
        // earlier image.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageDrawable(null);
            return;
        }
        RequestManager requestManager = Glide.with(imageView.getContext());
        if (requestManager == null) {
            throw null;
        }
        RequestBuilder<Drawable> requestBuilder = requestManager.as(Drawable.class);
        requestBuilder.load(imageUrl);
        RequestManager placeholderManager = Glide.with(imageView.getContext());
        Integer placeholderId = Integer.valueOf(R.drawable.loading2);
        if (placeholderManager == null) {
            throw null;
        }
        RequestBuilder<Drawable> placeholderBuilder = placeholderManager.as(Drawable.class);
        placeholderBuilder.load(placeholderId);
        // The signature comes from the app version, so the cached loading drawable is refreshed
        // when the app version changes.
        Key key = com.bumptech.glide.signature.ApplicationVersionSignature.obtain(imageView.getContext());
        // The loading drawable is shown while the image itself loads
        requestBuilder.thumbnail(placeholderBuilder.apply(new RequestOptions().signature(key)));
        requestBuilder.centerCrop().into(imageView);
    }

    public final void setupRecyclerView() {
        // The column count must match the divisor ImageAdapter uses for itemWidth; both use the
        // same tablet test. For example, a 1080 px wide phone gets 3 columns of 360 px.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, DisplayUtils.isTablet(this) ? 4 : 3));
        // A new adapter recomputes the cell width from the current screen, which is why this also
        // runs after a configuration change.
        ImageAdapter imageAdapter = new ImageAdapter(this, this.imageUrls);
        imageAdapter.onItemClickListener = this;
        imageAdapter.imageLoader = this;
        this.recyclerView.setAdapter(imageAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The extras are read before the layout is set, so setupRecyclerView below already
                // has the list and the title.
                this.imageUrls = bundle.getStringArrayList("KEY_IMAGES");
                this.title = bundle.getString("KEY_TITLE");
            }
        }
        setContentView((int) R.layout.activity_image_gallery);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(this.title);
        }
        setupRecyclerView();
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
        this.bannerAd.loadAd(this.bannerAd.buildLoadAdConfig().withAdListener(adListener).build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, FullScreenImageGalleryActivity.class);
        Bundle bundle = new Bundle();
        // The full list, the tapped index and the title go on unchanged; the full-screen view adds
        // the one-based index to the title.
        bundle.putStringArrayList("KEY_IMAGES", this.imageUrls);
        bundle.putInt("KEY_POSITION", position);
        bundle.putString("KEY_TITLE", this.title);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid so the column count and cell width match the new orientation.
        setupRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        super.onDestroy();
    }
}
