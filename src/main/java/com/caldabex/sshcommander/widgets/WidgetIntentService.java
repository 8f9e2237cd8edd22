/*
 * Worker started by a widget tap. It loads the widget's stored command and remote, shows the
 * progress bar and connects asynchronously. CommandExecutionCallback and CommandResultCallback
 * then run the command, post a toast and hide the progress bar through updateWidgetState and
 * showToast.
 */
package com.caldabex.sshcommander.widgets;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.connection.SshConnection;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshRemote;

public class WidgetIntentService extends IntentService {

    public WidgetIntentService() {
        super("FarCommanderWidgetIntentService");
    }

    void updateWidgetState(int widgetId, boolean refreshing) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        FarCommanderWidget.updateWidget(WidgetIntentService.this, appWidgetManager, widgetId, refreshing);
    }

    void showToast(final String message, final int duration) {
        // Toasts are posted to the main looper so they are shown from the UI thread, whatever
        // thread the connection callbacks run on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WidgetIntentService.this, message, duration).show();
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Intents without the widget id extra do nothing.
        int appWidgetId = intent.getIntExtra("widget_service_command_key", AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

        Pair<SshCommand, SshRemote> commands = WidgetPreferences.loadWidgetPrefs(this, appWidgetId);

        if (commands != null && commands.first != null && commands.second != null) {
            AppSettings appSettings = new AppSettings(this);
            SshConnection sshConnection = new SshConnection(getBaseContext(), null);
            // The progress bar is turned on before connecting; each error or completion path in
            // the callbacks turns it off again.
            updateWidgetState(appWidgetId, true);
            sshConnection.loadRemote(appSettings.secureKey().get(), commands.second);
            sshConnection.connectAsync(new CommandExecutionCallback(WidgetIntentService.this, sshConnection, commands, appWidgetId));
        }
        }
    }
}
