/*
 * Lazily builds the single app-wide event bus on the first getInstance call. While it is being
 * built the view-injection notifier is cleared and then restored, so nothing created during
 * construction registers with a notifier that is in use.
 */
package com.caldabex.sshcommander.base;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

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
		if (instance == null)
		{
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			// Only the application context is passed in, and the constructor ignores it.
			instance = new AppEventBus(context.getApplicationContext());
			instance.initBus();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance;
	}
	
	private void initBus()
	{
	}
}
