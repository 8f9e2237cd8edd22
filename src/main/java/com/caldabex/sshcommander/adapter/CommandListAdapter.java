/*
 * Drag-reorderable list of the SSH commands in one group, where each row has a launch control. A
 * click collapses an expanded row; otherwise it starts a run, asking for confirmation first if the
 * command requires it. The run goes through runCommand, which re-enters itself after each prompt
 * the activity shows: choose a remote when not connected, ask for the password when settings
 * demand it, and collect arguments when the command contains a delimiter. Once past those checks,
 * runCommand attaches the console, saves the run time and expands the row. Dropping a dragged row
 * saves each command's position within the group on a background thread.
 */
package com.caldabex.sshcommander.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.activities.FarCommanderActivity;
import com.caldabex.sshcommander.adapters.views.CommandItemView;
import com.caldabex.sshcommander.adapters.views.CommandItemView_;
import com.caldabex.sshcommander.adapters.views.DraggableView;
import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.events.CommandViewEvent;
import com.caldabex.sshcommander.d.SshTextUtils;

public class CommandListAdapter extends BaseItemAdapter<SshCommand, CommandItemView> implements View.OnClickListener {
    protected FarCommanderActivity activity;
    /**
     * Holds -1 until the constructor sets it. It is the group whose order saveOrder writes.
     */
    private int groupId = -1;
    private AppSettings settings;

    public CommandListAdapter(FarCommanderActivity activity, AppSettings settings, RecyclerView recyclerView, int groupId) {
        super(recyclerView);
        this.activity = activity;
        this.groupId = groupId;
        this.settings = settings;
    }

    @Override
    public int getPositionForId(long id) {
        // Returns items.size() when no command has the id.
        int position = 0;
        for (SshCommand command : this.items) {
            if (id == command.getId()) {
                return position;
            }
            position++;
        }
        return position;
    }

    @Override
    public long getItemId(int position) {
        return this.items.get(position).getId();
    }

    @Override
    public void bindItemViewHolder(DraggableView<CommandItemView> holder, int position) {
        // Drag is enabled before the super call so that bindItem can hide the row being dragged.
        holder.enableDrag();
        super.bindItemViewHolder(holder, position);
        CommandItemView itemView = holder.getContentView();
        SshCommand command = this.items.get(position);
        // The tag carries the command to onClick, which reads it back from the clicked view.
        itemView.setTag(command);
        itemView.setOnLaunchClickListener(this, holder);
        itemView.setCommand(command);
    }

    @Override
    protected CommandItemView createItemView(ViewGroup parent, int viewType) {
        return CommandItemView_.buildView(this.activity);
    }

    @Override
    public boolean canSwap(int fromPosition, int toPosition) {
        // This moves the item rather than swapping it. Moving from 2 to 0 on [A, B, C] gives [C,
        // A, B].
        this.items.add(toPosition, this.items.remove(fromPosition));
        return true;
    }

    @Override
    public int getRealItemCount() {
        return this.items.size();
    }

    private void saveOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each command's index becomes its order within groupId, so the first command gets
                // 0, the second 1, and so on.
                for (int i = 0; i < CommandListAdapter.this.items.size(); i++) {
                    CommandListAdapter.this.items.get(i).updateOrder(CommandListAdapter.this.activity.getDatabaseHelper(), CommandListAdapter.this.groupId, i);
                }
            }
        }).start();
    }

    @Override
    public void onItemDropped() {
        super.onItemDropped();
        saveOrder();
    }

    @Override
    public void onClick(View v) {
        CommandItemView view = (CommandItemView) v;
        // An expanded row is collapsed, and the launch listener set by its last run is removed.
        boolean availableCommand = view.isExpanded();
        SshCommand command = (SshCommand) v.getTag();
        if (availableCommand) {
            view.findViewById(R.id.launch_view).setOnClickListener(null);
            view.toggleExpanded();
        } else if (command.isNeedToChekBeforeLaunch()) {
            confirmAndRun(view, command);
        } else {
            runCommand(view, command, false);
        }
    }

    private void confirmAndRun(final CommandItemView view, final SshCommand command) {
        // Only the positive button has a callback, so only it runs the command.
        new MaterialDialog.Builder(this.activity).content(this.activity.getString(R.string.are_you_sure_you_want_to_run_command, command.getLabel())).positiveText(R.string.sure).negativeText(R.string.not_sure).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                CommandListAdapter.this.runCommand(view, command, false);
            }
        }).theme(this.activity.getDialogTheme()).show();
    }

    private void runCommand(final CommandItemView view, final SshCommand command, boolean isChecked) {
        // A missing service, a missing connection or a closed connection each send the user to the
        // remote chooser first.
        if (this.activity.getSshService() == null || this.activity.getSshService().getConnection() == null || !this.activity.getSshService().getConnection().isConnected()) {
            this.activity.showRemoteChooser(new Runnable() {
                @Override
                public void run() {
                    // Re-entering with isChecked set to true skips only the password prompt; the
                    // connection and delimiter checks run again.
                    CommandListAdapter.this.runCommand(view, command, true);
                }
            });
        } else if (this.settings.forcePwdEachTime().get() && !isChecked) {
            this.activity.promptPassword(new Runnable() {
                @Override
                public void run() {
                    CommandListAdapter.this.runCommand(view, command, true);
                }
            });
        } else if (SshTextUtils.hasCommandDelimiter(command.getRunnableCommand())) {
            this.activity.showCommandDialog(command, new Runnable() {
                @Override
                public void run() {
                    CommandListAdapter.this.runCommand(view, command, true);
                }
            });
        } else {
            this.activity.trackEvent("Command", "button_press", "");
            view.attachConsole(this.activity.getSshService().getConnection(), command);
            // The run time is stored in milliseconds since the epoch and saved before the row's
            // last-run display is refreshed.
            command.setLastExecution(System.currentTimeMillis());
            command.save(this.activity.getDatabaseHelper());
            view.updateLastExecution();
            // While the row stays expanded, tapping the launch view posts a CommandViewEvent for
            // this row on the app event bus.
            view.findViewById(R.id.launch_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    AppEventBus.getInstance(CommandListAdapter.this.activity).post(new CommandViewEvent(view));
                }
            });
            view.toggleExpanded();
        }
    }
}
