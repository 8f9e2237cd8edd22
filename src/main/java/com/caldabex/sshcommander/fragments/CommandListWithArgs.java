/*
 * Adds the wiring behind CommandListFragment and fixes the order it needs: onCreate swaps in this
 * fragment's notifier, then creates settings, registers for view notifications, reads the category
 * and gets the event bus before the parent onCreate runs. Once the view exists, onViewCreated
 * fires onViewChanged, which looks up the four views and calls setupViews. setupViews ends in
 * loadCommands, which this class runs on a background thread, and onCommandsLoaded hands the
 * result back to the UI thread. The nested builder puts the category id into the arguments that
 * readCategoryArgument reads.
 */
package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

/**
 * Binds views by ID, reads the category argument, loads the commands in the background
 * and posts command updates to the UI thread.
 */
public final class CommandListWithArgs extends CommandListFragment implements HasViews, OnViewChangedListener
{
	private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
	/**
	 * Holds the inflated layout root used for view lookups, separate from the inherited rootView,
	 * which points at the child with id rootViewID.
	 */
	private View rootView4;

	private void setUpDependencies(Bundle savedInstanceState)
	{
		settings = new AppSettings(getActivity());
		// This registers with whatever notifier is current, and during onCreate that is
		// viewInjector, so onViewCreated later reaches onViewChanged.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		readCategoryArgument();
		listener = AppEventBus.getInstance(getActivity());
	}

	public static CommandListBuilder newBuilder()
	{
		return new CommandListBuilder();
	}

	private void readCategoryArgument()
	{
		Bundle args = getArguments();
		// Without arguments or the key, categoryId keeps its inherited value.
		if (args!= null && (args.containsKey("extra_arg_key_category")))
		{
			categoryId = args.getInt("extra_arg_key_category");
		}
	}

	@Override
	public void onDestroyView()
	{
		// Clearing every bound view stops the fragment from holding a destroyed view tree;
		// onViewChanged binds fresh ones with the next view.
		super.onDestroyView();
		rootView4 = null;
		rootView = null;
		recyclerView = null;
		addRemoteFab = null;
		addCommandFab = null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id)
	{
		// Gives null before onCreateView or after onDestroyView, so lookups made then bind null
		// fields.
		return (rootView4 == null) ? null : (T)rootView4.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		rootView4 = super.onCreateView(inflater, container, savedInstanceState);
		// If the parent supplies no view, the command list layout is inflated without being
		// attached to container.
		if (rootView4 == null)
		{
			rootView4 = inflater.inflate(R.layout.activity_command_list_ui, container, false);
		}
		return rootView4;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// This is the step that binds the fields and triggers setupViews, so it must come after
		// the parent's onViewCreated.
		viewInjector.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews finder)
	{
		rootView = finder.internalFindViewById(R.id.rootViewID);
		recyclerView = (SuperRecyclerView) finder.internalFindViewById(R.id.commands_list);
		addRemoteFab = (FloatingActionButton) finder.internalFindViewById(R.id.add_remote_command);
		addCommandFab = (FloatingActionButton) finder.internalFindViewById(R.id.add_command);
		// setupViews uses all four fields just bound, so it has to come after these lookups.
		setupViews();
	}

	@Override
	protected void onCommandsLoaded(final List<SshCommand> commands)
	{
		// Commands are loaded off the UI thread, so the adapter update is posted to the UI thread
		// with no delay.
		UiThreadExecutor.runTask("", new Runnable()
		{
			@Override
			public void run()
			{
                CommandListWithArgs.super.onCommandsLoaded(commands);
			}
		}, 0l);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Route view notifications to this fragment's notifier while it is being created
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
		// Runs before the parent onCreate so that settings, categoryId and the event bus are set
		// by the time the parent uses them.
		setUpDependencies(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	protected void loadCommands()
	{
		// The parent's loading runs on a background thread, which is why onCommandsLoaded above
		// has to post back to the UI thread.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
                try {
                    CommandListWithArgs.super.loadCommands();
                } catch(Throwable e) {
                    // Any failure, errors included, is handed to the default uncaught exception
                    // handler instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
			}
		});
	}

	public static class CommandListBuilder extends FragmentBuilder<CommandListBuilder, CommandListFragment>
	{
		@Override
		public CommandListFragment build()
		{
			CommandListWithArgs fragment = new CommandListWithArgs();
			fragment.setArguments(args);
			return fragment;
		}

		public CommandListBuilder withCategory(final int categoryId)
		{
			// Stored under the same key readCategoryArgument looks up when the fragment is
			// created.
			args.putInt("extra_arg_key_category", categoryId);
			return this;
		}
	}
}
