package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldabex.sshcommander.R;

import d.a.a.e.a_2;
import d.a.a.e.b_2;
import d.a.a.e.c_2;

/**
 * View built in code: create() inflates list_item_remote into this layout and binds its child
 * views by id.
 */
public final class RemoteItemView_ extends RemoteItemView implements a_2, b_2
{
	
	private boolean inflated = false;
	private final c_2 injector = new c_2();
	
	public RemoteItemView_(Context context)
	{
		super(context);
		setupInjection();
	}
	
	public static RemoteItemView create(Context context)
	{
		RemoteItemView_ instance = new RemoteItemView_(context);
		// Views created in code never get onFinishInflate from the framework, so it is called here
		// to inflate and bind.
		instance.onFinishInflate();
		return instance;
	}
	
	private void setupInjection()
	{
		c_2 previousInject = c_2.a(injector);
		c_2.a((b_2) this);
		c_2.a(previousInject);
	}
	
	@Override
	public <T extends View> T a(int id)
	{
		return findViewById(id);
	}
	
	@Override
	public void a(a_2 finder)
	{
		this.titleView = (TextView) finder.a(R.id.titleView);
		this.userLabel = (TextView) finder.a(R.id.userLabel);
		this.lastConnexionView = (TextView) finder.a(R.id.lastConnexionView);
		this.selectedIcon = (ImageView) finder.a(R.id.selectedIcon);
		this.backgroundView = finder.a(R.id.backgroundView);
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
		// Runs only after every view is bound; selectedIcon gets no click listener when it is
		// null.
		applyTheme();
	}
	
	@Override
	public void onFinishInflate()
	{
		// Guard keeps the layout from being inflated and bound twice when onFinishInflate is
		// called again.
		if (!inflated)
		{
			inflated = true;
			LinearLayout.inflate(getContext(), R.layout.list_item_remote, RemoteItemView_.this);
			injector.a((a_2) RemoteItemView_.this);
		}
		super.onFinishInflate();
	}
	
}
