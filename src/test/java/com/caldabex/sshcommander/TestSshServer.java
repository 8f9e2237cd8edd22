package com.caldabex.sshcommander;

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

	public TestSshServer() throws IOException
	{
		server.setHost("127.0.0.1");
		server.setPort(0);
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
		keys.setAlgorithm("EC");
		server.setKeyPairProvider(keys);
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

	@Override
	public void close() throws IOException
	{
		server.stop(true);
	}
}
