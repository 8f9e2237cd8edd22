/*
 * Ties NavigationDrawerFragment to the fragment_navigation_drawer layout and moves its remote
 * query off the main thread. onCreate makes this fragment's notifier current while the fragment
 * registers itself as a view listener. After onViewCreated, the notifier calls onViewChanged,
 * which finds the recycler view and calls setupRecyclerView. loadRemotes runs the base query on a
 * background executor, and onRemotesLoaded posts the result back to the UI thread.
 */
package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

public final class NavigationDrawerFragment_
        extends NavigationDrawerFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private View rootView;

    private void init_(Bundle savedInstanceState) {
        // Only the view listener is registered here. This fragment gets no settings, arguments or
        // event bus injected.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Cleared along with the view hierarchy, so internalFindViewById returns null until the
        // next onCreateView.
        recyclerView = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is current only while init_ and super.onCreate run. The previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the base class has handled the view, so the recycler view can
        // be found inside rootView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    protected void onRemotesLoaded(final List<SshRemote> remotes) {
        // Posting to the UI thread matters here because onRemotesLoaded changes the adapter and
        // the header view. Calling super inside the task avoids posting again.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NavigationDrawerFragment_.super.onRemotesLoaded(remotes);
            }
        }, 0);
    }

    @Override
    public void loadRemotes() {
        // onResume in the base class calls loadRemotes, so dynamic dispatch sends that call here and
        // the query also runs in the background.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    NavigationDrawerFragment_.super.loadRemotes();
                } catch (Throwable e) {
                    // Any Throwable from the query is passed to the default uncaught-exception
                    // handler instead of being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (SuperRecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        // This runs from onViewCreated, which comes before onResume triggers loadRemotes, so the
        // adapter and the header exist before any results are delivered.
        setupRecyclerView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        }
        return rootView;
    }
}
