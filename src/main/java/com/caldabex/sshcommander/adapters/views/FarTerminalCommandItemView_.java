package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.utils.views.SshIconView;

import d.a.a.e.a_2;
import d.a.a.e.b_2;
import d.a.a.e.c_2;

/**
 * Inflates the terminal command row and binds its views.
 */
public final class FarTerminalCommandItemView_ extends FarTerminalCommandItemView
    implements a_2, b_2 {

    private boolean initialized = false;
    private final c_2 injector = new c_2();

    public FarTerminalCommandItemView_(Context context) {
        super(context);
        initInjections();
    }


    /**
     * The view is built in code, so onFinishInflate is called here to trigger inflation.
     */
    public static FarTerminalCommandItemView buildView(Context context) {
        FarTerminalCommandItemView_ farTerminalCommandItemView_ = new FarTerminalCommandItemView_(context);
        farTerminalCommandItemView_.onFinishInflate();
        return farTerminalCommandItemView_;
    }

    private void initInjections() {
        c_2 temp = c_2.a(injector);
        new AppSettings(getContext());
        c_2.a((b_2) this);
        c_2.a(temp);
    }


    @Override
    public <T extends View> T a(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void a(a_2 finder) {
        commandView = (TextView) finder.a(R.id.txtCommand);
        labelView = (TextView) finder.a(R.id.txtLabel);
        finder.a(R.id.hintSwipe);
        iconView = (SshIconView) finder.a(R.id.iconCommand);
    }

    @Override
    public void onFinishInflate() {
        // The guard ensures the layout is inflated only once.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), 2131296323,  this);
            injector.a((a_2) this);
        }
        super.onFinishInflate();
    }

}
