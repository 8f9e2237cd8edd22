/*
 * Receives the outcome of SshNetworkService.connect: a usable connection or an error.
 */
package com.caldabex.sshcommander.ssh.services;

import com.caldabex.sshcommander.connection.SshConnection;

public interface SshServiceListener
{
    void onConnected(SshConnection connection);
    void onConnectionError(Exception e);
}
