/*
 * View-bound ContentSwitcherFragment that inflates R.layout.placeholder_fragment and starts the
 * first content switch once its view exists. onCreate installs this fragment's notifier, and
 * initComponents sets settings and the bus and registers the fragment with that notifier.
 * super.onCreate then reapplies the orientation lock and subscribes to the bus. onViewCreated
 * fires the notifier, and onViewChanged binds rootView and calls initContent, which places the
 * empty-state or terminal child. builder() creates instances typed as ContentSwitcherFragment.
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

public final class PlaceholderFragment extends ContentSwitcherFragment implements HasViews, OnViewChangedListener {
    /**
     * Layout root that internalFindViewById searches; once it is cleared, lookups return null.
     */
    private View rootView8;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private void initComponents(final Bundle savedInstanceState) {
        // These must be set before super.onCreate, because ContentSwitcherFragment.onCreate calls
        // listener.register(this).
        settings = new AppSettings(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        listener = AppEventBus.getInstance(getActivity());
    }

    public static PlaceholderFragment.PlaceholderFragmentBuilder builder() {
        return new PlaceholderFragment.PlaceholderFragmentBuilder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView8 = null;
        // Both root references are cleared together, so internalFindViewById returns null until
        // onCreateView runs again.
        rootView = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView8 == null? null: (T) rootView8.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; otherwise the placeholder layout is
        // inflated without attaching it, and the fragment manager adds it.
        rootView8 = super.onCreateView(inflater, container, savedInstanceState);
        if(rootView8 == null) {
            rootView8 = inflater.inflate(R.layout.placeholder_fragment, container, false);
        }

        return rootView8;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after the view is created, so onViewChanged can find R.id.contentSwitcher
        // for the child transaction.
        notifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        rootView = viewFinder.internalFindViewById(R.id.rootView);

        // The first content switch waits until here because the child transaction needs the
        // inflated container.
        initContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initComponents and super.onCreate run between the two static calls, and the
        // first call's result is handed back to the second.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static class PlaceholderFragmentBuilder extends FragmentBuilder<PlaceholderFragment.PlaceholderFragmentBuilder, ContentSwitcherFragment> {
        public ContentSwitcherFragment build() {
            // Builder arguments are attached before the fragment is returned typed as
            // ContentSwitcherFragment.
            ContentSwitcherFragment fragment_ = new PlaceholderFragment();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
