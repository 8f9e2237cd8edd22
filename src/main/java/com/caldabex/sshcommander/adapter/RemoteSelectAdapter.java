/*
 * Presents SshRemote entries for picking one and passes the tapped remote to a
 * RemoteSelectListener. It keeps its own list, items2, filled by setItems, and getRealItemCount
 * and getItem2 read from that list, so counting and binding use this copy rather than the base
 * adapter's list. Positions serve as item ids.
 */
package com.caldabex.sshcommander.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.adapters.views.DraggableView;
import com.caldabex.sshcommander.adapters.views.RemoteItemView;
import com.caldabex.sshcommander.adapters.views.RemoteItemView_;
import com.caldabex.sshcommander.base.RemoteSelectListener;
import com.caldabex.sshcommander.database.objects.SshRemote;

import java.util.ArrayList;
import java.util.List;

public class RemoteSelectAdapter extends BaseItemAdapter<SshRemote, RemoteItemView> implements View.OnClickListener {
    private final RemoteSelectListener               listener;
    /**
     * setItems clears and refills this list instead of replacing it.
     */
    protected     List<SshRemote> items2 = new ArrayList<>();
    private boolean showSelection = true;

    public RemoteSelectAdapter(RemoteSelectListener listener) {
        this.listener = listener;
    }

    public RemoteSelectAdapter(RemoteSelectListener listener, boolean showSelection) {
        this.listener = listener;
        this.showSelection = showSelection;
    }

    @Override
    public void bindItem(DraggableView<RemoteItemView> draggableView, int i) {
        RemoteItemView view = draggableView.getContentView();
        view.setOnClickListener(this);
        super.bindItem(draggableView, i);

        SshRemote item = getItem2(i);
        // getItem2 returns null for any position at or past the end of items2, and the row is then
        // left without a remote or tag.
        if (item != null) {
            view.setRemote(getItem2(i), showSelection, false);
            view.setTag(item);
        }
    }

    @Override
    public void setItems(List<SshRemote> items) {
        this.items2.clear();
        // A null list leaves the adapter empty.
        if (items != null) {
            this.items2.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after the list changes an id follows the slot, not the remote.
        return position;
    }

    @Override
    protected RemoteItemView createItemView(ViewGroup parent, int viewType) {
        return RemoteItemView_.create(parent.getContext());
    }

    @Override
    public int getRealItemCount() {
        return items2 == null ? 0 : items2.size();
    }

    public SshRemote getItem2(int position) {
        if (items2 == null || position >= items2.size()) {
            return null;
        }
        return items2.get(position);
    }

    @Override
    public void onClick(View v) {
        RemoteItemView itemView = (RemoteItemView) v;
        final SshRemote item = (SshRemote) itemView.getTag();
        if (listener != null) {
            listener.onRemoteSelected(item);
        }
    }
}
