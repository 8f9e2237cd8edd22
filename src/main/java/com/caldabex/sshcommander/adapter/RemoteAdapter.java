/*
 * Lists SshRemote entries in a RecyclerView and starts a connection to the tapped one. Rows are
 * bound with the remote as their tag, and onClick hands that remote to the activity's connect
 * method, so the activity passed in must be a NetworkedActivity.
 */
package com.caldabex.sshcommander.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.adapters.views.DraggableView;
import com.caldabex.sshcommander.adapters.views.RemoteItemView;
import com.caldabex.sshcommander.adapters.views.RemoteItemView_;
import com.caldabex.sshcommander.base.NetworkedActivity;
import com.caldabex.sshcommander.database.objects.SshRemote;

public class RemoteAdapter extends BaseItemAdapter<SshRemote, RemoteItemView> implements View.OnClickListener {
    protected Activity activity;

    public RemoteAdapter(Activity activity, RecyclerView recyclerView) {
        super(recyclerView);
        this.activity = activity;
    }

    @Override
    public void bindItem(DraggableView<RemoteItemView> draggableView, int i) {
        RemoteItemView view = draggableView.getContentView();
        SshRemote item = getItem(i);
        // A null item from getItem leaves the row unbound: no tag and no click listener are set on
        // it.
        if (item != null) {
            view.setTag(item);
            view.setOnClickListener(this);
            view.setRemote(item, false, true);
        }
    }

    @Override
    protected RemoteItemView createItemView(ViewGroup parent, int viewType) {
        return RemoteItemView_.create(activity);
    }

    @Override
    public void onClick(View v) {
        SshRemote item = (SshRemote) v.getTag();
        if (item != null)
            ((NetworkedActivity) activity).connect(null, item);
    }
}
