/*
 * Completes RemoteFormActivity with view binding, intent extras, menu handling and threading.
 * onCreate runs initialize, which reads editId from the extras before the parent onCreate, and
 * then sets the layout. onViewChanged binds the inputs and the key button, wires the button's
 * click and calls setupToolbar. That leads to loadRemote, which here runs the database read on a
 * background thread, and to populateForm, which here is posted back to the UI thread. The menu's
 * save and delete items go to saveRemote and deleteRemote.
 */
package com.caldabex.sshcommander.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;

import info.hoang8f.widget.FButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RemoteFormActivity_ extends RemoteFormActivity
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	/**
	 * With no extras or no key, editId keeps its default of -1, which opens the form for a new
	 * remote.
	 */
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		if (extras.containsKey("extra_edit_id")) {
			// Bundle.getInt returns 0 when the key holds a value that is not an int.
			editId = extras.getInt("extra_edit_id");
		}
	}

	public static RemoteFormIntentBuilder builder(Context context) {
		return new RemoteFormIntentBuilder(context);
	}

	private void initialize(Bundle savedInstanceState) {
		settings = new AppSettings(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		eventBus = AppEventBus.getInstance(this);
		// Extras are read before the layout is set, so editId is known when loadRemote runs from
		// onViewChanged.
		readIntentExtras();
		initDatabase();
	}

	public static RemoteFormIntentBuilder builder(Fragment fragment) {
		return new RemoteFormIntentBuilder(fragment);
	}

	@Override
	void populateForm() {
		// views are filled on the UI thread
		UiThreadExecutor.runTask("", new Runnable() {

			@Override
			public void run() {
				// Calls the parent directly, so this override does not post itself again.
				RemoteFormActivity_.super.populateForm();
			}
		}, 0L);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews viewFinder) {

		toolbar = (Toolbar) viewFinder.internalFindViewById(2131165408);
		labelInput = (EditText) viewFinder.internalFindViewById(2131165384);
		hostInput = (EditText) viewFinder.internalFindViewById(2131165379);
		portInput = (EditText) viewFinder.internalFindViewById(2131165392);
		userInput = (EditText) viewFinder.internalFindViewById(2131165388);
		passwordInput = (EditText) viewFinder.internalFindViewById(2131165391);
		rsaButton = (FButton) viewFinder.internalFindViewById(2131165397);
		passphraseInput = (EditText) viewFinder.internalFindViewById(2131165390);

		// The click handler is attached only when the button was found in the layout.
		if (rsaButton != null) {
			rsaButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RemoteFormActivity_.this.onRsaButtonClick();
				}
			});
		}
		// Called after every field is bound, because it leads to populateForm writing into them.
		setupToolbar();
	}

	@Override
	public void showMessage(final String message) {
		// Messages requested on any thread are shown by the parent on the UI thread.
		UiThreadExecutor.runTask("", new Runnable() {

			@Override
			public void run() {
				RemoteFormActivity_.super.showMessage(message);
			}
		}, 0L);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// injection during creation goes to this activity's notifier
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
		initialize(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(2131296292);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menu whose save and delete items are handled in onOptionsItemSelected and
		// whose delete item onPrepareOptionsMenu shows or hides.
		getMenuInflater().inflate(2131361792, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Save and delete consume the event by returning true; any other item goes to the parent.
		switch (item.getItemId()) {
			case 2131165448: {
				saveRemote();
				return true;
			}
			case 2131165445: {
				deleteRemote();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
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
		// Rereads editId from the new intent.
		readIntentExtras();
	}

	public static class RemoteFormIntentBuilder
			extends ActivityIntentBuilder<RemoteFormIntentBuilder> {

		/**
		 * Set only by the Fragment constructor and null otherwise, which decides the launch path
		 * in startForResult.
		 */
		private Fragment fragment;

		public RemoteFormIntentBuilder(Context context) {
			super(context, RemoteFormActivity_.class);
		}

		public RemoteFormIntentBuilder(Fragment fragment) {
			// The fragment's context becomes the intent's context.
			super(fragment.getContext(), RemoteFormActivity_.class);
			this.fragment = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Launch order: the fragment if built from one, then an Activity with request code and
			// options lastOptions. A plain context calls startActivity and ignores requestCode.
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

	@Override
	void loadRemote() {
		// the remote is read from the database in the background
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

			@Override
			public void execute() {
				try {
					// Runs on the executor thread; the parent then calls populateForm, which this
					// class posts back to the UI thread.
					RemoteFormActivity_.super.loadRemote();
				} catch (Throwable throwable) {
					// Errors go to the default uncaught exception handler instead of escaping the
					// task.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
				}
			}
		});
	}

}
