/*
 * Handles the end of a command run from a widget. Each outcome posts a toast, turns off the
 * widget's progress bar and disconnects. It reaches the service, widget id, connection and command
 * through the CommandExecutionCallback that created it.
 */
package com.caldabex.sshcommander.widgets;

import android.widget.Toast;

import com.caldabex.sshcommander.connection.CommandCallback;
import com.caldabex.sshcommander.database.objects.SshCommand;

class CommandResultCallback implements CommandCallback {
    final CommandExecutionCallback execution;

    CommandResultCallback(CommandExecutionCallback execution) {
        this.execution = execution;
    }

    @Override
    public void onLine(String line) {

    }

    @Override
    public void onError(Exception e) {
        execution.service.showToast(execution.service.getString(2131561011, e.getMessage()), Toast.LENGTH_LONG);
        execution.service.updateWidgetState(execution.widgetId, false);
        execution.connection.disconnect();
    }

    @Override
    public void onComplete() {
        // The success toast puts the command's label into a string resource and uses the short
        // duration; errors use the long one.
        execution.service.showToast(execution.service.getString(2131561012, ((SshCommand) execution.pair.first).getLabel()), Toast.LENGTH_SHORT);
        execution.service.updateWidgetState(execution.widgetId, false);
        execution.connection.disconnect();
    }
}
