package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;

/**
 * Concrete terminal fragment. It inflates terminal_fragment, adds the terminal menu and binds the
 * layout views before initTerminal uses them.
 */
public final class TerminalSlidingFragment extends TerminalFragment implements d.a.a.e.a_2, d.a.a.e.b_2 {
    private View rootView7;
    private final d.a.a.e.c_2 viewState = new d.a.a.e.c_2();

    private void initComponents(final Bundle savedInstanceState) {
        settings = new AppSettings(c());
        d.a.a.e.c_2.a((d.a.a.e.b_2) this);
        listener = AppEventBus.getInstance(c());
        f(true);
    }

    public static TerminalSlidingFragment.TerminalSlidingFragmentBuilder builder() {
        return new TerminalSlidingFragment.TerminalSlidingFragmentBuilder();
    }

    @Override
    public void O() {
        // Every view field assigned in a(viewFinder) is cleared here, so the fragment holds no
        // views after O(). TerminalFragment code that runs afterwards has to null-check them.
        super.O();
        rootView7 = null;
        rootView = null;
        slidingPanel = null;
        infoPanel = null;
        sidePanel = null;
        terminalView = null;
        pager = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T a(int id) {
        return rootView7 == null? null: (T) rootView7.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView7 = super.onCreateView(inflater, container, savedInstanceState);
        if(rootView7 == null) {
            rootView7 = inflater.inflate(R.layout.terminal_fragment, container, false);
        }

        return rootView7;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items are inflated before super is called, so TerminalFragment.onCreateOptionsMenu can
        // find action_orientation and set its icon.
        inflater.inflate(R.menu.terminal_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewState.a((d.a.a.e.a_2) this);
    }

    @Override
    public void a(d.a.a.e.a_2 viewFinder) {
        rootView = viewFinder.a(R.id.rootView);
        slidingPanel = viewFinder.a(R.id.sliderLayout);
        infoPanel = viewFinder.a(R.id.infoPanel);
        sidePanel = viewFinder.a(R.id.sidePanel);
        terminalView = viewFinder.a(R.id.emulatorView);
        pager = viewFinder.a(R.id.keysPager);

        // Runs last because initTerminal reads every field assigned above.
        initTerminal();
    }

    @Override
    public boolean b(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_terminal_command) {
            showCommandList();
            return true;
        }
        if (id == R.id.action_orientation) {
            showOrientationDialog();
            return true;
        }
        // Items not handled here fall through to super. The two handled ones return true.
        return super.b(item);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        // Order matters: initComponents and super.c run between the two static calls, and the
        // first call's result is passed back to the second.
        d.a.a.e.c_2 previousViewBinder = d.a.a.e.c_2.a(viewState);
        initComponents(savedInstanceState);
        super.c(savedInstanceState);
        d.a.a.e.c_2.a(previousViewBinder);
    }

    @Override
    protected void onInitTerminalHook() {
        // The superclass hook runs through d.a.a.a_2 instead of being called directly. Any
        // Throwable it raises goes to the default uncaught handler of the thread that runs it.
        d.a.a.a_2.a(new d.a.a.a_2.b_2("", 0L, "") {
            @Override
            public void a() {
                try {
                    TerminalSlidingFragment.super.onInitTerminalHook();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class TerminalSlidingFragmentBuilder extends d.a.a.c.d_2<TerminalSlidingFragment.TerminalSlidingFragmentBuilder, TerminalFragment> {
        public TerminalFragment a() {
            TerminalFragment fragment = new TerminalSlidingFragment();
            fragment.m(a);
            return fragment;
        }
    }
}
