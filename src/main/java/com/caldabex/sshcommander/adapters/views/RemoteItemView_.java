/*
 * A view that fills itself from the list_item_remote layout. The constructor registers it as a
 * listener on its own notifier. The first onFinishInflate inflates the layout into the view and
 * fires that notifier, which calls onViewChanged to look up the child views, link the selected
 * icon to openEditForm and apply the theme. create() calls onFinishInflate itself, so views it
 * builds arrive already populated.
 */
package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldabex.sshcommander.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RemoteItemView_ extends RemoteItemView implements HasViews, OnViewChangedListener
{
	
	private boolean inflated = false;
	private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
	
	public RemoteItemView_(Context context)
	{
		super(context);
		setupInjection();
	}
	
	public static RemoteItemView create(Context context)
	{
		RemoteItemView_ instance = new RemoteItemView_(context);
		instance.onFinishInflate();
		return instance;
	}
	
	private void setupInjection()
	{
		// The global notifier is swapped for this view's own, the listener is registered, and the
		// previous notifier is restored, so registration lands only in this instance's injector.
		OnViewChangedNotifier previousInject = OnViewChangedNotifier.replaceNotifier(injector);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousInject);
	}
	
	@Override
	public <T extends View> T internalFindViewById(int id)
	{
		return findViewById(id);
	}
	
	@Override
	public void onViewChanged(HasViews finder)
	{
		this.titleView = (TextView) finder.internalFindViewById(R.id.titleView);
		this.userLabel = (TextView) finder.internalFindViewById(R.id.userLabel);
		this.lastConnexionView = (TextView) finder.internalFindViewById(R.id.lastConnexionView);
		this.selectedIcon = (ImageView) finder.internalFindViewById(R.id.selectedIcon);
		this.backgroundView = finder.internalFindViewById(R.id.backgroundView);
		// internalFindViewById returns null for an id missing from the inflated layout, so the
		// click handler is attached only when the icon exists.
		if (this.selectedIcon != null)
		{
			this.selectedIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					RemoteItemView_.this.openEditForm();
				}
			});
		}
		// Runs after every field above is assigned, so the theme can reach all bound child views.
		applyTheme();
	}
	
	@Override
	public void onFinishInflate()
	{
		// The flag keeps a second onFinishInflate call, for example one from the framework after
		// create(), from inflating the layout twice and rebinding the fields.
		if (!inflated)
		{
			inflated = true;
			LinearLayout.inflate(getContext(), R.layout.list_item_remote, RemoteItemView_.this);
			injector.notifyViewChanged((HasViews) RemoteItemView_.this);
		}
		super.onFinishInflate();
	}
	
}
