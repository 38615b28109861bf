package app.wallpaper.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.phone.R;
import com.prisanex.utils.RemoteApi;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.wallpaper.models.WallPaper;
import app.wallpapers.interfaces.FavoriteClickListener;

/**
 * Wallpaper cards for the Home rows and the wallpaper grids. A null item is an ad slot, and a
 * last loading row is shown until hideLoadMore() is called.
 */
public class WallPaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_LOADING = 2;
    public static final int TYPE_AD = 1000;

    private Context context;
    private final ArrayList<WallPaper> list;
    private FavoriteClickListener listener;
    private final int itemWidth;
    private final int itemHeight;
    private boolean showLoadMore = true;

    public WallPaperAdapter(Context context, String wallType, ArrayList<WallPaper> list, FavoriteClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        // Card size follows the wall type: portrait 9:16, landscape 16:9, square 1:1.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if ("Landscape".equals(wallType)) {
            itemWidth = screenWidth / 2;
            itemHeight = itemWidth * 9 / 16;
        } else if ("Square".equals(wallType)) {
            itemWidth = screenWidth / 3;
            itemHeight = itemWidth;
        } else {
            itemWidth = screenWidth / 3;
            itemHeight = itemWidth * 16 / 9;
        }
    }

    /**
     * Inflates an item layout; in a horizontal row the width is fixed (items) or wrapped
     * (loading/ad rows), in a grid the cell width comes from the layout manager.
     */
    public static View inflate(ViewGroup parent, int viewType, int itemWidth, int itemHeight) {
        int layout = viewType == TYPE_ITEM ? R.layout.item_wallpaper
                : viewType == TYPE_LOADING ? R.layout.item_loading : R.layout.item_ad;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        RecyclerView.LayoutManager lm = ((RecyclerView) parent).getLayoutManager();
        if (lm != null && lm.canScrollHorizontally()) {
            view.getLayoutParams().width = viewType == TYPE_ITEM ? itemWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (viewType == TYPE_ITEM) {
            view.getLayoutParams().height = itemHeight;
        }
        return view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflate(parent, viewType, itemWidth, itemHeight));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType >= TYPE_AD) {
            if (context != null) {
                new RemoteApi(context).loadAdView((LinearLayout) holder.itemView.findViewById(R.id.ll_ad));
            }
        } else if (viewType == TYPE_ITEM) {
            WallPaper wallPaper = list.get(position);
            Holder h = (Holder) holder;
            Picasso.get().load(wallPaper.getImageUrl()).placeholder(R.drawable.placeholder_wall).into(h.image);
            h.text.setText(wallPaper.getCategory());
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
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only the paged grids load more; the Home rows show no loading row.
        if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            showLoadMore = false;
        }
    }

    @Override
    public int getItemCount() {
        return list.size() + (showLoadMore && list.size() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= list.size()) {
            return TYPE_LOADING;
        }
        return list.get(position) == null ? TYPE_AD : TYPE_ITEM;
    }

    /** Drops the loading row once no more pages come. */
    public void hideLoadMore() {
        if (showLoadMore) {
            showLoadMore = false;
            notifyDataSetChanged();
        }
    }

    public boolean isFullSpanItem(int position) {
        return getItemViewType(position) == TYPE_LOADING;
    }

    /** The index of position in the list without ad slots. */
    public int getOriginalPosition(int position, ArrayList<WallPaper> loaded) {
        return countItems(list, position);
    }

    /** The number of non-null items before position. */
    public static int countItems(ArrayList<?> items, int position) {
        int count = 0;
        for (int i = 0; i < position && i < items.size(); i++) {
            if (items.get(i) != null) {
                count++;
            }
        }
        return count;
    }

    public void release() {
        context = null;
        listener = null;
    }

    /** Holder for all three row kinds; image and text are null outside item rows. */
    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView text;

        public Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_wall);
            text = view.findViewById(R.id.tv_wall);
        }
    }
}
