/*
 * Connects FarTerminalCommandsListFragment to its layout, its arguments and its threads. onCreate
 * injects settings, the category id taken from the "extra_arg_key_category" argument, and the
 * event bus listener, all before the base onCreate runs. onCreateView inflates
 * fragment_commands_list when needed, and onViewCreated triggers onViewChanged, which finds the
 * views and calls setupViews. loadCommands runs the base query on a background executor, and
 * onCommandsLoaded hands the results back to the UI thread. The nested builder stores the category
 * in the same argument that injectFragmentArguments_ later reads.
 */
package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

public final class FarTerminalCommandsListFragment_
        extends FarTerminalCommandsListFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private View rootView;

    public static FarTerminalCommandsListFragment_.CommandsListFragmentBuilder_ builder() {
        return new FarTerminalCommandsListFragment_.CommandsListFragmentBuilder_();
    }

    /**
     * settings, the category argument and listener are all set before super.onCreate runs, so the base
     * class can already use them there.
     */
    private void init_(Bundle savedInstanceState) {
        settings = new AppSettings(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        listener = AppEventBus.getInstance(getActivity());
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Without the key, categoryId keeps its earlier value. With it, for example,
            // builder().setCategory(5) leads to categoryId being 5 here.
            if (args.containsKey("extra_arg_key_category")) {
                categoryId = args.getInt("extra_arg_key_category");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // The view references are cleared along with the view hierarchy so they are not used after
        // it is gone.
        fab = null;
        recyclerView = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has stored the root view and after onDestroyView has
        // cleared it.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ and super.onCreate run, so view
        // listeners registered then report to this fragment. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged runs only after the base class has handled the new view, so its lookups
        // see the inflated hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    protected void onCommandsLoaded(final List<SshCommand> commands) {
        // Posts the call to the main thread with no delay. Calling super inside the task avoids
        // re-entering this override and posting again.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FarTerminalCommandsListFragment_.super.onCommandsLoaded(commands);
            }
        }, 0);
    }

    @Override
    protected void loadCommands() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Calling super runs the query on this background thread instead of queuing a
                    // new task. Any Throwable goes to the default uncaught-exception handler
                    // instead of being lost in the executor.
                    FarTerminalCommandsListFragment_.super.loadCommands();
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
        // fab is only looked up here; no click listener is attached to it.
        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // attachToRoot is false, so adding the view to the container is left to the fragment
            // manager.
            rootView = inflater.inflate(R.layout.fragment_commands_list, container, false);
        }
        return rootView;
    }

    public static class CommandsListFragmentBuilder_
            extends FragmentBuilder<FarTerminalCommandsListFragment_.CommandsListFragmentBuilder_, FarTerminalCommandsListFragment> {

        public FarTerminalCommandsListFragment build() {
            FarTerminalCommandsListFragment_ fragment_ = new FarTerminalCommandsListFragment_();
            // The arguments collected through setCategory become the fragment's arguments, which
            // init_ reads in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FarTerminalCommandsListFragment_.CommandsListFragmentBuilder_ setCategory(int category) {
            // The key must match the one injectFragmentArguments_ reads. Returning this allows
            // chained calls such as builder().setCategory(id).build().
            args.putInt("extra_arg_key_category", category);
            return this;
        }
    }
}
