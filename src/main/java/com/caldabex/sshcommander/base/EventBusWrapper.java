package com.caldabex.sshcommander.base;

import c.a.a.c_2;

/**
 * Wrapper that keeps all event bus access in a single class.
 */
public class EventBusWrapper
{
	
	private c_2 bus;
	
	public EventBusWrapper()
	{
		super();
		this.bus = c_2.b();
	}
	
	public void post(Object event)
	{
		bus.a(event);
	}
	
	public void register(Object instance)
	{
		// Null instances are ignored instead of being handed to the bus.
		if (instance == null)
		{
			return;
		}
		bus.b(instance);
	}
	
	public void unregister(Object instance)
	{
		if (instance == null)
		{
			return;
		}
		bus.c(instance);
	}
	
}
