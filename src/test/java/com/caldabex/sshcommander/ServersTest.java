/*
 * Tests connecting to remotes, the remote form and the connection's notification against a local
 * TestSshServer and the SshNetworkService started per test. Connections start from the chooser,
 * from a remote_id extra on the main activity's intent, or from the default-server setting.
 * waitConnected counts a connection as made only once the service reports it connected and
 * notification 1000 is posted. Disconnects reach the service through onStartCommand with the
 * DISCONNECT action, the way the host delivers a started service's intent. Stored secrets are
 * checked by decrypting them with the secureKey setting.
 */
package com.caldabex.sshcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.activities.FarCommanderActivity;
import com.caldabex.sshcommander.activities.FarCommanderActivity_;
import com.caldabex.sshcommander.adapters.views.CommandItemView;
import com.caldabex.sshcommander.activities.RemoteFormActivity_;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.base.MainTab;
import com.caldabex.sshcommander.connection.SshConnection;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.caldabex.sshcommander.fragments.ContentSwitcherFragment;
import com.caldabex.sshcommander.fragments.EmptyTerminalStateFragment;
import com.caldabex.sshcommander.fragments.TerminalSlidingFragment;
import com.caldabex.sshcommander.ssh.services.SshNetworkService;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.scottyab.aescrypt.AESCrypt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServersTest
{
	/**
	 * The action that the service's onStartCommand treats as a disconnect.
	 */
	private static final String DISCONNECT = "com.caldabex.sshcommander.DISCONNECT_SFTP";

	private TestSshServer server;
	private SshNetworkService service;
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception
	{
		server = new TestSshServer();
		service = AppRunner.startSshService();
	}

	@After
	public void tearDown() throws Exception
	{
		service.onDestroy();
		server.close();
	}

	@Test
	public void connectFromTheChooser() throws Exception
	{
		SshRemote remote = TestData.remote(server, TestSshServer.PASSWORD);
		final FarCommanderActivity activity = (FarCommanderActivity) AppRunner.launch().get();

		// The chooser's rows are measured and laid out by hand, since Robolectric creates no child
		// to click otherwise.
		activity.showRemoteChooser(null);
		AppRunner.idle();
		MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
		RecyclerView rows = chooser.getRecyclerView();
		rows.measure(0, 0);
		rows.layout(0, 0, 500, 500);
		rows.getChildAt(0).performClick();

		// The toast is awaited separately because it can come after the connection reports
		// connected.
		AppRunner.waitFor(() -> service.getConnection() != null && service.getConnection().isConnected());
		AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.action_connected, remote.getDisplayableRemote()), ShadowToast.getTextOfLatestToast());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// A connection posts notification 1000 and stamps lastConnexion on the stored remote.
		assertNotNull(shadowOf(notifications).getNotification(1000));
		assertTrue(TestData.database().getSshRemoteDao().queryForId(remote.getId()).getLastConnexion() > 0);
	}

	@Test
	public void addRemoteFromTheCommandsTab() throws Exception
	{
		Activity main = AppRunner.launch().get();
		// add_remote_command only records an intent, and openForm starts it.
		main.findViewById(R.id.add_remote_command).performClick();
		Activity form = openForm(shadowOf(main).getNextStartedActivity());

		// A blank label is saved as the host, as the label assertion shows.
		fill(form, "", "127.0.0.1", "2200", "tester", "pw1", "phrase1");
		shadowOf(form).clickMenuItem(R.id.menu_save);

		assertTrue(form.isFinishing());
		List<SshRemote> saved = TestData.database().getSshRemoteDao().queryForAll();
		assertEquals(1, saved.size());
		SshRemote remote = saved.get(0);
		assertEquals("127.0.0.1", remote.getLabel());
		assertEquals(2200, remote.getPort());
		assertEquals("tester", remote.getUser());
		String key = settings.secureKey().get();
		// Password and passphrase are stored encrypted with secureKey, and decrypting them gives
		// back what was typed.
		assertEquals("pw1", AESCrypt.decrypt(key, remote.getPassword()));
		assertEquals("phrase1", AESCrypt.decrypt(key, remote.getPassphrase()));
	}

	@Test
	public void aBlankHostOrABadPortSavesNothing() throws Exception
	{
		String message = app.getString(R.string.error_invalid_remote);
		// A host of only spaces and a port with a letter are each rejected with
		// error_invalid_remote. The form stays open, and nothing is stored across both attempts.
		String[][] bad = {{"  ", "22"}, {"127.0.0.1", "22a"}};
		for (String[] hostAndPort : bad)
		{
			// Resets the toast record so each pass checks only its own toast.
			ShadowToast.reset();
			Activity form = openForm(new Intent(app, RemoteFormActivity_.class));
			fill(form, "x", hostAndPort[0], hostAndPort[1], "tester", "pw", "");
			shadowOf(form).clickMenuItem(R.id.menu_save);
			AppRunner.idle();

			assertEquals(message, ShadowToast.getTextOfLatestToast());
			assertFalse(form.isFinishing());
		}
		assertEquals(0, TestData.database().getSshRemoteDao().countOf());
	}

	@Test
	public void editAndDeleteARemoteFromItsRow() throws Exception
	{
		SshRemote remote = TestData.remote(server, TestSshServer.PASSWORD);
		FarCommanderActivity activity = (FarCommanderActivity) AppRunner.launch().get();
		activity.showRemoteChooser(null);
		AppRunner.idle();
		// selectedIcon on a chooser row opens the form to edit that remote, with its id in
		// extra_edit_id.
		rows().getChildAt(0).findViewById(R.id.selectedIcon).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(remote.getId(), edit.getIntExtra("extra_edit_id", -1));

		Activity form = openForm(edit);
		// The edit form shows the password decrypted.
		assertEquals(TestSshServer.PASSWORD, text(form, R.id.editPassword));
		assertEquals("test server", text(form, R.id.editLabel));
		((EditText) form.findViewById(R.id.editLabel)).setText("renamed");
		shadowOf(form).clickMenuItem(R.id.menu_save);
		SshRemote updated = TestData.database().getSshRemoteDao().queryForId(remote.getId());
		assertEquals("renamed", updated.getLabel());
		assertEquals(TestSshServer.PASSWORD, AESCrypt.decrypt(settings.secureKey().get(), updated.getPassword()));
		// toString leaves out the encrypted password.
		assertFalse(updated.toString().contains(updated.getPassword()));

		form = openForm(edit);
		shadowOf(form).clickMenuItem(R.id.menu_delete);
		assertTrue(form.isFinishing());
		assertEquals(0, TestData.database().getSshRemoteDao().countOf());
		// the edit link of the deleted remote opens an empty form
		assertEquals("", text(openForm(edit), R.id.editHost));
	}

	@Test
	public void connectFromTheNotificationIntentAndTheDefaultServer() throws Exception
	{
		SshRemote remote = TestData.remote(server, TestSshServer.PASSWORD);
		// A remote_id extra makes the main activity connect as it starts.
		Activity activity = AppRunner.start(new Intent(app, FarCommanderActivity_.class).putExtra("remote_id", remote.getId())).get();
		waitConnected();
		assertEquals(app.getString(R.string.action_connected, remote.getDisplayableRemote()), ShadowToast.getTextOfLatestToast());
		// ConnectedEvent reloads the drawer, which lists the remote just connected
		RecyclerView drawer = ((SuperRecyclerView) activity.findViewById(R.id.recyclerView)).getRecyclerView();
		AppRunner.waitFor(() -> {
			// The drawer is laid out by hand on each poll, tall enough to hold its rows, before
			// its texts are read.
			drawer.measure(0, 0);
			drawer.layout(0, 0, 500, 2000);
			return AppRunner.texts(drawer).contains(remote.getDisplayableRemote());
		});

		// After a disconnect, idDefaultServer makes a plain launch connect to that remote.
		service.onStartCommand(new Intent(app, SshNetworkService.class).setAction(DISCONNECT), 0, 1);
		assertNull(service.getConnection());
		settings.edit().idDefaultServer().put(remote.getId()).apply();
		AppRunner.launch();
		waitConnected();
	}

	@Test
	public void aFailedConnectionToastsTheError() throws Exception
	{
		// The server rejects "wrong". The connection object stays but is not connected, the toast
		// starts with action_failed, and no notification is posted.
		SshRemote remote = TestData.remote(server, "wrong");
		AppRunner.start(new Intent(app, FarCommanderActivity_.class).putExtra("remote_id", remote.getId()));
		AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.action_failed)));
		assertFalse(service.getConnection().isConnected());
		assertNull(notifications().getNotification(1000));
	}

	@Test
	public void theNotificationsDisconnectEndsTheConnection() throws Exception
	{
		SshRemote remote = TestData.remote(server, TestSshServer.PASSWORD);
		FarCommanderActivity activity = (FarCommanderActivity) AppRunner.start(new Intent(app, FarCommanderActivity_.class).putExtra("remote_id", remote.getId())).get();
		waitConnected();
		// While connected, the terminal tab shows TerminalSlidingFragment.
		activity.onResult(MainTab.TERMINAL);
		AppRunner.idle();
		assertTrue(terminalContent(activity) instanceof TerminalSlidingFragment);

		Notification notification = notifications().getNotification(1000);
		// Sending the notification's first action only records a started service.
		// startedDisconnect picks out that intent so it can be delivered here.
		notification.actions[0].actionIntent.send();
		service.onStartCommand(startedDisconnect(), 0, 1);
		AppRunner.idle();

		// The disconnect clears the connection and the notification, broadcasts DISCONNECT and
		// switches the terminal tab to its empty state.
		assertNull(service.getConnection());
		assertNull(notifications().getNotification(1000));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> DISCONNECT.equals(i.getAction())));
		assertTrue(terminalContent(activity) instanceof EmptyTerminalStateFragment);
	}

	@Test
	public void leavingTheAppEndsTheConnectionAndItsNotification() throws Exception
	{
		SshRemote remote = TestData.remote(server, TestSshServer.PASSWORD);
		ActivityController<? extends Activity> main = AppRunner.start(new Intent(app, FarCommanderActivity_.class).putExtra("remote_id", remote.getId()));
		waitConnected();
		SshConnection connection = service.getConnection();

		// the last client unbinds and the host destroys the bound service
		main.pause().stop().destroy();
		// This mirrors the host destroying the service once the last client has unbound.
		service.onDestroy();

		assertFalse(connection.isConnected());
		assertNull(notifications().getNotification(1000));
	}

	@Test
	public void theHostKeyIsConfirmedOnceAndThenChecked() throws Exception
	{
		SshRemote remote = TestData.remote(server, TestSshServer.PASSWORD);
		Intent start = new Intent(app, FarCommanderActivity_.class).putExtra("remote_id", remote.getId());
		// Known host keys live in fc_known_host_pref under "fc_known_host_" plus the host.
		// Clearing them makes the first connection ask for confirmation.
		SharedPreferences known = app.getSharedPreferences("fc_known_host_pref", Context.MODE_PRIVATE);
		known.edit().clear().apply();

		// refused: the connection fails and nothing is stored
		AppRunner.start(start);
		// Refusing the key fails the connection.
		hostKeyDialog().getActionButton(DialogAction.NEGATIVE).performClick();
		AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.action_failed)));
		assertNull(known.getString("fc_known_host_127.0.0.1", null));

		// accepted: the key is stored and the connection made
		service.onStartCommand(new Intent(app, SshNetworkService.class).setAction(DISCONNECT), 0, 1);
		AppRunner.start(start);
		// Accepting the key stores it and the connection goes ahead.
		hostKeyDialog().getActionButton(DialogAction.POSITIVE).performClick();
		waitConnected();
		assertNotNull(known.getString("fc_known_host_127.0.0.1", null));

		// a later connection checks against the stored key: no dialog holds it up
		service.onStartCommand(new Intent(app, SshNetworkService.class).setAction(DISCONNECT), 0, 1);
		AppRunner.start(start);
		waitConnected();
	}

	@Test
	public void aPasswordIsAskedBeforeEachCommand() throws Exception
	{
		// With forcePwdEachTime on, every run asks for the password first.
		settings.edit().forcePwdEachTime().put(true).apply();
		SshRemote remote = TestData.remote(server, TestSshServer.PASSWORD);
		// A unique file name, so only this test's command can create it.
		File touched = new File(System.getProperty("java.io.tmpdir"), "srv-pwd-" + System.nanoTime());
		SshCommand command = new SshCommand("touch it", null, "touch " + touched.getAbsolutePath(), false);
		command.setCommandIcon("faw_terminal");
		command.save(TestData.database());

		// connected from the notification's remote_id: the right password runs the command
		FarCommanderActivity activity = (FarCommanderActivity) AppRunner.start(new Intent(app, FarCommanderActivity_.class).putExtra("remote_id", remote.getId())).get();
		waitConnected();
		CommandItemView card = card(activity);
		card.findViewById(R.id.viewColorEnd).performClick();
		// The right password runs the command, which creates the file. The file is deleted so the
		// later check sees only the second run.
		answerPassword(TestSshServer.PASSWORD);
		AppRunner.waitFor(touched::exists);
		touched.delete();

		// connected from the chooser: a wrong password shows the message and disconnects
		service.onStartCommand(new Intent(app, SshNetworkService.class).setAction(DISCONNECT), 0, 1);
		activity.showRemoteChooser(null);
		AppRunner.idle();
		rows().getChildAt(0).performClick();
		waitConnected();
		card = card(activity);
		// the card still shows the output of its last run: a tap flips it back first
		if (card.isExpanded())
		{
			card.findViewById(R.id.viewColorEnd).performClick();
		}
		card.findViewById(R.id.viewColorEnd).performClick();
		answerPassword("nope");
		// A wrong password toasts action_failed_password and starts a disconnect, which is
		// delivered next.
		assertEquals(app.getString(R.string.action_failed_password), ShadowToast.getTextOfLatestToast());
		service.onStartCommand(startedDisconnect(), 0, 1);
		assertNull(service.getConnection());
		// The rejected run did not create the file again.
		assertFalse(touched.exists());
	}

	/** The disconnect intent the app has handed to startService, as the host would deliver it. */
	private Intent startedDisconnect()
	{
		// Drains the recorded started services, skipping any others, until it finds the
		// disconnect. If the queue empties first, the test fails.
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
		{
			if (DISCONNECT.equals(intent.getAction()))
			{
				return intent;
			}
		}
		throw new AssertionError("no disconnect started");
	}

	private void answerPassword(String password)
	{
		// Idles before and after so the prompt is showing when it is read and the answer is
		// handled before returning.
		AppRunner.idle();
		MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
		prompt.getInputEditText().setText(password);
		prompt.getActionButton(DialogAction.POSITIVE).performClick();
		AppRunner.idle();
	}

	private MaterialDialog hostKeyDialog() throws Exception
	{
		String title = app.getString(R.string.fc_warning);
		// Another dialog can be the latest one, so the wait needs a showing MaterialDialog titled
		// fc_warning.
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
				&& title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString())
				&& ShadowDialog.getLatestDialog().isShowing());
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	private CommandItemView card(Activity activity) throws Exception
	{
		CommandItemView[] found = new CommandItemView[1];
		// The card is found anywhere under the decor view. The wait covers the time its page takes
		// to load and lay it out.
		AppRunner.waitFor(() -> (found[0] = AppRunner.find(activity.getWindow().getDecorView(), CommandItemView.class)) != null);
		return found[0];
	}

	private Fragment terminalContent(FarCommanderActivity activity)
	{
		ContentSwitcherFragment switcher = (ContentSwitcherFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// The terminal content sits in the child fragment manager of the ContentSwitcherFragment
		// in R.id.container.
		return switcher.getChildFragmentManager().findFragmentById(R.id.contentSwitcher);
	}

	private RecyclerView rows()
	{
		// Reads the latest dialog's list and lays it out by hand so its rows exist as children.
		RecyclerView rows = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
		rows.measure(0, 0);
		rows.layout(0, 0, 500, 500);
		return rows;
	}

	private void waitConnected() throws Exception
	{
		AppRunner.waitFor(() -> service.getConnection() != null && service.getConnection().isConnected()
				&& notifications().getNotification(1000) != null);
	}

	private ShadowNotificationManager notifications()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Starts the remote form and waits until it has shown the remote it loads in the background. */
	private Activity openForm(Intent intent) throws Exception
	{
		assertEquals("com.caldabex.sshcommander.activities.RemoteFormActivity_", intent.getComponent().getClassName());
		Activity form = AppRunner.start(intent).get();
		// The remote is loaded in the background, and every form, new or edited, ends up with a
		// port. A non-empty port therefore marks the end of loading.
		AppRunner.waitFor(() -> text(form, R.id.editPort).length() > 0);
		return form;
	}

	private static void fill(Activity form, String label, String host, String port, String user, String password, String passphrase)
	{
		((EditText) form.findViewById(R.id.editLabel)).setText(label);
		((EditText) form.findViewById(R.id.editHost)).setText(host);
		((EditText) form.findViewById(R.id.editPort)).setText(port);
		((EditText) form.findViewById(R.id.editUser)).setText(user);
		((EditText) form.findViewById(R.id.editPassword)).setText(password);
		((EditText) form.findViewById(R.id.editPassphrase)).setText(passphrase);
	}

	private static String text(Activity form, int id)
	{
		return ((EditText) form.findViewById(id)).getText().toString();
	}
}
