/*
 * Inflates the icon cell layout into an IconItemView, takes its IconCache from SharedIconCache and
 * assigns the image field through the AndroidAnnotations notifier. The cache is set in the
 * constructor and the ImageView in onViewChanged, which onFinishInflate triggers once from
 * buildView, so setIcon works only after buildView returns.
 */
package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.d.h.SharedIconCache;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IconItemView_ extends IconItemView
    implements HasViews, OnViewChangedListener {

    private boolean initialized = false;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public IconItemView_(Context context) {
        super(context);
        initInjections();
    }


    public static IconItemView buildView(Context context) {
        IconItemView_ iconItemView_ = new IconItemView_(context);
        iconItemView_.onFinishInflate();
        return iconItemView_;
    }

    private void initInjections() {
        OnViewChangedNotifier temp = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned during construction, before any inflation, so iconLoader is ready by the time
        // the view is bound.
        this.iconLoader = SharedIconCache.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(temp);
    }


    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        iconImage = (ImageView) finder.internalFindViewById(R.id.imgIcon);
    }

    @Override
    public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            // Runs only on the first call, guarded by initialized.
            inflate(getContext(), 2131296324,  this);
            injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
