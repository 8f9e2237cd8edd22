/*
 * List of named icons with no reordering. Clicking an icon passes its name to the
 * OnStringSelectedListener.
 */
package com.caldabex.sshcommander.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.adapters.views.DraggableView;
import com.caldabex.sshcommander.adapters.views.IconItemView;
import com.caldabex.sshcommander.adapters.views.IconItemView_;
import com.caldabex.sshcommander.d.h.OnStringSelectedListener;

public class IconListAdapter extends BaseItemAdapter<String, IconItemView> implements View.OnClickListener {
    private OnStringSelectedListener listener;

    public IconListAdapter(RecyclerView list, OnStringSelectedListener l) {
        super(list);
        this.listener = l;
    }

    @Override
    public void bindItemViewHolder(DraggableView<IconItemView> holder, int position) {
        // This override skips the base bind, so rows are never hidden for dragging.
        IconItemView icon = holder.getContentView();
        String iconName = getItem(position);
        // A null name leaves the row unbound, so a recycled view keeps whatever it showed last.
        if (iconName != null) {
            icon.setIcon(iconName);
            // The tag holds the name that onClick passes on.
            icon.setTag(iconName);
            icon.setOnClickListener(this);
        }
    }

    @Override
    protected IconItemView createItemView(ViewGroup parent, int viewType) {
        return IconItemView_.buildView(parent.getContext());
    }

    @Override
    public void onClick(View v) {
        OnStringSelectedListener listener = this.listener;
        // Clicks are ignored when no listener was given.
        if (listener != null) {
            listener.onStringSelected((String) v.getTag());
        }
    }
}
