package com.caldabex.sshcommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.activities.FarCommanderActivity;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.caldabex.sshcommander.ssh.services.SshNetworkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServersTest
{
	private TestSshServer server;
	private SshNetworkService service;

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

		activity.showRemoteChooser(null);
		AppRunner.idle();
		MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
		RecyclerView rows = chooser.getRecyclerView();
		rows.measure(0, 0);
		rows.layout(0, 0, 500, 500);
		rows.getChildAt(0).performClick();

		AppRunner.waitFor(() -> service.getConnection() != null && service.getConnection().isConnected());
		AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.action_connected, remote.getDisplayableRemote()), ShadowToast.getTextOfLatestToast());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(1000));
		assertTrue(TestData.database().getSshRemoteDao().queryForId(remote.getId()).getLastConnexion() > 0);
	}
}
