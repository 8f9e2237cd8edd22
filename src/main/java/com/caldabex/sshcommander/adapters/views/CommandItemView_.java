/*
 * Inflates the command card layout into a CommandItemView, creates its AppSettings and binds its
 * child views through the AndroidAnnotations notifier. The constructor sets preferences and
 * registers the listener. buildView then calls onFinishInflate, which inflates the layout once and
 * triggers onViewChanged; that fills the fields, hooks the start color dot to the edit form and
 * calls applyTheme.
 */
package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.utils.views.ConsoleView;
import com.caldabex.sshcommander.utils.views.SshIconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommandItemView_ extends CommandItemView
    implements HasViews, OnViewChangedListener {

    private boolean initialized = false;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public CommandItemView_(Context context) {
        super(context);
        initInjections();
    }


    public static CommandItemView buildView(Context context) {
        CommandItemView_ commandItemView_ = new CommandItemView_(context);
        commandItemView_.onFinishInflate();
        return commandItemView_;
    }

    private void initInjections() {
        OnViewChangedNotifier temp = OnViewChangedNotifier.replaceNotifier(injector);
        // Created here, before any inflation, because applyTheme reads it inside onViewChanged.
        preferences = new AppSettings(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(temp);
    }


    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        titleView = (TextView) finder.internalFindViewById(R.id.txtLabel);
        commandView = (TextView) finder.internalFindViewById(R.id.txtCommand);
        lastExecutionView = (TextView) finder.internalFindViewById(R.id.txtLastExec);
        console = (ConsoleView) finder.internalFindViewById(R.id.consoleView);
        iconView = (SshIconView) finder.internalFindViewById(R.id.iconCommand);
        launchView = (View) finder.internalFindViewById(R.id.layoutLaunch);
        launchArea = (View) finder.internalFindViewById(R.id.relativeBtnRun);
        expandView = (View) finder.internalFindViewById(R.id.btnExpand);
        colorIconStart = (ImageView) finder.internalFindViewById(R.id.viewColorStart);
        colorIconEnd = (ImageView) finder.internalFindViewById(R.id.viewColorEnd);
        // Tapping the start color dot opens the edit form for the bound command, so setCommand
        // must have run before the dot is tapped.
        ImageView viewColorStart = colorIconStart;
        if (viewColorStart != null) {
            viewColorStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEditForm();
                }
            });
        }
        // Runs last, once the console and both color dots are assigned, since applyTheme
        // dereferences all three.
        applyTheme();
    }

    @Override
    public void onFinishInflate() {
        // Inflation and injection happen only on the first call; later calls go straight to the
        // superclass.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), 2131296319,  this);
            injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
