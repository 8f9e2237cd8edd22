/*
 * Callback from the remote chooser; NetworkedActivity treats a null remote as a failed pick and
 * shows a toast.
 */
package com.caldabex.sshcommander.base;

import com.caldabex.sshcommander.database.objects.SshRemote;

public interface RemoteSelectListener
{
	
	void onRemoteSelected(SshRemote remote);
}
