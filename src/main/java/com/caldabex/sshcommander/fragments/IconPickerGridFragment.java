/*
 * Adds view lookup, notifier handling and a builder to the icon picker dialog. onCreate installs
 * this fragment's notifier around super.onCreate, onCreateView stores the view returned by the
 * dialog fragment, and onViewCreated fires the notifier. initComponents is empty, so this class
 * registers no view-changed listener of its own. builder() creates instances typed as
 * IconPickerDialogFragment.
 */
package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Concrete picker with no layout of its own. It keeps whatever super.onCreateView returns, which
 * may be null, so internalFindViewById(id) can miss.
 */
public final class IconPickerGridFragment extends IconPickerDialogFragment implements org.androidannotations.api.view.HasViews {
    /**
     * Root searched by internalFindViewById; it is cleared in onDestroyView.
     */
    private View iconGridView;
    private final org.androidannotations.api.view.OnViewChangedNotifier notifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    private void initComponents(final Bundle savedInstanceState) {

    }

    public static IconPickerGridFragment.IconPickerGridFragmentBuilder builder() {
        return new IconPickerGridFragment.IconPickerGridFragmentBuilder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference after the view is destroyed stops the fragment from holding a
        // dead view and makes lookups return null.
        iconGridView = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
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
        // Fires only after the view exists, so any listener registered during onCreate finds a
        // root to search.
        notifier.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initComponents and super.onCreate run between the two static calls, and the
        // first call's result is passed back to the second.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(notifier);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static class IconPickerGridFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<IconPickerGridFragmentBuilder, IconPickerDialogFragment> {
        public IconPickerDialogFragment build() {
            // The concrete subclass is returned under the superclass type, so callers deal only
            // with IconPickerDialogFragment.
            IconPickerDialogFragment fragment_ = new IconPickerGridFragment();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
