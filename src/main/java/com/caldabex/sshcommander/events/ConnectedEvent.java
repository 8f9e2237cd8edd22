/*
 * Posted by NetworkedActivity after the SSH service reports a connection; the type itself is the
 * signal.
 */
package com.caldabex.sshcommander.events;

public class ConnectedEvent extends ConnectionEvent
{
}
