/*
 * Binds a list of image URLs to square grid cells and leaves the image loading and the tap
 * handling to two callbacks the owner sets after construction. The cell width is computed once
 * from the screen width when the adapter is built: a third of it on phones and a quarter on
 * tablets. onItemClickListener and imageLoader must both be set before the first bind, since
 * binding and clicks call them directly.
 */
package gallery.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvador.bapswallpaper.R;

import gallery.utils.DisplayUtils;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<String> items;
    public OnItemClickListener onItemClickListener;
    public ImageLoader imageLoader;
    public int itemWidth;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final FrameLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.iv);
            this.container = (FrameLayout) itemView.findViewById(R.id.fl);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    public interface ImageLoader {
        void loadImage(ImageView imageView, String str, int i);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid rather than failing.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Each cell is a square of itemWidth.
        viewHolder.imageView.setLayoutParams(new FrameLayout.LayoutParams(this.itemWidth, this.itemWidth));
        // The computed width is passed on so the loader knows the cell size.
        this.imageLoader.loadImage(viewHolder.imageView, this.items.get(position), this.itemWidth);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not at bind time, so it stays correct
                // if items move; RecyclerView reports -1 if the holder is no longer bound.
                ImageAdapter.this.onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    /**
     * The context must be an Activity, because it is cast to get the window's display size.
     */
    public ImageAdapter(Context context, List<String> items) {
        this.items = items;
        Point point = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(point);
        // Integer division drops the remainder; for example, 1080 px wide gives 360 px on a phone,
        // and 1600 px gives 400 px on a tablet.
        this.itemWidth = point.x / (DisplayUtils.isTablet(context) ? 4 : 3);
    }
}
