package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.utils.views.ConsoleView;
import com.caldabex.sshcommander.utils.views.SshIconView;

import d.a.a.e.a_2;
import d.a.a.e.b_2;
import d.a.a.e.c_2;

/**
 * Inflates the command row and binds its views.
 */
public final class CommandItemView_ extends CommandItemView
    implements a_2, b_2 {

    private boolean initialized = false;
    private final c_2 injector = new c_2();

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
        c_2 temp = c_2.a(injector);
        // preferences is assigned here, in the constructor, because applyTheme reads it once views
        // are bound.
        preferences = new AppSettings(getContext());
        c_2.a((b_2) this);
        c_2.a(temp);
    }


    @Override
    public <T extends View> T a(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void a(a_2 finder) {
        titleView = (TextView) finder.a(R.id.txtLabel);
        commandView = (TextView) finder.a(R.id.txtCommand);
        lastExecutionView = (TextView) finder.a(R.id.txtLastExec);
        console = (ConsoleView) finder.a(R.id.consoleView);
        iconView = (SshIconView) finder.a(R.id.iconCommand);
        launchView = (View) finder.a(R.id.layoutLaunch);
        launchArea = (View) finder.a(R.id.relativeBtnRun);
        expandView = (View) finder.a(R.id.btnExpand);
        colorIconStart = (ImageView) finder.a(R.id.viewColorStart);
        colorIconEnd = (ImageView) finder.a(R.id.viewColorEnd);
        // Tapping the start color icon opens the edit form for the bound command.
        ImageView viewColorStart = colorIconStart;
        if (viewColorStart != null) {
            viewColorStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEditForm();
                }
            });
        }
        // The theme is applied only after every field is bound, since applyTheme uses the console
        // and both color icons.
        applyTheme();
    }

    @Override
    public void onFinishInflate() {
        // The guard prevents a second inflation when onFinishInflate runs again.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), 2131296319,  this);
            injector.a((a_2) this);
        }
        super.onFinishInflate();
    }

}
