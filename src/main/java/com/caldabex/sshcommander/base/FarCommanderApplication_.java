package com.caldabex.sshcommander.base;

import com.caldabex.sshcommander.d.h.SharedIconCache;

public final class FarCommanderApplication_ extends FarCommanderApplication
{
	
	@Override
	public void onCreate()
	{
		// Must run first, because the base onCreate reads settings and iconCache.
		initComponents();
		super.onCreate();
		
	}
	
	private void initComponents()
	{
		settings = new AppSettings(this);
		iconCache = SharedIconCache.getInstance(this);
	}
}
