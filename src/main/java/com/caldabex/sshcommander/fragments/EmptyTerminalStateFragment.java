package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;

/**
 * Concrete fragment that ContentSwitcherFragment shows when no connected connection exists. It
 * wires the two buttons to the connect and remote-form actions of EmptyTerminalFragment.
 */
public final class EmptyTerminalStateFragment extends EmptyTerminalFragment implements d.a.a.e.a_2, d.a.a.e.b_2 {
    private View rootView6;
    private final d.a.a.e.c_2 viewState = new d.a.a.e.c_2();

    private void initComponents(final Bundle savedInstanceState) {
        settings = new AppSettings(c());
        d.a.a.e.c_2.a((d.a.a.e.b_2) this);
        listener = AppEventBus.getInstance(c());
    }

    public static EmptyTerminalStateFragment.EmptyTerminalStateFragmentBuilder builder() {
        return new EmptyTerminalStateFragment.EmptyTerminalStateFragmentBuilder();
    }

    @Override
    public void O() {
        super.O();
        // Both root references are cleared together, so a(id) returns null until onCreateView runs
        // again.
        rootView6 = null;
        rootView = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T a(int id) {
        // Returns null rather than failing when there is no view, so a lookup made before
        // onCreateView or after O() just misses.
        return rootView6 == null? null: (T) rootView6.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout from the superclass wins. The empty-state layout is inflated only when that
        // returns null, with attachToRoot false because the container adds the view itself.
        rootView6 = super.onCreateView(inflater, container, savedInstanceState);
        if(rootView6 == null) {
            rootView6 = inflater.inflate(R.layout.terminal_state_empty_fragment, container, false);
        }

        return rootView6;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists, so the lookups in a(viewFinder) can find the
        // buttons.
        viewState.a((d.a.a.e.a_2) this);
    }

    @Override
    public void a(d.a.a.e.a_2 viewFinder) {
        rootView = viewFinder.a(R.id.rootView);

        View btnMargin = viewFinder.a(R.id.btnMargin);
        View btnAddAuth = viewFinder.a(R.id.btnAddAuth);

        // A button missing from the layout is skipped, not treated as an error.
        if (btnMargin != null) {
            btnMargin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
    public void c(Bundle savedInstanceState) {
        // Order matters: initComponents and super.c run between the two static calls, and the
        // value the first call returns is handed back to the second.
        d.a.a.e.c_2 previousViewBinder = d.a.a.e.c_2.a(viewState);
        initComponents(savedInstanceState);
        super.c(savedInstanceState);
        d.a.a.e.c_2.a(previousViewBinder);
    }

    /**
     * Builds the concrete subclass but exposes it as EmptyTerminalFragment.
     */
    public static class EmptyTerminalStateFragmentBuilder extends d.a.a.c.d_2<EmptyTerminalStateFragment.EmptyTerminalStateFragmentBuilder, EmptyTerminalFragment> {
        public EmptyTerminalFragment a() {
            EmptyTerminalFragment fragment = new EmptyTerminalStateFragment();
            fragment.m(a);
            return fragment;
        }
    }
}
