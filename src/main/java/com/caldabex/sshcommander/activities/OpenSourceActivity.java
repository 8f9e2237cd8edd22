/*
 * Shows the list of open-source libraries. setupLibraries makes the toolbar the action bar with an
 * up arrow and picks a dark style when isDarkTheme is true, or a light style with a dark toolbar
 * otherwise. It then builds the list fragment from the string resource fields and puts it into a
 * container through a fragment transaction.
 */
package com.caldabex.sshcommander.activities;

import android.support.v4.app.FragmentTransaction;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.SshCommanderActivity;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.ui.LibsSupportFragment;

public class OpenSourceActivity extends SshCommanderActivity {

	@Override
	public String getScreenTitle() {
		return "OpenSourceActivity";
	}

	void setupLibraries() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(2131560969);

		LibsSupportFragment fragment;
		FragmentTransaction transaction;
		Libs.ActivityStyle style = Libs.ActivityStyle.LIGHT_DARK_TOOLBAR;
		if (isDarkTheme()) {
			style = Libs.ActivityStyle.DARK;
		}

		LibsBuilder builder = new LibsBuilder();
		builder.withFields(R.string.class.getFields());
		// The library named here is left out of the list.
		builder.withExcludedLibraries(new String[]{"SystemBarTint"});
		builder.withVersionShown(true);
		builder.withLicenseShown(true);
		builder.withActivityStyle(style);

		fragment = builder.supportFragment();

		transaction = getSupportFragmentManager().beginTransaction();

		transaction.replace(2131165265, fragment);
		// commit only schedules the replace, so the fragment is attached later on the main thread.
		transaction.commit();
	}
}
