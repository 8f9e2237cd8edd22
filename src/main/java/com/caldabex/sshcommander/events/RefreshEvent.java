/*
 * Posted when the search text is set or cleared; it carries no data.
 */
package com.caldabex.sshcommander.events;

public class RefreshEvent
{
}
