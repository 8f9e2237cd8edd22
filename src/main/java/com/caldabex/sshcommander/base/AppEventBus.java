package com.caldabex.sshcommander.base;

import android.content.Context;

import d.a.a.e.c_2;

public final class AppEventBus extends EventBusWrapper
{
	
	private static AppEventBus instance;
	
	private AppEventBus(Context ignored)
	{
	}
	
	/**
	 * Gets or creates the shared instance.
	 */
	public static AppEventBus getInstance(Context context)
	{
		// Created on the first call only; later calls return the same instance whatever context is
		// passed.
		if (instance == null)
		{
			c_2 previousNotifier = c_2.a((c_2) null);
			instance = new AppEventBus(context.getApplicationContext());
			instance.initBus();
			c_2.a(previousNotifier);
		}
		return instance;
	}
	
	private void initBus()
	{
	}
}
