/*
 * Shows the commands of one category as a grid of cards in a SuperRecyclerView, with two floating
 * buttons that open the forms for a new command or a new remote command. setupViews must run after
 * the view fields are assigned; it builds the layout manager and adapter and only then calls
 * loadCommands, whose result arrives in onCommandsLoaded. The column count comes from integer
 * resources for the current orientation and is updated on configuration changes without rebuilding
 * the adapter. barShown is saved and restored across recreation under "fab_disabled".
 */
package com.caldabex.sshcommander.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.activities.CommandFormActivity_;
import com.caldabex.sshcommander.activities.FarCommanderActivity;
import com.caldabex.sshcommander.activities.RemoteFormActivity_;
import com.caldabex.sshcommander.adapter.CommandListAdapter;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.d.ItemSpacingDecoration;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

public class CommandListFragment extends CommandsListFragment {


	SuperRecyclerView recyclerView;
	FloatingActionButton addRemoteFab;
	FloatingActionButton addCommandFab;
	private CommandListAdapter commandAdapter;
	private FarCommanderActivity activity;
	private GridLayoutManager layoutManager;

	private int getColumnCount(int orientation)
	{
		// 1 is Configuration.ORIENTATION_PORTRAIT; landscape and undefined orientations both use
		// the horizontal step count.
		return orientation == 1 ? getResources().getInteger(R.integer.grid_vertical_steps)
				:
				getResources().getInteger(R.integer.grid_horizontal_steps);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateBarVisibility(false);
	}

	@Override
	protected void onCommandsLoaded(List<SshCommand> commands)
	{
		// Commands that arrive before setupViews has created the adapter are dropped, not queued.
		if (commandAdapter != null)
		{
			commandAdapter.setItems(commands);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Restores the flag written by onSaveInstanceState under the same key; on a fresh
			// start barShown keeps its inherited value.
			barShown = savedInstanceState.getBoolean("fab_disabled");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The flag is written before the parent call, so it is in the bundle whatever the parent
		// saves.
		outState.putBoolean("fab_disabled", barShown);
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getTitle() {
		return "CommandListFragment";
	}

	protected void setupViews()
	{
		// Checks the host before any listener is installed, so the cast further down cannot fail
		// halfway through setup.
		if(!(getActivity() instanceof FarCommanderActivity)) throw new ClassCastException("Expected FarCommanderActivity");
		addCommandFab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((FloatingActionsMenu)rootView).collapse();
				// The floating menu is collapsed first, so it is not left open when the user comes
				// back from the form.
				CommandFormActivity_.create(CommandListFragment.this).start();
			}
		});
		addRemoteFab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((FloatingActionsMenu)rootView).collapse();
				RemoteFormActivity_.builder(CommandListFragment.this).start();
			}
		});
		activity = (FarCommanderActivity)getActivity();
		recyclerView.getRecyclerView().setHasFixedSize(true);
		// Span count follows the orientation at setup time; onConfigurationChanged keeps it
		// current afterwards.
		layoutManager = new GridLayoutManager(activity,getColumnCount(getResources().getConfiguration().orientation));
		recyclerView.setLayoutManager(layoutManager);
		// The adapter is given categoryId, which subclasses set from arguments before the views
		// are set up.
		commandAdapter = new CommandListAdapter(activity,settings, recyclerView.getRecyclerView(), categoryId);
		recyclerView.setAdapter(commandAdapter);
        recyclerView.addItemDecoration(new ItemSpacingDecoration((int)(getResources().getDimension(R.dimen.default_card_margin))));
		recyclerView.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
		// The scroll listener comes from the parent class and replaces any listener set earlier on
		// this RecyclerView.
		recyclerView.getRecyclerView().setOnScrollListener(getScrollListener());
        // Called last because onCommandsLoaded writes into commandAdapter, which must already
        // exist.
        loadCommands();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Relies on setupViews having created layoutManager; only the column count changes, and
		// the items stay in place.
		layoutManager.setSpanCount(getColumnCount(newConfig.orientation));
	}

}
