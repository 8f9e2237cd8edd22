/*
 * Event carrying one text message, readable through the public field or getMessage().
 */
package com.caldabex.sshcommander.events;

public class MessageEvent
{
	
	public String message;
	
	public MessageEvent(String message)
	{
		super();
		this.message = message;
	}
	
	public String getMessage()
	{
		return message;
	}
}
