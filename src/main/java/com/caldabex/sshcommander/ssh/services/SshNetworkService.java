/*
 * Bound service that keeps at most one SSH connection for the app. A client binds, gets the
 * service from LocalBinder and calls connect with a listener. On success the listener gets the
 * connection and an ongoing notification appears, whose Disconnect action starts this service with
 * the disconnect action. Tearing down a connection, from that action or from switching remotes in
 * connect, cancels notification 1000 and broadcasts the same action string so other components can
 * react. onDestroy also disconnects and cancels the notification.
 */
package com.caldabex.sshcommander.ssh.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.activities.FarCommanderActivity_;
import com.caldabex.sshcommander.base.SshCommanderActivity;
import com.caldabex.sshcommander.connection.CommandCallback;
import com.caldabex.sshcommander.connection.SshConnection;
import com.caldabex.sshcommander.database.objects.SshRemote;

public class SshNetworkService extends Service
{
    public class LocalBinder extends Binder
    {
        public SshNetworkService getService()
        {
            return SshNetworkService.this;
        }
    }

    /**
     * One binder serves all clients and returns this service instance, so every caller shares the
     * same connection field.
     */
    private final IBinder binder = new LocalBinder();

    private SshConnection connection;

    /**
     * Null before the first connect, and after a disconnect from the notification action or
     * onDestroy.
     */
    public SshConnection getConnection()
    {
        return connection;
    }

    private void showNotification(final SshRemote remote)
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent launchIntent = new Intent(this, FarCommanderActivity_.class);
        launchIntent.putExtra("remote_id", remote.getId());
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // tapping the notification carries the id of the latest remote.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 2000, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_service)
                .setContentTitle(getString(R.string.service_notification_title))
                .setContentText(getString(R.string.service_notification_description, remote.getDisplayableRemote()))
                .setContentIntent(contentIntent)
                .setOngoing(true);
        // From API 26 a notification needs a channel; it is created at low importance only when
        // missing, then reused by id.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (notificationManager.getNotificationChannel("FarCommander") == null)
            {
                NotificationChannel notificationChannel = new NotificationChannel("FarCommander", getString(R.string.service_notification_title), NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder.setChannelId("FarCommander");
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) //jelly bean
        {
            // create the intent ans pending intent
            Intent disconnectIntent = new Intent(this, SshNetworkService.class).setAction("com.caldabex.sshcommander.DISCONNECT_SFTP");
            // Starting the service with this action is handled in onStartCommand.
            PendingIntent pendingDisconnectIntent = PendingIntent.getService(this, 3000, disconnectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_broken_link, getString(R.string.disconnect), pendingDisconnectIntent);
        }

        Notification notification = builder.build();
        // Id 1000 is the one targeted by the cancel calls in connect, onStartCommand and
        // onDestroy; posting again replaces the earlier notification.
        notificationManager.notify(1000, notification);
    }

    public void connect(final SshCommanderActivity activity,
                        final SshServiceListener listener,
                        final SshRemote remote,
                        final String password)
    {
        // Four cases. With no connection, one is created. If connected to an equal remote, it is
        // reported at once without reconnecting or reposting the notification. If connected
        // elsewhere, it is torn down first. An existing but disconnected object is reused as is.
        if (connection == null)
        {
            connection = new SshConnection(activity, activity);
        }
        else
        {
            if (connection.isConnected())
            {
                if (connection.getRemote().equals(remote))
                {
                    listener.onConnected(connection);
                    return;
                }
                else
                {
                    connection.disconnect();
                    NotificationManager notify = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
                    notify.cancel(1000);
                    sendBroadcast(new Intent("com.caldabex.sshcommander.DISCONNECT_SFTP"));
                }
            }
        }

        // Reached in every case except the same-remote shortcut.
        connection.loadRemote(password, remote);

        connection.connectAsync(new CommandCallback()
        {
            @Override
            public void onLine(String line)
            {

            }

            @Override
            public void onComplete()
            {
                listener.onConnected(connection);

                // The notification is posted only after a successful connect, never on error.
                showNotification(remote);
            }

            @Override
            public void onError(Exception e)
            {
                listener.onConnectionError(e);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onDestroy()
    {
        if (connection != null)
        {
            connection.disconnect();
            connection = null;
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1000);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // With START_STICKY the system can restart the service with a null intent, and that case
        // does nothing.
        if (intent != null)
        {
            if (intent.getAction() != null && intent.getAction().equals("com.caldabex.sshcommander.DISCONNECT_SFTP"))
            {
                if (connection != null)
                {
                    if (connection.isConnected())
                    {
                        connection.disconnect();
                    }
                    connection = null;
                }
                NotificationManager notify = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
                notify.cancel(1000);
                sendBroadcast(new Intent("com.caldabex.sshcommander.DISCONNECT_SFTP"));
            }
        }

        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
}
