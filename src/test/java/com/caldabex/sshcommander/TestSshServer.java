/*
 * Starts an Apache MINA SSH server in the constructor and stops it in close(), so each test owns
 * one instance for its whole run. The listening port and the host key only exist once the server
 * has started; getPort() and hostKey() expose them so TestData can save a matching remote, and
 * sessions() lets a test wait until the client has disconnected.
 */
package com.caldabex.sshcommander;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.server.shell.ProcessShellFactory;

import java.io.IOException;

/**
 * An SSH server on 127.0.0.1 for the tests: one password account, real commands run by /bin/sh,
 * and an interactive bash on a real pty (through script(1)).
 */
public final class TestSshServer implements AutoCloseable
{
	public static final String USER = "tester";
	public static final String PASSWORD = "s3cret";

	private final SshServer server = SshServer.setUpDefaultServer();
	private final SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();

	public TestSshServer() throws IOException
	{
		server.setHost("127.0.0.1");
		// Port 0 lets the system choose a free port; getPort() returns the real one only because
		// the constructor starts the server.
		server.setPort(0);
		keys.setAlgorithm("EC");
		server.setKeyPairProvider(keys);
		// Only the one fixed account is accepted; any other user or password fails, which the
		// widget test uses for its failing connection.
		server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
		server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
		// MINA runs the command with /bin/sh -c on Unix
		server.setShellFactory(new ProcessShellFactory("script -qfc 'bash --norc -i' /dev/null", "script", "-qfc", "bash --norc -i", "/dev/null"));
		server.start();
	}

	public int getPort()
	{
		return server.getPort();
	}

	/** The public host key in the form that the app stores a confirmed one (base64 of the key blob). */
	public String hostKey() throws Exception
	{
		// PublicKeyEntry.toString gives "type base64", so element 1 after splitting on the space
		// is the base64 blob alone.
		return PublicKeyEntry.toString(keys.loadKeys(null).iterator().next().getPublic()).split(" ")[1];
	}

	public int sessions()
	{
		return server.getActiveSessions().size();
	}

	@Override
	public void close() throws IOException
	{
		// true stops the server immediately.
		server.stop(true);
	}
}
