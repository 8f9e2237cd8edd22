package com.caldabex.sshcommander.base;

import de.greenrobot.event.EventBus;

/**
 * Wrapper that keeps all event bus access in a single class.
 */
public class EventBusWrapper
{
	
	private EventBus bus;
	
	public EventBusWrapper()
	{
		super();
		this.bus = EventBus.getDefault();
	}
	
	public void post(Object event)
	{
		bus.post(event);
	}
	
	public void register(Object instance)
	{
		// Null instances are ignored instead of being handed to the bus.
		if (instance == null)
		{
			return;
		}
		bus.register(instance);
	}
	
	public void unregister(Object instance)
	{
		if (instance == null)
		{
			return;
		}
		bus.unregister(instance);
	}
	
}
