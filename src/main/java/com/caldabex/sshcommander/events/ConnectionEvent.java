package com.caldabex.sshcommander.events;

/**
 * Common parent of ConnectedEvent and DisconnectedEvent: a subscriber to this type hears of every
 * change of the connection.
 */
public class ConnectionEvent
{
}
