/*
 * Inflates the compact command row layout into a FarTerminalCommandItemView and assigns its text
 * and icon fields through the AndroidAnnotations notifier. buildView runs the constructor, which
 * registers this view on its own notifier, and then onFinishInflate, which inflates the layout
 * once and fires onViewChanged to look up the children by id.
 */
package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.utils.views.SshIconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FarTerminalCommandItemView_ extends FarTerminalCommandItemView
    implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate call so the layout is inflated only once.
     */
    private boolean initialized = false;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public FarTerminalCommandItemView_(Context context) {
        super(context);
        initInjections();
    }


    public static FarTerminalCommandItemView buildView(Context context) {
        FarTerminalCommandItemView_ farTerminalCommandItemView_ = new FarTerminalCommandItemView_(context);
        farTerminalCommandItemView_.onFinishInflate();
        return farTerminalCommandItemView_;
    }

    private void initInjections() {
        // The notifier swap makes the registration apply to this view's injector; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier temp = OnViewChangedNotifier.replaceNotifier(injector);
        new AppSettings(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(temp);
    }


    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        commandView = (TextView) finder.internalFindViewById(R.id.txtCommand);
        labelView = (TextView) finder.internalFindViewById(R.id.txtLabel);
        finder.internalFindViewById(R.id.hintSwipe);
        iconView = (SshIconView) finder.internalFindViewById(R.id.iconCommand);
    }

    @Override
    public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            // The children attach to this view, and the injector then fills the fields that
            // setCommand relies on.
            inflate(getContext(), 2131296323,  this);
            injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
