/*
 * Concrete TerminalFragment that inflates R.layout.terminal_fragment, binds the panel, emulator
 * and pager fields, and adds the menu for the command list and the orientation lock. onCreate
 * installs this fragment's notifier around initComponents, which sets settings, the bus and the
 * options-menu flag and registers the fragment with that notifier. onViewCreated fires the
 * notifier, and onViewChanged binds the views and then calls initTerminal. onInitTerminalHook is
 * moved onto a background task. builder() creates instances typed as TerminalFragment.
 */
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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TerminalSlidingFragment extends TerminalFragment implements HasViews, OnViewChangedListener {
    /**
     * Layout root that internalFindViewById searches; onDestroyView clears it.
     */
    private View rootView7;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private void initComponents(final Bundle savedInstanceState) {
        settings = new AppSettings(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // listener must exist before super.onCreate, because TerminalFragment.onCreate registers
        // on it.
        listener = AppEventBus.getInstance(getActivity());
        // Without this flag the fragment's onCreateOptionsMenu is not called and the terminal menu
        // does not appear.
        setHasOptionsMenu(true);
    }

    /**
     * The creation path used by ContentSwitcherFragment.showContent when a live connection exists.
     */
    public static TerminalSlidingFragment.TerminalSlidingFragmentBuilder builder() {
        return new TerminalSlidingFragment.TerminalSlidingFragmentBuilder();
    }

    @Override
    public void onDestroyView() {
        // Every view field assigned in onViewChanged is cleared here, so the fragment holds no
        // views after onDestroyView(). TerminalFragment code that runs afterwards has to null-check them.
        super.onDestroyView();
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
    public <T extends View> T internalFindViewById(int id) {
        return rootView7 == null? null: (T) rootView7.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A superclass view takes precedence; the terminal layout is inflated only when
        // super.onCreateView returns null.
        rootView7 = super.onCreateView(inflater, container, savedInstanceState);
        if(rootView7 == null) {
            rootView7 = inflater.inflate(R.layout.terminal_fragment, container, false);
        }

        return rootView7;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflating first puts the orientation item in the menu before TerminalFragment's
        // onCreateOptionsMenu looks for it to set its icon.
        inflater.inflate(R.menu.terminal_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the view exists so that onViewChanged binds real views before initTerminal
        // uses them.
        notifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        rootView = viewFinder.internalFindViewById(R.id.rootView);
        // Every view is bound before initTerminal, which reads them; a layout without one of these
        // ids leaves that field null.
        slidingPanel = viewFinder.internalFindViewById(R.id.sliderLayout);
        infoPanel = viewFinder.internalFindViewById(R.id.infoPanel);
        sidePanel = viewFinder.internalFindViewById(R.id.sidePanel);
        terminalView = viewFinder.internalFindViewById(R.id.emulatorView);
        pager = viewFinder.internalFindViewById(R.id.keysPager);

        initTerminal();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handled items return true so dispatch stops there; any other item goes to the
        // superclass.
        if (id == R.id.action_terminal_command) {
            showCommandList();
            return true;
        }
        if (id == R.id.action_orientation) {
            showOrientationDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initComponents and super.onCreate run between the two static calls, and the
        // first call's result is passed back to the second.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    protected void onInitTerminalHook() {
        // The superclass hook runs through BackgroundExecutor instead of being called directly. Any
        // Throwable it raises goes to the default uncaught handler of the thread that runs it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // TerminalSlidingFragment.super reaches TerminalFragment's implementation from
                    // inside the anonymous task; calling onInitTerminalHook() directly would
                    // re-enter this override.
                    TerminalSlidingFragment.super.onInitTerminalHook();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class TerminalSlidingFragmentBuilder extends FragmentBuilder<TerminalSlidingFragment.TerminalSlidingFragmentBuilder, TerminalFragment> {
        public TerminalFragment build() {
            // Returned typed as TerminalFragment, with the builder's arguments already attached.
            TerminalFragment fragment = new TerminalSlidingFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
