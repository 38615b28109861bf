/*
 * Lays out GIFs as square cells in a grid of thirds of the screen width, reusing
 * WallPaperAdapter's holder, inflater and row-type constants. A null entry in the list is an ad
 * row. A single loading row follows the last GIF until removeLoadingItem() hides it for good. Taps
 * are passed to the FavoriteClickListener with the position at tap time. release() drops the
 * context and listener, after which ad rows load nothing and taps are ignored.
 */
package app.wallpapers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.phone.R;
import com.prisanex.utils.RemoteApi;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.wallpaper.adapters.WallPaperAdapter;
import app.wallpapers.interfaces.FavoriteClickListener;
import app.wallpapers.items.Wallpaper;

/**
 * Square GIF cells in a grid; rows and helpers as in WallPaperAdapter (null = ad slot, last
 * loading row until removeLoadingItem()).
 */
public class GifGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private final ArrayList<Wallpaper> list;
    private FavoriteClickListener listener;
    private final int cellSize;
    private boolean showLoading = true;

    public GifGridAdapter(Context context, ArrayList<Wallpaper> list, FavoriteClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        // For example, 1080 px / 3 = 360 px square cells, passed as both width and height to the
        // shared inflater.
        cellSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WallPaperAdapter.Holder(WallPaperAdapter.inflate(parent, viewType, cellSize, cellSize));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Ad rows need a context to load; once release() has cleared it, the ad slot stays empty
        // instead of crashing.
        if (viewType >= WallPaperAdapter.TYPE_AD) {
            if (context != null) {
                new RemoteApi(context).loadAdView((LinearLayout) holder.itemView.findViewById(R.id.ll_ad));
            }
        } else if (viewType == WallPaperAdapter.TYPE_ITEM) {
            Wallpaper gif = list.get(position);
            WallPaperAdapter.Holder h = (WallPaperAdapter.Holder) holder;
            Picasso.get().load(gif.getImageUrl()).placeholder(R.drawable.placeholder_wall).into(h.image);
            h.text.setText(gif.getViews());
            // getAdapterPosition() is read when tapped, not captured at bind time, so the position
            // stays right after rows move.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFavoriteClick(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The loading row is added only after the first items arrive. For example, 12 GIFs give 13
        // rows, and an empty list gives 0 rows, so an empty grid shows no spinner.
        return list.size() + (showLoading && list.size() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the list's end is the loading row, which is why getItemCount adds at
        // most one.
        if (position >= list.size()) {
            return WallPaperAdapter.TYPE_LOADING;
        }
        return list.get(position) == null ? WallPaperAdapter.TYPE_AD : WallPaperAdapter.TYPE_ITEM;
    }

    /** Drops the loading row once no more pages come. */
    public void removeLoadingItem() {
        // The guard skips a redundant full refresh when the row is already gone.
        if (showLoading) {
            showLoading = false;
            notifyDataSetChanged();
        }
    }

    public boolean isLoadingItem(int position) {
        return getItemViewType(position) == WallPaperAdapter.TYPE_LOADING;
    }

    /** The index of position in the list without ad slots. */
    public int getWallpaperIndex(int position, ArrayList<Wallpaper> loaded) {
        return WallPaperAdapter.countItems(list, position);
    }

    public void release() {
        context = null;
        listener = null;
    }
}
