/*
 * RecyclerView adapter that lays out header views first, then the subclass's items, then footer
 * views. It translates adapter positions into item positions for the subclass. Subclasses supply
 * the item count, the holders and the binding. Each header or footer section carries one prebuilt
 * holder, which is returned whenever its view type is requested.
 */
package com.caldabex.sshcommander.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedRecyclerAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Section> footers = new ArrayList<>();
    private final List<Section> headers = new ArrayList<>();

    public static class Section {
        /**
         * Each section has a single holder, so its view can occupy only one row.
         */
        public final RecyclerView.ViewHolder viewHolder;
        public final int viewType;

        public Section(int viewType, View view) {
            this.viewType = viewType;
            this.viewHolder = new RecyclerView.ViewHolder(view) {
            };
        }
    }

    public abstract V createItemViewHolder(ViewGroup viewGroup, int i);

    public abstract void bindItemViewHolder(V v, int i);

    public abstract int getRealItemCount();

    public int getItemType(int position) {
        // The default is the type RecyclerView.Adapter reports, which is 0.
        return super.getItemViewType(position);
    }

    @Override
    public final int getItemCount() {
        // For example, 2 headers, 5 items and 1 footer give 8 rows.
        return this.headers.size() + getRealItemCount() + this.footers.size();
    }

    public void addHeader(Section section) {
        this.headers.add(section);
        notifyItemInserted(this.headers.size());
    }

    @Override
    public final int getItemViewType(int position) {
        // In that example, position 1 is header 1, position 4 is item 2, and position 7 is footer
        // 0, since 7 minus (2 + 5) is 0.
        if (position < this.headers.size()) {
            return this.headers.get(position).viewType;
        }
        if (position >= this.headers.size() + getRealItemCount()) {
            return this.footers.get(position - (this.headers.size() + getRealItemCount())).viewType;
        }
        return getItemType(position - this.headers.size());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View types are matched against headers first, then footers, then items. A section's type
        // must therefore differ from every item type, or item rows would receive the section's
        // holder.
        for (Section section : this.headers) {
            if (viewType == section.viewType) {
                return section.viewHolder;
            }
        }
        for (Section section2 : this.footers) {
            if (viewType == section2.viewType) {
                return section2.viewHolder;
            }
        }
        return createItemViewHolder(viewGroup, viewType);
    }

    // Only item rows are bound; header and footer holders are prebuilt
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= this.headers.size() && position - this.headers.size() < getRealItemCount()) {
            // The cast is unchecked; holders in this range come from createItemViewHolder.
            bindItemViewHolder((V) holder, position - this.headers.size());
        }
    }
}
