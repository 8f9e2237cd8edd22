/*
 * Stores each widget's command and remote as JSON strings in a private preferences file. Each key
 * is a prefix plus the widget id, e.g. far_command_appwidget_42 and far_remote_appwidget_42. The
 * configurator saves entries, the widget provider and service load them, and widget deletion
 * removes them.
 */
package com.caldabex.sshcommander.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.caldabex.sshcommander.d.SshTextUtils;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshRemote;

public class WidgetPreferences {

    private static final String PREF_NAME = "com.caldabex.sshcommander.widgets.FarCommanderWidget";
    private static final String KEY_COMMAND_WIDGET_PREFIX = "far_command_appwidget_";
    private static final String KEY_REMOTE_WIDGET_PREFIX = "far_remote_appwidget_";

    static void removeWidgetPrefs(Context context, int appWidgetId) {
        SharedPreferences.Editor adapterPrefs = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE).edit();
        adapterPrefs.remove(KEY_COMMAND_WIDGET_PREFIX + appWidgetId);
        adapterPrefs.remove(KEY_REMOTE_WIDGET_PREFIX + appWidgetId);
        // apply writes to disk asynchronously but updates the in-memory values at once, so a load
        // right after sees the change.
        adapterPrefs.apply();
    }

    static void saveWidgetPrefs(Context context, int appWidgetId, SshCommand command, SshRemote remote) {
        SharedPreferences.Editor adapterPrefs = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE).edit();
        adapterPrefs.putString(KEY_COMMAND_WIDGET_PREFIX + appWidgetId, SshTextUtils.commandToJson(command));
        adapterPrefs.putString(KEY_REMOTE_WIDGET_PREFIX + appWidgetId, SshTextUtils.remoteToJson(remote));
        adapterPrefs.apply();
    }

    static Pair<SshCommand, SshRemote> loadWidgetPrefs(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String command = prefs.getString(KEY_COMMAND_WIDGET_PREFIX + appWidgetId, null);
        String remote = prefs.getString(KEY_REMOTE_WIDGET_PREFIX + appWidgetId, null);
        // The returned pair is never null. A missing key gives null, which goes straight to the
        // JSON decoders, and callers treat a null element as not configured.
        return new Pair<>(SshTextUtils.commandFromJson(command), SshTextUtils.remoteFromJson(remote));
    }

}
