/*
 * Adds the wiring behind CommandsCategoriesFragment: onCreate swaps in this fragment's notifier,
 * creates settings, registers for view notifications, gets the event bus and asks for an options
 * menu, all before the parent onCreate. After the view exists, onViewChanged looks up the tab
 * strip, pager, console, detail container and scrim, then calls initViews. loadCategories runs the
 * database query on a background thread, and showCategories posts the result to the UI thread. The
 * options menu comes from menu_main, with its search actions sent to openSearch and clearSearch.
 */
package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.caldabex.sshcommander.utils.views.ConsoleView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

public final class CommandsCategoriesWithArgs extends CommandsCategoriesFragment implements HasViews, OnViewChangedListener
{
	private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
	/**
	 * Holds the inflated layout root for view lookups, separate from the inherited rootView, which
	 * points at the child with id rootViewID.
	 */
	private View rootView5;

	private void setUpDependencies(Bundle savedInstanceState)
	{
		settings = new AppSettings(getActivity());
		// Registers with the notifier that is current during onCreate, which is viewInjector, so
		// onViewCreated reaches onViewChanged.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// listener must be set before the parent onCreate runs, because that is where the fragment
		// registers itself on the bus.
		listener = AppEventBus.getInstance(getActivity());
		// Without this, the framework would not call onCreateOptionsMenu or onPrepareOptionsMenu
		// for this fragment.
		setHasOptionsMenu(true);
	}

	public static CommandsCategoriesBuilder newBuilder()
	{
		return new CommandsCategoriesBuilder();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Drops every bound view so that no destroyed view tree is kept; onViewChanged rebinds
		// them with the next view.
		rootView5 = null;
		rootView = null;
		tabStrip = null;
		viewPager = null;
		console = null;
		detailContainer = null;
		scrim = null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id)
	{
		// Gives null before onCreateView or after onDestroyView.
		return (rootView5 == null) ? null : (T)rootView5.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		rootView5 = super.onCreateView(inflater, container, savedInstanceState);
		// If the parent supplies no view, the categories layout is inflated without being attached
		// to container.
		if (rootView5 == null)
		{
			rootView5 = inflater.inflate(R.layout.activity_commands_categories_ui, container, false);
		}
		return rootView5;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The menu is inflated before the parent call so that onPrepareOptionsMenu finds
		// action_search and action_clear_search.
		inflater.inflate(R.menu.menu_main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// This triggers onViewChanged, which binds the views and runs initViews, so it must come
		// after the parent's onViewCreated.
		viewInjector.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews finder)
	{
		rootView = finder.internalFindViewById(R.id.rootViewID);
		tabStrip = (PagerSlidingTabStrip) finder.internalFindViewById(R.id.tabs);
		viewPager = (ViewPager) finder.internalFindViewById(R.id.view_pager);
		console = (ConsoleView) finder.internalFindViewById(R.id.console);
		detailContainer = (RelativeLayout) finder.internalFindViewById(R.id.detail_container);
		scrim = finder.internalFindViewById(R.id.scrim);
		// initViews uses the pager, tab strip and console, so it runs only after every lookup is
		// done.
		initViews();
	}

	@Override
	protected void showCategories(final List<SshCommandCategory> categories)
	{
		// Categories arrive from the background load, so the view update is posted to the UI
		// thread with no delay.
		UiThreadExecutor.runTask("", new Runnable()
		{
			@Override
			public void run()
			{
                CommandsCategoriesWithArgs.super.showCategories(categories);
			}
		}, 0l);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_clear_search:
			{
				clearSearch();
				// Returning true marks the item as handled, so other fragments do not get it.
				return true;
			}

			case R.id.action_search:
			{
				openSearch();
				return true;
			}

			default:
			{
				// Any other item goes to the parent, which decides whether it was handled.
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Route view notifications to this fragment's notifier while it is being created
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
		setUpDependencies(savedInstanceState);
		// The dependencies set just before are in place by the time the parent registers on the
		// bus.
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	protected void loadCategories()
	{
		// The parent's database query runs on a background thread, and its call to showCategories
		// is posted back to the UI thread by the override above.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
                try {
                    CommandsCategoriesWithArgs.super.loadCategories();
                } catch(Throwable e) {
                    // Any failure, errors included, is handed to the default uncaught exception
                    // handler instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
			}
		});
	}

	public static class CommandsCategoriesBuilder extends FragmentBuilder<CommandsCategoriesBuilder, CommandsCategoriesFragment>
	{
		@Override
		public CommandsCategoriesFragment build()
		{
			// This builder adds no keys of its own, so the arguments hold only what
			// FragmentBuilder methods have put there.
			CommandsCategoriesWithArgs fragment = new CommandsCategoriesWithArgs();
			fragment.setArguments(args);
			return fragment;
		}
	}
}
