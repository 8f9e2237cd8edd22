/*
 * Generic base for the app's drag-reorderable RecyclerView lists. It owns the item list and wraps
 * each row view, built by a subclass, in a DraggableView holder that receives the row's long
 * clicks. By default it refuses swaps and uses the position as the item id. Subclasses supply
 * createItemView and may override getItemId, getPositionForId and canSwap to enable real
 * reordering.
 */
package com.caldabex.sshcommander.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.adapter.drag.DragReorderAdapter;
import com.caldabex.sshcommander.adapters.views.DraggableView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T, V extends View> extends DragReorderAdapter<DraggableView<V>> {
    protected List<T> items = new ArrayList<>();

    protected abstract V createItemView(ViewGroup viewGroup, int i);

    @Override
    public int getPositionForId(long id) {
        // The default ignores the id and always reports position 0.
        return 0;
    }

    public BaseItemAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public BaseItemAdapter() {
    }

    @Override
    public void bindItemViewHolder(DraggableView<V> holder, int position) {
        bindItem(holder, position);
    }

    // Hides the row that is currently being dragged
    public void bindItem(DraggableView<V> holder, int position) {
        // Only holders with drag enabled are touched, so a subclass must call enableDrag before
        // this runs. The row whose id equals getDraggedId() is hidden and every other row is
        // shown, which also restores recycled rows that were hidden before.
        if (holder.isDragEnabled()) {
            holder.getContentView().setVisibility(getDraggedId() == getItemId(position) ? View.INVISIBLE : View.VISIBLE);
            holder.getContentView().postInvalidate();
        }
    }

    public T getItem(int position) {
        List<T> items = this.items;
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    public void setItems(List<T> items) {
        // The contents are copied into the adapter's own list, so later changes to the caller's
        // list are not seen. Passing null empties the adapter.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void onDragStateChanged(boolean dragging) {
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id here. Subclasses that move rows override this to return a
        // database id.
        return position;
    }

    @Override
    public final DraggableView<V> createItemViewHolder(ViewGroup parent, int viewType) {
        V view = createItemView(parent, viewType);
        DraggableView<V> vh = new DraggableView<>(this, view);
        // The holder becomes the long-click listener of the whole row. A subclass may move it
        // elsewhere, as CategoryListAdapter does.
        view.setOnLongClickListener(vh);
        return vh;
    }

    @Override
    public boolean canSwap(int fromPosition, int toPosition) {
        // Refusing every swap keeps the order fixed unless a subclass overrides this.
        return false;
    }

    @Override
    public int getRealItemCount() {
        return this.items.size();
    }
}
