/*
 * Inflates the drawer header layout into a DrawerHeaderItemView and connects its buttons to the
 * navigation methods through the AndroidAnnotations notifier. The constructor registers this view
 * on its own notifier. buildView calls onFinishInflate, which inflates the layout once and fires
 * onViewChanged. onViewChanged stores the four section buttons and the header content in the
 * parent's fields and sets a click listener on each button it finds. A header made in code must go
 * through buildView, since only that call triggers the inflation.
 */
package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.caldabex.sshcommander.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DrawerHeaderItemView_ extends DrawerHeaderItemView
    implements HasViews, OnViewChangedListener {

    /**
     * Keeps onFinishInflate from inflating or injecting twice.
     */
    private boolean initialized = false;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public DrawerHeaderItemView_(Context context) {
        super(context);
        initInjections();
    }

    public DrawerHeaderItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInjections();
    }

    public DrawerHeaderItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInjections();
    }


    public static DrawerHeaderItemView buildView(Context context) {
        DrawerHeaderItemView_ drawerHeaderItemView_ = new DrawerHeaderItemView_(context);
        drawerHeaderItemView_.onFinishInflate();
        return drawerHeaderItemView_;
    }

    private void initInjections() {
        // Swaps in this view's notifier only while registering, then puts the previous notifier
        // back.
        OnViewChangedNotifier temp = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(temp);
    }


    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        categoriesButton = (View) finder.internalFindViewById(R.id.btnCategories);
        commandsButton = (View) finder.internalFindViewById(R.id.btnCommandList);
        themesButton = (View) finder.internalFindViewById(R.id.btnThemes);
        // headerContent gets no listener; it is only shown or hidden through setHeaderVisible.
        headerContent = (View) finder.internalFindViewById(R.id.contentHeader);
        terminalButton = (View) finder.internalFindViewById(R.id.btnTerminal);
        // The settings and contact buttons are not kept in fields; they only get click listeners
        // here, and contact leads to showSupport.
        View btnSettings = finder.internalFindViewById(R.id.btnSettings);
        View btnContact = finder.internalFindViewById(R.id.btnContact);
        // Each listener is attached only when its id is present in the inflated layout, so a
        // missing button is skipped rather than failing.
        if (btnSettings != null) {
            btnSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettings();
                }
            });
        }
        if (btnContact != null) {
            btnContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSupport();
                }
            });
        }
        View view3 = categoriesButton;
        if (view3 != null) {
            view3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCategories();
                }
            });
        }
        View view4 = themesButton;
        if (view4 != null) {
            view4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showThemes();
                }
            });
        }
        View view5 = commandsButton;
        if (view5 != null) {
            view5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCommands();
                }
            });
        }
        View view6 = terminalButton;
        if (view6 != null) {
            view6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTerminal();
                }
            });
        }
    }

    @Override
    public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            // Using this as root makes the inflated views children of this header before
            // onViewChanged looks them up.
            inflate(getContext(), 2131296320,  this);
            injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
