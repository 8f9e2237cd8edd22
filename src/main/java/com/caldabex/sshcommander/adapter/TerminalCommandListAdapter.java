/*
 * List of SSH commands for the terminal screen. Clicking a row does not run the command here; it
 * posts the command's runnable text as a MessageEvent on the app event bus.
 */
package com.caldabex.sshcommander.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.adapters.views.DraggableView;
import com.caldabex.sshcommander.adapters.views.FarTerminalCommandItemView;
import com.caldabex.sshcommander.adapters.views.FarTerminalCommandItemView_;
import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.events.MessageEvent;

public class TerminalCommandListAdapter extends BaseItemAdapter<SshCommand, FarTerminalCommandItemView> implements View.OnClickListener {
    public TerminalCommandListAdapter(RecyclerView recyclerView, int groupId) {
        super(recyclerView);
    }

    @Override
    public void bindItemViewHolder(DraggableView<FarTerminalCommandItemView> holder, int position) {
        super.bindItemViewHolder(holder, position);
        FarTerminalCommandItemView itemView = holder.getContentView();
        SshCommand command = this.items.get(position);
        // The tag must be set for onClick, which reads the command back from the clicked view.
        itemView.setTag(command);
        itemView.setOnClickListener(this);
        itemView.setCommand(command);
    }

    @Override
    protected FarTerminalCommandItemView createItemView(ViewGroup parent, int viewType) {
        return FarTerminalCommandItemView_.buildView(parent.getContext());
    }

    @Override
    public void onClick(View view) {
        SshCommand command = (SshCommand) view.getTag();
        // The text sent is getRunnableCommand(), and the event bus is fetched from the clicked
        // view's context on each click.
        AppEventBus.getInstance(view.getContext()).post(new MessageEvent(command.getRunnableCommand()));
    }
}
