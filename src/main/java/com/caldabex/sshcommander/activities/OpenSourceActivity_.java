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

/**
 * Sets the parent's fields before its onCreate. Binding the views then calls setupLibraries.
 */
public final class OpenSourceActivity_ extends OpenSourceActivity
		implements d.a.a.e.a_2, d.a.a.e.b_2 {

	private final d.a.a.e.c_2 notifier = new d.a.a.e.c_2();

	public static OpenSourceIntentBuilder builder(Context context) {
		return new OpenSourceIntentBuilder(context);
	}

	/**
	 * Reads no intent extras. Settings, event bus and database are set before super.onCreate so
	 * the parent can use them.
	 */
	private void initialize(Bundle savedInstanceState) {
		settings = new AppSettings(this);
		d.a.a.e.c_2.a((d.a.a.e.b_2) this);
		eventBus = AppEventBus.getInstance(this);
		initDatabase();
	}

	@Override
	public <T extends View> T a(int paramInt) {
		return findViewById(paramInt);
	}

	@Override
	public void a(d.a.a.e.a_2 viewFinder) {
		toolbar = (Toolbar) viewFinder.a(2131165408);
		setupLibraries();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// injection during creation goes to this activity's notifier
		d.a.a.e.c_2 previousNotifier = d.a.a.e.c_2.a(notifier);
		initialize(savedInstanceState);
		super.onCreate(savedInstanceState);
		d.a.a.e.c_2.a(previousNotifier);
		// Setting the layout after super.onCreate triggers binding and then setupLibraries.
		setContentView(2131296290);
	}

	public static class OpenSourceIntentBuilder
			extends d.a.a.c.a_2<OpenSourceIntentBuilder> {

		private Fragment fragment;

		public OpenSourceIntentBuilder(Context context) {
			super(context, OpenSourceActivity_.class);
		}

		/**
		 * Only the context constructor exists, so launching always goes through the Activity
		 * branch or plain startActivity.
		 */
		@Override
		public d.a.a.c.f a(int requestCode) {
			if (fragment != null) {
				fragment.startActivityForResult(b, requestCode);
			} else if (a instanceof Activity) {
				ActivityCompat.startActivityForResult(((Activity) a), b, requestCode, c);
			} else {
				a.startActivity(b);
			}
			return new d.a.a.c.f(a);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		notifier.a((d.a.a.e.a_2) this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		notifier.a((d.a.a.e.a_2) this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		notifier.a((d.a.a.e.a_2) this);
	}

}
