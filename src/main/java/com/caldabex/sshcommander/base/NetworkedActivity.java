/*
 * Base activity for screens that use the SSH service. onCreate picks a remote from the launch
 * intent or the default-server setting and binds SshNetworkService; the connection starts once
 * both the remote is loaded and the service is bound, whichever happens second. connect() shows a
 * blocking progress dialog and rereads the remote. On success it stamps the remote's last
 * connection time, posts ConnectedEvent and runs the caller's action. The disconnect broadcast
 * refreshes the menu and posts DisconnectedEvent, the list loaded on each resume feeds the chooser
 * dialog, and the search text kept here is announced to listeners through RefreshEvent.
 */
package com.caldabex.sshcommander.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.adapter.RemoteSelectAdapter;
import com.caldabex.sshcommander.connection.SshConnection;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.caldabex.sshcommander.events.ConnectedEvent;
import com.caldabex.sshcommander.events.DisconnectedEvent;
import com.caldabex.sshcommander.events.RefreshEvent;
import com.caldabex.sshcommander.ssh.services.SshNetworkService;
import com.caldabex.sshcommander.ssh.services.SshServiceListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class NetworkedActivity extends SshCommanderActivity
{
	
	/**
	 * Null until onServiceConnected; connect and promptPassword use it without a check, so they
	 * rely on the bind having finished.
	 */
	private SshNetworkService sshService;
	
	/**
	 * Copy taken in setRemotes and handed to the chooser adapter; it stays null if no load has
	 * succeeded yet.
	 */
	private List<SshRemote> remotes;
	private MaterialDialog remoteChooserDialog;
	
	/**
	 * Remote taken from the intent or settings and held until the service is bound; only the
	 * PIN-prompt path clears it.
	 */
	private SshRemote pendingRemote;
	
	/**
	 * Null means no search is active; an empty string is kept when the user submits empty input.
	 */
	private String searchText;
	
	/**
	 * Filters on the same DISCONNECT_SFTP action string that disconnectSftp sends to the service.
	 * eventBus is checked because this class hierarchy never assigns it.
	 */
	private BroadcastReceiver disconnectReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			supportInvalidateOptionsMenu();
			EventBusWrapper eventBus = NetworkedActivity.this.eventBus;
			if (eventBus != null)
			{
				eventBus.post(new DisconnectedEvent());
			}
		}
	};
	
	/**
	 * Keeps the bound SSH service and handles the pending remote once it is bound.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			SshNetworkService.LocalBinder binder = (SshNetworkService.LocalBinder) service;
			sshService = binder.getService();
			// Same decision as in connectById, for the case where the remote was found before the
			// bind completed.
			if (pendingRemote != null)
			{
				if (isPasswordRequired())
				{
					showDisconnectPrompt();
					pendingRemote = null;
				}
				else
				{
					// Skips connecting when the service already holds a connection, so a rebind or
					// new intent does not open a second session.
					if (sshService.getConnection() == null)
					{
						connect(null, pendingRemote);
					}
				}
			}
			
		}
		
		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
		}
		
	};
	
	/**
	 * This method communicates with the SshService to disconnect the SFTP session
	 */
	private void disconnectSftp()
	{
		Intent intent = new Intent(this, SshNetworkService.class);
		intent.setAction("com.caldabex.sshcommander.DISCONNECT_SFTP");
		// The request goes to the service through startService rather than through the binding.
		startService(intent);
		
		supportInvalidateOptionsMenu();
		
	}
	
	private void connectById(int id)
	{
		// -1 is the idDefaultServer default and also the fallback used in handleIntent, meaning no
		// remote was chosen.
		if (id == -1)
		{
			return;
		}
		
		try
		{
			pendingRemote = (SshRemote) databaseHelper.getSshRemoteDao().queryForId(id);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			// The assignment above did not happen, so pendingRemote keeps whatever value it held
			// before the failed query.
			return;
		}
		if (pendingRemote == null)
		{
			// queryForId returns null when no row has this id, for example after the default
			// remote was deleted.
			return;
		}
		
		// If the service is not bound yet, nothing more happens here; onServiceConnected later
		// acts on the stored pendingRemote.
		if (sshService != null)
		{
			if (isPasswordRequired())
			{
				showDisconnectPrompt();
				pendingRemote = null;
			}
			else
			{
				if (sshService.getConnection() == null)
				{
					connect(null, pendingRemote);
				}
			}
		}
	}
	
	public SshNetworkService getSshService()
	{
		return sshService;
	}
	
	/**
	 * Loads the list of available remotes
	 */
	protected void loadRemotes()
	{
		try
		{
			// On SQLException the previous list stays in place.
			setRemotes(getDatabaseHelper().getSshRemoteDao().queryForAll());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the user for the password of the pending remote
	 */
	public void promptPassword(final Runnable action)
	{
		// Requires a connection; input is compared to the connected remote's decrypted password
		// ignoring case. A mismatch shows a toast and sends the disconnect action.
		new MaterialDialog.Builder(this).title("Verification").content("Please provide password for: ").inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD).input("Hint", "input_prefill", new MaterialDialog.InputCallback()
		{
			@Override
			public void onInput(MaterialDialog dialog, CharSequence input)
			{
				if (input.toString().equalsIgnoreCase(sshService.getConnection().getPassword()))
				{
					dialog.dismiss();
					if (action != null)
					{
						// runOnUiThread runs the action at once when already on the UI thread and
						// otherwise posts it there.
						runOnUiThread(action);
					}
				}
				else
				{
					showLongToast(NetworkedActivity.this.getString(R.string.action_failed_password));
					disconnectSftp();
				}
			}
		}).show();
	}
	
	/**
	 * Initiates the connection to a remote using the SshService
	 */
	public void connect(final Runnable action, final SshRemote remote)
	{
		// Not cancelable by back or outside touch, so only the listener callbacks below close it.
		final MaterialDialog progress = new MaterialDialog.Builder(this).title(R.string.action_connecting).content(R.string.loading).progress(true, 0).theme(getDialogTheme()).cancelable(false).canceledOnTouchOutside(false).show();
		SshRemote resolved = remote;
		// reload the remote from the database so its latest stored values are used
		try
		{
			// On a query failure the remote passed in is used unchanged.
			resolved = getDatabaseHelper().getSshRemoteDao().queryForId(remote.getId());
		}
		catch (SQLException e)
		{
			
		}
		
		final SshRemote resolvedRemote = resolved;
		sshService.connect(this, new SshServiceListener()
		{
			@Override
			public void onConnectionError(Exception exception)
			{
				progress.dismiss();
				showError(NetworkedActivity.this.getString(R.string.action_failed) + " " + exception.getLocalizedMessage());
			}
			
			@Override
			public void onConnected(SshConnection connection)
			{
				// remember when this remote was last connected
				resolvedRemote.setLastConnexion(System.currentTimeMillis());
				// Saving here means the next loadRemotes, which runs on resume, shows the new
				// time.
				resolvedRemote.save(getDatabaseHelper());
				
				progress.dismiss();
				eventBus.post(new ConnectedEvent());
				if (action != null)
				{
					runOnUiThread(action);
				}
				supportInvalidateOptionsMenu();
				showMessage(getString(R.string.action_connected, resolvedRemote.getDisplayableRemote()));
				
			}
		}, resolved, settings.secureKey().get());
	}
	
	/**
	 * Builds a dialog that lets you choose the SSH remote you want to connect.
	 */
	public void showRemoteChooser(final Runnable action)
	{
		// Only one chooser is kept; an older one is dismissed before the field is replaced.
		if (remoteChooserDialog != null)
		{
			remoteChooserDialog.dismiss();
		}
		
		RemoteSelectListener listener = new RemoteSelectListener()
		{
			@Override
			public void onRemoteSelected(SshRemote selectedRemote)
			{
				// A null selection from the adapter is reported as a failed password rather than
				// connecting.
				if (selectedRemote != null)
				{
					if (remoteChooserDialog != null)
					{
						remoteChooserDialog.dismiss();
					}
					connect(action, selectedRemote);
				}
				else
				{
					showLongToast(getString(R.string.action_failed_password));
				}
				
			}
		};
		
		RemoteSelectAdapter remoteSelectAdapter = new RemoteSelectAdapter(listener);
		remoteSelectAdapter.setItems(remotes);
		// LinearLayoutManager's default params wrap content in both directions; this override
		// makes rows fill the dialog's width.
		LinearLayoutManager layout = new LinearLayoutManager(this)
		{
			@Override
			public RecyclerView.LayoutParams generateDefaultLayoutParams()
			{
				return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
			}
		};
		
		remoteChooserDialog = new MaterialDialog.Builder(this).title(R.string.title_choose_remote_to_connect).adapter(remoteSelectAdapter, layout).theme(getDialogTheme()).build();
		remoteChooserDialog.show();
	}
	
	protected void setRemotes(List<SshRemote> remotes)
	{
		if (remotes != null)
		{
			// A copy is kept, so later changes to the caller's list do not reach the adapter.
			this.remotes = new ArrayList<SshRemote>(remotes);
		}
		else
		{
			this.remotes = null;
		}
		
		// Updates an open chooser in place through its RecyclerView's adapter; any failure there
		// is swallowed so reloading remotes still completes.
		try
		{
			if (remoteChooserDialog != null)
			{
				((RemoteSelectAdapter) remoteChooserDialog.getRecyclerView().getAdapter()).setItems(this.remotes);
			}
		}
		catch (Exception e)
		{
			// ignore this error if it happens
		}
	}
	
	protected void handleIntent(Intent intent)
	{
		int id;
		if (intent.hasExtra("remote_id"))
		{
			// An explicit remote_id wins over the default server; getIntExtra returns -1 when the
			// extra does not hold an int.
			id = intent.getIntExtra("remote_id", -1);
		}
		else
		{
			id = settings.idDefaultServer().get();
		}
		
		connectById(id);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// sshService is still null at this point, so the connection waits for onServiceConnected.
		handleIntent(getIntent());
		bindService(new Intent(this, SshNetworkService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		IntentFilter iff = new IntentFilter("com.caldabex.sshcommander.DISCONNECT_SFTP");
		// Registered for the activity's whole created lifetime and unregistered in onDestroy.
		registerReceiver(disconnectReceiver, iff);
	}
	
	@Override
	protected void onDestroy()
	{
		unbindService(serviceConnection);
		super.onDestroy();
		unregisterReceiver(disconnectReceiver);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Reloads every remote on each resume, so remotes edited on other screens show up in the
		// chooser.
		loadRemotes();
	}
	
	protected boolean isPasswordRequired()
	{
		// subclasses return true to show the prompt instead of connecting right away
		return false;
	}
	
	/**
	 * Shows the PIN dialog for the pending remote; one of its buttons disconnects.
	 */
	public void showDisconnectPrompt()
	{
		String title = getString(R.string.title);
		if (pendingRemote != null)
		{
			// Uses the host when a remote is pending, otherwise the generic title string.
			title = pendingRemote.getHost();
		}
		new MaterialDialog.Builder(this).title(R.string.title_pin_required).content(R.string.body_pin_required, title).positiveText(R.string.password).negativeText(R.string.ok).theme(getDialogTheme()).callback(new MaterialDialog.ButtonCallback()
		{
			@Override
			public void onNegative(MaterialDialog dialog)
			{
			}
			
			@Override
			public void onPositive(MaterialDialog dialog)
			{
				// The button labelled with R.string.password disconnects; the other button only
				// closes the dialog.
				disconnectSftp();
			}
		}).theme(getDialogTheme()).build().show();
		
	}
	
	/**
	 * Asks for a text; the command lists then show only the commands whose label or command
	 * contains it.
	 */
	public void showSearch()
	{
		new MaterialDialog.Builder(this).title(R.string.search).input(null, searchText, new MaterialDialog.InputCallback()
		{
			@Override
			public void onInput(MaterialDialog dialog, CharSequence input)
			{
				// Empty input stores an empty string, not null, so getSearchText then returns ""
				// instead of signalling that no search is active.
				searchText = input.toString();
				eventBus.post(new RefreshEvent());
				supportInvalidateOptionsMenu();
			}
		}).theme(getDialogTheme()).show();
	}
	
	/**
	 * Clears the search, then runs the action when one is given.
	 */
	public void cancelSearch(Runnable action)
	{
		searchText = null;
		eventBus.post(new RefreshEvent());
		supportInvalidateOptionsMenu();
		if (action != null)
		{
			action.run();
		}
	}
	
	/**
	 * The text searched for, or null when no search is active.
	 */
	public String getSearchText()
	{
		return searchText;
	}
	
	/**
	 * Brings the user to the saved commands.
	 */
	public abstract void showCommands();
	
	/**
	 * Left to subclasses; this class never calls it.
	 */
	public abstract void onNetworkStateChanged();
	
}
