/*
 * Posted when the disconnect broadcast reaches NetworkedActivity; it carries no data.
 */
package com.caldabex.sshcommander.events;

public class DisconnectedEvent extends ConnectionEvent
{
}
