package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;

/**
 * Concrete support screen. It inflates support_fragment and wires btnSendEmail to
 * onSendEmailClick.
 */
public final class SupportInfoFragment extends SupportFragment implements d.a.a.e.a_2, d.a.a.e.b_2 {
    private View rootView9;
    private final d.a.a.e.c_2 viewState = new d.a.a.e.c_2();

    private void initComponents(final Bundle savedInstanceState) {
        settings = new AppSettings(c());
        d.a.a.e.c_2.a((d.a.a.e.b_2) this);
        listener = AppEventBus.getInstance(c());
    }

    public static SupportInfoFragment.SupportInfoFragmentBuilder builder() {
        return new SupportInfoFragment.SupportInfoFragmentBuilder();
    }

    @Override
    public void O() {
        super.O();
        rootView9 = null;
        // Both root references are cleared together, so a(id) returns null until onCreateView runs
        // again.
        rootView = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T a(int id) {
        // Returns null when no view exists, instead of failing.
        return rootView9 == null? null: (T) rootView9.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView9 = super.onCreateView(inflater, container, savedInstanceState);
        // A layout from the superclass wins. support_fragment is inflated only when that returns
        // null.
        if(rootView9 == null) {
            rootView9 = inflater.inflate(R.layout.support_fragment, container, false);
        }

        return rootView9;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewState.a((d.a.a.e.a_2) this);
    }

    @Override
    public void a(d.a.a.e.a_2 viewFinder) {
        rootView = viewFinder.a(R.id.rootView);

        View btnSendEmail = viewFinder.a(R.id.btnSendEmail);

        // If the layout has no such button, nothing is wired and no error occurs.
        if (btnSendEmail != null) {
            btnSendEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SupportInfoFragment.this.onSendEmailClick();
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

    public static class SupportInfoFragmentBuilder extends d.a.a.c.d_2<SupportInfoFragment.SupportInfoFragmentBuilder, SupportFragment> {
        public SupportFragment a() {
            SupportFragment fragment = new SupportInfoFragment();
            fragment.m(a);
            return fragment;
        }
    }
}
