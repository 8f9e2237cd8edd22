package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;

/**
 * Concrete switcher. It inflates placeholder_fragment and picks the first child as soon as its
 * views are bound.
 */
public final class PlaceholderFragment extends ContentSwitcherFragment implements d.a.a.e.a_2, d.a.a.e.b_2 {
    private View rootView8;
    private final d.a.a.e.c_2 viewState = new d.a.a.e.c_2();

    private void initComponents(final Bundle savedInstanceState) {
        settings = new AppSettings(c());
        d.a.a.e.c_2.a((d.a.a.e.b_2) this);
        listener = AppEventBus.getInstance(c());
    }

    public static PlaceholderFragment.PlaceholderFragmentBuilder builder() {
        return new PlaceholderFragment.PlaceholderFragmentBuilder();
    }

    @Override
    public void O() {
        super.O();
        rootView8 = null;
        // Both root references are cleared together, so a(id) returns null until onCreateView runs
        // again.
        rootView = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T a(int id) {
        // Returns null when no view exists, instead of failing.
        return rootView8 == null? null: (T) rootView8.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout from the superclass wins. placeholder_fragment is inflated only when that
        // returns null.
        rootView8 = super.onCreateView(inflater, container, savedInstanceState);
        if(rootView8 == null) {
            rootView8 = inflater.inflate(R.layout.placeholder_fragment, container, false);
        }

        return rootView8;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewState.a((d.a.a.e.a_2) this);
    }

    @Override
    public void a(d.a.a.e.a_2 viewFinder) {
        rootView = viewFinder.a(R.id.rootView);

        // Content is chosen only after binding, so the view already exists when showContent fills
        // the container.
        initContent();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        // Order matters: initComponents and super.c run between the two static calls, and the
        // first call's result is handed back to the second.
        d.a.a.e.c_2 previousViewBinder = d.a.a.e.c_2.a(viewState);
        initComponents(savedInstanceState);
        super.c(savedInstanceState);
        d.a.a.e.c_2.a(previousViewBinder);
    }

    public static class PlaceholderFragmentBuilder extends d.a.a.c.d_2<PlaceholderFragment.PlaceholderFragmentBuilder, ContentSwitcherFragment> {
        public ContentSwitcherFragment a() {
            ContentSwitcherFragment fragment_ = new PlaceholderFragment();
            fragment_.m(a);
            return fragment_;
        }
    }
}
