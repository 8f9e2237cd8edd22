/*
 * Robolectric tests of the home-screen widget against a real local SSH server. Each test saves a
 * remote and a command, creates a widget through the shadow AppWidgetManager, then drives the
 * configurator activity: configure() taps a command row and pick() chooses a remote in the dialog
 * that follows, in that order. The results are checked in the widget's shared preferences, its
 * inflated views, the activity result, and toasts raised once tap() has run the widget's service
 * on the test thread.
 */
package com.caldabex.sshcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.widgets.FarCommanderWidget;
import com.caldabex.sshcommander.widgets.WidgetIntentService;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
	/**
	 * Preferences file holding each widget's choice under far_command_appwidget_<id> and
	 * far_remote_appwidget_<id>.
	 */
	private static final String PREFS = "com.caldabex.sshcommander.widgets.FarCommanderWidget";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow creates widget instances and keeps the views inflated from their RemoteViews,
	 * which the tests read and click.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
	private TestSshServer server;

	@Before
	public void setUp() throws Exception
	{
		// A fresh server per test, stopped in tearDown so no port or session leaks into the next
		// test.
		server = new TestSshServer();
	}

	@After
	public void tearDown() throws Exception
	{
		server.close();
	}

	@Test
	public void configureTheWidgetWithACommandAndARemote() throws Exception
	{
		TestData.remote(server, TestSshServer.PASSWORD);
		command("uptime", "uptime");
		int widgetId = widgets.createWidget(FarCommanderWidget.class, R.layout.widget_command);

		Activity configurator = configure(widgetId, "uptime");
		// Position 0 is the only remote saved so far.
		pick(0);

		assertTrue(configurator.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(configurator).getResultCode());
		// The result intent must carry the widget id for the host to keep the widget.
		assertEquals(widgetId, shadowOf(configurator).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(prefs().contains("far_command_appwidget_" + widgetId));
		assertTrue(prefs().contains("far_remote_appwidget_" + widgetId));
		TextView text = widgets.getViewFor(widgetId).findViewById(R.id.textView);
		// Example: user "tester", remote label "test server" and command label "uptime" give
		// "tester@test server > uptime".
		assertEquals(TestSshServer.USER + "@test server > uptime", text.getText().toString());

		// resized to at most 110 x 60 dp, the widget hides its text
		android.os.Bundle small = new android.os.Bundle();
		small.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110);
		small.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 60);
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		manager.updateAppWidgetOptions(widgetId, small);
		// Calls the provider's callback with the same bundle, then reads the view the shadow now
		// holds for the widget.
		widgets.getAppWidgetProviderFor(widgetId).onAppWidgetOptionsChanged(app, manager, widgetId, small);
		assertEquals(View.GONE, widgets.getViewFor(widgetId).findViewById(R.id.textView).getVisibility());

		// leaving without a choice cancels the widget
		int other = widgets.createWidget(FarCommanderWidget.class, R.layout.widget_command);
		Activity left = AppRunner.start(configureIntent(other)).get();
		left.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
		// Nothing was chosen, so nothing was stored for the second widget.
		assertFalse(prefs().contains("far_command_appwidget_" + other));
	}

	@Test
	public void tappingTheWidgetRunsItsCommandOnTheServer() throws Exception
	{
		// nanoTime makes the name unique per run; the server runs commands on this machine, so the
		// file it touches is visible here.
		File touched = new File(System.getProperty("java.io.tmpdir"), "widget-" + System.nanoTime());
		TestData.remote(server, TestSshServer.PASSWORD);
		command("touch file", "touch [FC]");
		int widgetId = widgets.createWidget(FarCommanderWidget.class, R.layout.widget_command);
		configure(widgetId, "touch file");
		pick(0);
		// a [FC] command asks its value before the widget is saved
		MaterialDialog values = (MaterialDialog) ShadowDialog.getLatestDialog();
		EditText value = AppRunner.find(values.getCustomView(), EditText.class);
		// The path typed here is what the command ends up touching, as the delete below checks.
		value.setText(touched.getAbsolutePath());
		values.getActionButton(DialogAction.POSITIVE).performClick();

		tap(widgetId);
		AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.widget_command_done, "touch file"), ShadowToast.getTextOfLatestToast());
		// delete() returns true only if the file exists, proving the command really ran.
		assertTrue(touched.delete());
		// Waits until the widget's session has closed before the second part opens another.
		AppRunner.waitFor(() -> server.sessions() == 0);

		// a failing connection toasts the error
		ShadowToast.reset();
		// A second remote whose stored password the server rejects.
		TestData.remote(server, "wrong");
		int failing = widgets.createWidget(FarCommanderWidget.class, R.layout.widget_command);
		configure(failing, "touch file");
		// Position 1 is expected to be the remote saved just above.
		pick(1);
		MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
		AppRunner.find(again.getCustomView(), EditText.class).setText(touched.getAbsolutePath());
		again.getActionButton(DialogAction.POSITIVE).performClick();
		tap(failing);
		AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The failure string formatted with an empty argument is the prefix shared by every
		// failure message, whatever error follows it.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.widget_command_failed, "")));
		// The failed run must not have created the file.
		assertFalse(touched.exists());
	}

	@Test
	public void removingTheWidgetForgetsItsCommand() throws Exception
	{
		TestData.remote(server, TestSshServer.PASSWORD);
		command("uptime", "uptime");
		int widgetId = widgets.createWidget(FarCommanderWidget.class, R.layout.widget_command);
		configure(widgetId, "uptime");
		pick(0);
		assertTrue(prefs().contains("far_command_appwidget_" + widgetId));

		// the host tells the provider that the widget was deleted
		widgets.getAppWidgetProviderFor(widgetId).onReceive(app,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));

		assertFalse(prefs().contains("far_command_appwidget_" + widgetId));
		assertFalse(prefs().contains("far_remote_appwidget_" + widgetId));
	}

	/** Taps the widget's button and runs the service intent it starts, as the host would. */
	private void tap(int widgetId)
	{
		// The click fires the widget's pending intent; Robolectric records the service start
		// instead of running it.
		widgets.getViewFor(widgetId).findViewById(R.id.button3).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WidgetIntentService.class.getName(), started.getComponent().getClassName());
		// Recorded service starts are not run on their own, so handleIntent runs the service's
		// work here, synchronously.
		Robolectric.buildIntentService(WidgetIntentService.class, started).create().handleIntent();
	}

	private Intent configureIntent(int widgetId)
	{
		// Targets the configurator activity by class name with the widget id, as the host does
		// when a widget is added.
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClassName(app, "com.caldabex.sshcommander.widgets.FarCommanderWidgetConfiguratorActivity_")
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	}

	/** Opens the configurator for the widget and taps the command with the given label. */
	private Activity configure(int widgetId, String label) throws Exception
	{
		Activity configurator = AppRunner.start(configureIntent(widgetId)).get();
		RecyclerView commands = ((SuperRecyclerView) configurator.findViewById(R.id.remoteList)).getRecyclerView();
		// The command list fills asynchronously, so the rows are only there once the adapter has
		// items.
		AppRunner.waitFor(() -> commands.getAdapter().getItemCount() > 0);
		commands.measure(0, 0);
		// Without a measure and layout pass the RecyclerView creates no child views and
		// getChildCount() is 0; only rows fitting in 1000 x 1000 are created.
		commands.layout(0, 0, 1000, 1000);
		for (int i = 0; i < commands.getChildCount(); i++)
		{
			View row = commands.getChildAt(i);
			if (AppRunner.texts(row).contains(label))
			{
				row.performClick();
				// Runs the work that the click posted before the caller looks for the remote
				// dialog.
				AppRunner.idle();
				return configurator;
			}
		}
		// The failure message lists the texts found, to show what the list held instead.
		throw new AssertionError("no command " + label + " in " + AppRunner.texts(commands));
	}

	/** Picks a remote in the configurator's remote picker. */
	private static void pick(int position)
	{
		RecyclerView rows = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
		rows.measure(0, 0);
		// Same layout pass as in configure(), so that the row at the position exists as a child
		// view.
		rows.layout(0, 0, 500, 500);
		rows.getChildAt(position).performClick();
		AppRunner.idle();
	}

	private static void command(String label, String line)
	{
		SshCommand command = new SshCommand(label, null, line, false);
		command.setCommandIcon("faw_terminal");
		command.setCommandIconColor(0xff00ff00);
		command.setCommandIconBackgroundColor(0xff000000);
		command.save(TestData.database());
	}

	private SharedPreferences prefs()
	{
		// Mode 0 is MODE_PRIVATE, the same file the widget code writes.
		return app.getSharedPreferences(PREFS, 0);
	}
}
