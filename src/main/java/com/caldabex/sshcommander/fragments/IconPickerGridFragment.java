package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Concrete picker with no layout of its own. It keeps whatever super.onCreateView returns, which
 * may be null, so a(id) can miss.
 */
public final class IconPickerGridFragment extends IconPickerDialogFragment implements d.a.a.e.a_2 {
    private View iconGridView;
    private final d.a.a.e.c_2 viewState = new d.a.a.e.c_2();

    /**
     * Left empty because this fragment sets up no settings, event bus or view bindings.
     */
    private void initComponents(final Bundle savedInstanceState) {

    }

    public static IconPickerGridFragment.IconPickerGridFragmentBuilder builder() {
        return new IconPickerGridFragment.IconPickerGridFragmentBuilder();
    }

    @Override
    public void O() {
        super.O();
        iconGridView = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T a(int id) {
        // Returns null when no view exists, instead of failing.
        return iconGridView == null? null: (T) iconGridView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iconGridView = super.onCreateView(inflater, container, savedInstanceState);
        return iconGridView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewState.a(this);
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

    public static class IconPickerGridFragmentBuilder extends d.a.a.c.d_2<IconPickerGridFragmentBuilder, IconPickerDialogFragment> {
        public IconPickerDialogFragment a() {
            IconPickerDialogFragment fragment_ = new IconPickerGridFragment();
            fragment_.m(a);
            return fragment_;
        }
    }
}
