/*
 * Callback for an SSH command: output lines, then completion or an error.
 */
package com.caldabex.sshcommander.connection;

public interface CommandCallback {
    void onError(final Exception e);

    void onLine(final String str);

    void onComplete();
}
