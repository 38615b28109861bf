/*
 * Shows each string of a caller-owned tag list as one inflated item_tag row, with the string as
 * the row's text.
 */
package app.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.phone.R;

import java.util.ArrayList;

/**
 * One text chip per tag; the list is read live, so callers refill it and notify.
 */
public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so the count and the binding follow the caller's current
     * contents.
     */
    private final ArrayList<String> tags;

    public TagAdapter(ArrayList<String> tags) {
        this.tags = tags;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves as the
        // holder; binding casts itemView, so item_tag's root must be a TextView.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(tags.get(position));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }
}
