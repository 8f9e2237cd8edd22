/*
 * Home-screen widget provider that draws one button for a stored command and remote; tapping it
 * starts WidgetIntentService. buildRemoteViews reads the widget's pair from WidgetPreferences,
 * draws the command icon into a bitmap, and sets the caption, colours, visibility and click
 * intent. updateWidget and onAppWidgetOptionsChanged read the widget's current minimum size and
 * push the built views to AppWidgetManager. The refreshing flag only shows or hides the progress
 * bar; WidgetIntentService turns it on while a command runs. Deleting a widget removes its stored
 * preferences.
 */
package com.caldabex.sshcommander.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.d.h.SharedIconCache;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshRemote;

/**
 * Implementation of App Widget functionality.
 */
public class FarCommanderWidget extends AppWidgetProvider {

    /**
     * Returns null when nothing is stored or either half fails to load, so callers skip the update
     * and the widget keeps what it last showed.
     */
    private static RemoteViews buildRemoteViews(Context context, int appWidgetId, int smallestWidth, int smallestHeight, boolean refreshing) {

        Pair<SshCommand, SshRemote> commands = WidgetPreferences.loadWidgetPrefs(context, appWidgetId);

        if (commands != null && commands.first != null && commands.second != null) {

            RemoteViews views = new RemoteViews(context.getPackageName(), 2131296391);

            Drawable d = SharedIconCache.getInstance(context).getIcon(context, commands.first.getCommandIcon(), commands.first.getCommandIconColor());

            // The icon becomes a bitmap because RemoteViews passes images to the host as bitmaps,
            // not as Drawable objects.
            Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),
                    d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint whitePaint = new Paint();
            whitePaint.setAntiAlias(true);
            whitePaint.setDither(true);
            whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            whitePaint.setColor(Color.TRANSPARENT);
            double three_five_size = 0.2;
            // Each side is inset by 20 percent, so the icon fills the middle 60 percent; a 100x100
            // bitmap gives bounds 20,20 to 80,80.
            int halfsizeX = (int) (canvas.getWidth() * three_five_size);
            int halfsizeY = (int) (canvas.getHeight() * three_five_size);
            d.setBounds(halfsizeX, halfsizeY, canvas.getWidth()-halfsizeX, canvas.getHeight()-halfsizeY);
            d.setColorFilter(commands.first.getCommandIconColor(), PorterDuff.Mode.SRC);
            d.draw(canvas);

            // Set image of button
            views.setImageViewBitmap(R.id.imageView, bitmap);
            // setInt calls setColorFilter by name on the host's views: imageView3 gets the
            // background colour and imageView2 the icon colour.
            views.setInt(R.id.imageView3, "setColorFilter", commands.first.getCommandIconBackgroundColor());
            views.setInt(R.id.imageView2, "setColorFilter", commands.first.getCommandIconColor());
            // The caption is user@label > command label, with the host used when the remote label
            // is empty, e.g. root@web > Restart.
            views.setTextViewText(R.id.textView, commands.second.getUser() + "@" + (TextUtils.isEmpty(commands.second.getLabel()) ? commands.second.getHost() : commands.second.getLabel()) + " > " + commands.first.getLabel());
            views.setTextColor(R.id.textView, commands.first.getCommandIconColor());

            // The caption is hidden only when both minimum sizes are reported (above 0) and are at
            // most 110 by 60 dp. For example, 100x50 hides it, but 100x0 keeps it because the
            // height is not reported.
            if (smallestWidth >0 && smallestWidth <= 110 && smallestHeight >0 && smallestHeight <= 60) {
                views.setViewVisibility(R.id.textView, View.GONE);
            } else {
                views.setViewVisibility(R.id.textView, View.VISIBLE);
            }

            if(refreshing) {
                views.setViewVisibility(R.id.progressBar, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.progressBar, View.GONE);
            }

            // Register an onClickListener
            Intent intent = new Intent(context, WidgetIntentService.class);

            // The widget id goes in as an extra so WidgetIntentService knows which stored pair to
            // run.
            intent.putExtra("widget_service_command_key", appWidgetId);

            // Using the widget id as the request code gives each widget its own PendingIntent;
            // FLAG_UPDATE_CURRENT replaces its extras with the current ones.
            PendingIntent pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.button3, pendingIntent);
            return views;
        }

        return  null;
    }

    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId, boolean refreshing) {

        // Reading the options here lets refreshes from the service and the configurator apply the
        // same caption rule as host-driven updates.
        Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int smallestWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int smallestHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        RemoteViews views = buildRemoteViews(context, appWidgetId, smallestWidth, smallestHeight, refreshing);
        if(views != null) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each widget is rebuilt with the progress bar hidden; widgets with no stored pair are
            // left unchanged.
            updateWidget(context, appWidgetManager, appWidgetId, false);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int smallestWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int smallestHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        // Rebuilds with refreshing false so the caption's visibility follows the new size.
        RemoteViews views = buildRemoteViews(context, appWidgetId, smallestWidth, smallestHeight, false);
        if(views != null) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        super.onDeleted(context, appWidgetIds);

        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            WidgetPreferences.removeWidgetPrefs(context, appWidgetId);
        }
    }
}
