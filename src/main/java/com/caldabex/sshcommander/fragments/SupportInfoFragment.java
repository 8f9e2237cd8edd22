/*
 * View-bound SupportFragment that inflates R.layout.support_fragment and hooks its email button to
 * onSendEmailClick. onCreate installs this fragment's notifier, and initComponents sets settings
 * and the event bus and registers the fragment with that notifier. onViewCreated fires the
 * notifier, and onViewChanged resolves rootView and the button. builder() creates instances typed
 * as SupportFragment.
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

public final class SupportInfoFragment extends SupportFragment implements HasViews, OnViewChangedListener {
    /**
     * Layout root that internalFindViewById searches; onDestroyView clears it.
     */
    private View rootView9;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private void initComponents(final Bundle savedInstanceState) {
        // Inherited fields are set before super.onCreate runs, so they are ready for any inherited
        // code that runs during it.
        settings = new AppSettings(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        listener = AppEventBus.getInstance(getActivity());
    }

    /**
     * Entry point for creating this fragment; build() attaches the collected arguments.
     */
    public static SupportInfoFragment.SupportInfoFragmentBuilder builder() {
        return new SupportInfoFragment.SupportInfoFragmentBuilder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView9 = null;
        // Both root references are cleared together, so internalFindViewById returns null until onCreateView runs
        // again.
        rootView = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView9 == null? null: (T) rootView9.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A superclass view takes precedence; the support layout is inflated only when
        // super.onCreateView returns null, and it is not attached because the fragment manager
        // adds it.
        rootView9 = super.onCreateView(inflater, container, savedInstanceState);
        if(rootView9 == null) {
            rootView9 = inflater.inflate(R.layout.support_fragment, container, false);
        }

        return rootView9;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the notifier only after the view exists, so the lookups in onViewChanged search an
        // inflated tree.
        notifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Filled from the view with id rootView inside the layout; it is null if that id is
        // absent.
        rootView = viewFinder.internalFindViewById(R.id.rootView);

        View btnSendEmail = viewFinder.internalFindViewById(R.id.btnSendEmail);

        // A layout without btnSendEmail simply gets no click handler.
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
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initComponents and super.onCreate run between the two static calls, and the
        // value the first call returns is handed back to the second.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static class SupportInfoFragmentBuilder extends FragmentBuilder<SupportInfoFragment.SupportInfoFragmentBuilder, SupportFragment> {
        public SupportFragment build() {
            // Returned typed as SupportFragment, with the builder's arguments already attached.
            SupportFragment fragment = new SupportInfoFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
