/*
 * Handles the connect stage of a command started from a widget tap. On a successful connection it
 * runs the stored command and passes the result handling to CommandResultCallback. On failure it
 * shows the error, clears the widget's progress bar and disconnects.
 */
package com.caldabex.sshcommander.widgets;

import android.util.Pair;
import android.widget.Toast;

import com.caldabex.sshcommander.connection.CommandCallback;
import com.caldabex.sshcommander.connection.SshConnection;
import com.caldabex.sshcommander.database.objects.SshCommand;

class CommandExecutionCallback implements CommandCallback {
    final WidgetIntentService service;
    final SshConnection connection;
    /**
     * Raw Pair whose first element is cast to SshCommand, holding the command and remote stored
     * for this widget.
     */
    final Pair pair;
    final int widgetId;

    CommandExecutionCallback(WidgetIntentService service, SshConnection connection, Pair pair, int widgetId) {
        this.service = service;
        this.connection = connection;
        this.pair = pair;
        this.widgetId = widgetId;
    }

    @Override
    public void onLine(String line) {

    }

    @Override
    public void onError(Exception e) {
        service.showToast(service.getString(2131561011, e.getMessage()), Toast.LENGTH_LONG);
        service.updateWidgetState(widgetId, false);
        connection.disconnect();
    }

    @Override
    public void onComplete() {
        // The command is read from the pair built by WidgetPreferences.loadWidgetPrefs; the new
        // callback reads service, connection and widget id through this object.
        connection.runCommandOrShell(false, ((SshCommand) pair.first).getRunnableCommand(),
                new CommandResultCallback(CommandExecutionCallback.this));
    }
}
