/*
 * Receives the remote picked for a command in the configurator's dialog, closes the dialog and
 * completes configuration. A command containing a delimiter is sent to the activity's
 * showCommandDialog with an AfterConnectRunnable that saves later; any other command is saved at
 * once. A null remote only closes the dialog.
 */
package com.caldabex.sshcommander.widgets;

import com.caldabex.sshcommander.base.RemoteSelectListener;
import com.caldabex.sshcommander.d.SshTextUtils;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshRemote;

class RemoteSelectionListener implements RemoteSelectListener {
    final FarCommanderWidgetConfiguratorActivity activity;
    final SshCommand command;

    RemoteSelectionListener(FarCommanderWidgetConfiguratorActivity activity, SshCommand command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public void onRemoteSelected(SshRemote remote) {
        if (activity.dialog3 != null) {
            activity.dialog3.dismiss();
            activity.dialog3 = null;
        }
        if (remote != null) {
            boolean hasCommandDelimiter = SshTextUtils.hasCommandDelimiter(command.getRunnableCommand());
            if(hasCommandDelimiter) {
                activity.showCommandDialog(command, new AfterConnectRunnable(RemoteSelectionListener.this, remote));
            } else {
                activity.saveAndFinish(command, remote);
            }
        }
    }
}
