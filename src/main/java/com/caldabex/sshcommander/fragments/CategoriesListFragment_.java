/*
 * Wires CategoriesListFragment to its layout and to its threads. onCreate injects settings and the
 * event bus listener while this fragment's view notifier is current. onCreateView inflates
 * fragment_categories_list when the base class returns no view, and onViewCreated fires
 * onViewChanged, which looks up the views, attaches the click handler and calls setupViews.
 * loadCategories is moved onto a background executor and onCategoriesLoaded back onto the UI
 * thread, so the database query runs off the main thread while the adapter is updated on it.
 */
package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

public final class CategoriesListFragment_
        extends CategoriesListFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private View rootView;

    public static CategoriesListFragment_.CategoriesListFragmentBuilder_ builder() {
        return new CategoriesListFragment_.CategoriesListFragmentBuilder_();
    }

    /**
     * settings and listener are set before super.onCreate runs, so the base class can use them there.
     */
    private void init_(Bundle savedInstanceState) {
        settings = new AppSettings(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        listener = AppEventBus.getInstance(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are dropped along with the view hierarchy. internalFindViewById then
        // returns null until the next onCreateView.
        rootView = null;
        fab = null;
        recyclerView = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            // Returns null before onCreateView has stored the root view and after onDestroyView
            // has cleared it.
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ and super.onCreate run, so listeners
        // registered then report here. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged is fired only after the base class has handled the created view, so the
        // lookups it makes find children of rootView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    void onCategoriesLoaded(final List<SshCommandCategory> categories) {
        // The empty id and zero delay post the call to the main thread without waiting. Calling
        // super inside the task skips this override, so the call does not loop back into runTask.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CategoriesListFragment_.super.onCategoriesLoaded(categories);
            }
        }, 0);
    }

    @Override
    void loadCategories() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Calling super runs the query on this background thread instead of scheduling
                    // another task. Any Throwable is handed to the default uncaught-exception
                    // handler rather than being lost inside the executor.
                    CategoriesListFragment_.super.loadCategories();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        fab = hasViews.internalFindViewById(R.id.coordinatorLayout);
        recyclerView = (SuperRecyclerView) hasViews.internalFindViewById(R.id.recyclerViewCmds);
        // The click listener is attached only when the view was found. Without it, there is no way
        // to open the add dialog.
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoriesListFragment_.this.showAddCategoryDialog();
                }
            });
        }
        // Called after both fields are assigned, since setupViews uses recyclerView directly.
        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_categories_list, container, false);
        }
        return rootView;
    }

    public static class CategoriesListFragmentBuilder_
            extends FragmentBuilder<CategoriesListFragment_.CategoriesListFragmentBuilder_, CategoriesListFragment> {

        public CategoriesListFragment build() {
            CategoriesListFragment_ fragment_ = new CategoriesListFragment_();
            // The arguments collected on the builder are handed to the new instance, which is
            // returned typed as the base class.
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
