/*
 * Shows category tiles, each an image loaded by Picasso with its name, in a horizontal row or a
 * grid, and filters them by name. The adapter keeps two lists. categories is the full list and is
 * the only one the filter searches. shown is the list that is bound and counted. The Filter builds
 * a new list off the main thread and swaps it into shown when it publishes, so positions given to
 * getCategoryId always refer to the list as last filtered.
 */
package app.wallpapers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.phone.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import app.wallpapers.items.Category;

/**
 * Category tiles (image and name) for the categories grid and the Home row, filterable by name.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The full list is never changed here, so every filter starts from all categories, not from an
     * earlier result.
     */
    private final ArrayList<Category> categories;
    /** The list shown: categories itself until a filter publishes a result. */
    private ArrayList<Category> shown;
    private final int tileSize;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.categories = categories;
        this.shown = categories;
        // A tile is a third of the screen width, for example 1080 / 3 = 360 px. The row uses it
        // for width and height, and the grid only for height.
        tileSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        // A horizontal row needs a fixed width; a grid cell takes its column's width.
        RecyclerView.LayoutManager lm = ((RecyclerView) parent).getLayoutManager();
        // The layout manager can be null before one is set, so the check avoids a crash. A grid
        // cell keeps the width from the layout file.
        if (lm != null && lm.canScrollHorizontally()) {
            view.getLayoutParams().width = tileSize;
        }
        view.getLayoutParams().height = tileSize;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Positions index shown, not categories, so a filtered list binds its own items.
        Category category = shown.get(position);
        Holder holder = (Holder) viewHolder;
        Picasso.get().load(category.getImageUrl()).placeholder(R.drawable.placeholder_wall).into(holder.image);
        holder.name.setText(category.getName());
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    /** The id of the category at position in the list shown. */
    public String getCategoryId(int position) {
        // Position must come from the list as currently shown; after a filter, position 0 may be a
        // different category than in the full list.
        return shown.get(position).getId();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint is treated as no query, and contains("") is true for every
                // name, so clearing the filter shows all categories again. Locale.ROOT keeps the
                // case folding the same in every device language, so "nat" matches "Nature".
                String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                ArrayList<Category> result = new ArrayList<>();
                for (Category category : categories) {
                    if (category.getName().toLowerCase(Locale.ROOT).contains(query)) {
                        result.add(category);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread, so replacing shown and refreshing cannot race with
                // binding; the full list stays untouched.
                shown = (ArrayList<Category>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_cat);
            name = view.findViewById(R.id.tv_cat);
        }
    }
}
