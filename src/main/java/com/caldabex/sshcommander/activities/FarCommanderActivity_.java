/*
 * Extends FarCommanderActivity with view binding, intent-extra reading and thread dispatch.
 * onCreate makes its own notifier current and runs initialize (settings, event bus, extras,
 * database) before the parent onCreate, then sets the layout. Each setContentView fires
 * onViewChanged, which binds the toolbar, the drawer layout and the drawer fragment and then calls
 * setUpNavigationDrawer. loadRemotes moves the parent's work to a background executor. connect,
 * setRemotes, showMessage and showError post the parent's work to the UI thread, so callers on any
 * thread can use them.
 */
package com.caldabex.sshcommander.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.base.MainTab;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.caldabex.sshcommander.fragments.NavigationDrawerFragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

public final class FarCommanderActivity_ extends FarCommanderActivity
		implements HasViews, OnViewChangedListener {

	/**
	 * Collects the listener registered in initialize; the setContentView overrides call
	 * notifyViewChanged on it so that onViewChanged rebinds the fields.
	 */
	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	/**
	 * Copies the starting section from the extras into currentSection; with no extras or no key,
	 * currentSection keeps its prior value. Runs at creation and again from setIntent.
	 */
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		if (extras.containsKey("com.farcommander.EXTRA_INIT_VIEW")) {
			// A stored value that is some other Serializable type makes this cast throw.
			currentSection = (MainTab) extras.getSerializable("com.farcommander.EXTRA_INIT_VIEW");
		}
	}

	/**
	 * Extras are read before the parent onCreate runs, so currentSection is already set by then.
	 */
	private void initialize(Bundle savedInstanceState) {
		settings = new AppSettings(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		eventBus = AppEventBus.getInstance(this);
		readIntentExtras();
		initDatabase();
	}

	/**
	 * The builder created here launches through the given fragment.
	 */
	public static FarCommanderIntentBuilder builder(Fragment fragment) {
		return new FarCommanderIntentBuilder(fragment);
	}

	private Fragment findFragmentById(int id) {
		return this.getSupportFragmentManager().findFragmentById(id);
	}

	@Override
	protected void loadRemotes() {
		// runs the loading in the background
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

			@Override
			public void execute() {
				try {
					// Calls the parent's loading code directly, not this override, so the work is
					// not queued a second time.
					FarCommanderActivity_.super.loadRemotes();
				} catch (Throwable throwable) {
					// Failures on the executor thread go to the default uncaught exception handler
					// instead of escaping the task.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
				}
			}
		});
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	/**
	 * Runs after every setContentView. Fields are assigned before setUpNavigationDrawer, so it sees the
	 * current views.
	 */
	@Override
	public void onViewChanged(HasViews viewFinder) {

		toolbar = (Toolbar) viewFinder.internalFindViewById(2131165408);
		drawerLayout = (DrawerLayout) viewFinder.internalFindViewById(2131165373);
		// The drawer is a fragment, so it is looked up through the support fragment manager, not
		// the view tree.
		navigationDrawer = (NavigationDrawerFragment) findFragmentById(2131165457);
		setUpNavigationDrawer();
	}

	@Override
	public void connect(final Runnable connectedRunnable, final SshRemote remote) {
		// Runs the parent's connect on the UI thread with zero delay, whatever thread called it.
		UiThreadExecutor.runTask("", new Runnable() {

			@Override
			public void run() {
				FarCommanderActivity_.super.connect(connectedRunnable, remote);
			}
		}, 0L);
	}

	@Override
	protected void setRemotes(final List<SshRemote> remotes) {
		// The list handed over from any thread is applied by the parent on the UI thread.
		UiThreadExecutor.runTask("", new Runnable() {

			@Override
			public void run() {
				FarCommanderActivity_.super.setRemotes(remotes);
			}
		}, 0L);
	}

	@Override
	public void showMessage(final String message) {
		UiThreadExecutor.runTask("", new Runnable() {

			@Override
			public void run() {
				FarCommanderActivity_.super.showMessage(message);
			}
		}, 0L);
	}

	@Override
	public void showError(final String error) {
		UiThreadExecutor.runTask("", new Runnable() {

			@Override
			public void run() {
				FarCommanderActivity_.super.showError(error);
			}
		}, 0L);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// injection during creation goes to this activity's notifier
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
		initialize(savedInstanceState);
		// The parent onCreate runs while this notifier is current, so any listener registered
		// during it is also notified.
		super.onCreate(savedInstanceState);
		// The previous notifier is restored before the layout is set, and setContentView then
		// notifies this activity's own notifier.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(2131296287);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Notifying after the parent call means the views exist when onViewChanged binds them.
		notifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		notifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		notifier.notifyViewChanged(this);
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Rereads the extras, so a new intent can change currentSection after creation.
		readIntentExtras();
	}

	public static class FarCommanderIntentBuilder
			extends ActivityIntentBuilder<FarCommanderIntentBuilder> {

		/**
		 * Set only by the Fragment constructor and null otherwise, which decides the launch path
		 * in startForResult.
		 */
		private Fragment fragment;

		public FarCommanderIntentBuilder(Context context) {
			super(context, FarCommanderActivity_.class);
		}

		public FarCommanderIntentBuilder(Fragment fragment) {
			// The fragment's context becomes the intent's context.
			super(fragment.getContext(), FarCommanderActivity_.class);
			this.fragment = fragment;
		}

		/**
		 * Launch order: the fragment if built from one, then an Activity with request code and
		 * options lastOptions. A plain context calls startActivity and ignores requestCode.
		 */
		@Override
		public PostActivityStarter startForResult(int requestCode) {
			if (fragment != null) {
				fragment.startActivityForResult(intent, requestCode);
			} else if (context instanceof Activity) {
				ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
			} else {
				context.startActivity(intent);
			}
			return new PostActivityStarter(context);
		}
	}

}
