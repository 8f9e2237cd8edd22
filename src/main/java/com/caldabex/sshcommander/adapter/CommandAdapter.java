/*
 * Shows SshCommand items in a RecyclerView through the base item adapter and reports taps to a
 * CommandClickListener. Each bound row carries its command as its view tag, so one shared click
 * handler gets the command back from the tapped view rather than from a position.
 */
package com.caldabex.sshcommander.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.adapters.views.DraggableView;
import com.caldabex.sshcommander.adapters.views.FarTerminalCommandItemView;
import com.caldabex.sshcommander.adapters.views.FarTerminalCommandItemView_;
import com.caldabex.sshcommander.database.objects.SshCommand;

public class CommandAdapter extends BaseItemAdapter<SshCommand, FarTerminalCommandItemView> implements View.OnClickListener {
    private CommandClickListener listener;

    public CommandAdapter(RecyclerView recyclerView, CommandClickListener listener) {
        super(recyclerView);
        this.listener = listener;
    }

    @Override
    public void bindItem(DraggableView<FarTerminalCommandItemView> draggableView, int i) {
        // The base binding runs first, then the command is attached as the tag that onClick reads
        // back.
        super.bindItem(draggableView, i);
        FarTerminalCommandItemView view = draggableView.getContentView();
        SshCommand item = items.get(i);
        view.setTag(item);
        view.setOnClickListener(this);
        view.setCommand(item);
    }

    @Override
    protected FarTerminalCommandItemView createItemView(ViewGroup parent, int viewType) {
        return FarTerminalCommandItemView_.buildView(parent.getContext());
    }

    @Override
    public void onClick(View v) {
        // The tag set in bindItem identifies the command; listener is called without a null check,
        // so the constructor must get a non-null listener.
        SshCommand item = (SshCommand) v.getTag();
        listener.onCommandClick(item);
    }

    public interface CommandClickListener {
        void onCommandClick(SshCommand command);
    }
}
