/*
 * Defers finishing widget configuration. When run, it calls the configurator activity's
 * saveAndFinish with the listener's command and the captured remote, which stores the pair and
 * closes the activity.
 */
package com.caldabex.sshcommander.widgets;

import com.caldabex.sshcommander.database.objects.SshRemote;

class AfterConnectRunnable implements Runnable {
    final RemoteSelectionListener remoteSelectionListener;
    final SshRemote remote;

    AfterConnectRunnable(RemoteSelectionListener remoteSelectionListener, SshRemote remote) {
        this.remoteSelectionListener = remoteSelectionListener;
        this.remote = remote;
    }

    @Override
    public void run() {
        remoteSelectionListener.activity.saveAndFinish(remoteSelectionListener.command, remote);
    }

}
