/*
 * Builds rows for Robolectric tests the way the app's forms would: a fresh DatabaseHelper on the
 * test application, and a saved SshRemote pointing at a running TestSshServer, whose port and host
 * key it reads, so the server must be started first.
 */
package com.caldabex.sshcommander;

import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.caldabex.sshcommander.database.utils.DatabaseHelper;
import com.scottyab.aescrypt.AESCrypt;

import org.robolectric.RuntimeEnvironment;

/**
 * Rows stored the way the app's forms store them.
 */
public final class TestData
{
	private TestData()
	{
	}

	public static DatabaseHelper database()
	{
		return new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	/** A remote for the test server, its password encrypted with the app's secure key, its host key confirmed before. */
	public static SshRemote remote(TestSshServer server, String password) throws Exception
	{
		SshRemote remote = new SshRemote("127.0.0.1", server.getPort(), TestSshServer.USER);
		remote.setLabel("test server");
		// The stored password is the AES ciphertext under the app's secure key, so the app
		// decrypts it as it would a password typed into the form.
		remote.setPassword(AESCrypt.encrypt(new AppSettings(RuntimeEnvironment.getApplication()).secureKey().get(), password));
		remote.save(database());
		// The preference key names the host, so changing the address in the constructor above also
		// needs this key changed; apply() updates the in-memory preferences at once.
		RuntimeEnvironment.getApplication().getSharedPreferences("fc_known_host_pref", 0).edit().putString("fc_known_host_127.0.0.1", server.hostKey()).apply();
		return remote;
	}
}
