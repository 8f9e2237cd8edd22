/*
 * Wraps one JSch session to a single remote and runs work against it on background threads.
 * loadRemote must be called first to set host, port, user and the decrypted password and key
 * passphrase. Every later operation calls connect, which reuses a live session or builds a new
 * one, with host-key checking driven by app settings and fingerprints stored in shared
 * preferences. runCommandOrShell sends one-line commands through an exec channel and multi-line
 * ones through a shell, streaming output to a CommandCallback, while openTerminal hands a vt100
 * shell's streams to a terminal view. disconnect tears down the shell, the latest exec channel and
 * the session, so the next call reconnects.
 */
package com.caldabex.sshcommander.connection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.caldabex.sshcommander.d.SshTextUtils;
import com.caldabex.sshcommander.utils.views.terminal.TerminalEmulator;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import com.scottyab.aescrypt.AESCrypt;

public class SshConnection {
    /**
     * Shared by every background thread; connect creates it and disconnect clears it.
     */
    private Session session;
    private String host;
    private int port;
    private String user;
    private String rsaPath;
    private String passphrase;
    /**
     * Key passphrase that connect uses for rsaPath; set only by loadRemote.
     */
    private String decryptedPassphrase;
    private String password;
    private String decryptedPassword;
    /**
     * Interactive terminal channel from openTerminal; each new openTerminal call replaces it.
     */
    private ChannelShell shellChannel;
    /**
     * Most recent exec channel, kept so disconnect can close it.
     */
    private ChannelExec execChannel;
    /**
     * With a null context, connect skips fingerprint checking. With a context but a null activity,
     * unknown hosts are rejected instead of prompted.
     */
    private final Context context;
    private final Activity activity;
    private final JSch jsch;

    public static class JschLogger implements Logger
    {
        /**
         * Maps JSch log level constants to text prefixes for log.
         */
        static java.util.Hashtable<Integer,String> levelPrefixes = new java.util.Hashtable<>();
        static {
            levelPrefixes.put(DEBUG, "DEBUG: ");
            levelPrefixes.put(INFO, "INFO: ");
            levelPrefixes.put(WARN, "WARN: ");
            levelPrefixes.put(ERROR, "ERROR: ");
            levelPrefixes.put(FATAL, "FATAL: ");
        }
        public boolean isEnabled(int level){
            return false;
        }
        public void log(int level, String message){
            String logLine = levelPrefixes.get(level) + message;
        }
    }




    public SshConnection(Context context, Activity activity) {
        // setLogger is static, so this logger applies to all JSch instances.
        JSch.setLogger(new JschLogger());
        this.activity = activity;
        this.context = context;
        this.jsch = new JSch();
    }

    /**
     * Runs several lines in one interactive shell on a new thread and returns immediately. Each
     * line is written and flushed in order.
     */
    private SshConnection execShellCommands(final boolean returnOutput, final String[] lines, final CommandCallback callback) {
        // A one-element array lets the Runnable assign the channel while the finally block still
        // sees it.
        final ChannelShell[] localShellChannel = {null};
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        connect();
                        localShellChannel[0] = (ChannelShell) session.openChannel("shell");
                        localShellChannel[0].setPty(true);
                        localShellChannel[0].setPtyType("dumb");
                        InputStream inputStream = localShellChannel[0].getInputStream();
                        BufferedReader stdOut = new BufferedReader(new InputStreamReader(inputStream));

                        PrintStream output = new PrintStream(localShellChannel[0].getOutputStream());
                        localShellChannel[0].connect();

                        for (String line : lines) {
                            output.println(line);
                            output.flush();
                        }

                        // Without returnOutput the lines are only written. onComplete fires right
                        // away and the finally block then disconnects the shell, so no output
                        // reaches the callback.
                        if (returnOutput) {
                            // leave the shell so that the output stream ends
                            output.println("exit 0");
                            // Closing this side as well lets readLine reach end of stream once the
                            // remote shell exits.
                            output.close();

                            String line;
                            while ((line = stdOut.readLine()) != null) {
                                callback.onLine(line);
                            }

                            stdOut.close();
                        }

                        callback.onComplete();
                    } catch (Exception e) {
                        // The channel is closed before onError, so the callback runs with no open
                        // channel. The isConnected check in the finally block avoids a second
                        // disconnect.
                        if (localShellChannel[0] != null) {
                            localShellChannel[0].disconnect();
                        }

                        callback.onError(e);
                    }
                } finally {
                    if (localShellChannel[0] != null && localShellChannel[0].isConnected()) {
                        localShellChannel[0].disconnect();
                    }
                }
            }
        }).start();

        return SshConnection.this;
    }


    /**
     * Supplies JSch with no password or passphrase prompts, since credentials come from
     * loadRemote; only host-key confirmation reaches the user.
     */
    private UserInfo createUserInfo(final Activity activity) {
        return new UserInfo() {
            @Override
            public String getPassphrase() {
                return null;
            }

            @Override
            public void showMessage(final String s) {
            }

            @Override
            public String getPassword() {
                return null;
            }

            @Override
            public boolean promptYesNo(final String message) {
                // blocks the connecting thread until the user answers the dialog on the UI thread
                final BlockingQueue<Boolean> answer = new ArrayBlockingQueue<>(1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog shows the server's key fingerprint. Confirming stores the key
                        // and accepts it, while the negative button or cancelling rejects it.
                        new MaterialDialog.Builder(activity)
                                .title(R.string.fc_warning)
                                .negativeText(R.string.fc_should_change_fingerprint)
                                .positiveText(R.string.fc_confirmation)
                                .content(session.getHostKey().getFingerPrint(jsch))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog materialDialog, DialogAction action) {
                                        SharedPreferences prefs = activity.getSharedPreferences("fc_known_host_pref", Context.MODE_PRIVATE);
                                        // Saved under fc_known_host_ plus the host name, the same
                                        // key connect reads back and Base64-decodes into the host
                                        // key repository on later connections.
                                        prefs.edit().putString("fc_known_host_" + host, session.getHostKey().getKey()).apply();

                                        try {
                                            // The queue holds one element: the single answer that
                                            // take waits for.
                                            answer.put(true);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .cancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        try {
                                            answer.put(false);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction action) {
                                try {
                                    answer.put(false);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
                    }
                });

                // If the waiting thread is interrupted the answer stays false, so the key is
                // rejected.
                boolean returnVal = false;

                try {
                    returnVal = answer.take();
                } catch (InterruptedException ignored) {
                }

                return returnVal;
            }

            @Override
            public boolean promptPassword(final String s) {
                return false;
            }

            @Override
            public boolean promptPassphrase(final String s) {
                return false;
            }
        };
    }

    /**
     * Does nothing while the session is still connected. Otherwise it rebuilds identities and a
     * new session from the fields loadRemote set, and throws JSchException on authentication, host
     * key or network failure.
     */
    private void connect() throws JSchException {
        if (session != null && session.isConnected()) {
            return;
        }
        // Clears identities from any earlier remote so only this rsaPath is offered.
        jsch.removeAllIdentity();


        if (!TextUtils.isEmpty(rsaPath)) {
            // A null passphrase is passed as an empty string.
            jsch.addIdentity(rsaPath, decryptedPassphrase == null ? "" : decryptedPassphrase);
        }


        session = jsch.getSession(user, host, port);

        // This default holds when there is no context or fingerprint checking is turned off, and
        // it accepts any host key.
        String strictHostKeyChecking = "no";
        if (context != null) {

            AppSettings settings = new AppSettings(context);
            // Fingerprint checking is on unless the setting has been stored as false.
            if (settings.shouldCheckHostFingerprint().getOr(true)) {
                SharedPreferences prefs = context.getSharedPreferences("fc_known_host_pref", Context.MODE_PRIVATE);
                String knownHost = prefs.getString("fc_known_host_" + host, "");

                // A previously confirmed key goes into the in-memory repository, so a server
                // presenting that key passes without a prompt.
                if (!TextUtils.isEmpty(knownHost)) {
                    byte[] decodedKey = Base64.decode(knownHost, Base64.DEFAULT);
                    jsch.getHostKeyRepository().add(new HostKey(host, decodedKey), null);
                }


                if (activity != null) {
                    // With "ask", JSch calls promptYesNo for unknown keys. With "yes" and no
                    // activity, unknown keys are rejected because no dialog can be shown.
                    strictHostKeyChecking = "ask";
                    session.setUserInfo(createUserInfo(activity));
                } else {
                    strictHostKeyChecking = "yes";
                }
            }

        }

        Properties config = new Properties();
        config.put("StrictHostKeyChecking", strictHostKeyChecking);
        config.put("UserKnownHostsFile", "/dev/null");
        // Public key authentication is tried before password.
        config.put("PreferredAuthentications", "publickey,password");
        session.setConfig(config);


        // The password is set only when loadRemote produced one; otherwise only the key identity
        // can authenticate.
        if (decryptedPassword != null) {
            session.setPassword(decryptedPassword);
        }

        session.connect();
    }

    /**
     * Connects on a new thread and reports exactly one of onError or onComplete, returning this at
     * once for chaining.
     */
    public SshConnection connectAsync(final CommandCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connect();
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }

                callback.onComplete();
            }
        }).start();

        return this;
    }

    /**
     * Replaces any current shell with a new vt100 one, sized width by height in characters and px
     * by py in pixels, and wires its streams to the terminal view. Failures are only printed and
     * reach no callback.
     */
    public SshConnection openTerminal(final TerminalEmulator viewWrapper, final int width, final int height, final int px, final int py) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Closing first means shellChannel only ever holds the newest terminal.
                    closeShell();
                    connect();

                    shellChannel = (ChannelShell) session.openChannel("shell");

                    shellChannel.setPty(true);
                    shellChannel.setPtyType("vt100", width, height, px, py);
                    shellChannel.setAgentForwarding(true);
                    viewWrapper.setInputStream(shellChannel.getInputStream());
                    viewWrapper.setOutputStream(shellChannel.getOutputStream());

                    PrintStream out = new PrintStream(viewWrapper.getOutputStream());

                    shellChannel.connect();

                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        return this;
    }

    /**
     * Always asks for output; a single-line command takes the exec path either way.
     */
    public SshConnection runCommand(final String cmd, final CommandCallback callback) {
        return runCommandOrShell(true, cmd, callback);
    }

    /**
     * Copies connection details from remote and decrypts the stored password and passphrase with
     * masterPassword; call this before any connect. It does not close an existing session, so a
     * new remote takes effect only after disconnect.
     */
    public SshConnection loadRemote(final String masterPassword, final SshRemote remote) {
        remote.getLabel();
        host = remote.getHost();
        port = remote.getPort();
        user = remote.getUser();

        password = remote.getPassword();
        rsaPath = remote.getRsaPath();
        passphrase = remote.getPassphrase();

        String decryptedPass;
        try {
            // A null stored password is passed to decrypt as an empty string rather than null.
            decryptedPass = AESCrypt.decrypt(masterPassword, password == null ? "" : password);
        } catch (NullPointerException | GeneralSecurityException e) {
            // fall back to the stored value when it cannot be decrypted
            decryptedPass = password;
        }


        String decryptedPassphrase;
        try {

            decryptedPassphrase = AESCrypt.decrypt(masterPassword, passphrase == null ? "" : passphrase);
        } catch (NullPointerException | GeneralSecurityException e) {
            // fall back to the stored value when it cannot be decrypted
            decryptedPassphrase = passphrase;
        }

        this.decryptedPassword = decryptedPass;
        this.decryptedPassphrase = decryptedPassphrase;
        return this;
    }

    /**
     * Splits cmd into lines. More than one line goes to execShellCommands. Otherwise the command
     * runs in a fresh exec channel on a new thread, streaming each stdout line to onLine and
     * ending with onComplete or onError. returnOutput only affects the multi-line path.
     */
    public SshConnection runCommandOrShell(final boolean returnOutput, final String cmd, final CommandCallback callback) {
        final String lines[] = SshTextUtils.splitLines(cmd);
        if (lines.length > 1) {
            return execShellCommands(returnOutput, lines, callback);
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                // this run's own channel: execChannel holds the latest one for disconnect()
                ChannelExec channel = null;
                try {
                    connect();
                    // Also assigned to execChannel, so disconnect can stop the latest command from
                    // another thread.
                    channel = execChannel = (ChannelExec) session.openChannel("exec");

                    InputStream inputStream = channel.getInputStream();
                    BufferedReader stdOut = new BufferedReader(new InputStreamReader(inputStream));


                    channel.setCommand(cmd);


                    channel.connect();

                    String line;
                    // Reads until the remote command closes its output.
                    while ((line = stdOut.readLine()) != null) {
                        callback.onLine(line);
                    }

                    callback.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Same close-before-onError order as the shell path.
                    if (channel != null) {
                        channel.disconnect();
                    }
                    callback.onError(e);
                } finally {
                    if (channel != null && channel.isConnected()) {
                        channel.disconnect();
                    }
                }
            }
        }).start();

        return this;
    }

    /**
     * Closes the channels before the session, then nulls all three so the next connect builds a
     * new session. A second call finds everything null and does nothing.
     */
    public void disconnect() {
        if (shellChannel != null && shellChannel.isConnected()) {
            shellChannel.disconnect();
        }

        if (execChannel != null && execChannel.isConnected()) {
            execChannel.disconnect();
        }

        if (session != null && session.isConnected()) {
            session.disconnect();
        }

        execChannel = null;
        shellChannel = null;
        session = null;
    }


    /**
     * Carries only host, port and user; no credentials are copied.
     */
    public SshRemote getRemote() {
        return new SshRemote(host, port, user);
    }

    /**
     * Returns the decrypted value, or the stored one when decryption failed.
     */
    public String getPassword() {
        return decryptedPassword;
    }

    public boolean isConnected() {
        return session != null && session.isConnected();
    }

    /**
     * Disconnects without checking isConnected and clears the field, so openTerminal starts fresh.
     */
    public void closeShell() {
        if (shellChannel != null) {
            shellChannel.disconnect();
            shellChannel = null;
        }
    }
}
