/*
 * Adds view binding and the creation order to OpenSourceActivity. onCreate makes its own notifier
 * current and runs initialize (settings, listener registration, event bus, database) and then the
 * parent onCreate. It restores the previous notifier and then sets the layout. Every
 * setContentView then notifies, and onViewChanged binds the toolbar and calls setupLibraries. A
 * nested builder starts this class from a Context.
 */
package com.caldabex.sshcommander.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OpenSourceActivity_ extends OpenSourceActivity
		implements HasViews, OnViewChangedListener {

	/**
	 * Receives the registration made in initialize and is notified after each setContentView.
	 */
	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	public static OpenSourceIntentBuilder builder(Context context) {
		return new OpenSourceIntentBuilder(context);
	}

	private void initialize(Bundle savedInstanceState) {
		settings = new AppSettings(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		eventBus = AppEventBus.getInstance(this);
		initDatabase();
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews viewFinder) {
		toolbar = (Toolbar) viewFinder.internalFindViewById(2131165408);
		// Must run after the toolbar field is set, since setupLibraries passes it to
		// setSupportActionBar; each later layout change repeats this and replaces the list
		// fragment again.
		setupLibraries();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// injection during creation goes to this activity's notifier
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
		initialize(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Restored before the layout is set, so only this activity's notifier fires for that call.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(2131296290);
	}

	public static class OpenSourceIntentBuilder
			extends ActivityIntentBuilder<OpenSourceIntentBuilder> {

		private Fragment fragment;

		public OpenSourceIntentBuilder(Context context) {
			super(context, OpenSourceActivity_.class);
		}

		/**
		 * An Activity context starts with the request code and lastOptions; any other context uses
		 * a plain startActivity, and the request code has no effect.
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

}
