package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.d.h.SharedIconCache;

import d.a.a.e.a_2;
import d.a.a.e.b_2;
import d.a.a.e.c_2;

/**
 * Inflates the icon cell and supplies iconLoader.
 */
public final class IconItemView_ extends IconItemView
    implements a_2, b_2 {

    private boolean initialized = false;
    private final c_2 injector = new c_2();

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
        c_2 temp = c_2.a(injector);
        c_2.a((b_2) this);
        // iconLoader is set in the constructor, before inflation, so it is ready before setIcon
        // can run.
        this.iconLoader = SharedIconCache.getInstance_(getContext());
        c_2.a(temp);
    }


    @Override
    public <T extends View> T a(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void a(a_2 finder) {
        iconImage = (ImageView) finder.a(R.id.imgIcon);
    }

    @Override
    public void onFinishInflate() {
        // The guard ensures the layout is inflated only once, even if onFinishInflate is called
        // again.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), 2131296324,  this);
            injector.a((a_2) this);
        }
        super.onFinishInflate();
    }

}
