/*
 * Renders each WallColor as an oval swatch and keeps the selection as a set of colour ids, so
 * toggleSelection rebinds one item and getSelectedColorIds reads the set back in list order.
 */
package app.wallpaper.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.phone.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.wallpaper.models.WallColor;

/**
 * Round colour swatches for the colour filter; a selected swatch gets a ring and full size.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<WallColor> colors;
    /**
     * Keyed by id, not by position, so items that share an id are selected or cleared together.
     */
    private final HashSet<String> selectedIds = new HashSet<>();
    private final int ringColor;
    private final int ringWidth;

    public ColorAdapter(Context context, ArrayList<WallColor> colors) {
        this.colors = colors;
        ringColor = ContextCompat.getColor(context, R.color.colorAccent);
        // A ring width of 3dp converted to pixels; at density 2.625 that is 7.875, which rounds to
        // 8.
        ringWidth = Math.round(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WallColor color = colors.get(position);
        boolean selected = selectedIds.contains(color.getId());
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        // Color.parseColor throws IllegalArgumentException for a code it cannot parse, such as one
        // without the leading #.
        swatch.setColor(Color.parseColor(color.getCode()));
        if (selected) {
            swatch.setStroke(ringWidth, ringColor);
        }
        holder.itemView.setBackground(swatch);
        // Scaling works around the view's centre by default, so an unselected swatch keeps its
        // place while shrunk to 80%.
        holder.itemView.setScaleX(selected ? 1f : 0.8f);
        holder.itemView.setScaleY(selected ? 1f : 0.8f);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    /** Selects or unselects the colour at position. */
    public void toggleSelection(int position) {
        String id = colors.get(position).getId();
        // HashSet.remove returns false when the id was absent, so one call either clears the id or
        // adds it.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        notifyItemChanged(position);
    }

    /** Ids of the selected colours in list order, comma-joined; "" for none. */
    public String getSelectedColorIds() {
        // Example: with colours a, b, c and c then a selected, the result is "a,c", because the
        // loop follows the list and not the set.
        StringBuilder ids = new StringBuilder();
        for (WallColor color : colors) {
            if (selectedIds.contains(color.getId())) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(color.getId());
            }
        }
        return ids.toString();
    }
}
