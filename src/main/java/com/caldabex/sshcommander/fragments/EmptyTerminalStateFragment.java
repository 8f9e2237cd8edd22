/*
 * Concrete, view-bound form of EmptyTerminalFragment that inflates
 * R.layout.terminal_state_empty_fragment and wires two buttons to the inherited connect and
 * add-remote actions. onCreate installs this fragment's notifier, and initComponents then sets the
 * inherited settings and bus fields and registers the fragment with that notifier. onViewCreated
 * fires the notifier, and onViewChanged looks up the root and the buttons. Instances come from
 * builder(), which hands them out typed as EmptyTerminalFragment; ContentSwitcherFragment creates
 * them that way.
 */
package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmptyTerminalStateFragment extends EmptyTerminalFragment implements HasViews, OnViewChangedListener {
    /**
     * Layout root returned by onCreateView; internalFindViewById searches only inside it.
     */
    private View rootView6;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private void initComponents(final Bundle savedInstanceState) {
        // settings and listener are inherited fields, assigned here so they are already set when
        // super.onCreate runs.
        settings = new AppSettings(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        listener = AppEventBus.getInstance(getActivity());
    }

    /**
     * Creation path used by ContentSwitcherFragment.showContent; the builder collects arguments
     * that build() attaches.
     */
    public static EmptyTerminalStateFragment.EmptyTerminalStateFragmentBuilder builder() {
        return new EmptyTerminalStateFragment.EmptyTerminalStateFragmentBuilder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both root references are cleared together, so internalFindViewById returns null until
        // onCreateView runs again.
        rootView6 = null;
        rootView = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null rather than failing when there is no view, so a lookup made before
        // onCreateView or after onDestroyView() just misses.
        return rootView6 == null? null: (T) rootView6.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass takes precedence; the default layout is inflated only
        // when super.onCreateView returns null. attachToRoot is false because the fragment manager
        // adds the view to the container itself.
        rootView6 = super.onCreateView(inflater, container, savedInstanceState);
        if(rootView6 == null) {
            rootView6 = inflater.inflate(R.layout.terminal_state_empty_fragment, container, false);
        }

        return rootView6;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists, so the lookups in onViewChanged can find the
        // buttons.
        notifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // rootView is the inherited field, filled from the view with id rootView inside the
        // layout; it is null if the layout has no such id.
        rootView = viewFinder.internalFindViewById(R.id.rootView);

        View btnMargin = viewFinder.internalFindViewById(R.id.btnMargin);
        View btnAddAuth = viewFinder.internalFindViewById(R.id.btnAddAuth);

        // Each button is optional, so a layout without one skips its listener instead of failing.
        if (btnMargin != null) {
            btnMargin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the remote chooser; its callback makes the parent
                    // ContentSwitcherFragment choose its content again.
                    EmptyTerminalStateFragment.this.onConnectClick();
                }
            });
        }

        if (btnAddAuth != null) {
            btnAddAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmptyTerminalStateFragment.this.openRemoteForm();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initComponents and super.onCreate run between the two static calls, and the
        // value the first call returns is handed back to the second.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static class EmptyTerminalStateFragmentBuilder extends FragmentBuilder<EmptyTerminalStateFragment.EmptyTerminalStateFragmentBuilder, EmptyTerminalFragment> {
        public EmptyTerminalFragment build() {
            // The builder's arguments are attached before the fragment is returned, so
            // getArguments() sees them, including after the system recreates the fragment.
            EmptyTerminalFragment fragment = new EmptyTerminalStateFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
