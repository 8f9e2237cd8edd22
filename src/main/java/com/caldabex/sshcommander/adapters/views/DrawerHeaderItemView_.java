package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.caldabex.sshcommander.R;

import d.a.a.e.a_2;
import d.a.a.e.b_2;
import d.a.a.e.c_2;

/**
 * Inflates the drawer header and wires each button to its section.
 */
public final class DrawerHeaderItemView_ extends DrawerHeaderItemView
    implements a_2, b_2 {

    private boolean initialized = false;
    private final c_2 injector = new c_2();

    public DrawerHeaderItemView_(Context context) {
        super(context);
        initInjections();
    }

    /**
     * The AttributeSet constructors serve inflation from XML, where the framework calls
     * onFinishInflate itself.
     */
    public DrawerHeaderItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInjections();
    }

    public DrawerHeaderItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInjections();
    }


    /**
     * Views built in code get no onFinishInflate from the framework, so buildView calls it.
     */
    public static DrawerHeaderItemView buildView(Context context) {
        DrawerHeaderItemView_ drawerHeaderItemView_ = new DrawerHeaderItemView_(context);
        drawerHeaderItemView_.onFinishInflate();
        return drawerHeaderItemView_;
    }

    private void initInjections() {
        c_2 temp = c_2.a(injector);
        c_2.a((b_2) this);
        c_2.a(temp);
    }


    /**
     * Unchecked cast; a mismatched target type fails with a ClassCastException at the assignment.
     */
    @Override
    public <T extends View> T a(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void a(a_2 finder) {
        categoriesButton = (View) finder.a(R.id.btnCategories);
        commandsButton = (View) finder.a(R.id.btnCommandList);
        themesButton = (View) finder.a(R.id.btnThemes);
        headerContent = (View) finder.a(R.id.contentHeader);
        terminalButton = (View) finder.a(R.id.btnTerminal);
        TextView txtAppName = (TextView) finder.a(R.id.txtAppName);
        View btnSettings = finder.a(R.id.btnSettings);
        View btnContact = finder.a(R.id.btnContact);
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
        // The guard keeps a repeated onFinishInflate call from inflating the layout a second time.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), 2131296320,  this);
            injector.a((a_2) this);
        }
        super.onFinishInflate();
    }

}
