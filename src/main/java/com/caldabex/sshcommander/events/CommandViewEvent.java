/*
 * Event object holding one CommandItemView, which subscribers read through getView().
 */
package com.caldabex.sshcommander.events;

import com.caldabex.sshcommander.adapters.views.CommandItemView;

public class CommandViewEvent
{
	
	private CommandItemView view;
	
	public CommandViewEvent(CommandItemView view)
	{
		this.view = view;
	}
	
	public CommandItemView getView()
	{
		return view;
	}
	
}
