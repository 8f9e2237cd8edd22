/*
 * Wires ThemesFragment's views and collaborators at runtime, and is the instance the builder hands
 * out. onCreate installs this fragment's own notifier and runs initComponents so the fragment
 * registers itself with that notifier. It then restores the previous notifier. onCreateView keeps
 * the inflated view, and onViewCreated fires the notifier, which looks up rootView and
 * recyclerView through internalFindViewById and then calls setupViews. onDestroyView drops those
 * view references, so lookups return null until the next view is made.
 */
package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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

public final class InjectableThemesFragment extends ThemesFragment implements HasViews, OnViewChangedListener
{
    /**
     * Per-instance notifier; only listeners registered while it is installed during onCreate
     * receive the view-changed call fired from onViewCreated.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void initComponents(Bundle savedInstanceState)
    {
        settings = new AppSettings(getActivity());
        // Registers with whichever notifier is currently installed, which is injector because
        // onCreate installs it before calling this method.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        listener = AppEventBus.getInstance(getActivity());
    }

    public static ThemesFragmentBuilder builder()
    {
        return new ThemesFragmentBuilder();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        this.contentView = null;
        this.rootView = null;
        this.recyclerView = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Returns null before onCreateView and after onDestroyView, when there is no view to
        // search.
        if (this.contentView == null) return null;
        return (T) this.contentView.findViewById(id);
    }

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The parent's view is kept if it supplies one; only a null result falls back to inflating
        // fragment_themes, unattached to container as a fragment's view must be.
        this.contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView == null)
        {
            this.contentView = inflater.inflate(R.layout.fragment_themes,container,false);
        }
        return this.contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // This calls back into onViewChanged, which binds the views and runs setupViews. The grid is
        // therefore rebuilt each time the view is recreated.
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder)
    {
        this.rootView = finder.internalFindViewById(R.id.rootView);
        this.recyclerView = (RecyclerView) finder.internalFindViewById(R.id.recyclerView);
        // Runs only after both views are assigned, since setupViews configures recyclerView
        // directly.
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The value returned by replaceNotifier is restored after super.onCreate, so the swap lasts only for
        // this creation.
        final OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.injector);
        this.initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    public static class ThemesFragmentBuilder extends FragmentBuilder<ThemesFragmentBuilder, ThemesFragment>
    {
        @Override
        public ThemesFragment build()
        {
            // Built as the concrete subclass so the injection steps in onCreate and onViewCreated
            // run; callers only see the ThemesFragment type, with the builder's accumulated
            // arguments attached.
            final com.caldabex.sshcommander.fragments.InjectableThemesFragment fragment =
                    new com.caldabex.sshcommander.fragments.InjectableThemesFragment();
            fragment.setArguments(this.args);
            return fragment;
        }
    }
}
