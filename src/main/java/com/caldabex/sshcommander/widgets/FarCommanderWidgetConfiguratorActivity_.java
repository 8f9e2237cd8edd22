/*
 * Wires the configurator activity to the AndroidAnnotations runtime. onCreate sets up settings,
 * the event bus and the database, and setContentView then fires onViewChanged. onViewChanged binds
 * the toolbar and list and calls setupList. loadData runs on BackgroundExecutor, and the setItems
 * it reaches is posted back to the UI thread through UiThreadExecutor, because RecyclerView
 * adapters must be changed on the main thread. The order is onCreate, setContentView,
 * onViewChanged, setupList, the background query, then setItems on the UI thread.
 */
package com.caldabex.sshcommander.widgets;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

public final class FarCommanderWidgetConfiguratorActivity_
    extends FarCommanderWidgetConfiguratorActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate; the setContentView overrides notify it
     * once a layout exists.
     */
    private final OnViewChangedNotifier injectorHelper = new OnViewChangedNotifier();

    /**
     * Sets up the injected fields and registers this activity for view change
     * notifications before the superclass's #onCreate(Bundle) runs.
     */
    private void initInjections(Bundle savedInstanceState) {
        settings = new AppSettings(this);
        // Registers with the notifier that is current, which onCreate has just swapped to
        // injectorHelper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        eventBus = AppEventBus.getInstance(this);
        initDatabase();
    }

    /**
     * Finds views via a generated {@code findViewById()} implementation
     * given an android-annotations view id.
     * 
     * @param id The id of the view.
     * @return The found view, or {@code null} if the view does not exist.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller asks for.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        toolbar = ((Toolbar) viewFinder.internalFindViewById(R.id.toolbar));
        remoteList = ((SuperRecyclerView) viewFinder.internalFindViewById(R.id.remoteList));
        // setupList runs only after both views are bound because it uses remoteList right away.
        setupList();
    }

    void setItems(final List<SshCommand> commands, final List<SshRemote> remotes) {
        // Posts to the main thread with no delay, because this is reached from the background
        // loadData.
        UiThreadExecutor.runTask((""), new Runnable() {


            public void run() {
                FarCommanderWidgetConfiguratorActivity_.super.setItems(commands, remotes);
            }
        }
        , ((long) 0));
    }

    /**
     * @see FarCommanderWidgetConfiguratorActivity#onCreate(android.os.Bundle)
     * @see #initInjections(Bundle)
     * @see #setContentView(int)
     * @see #setContentView(android.view.View)
     * @see #setContentView(android.view.View, android.view.ViewGroup.LayoutParams)
     */
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier around initInjections and super.onCreate, then
        // restores the previous one so later registrations go to their own notifier.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injectorHelper);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Setting the layout after super.onCreate fires onViewChanged, which starts setupList and
        // the data load.
        setContentView(2131296294);
    }

    /**
     * @see #setContentView(android.view.View)
     * @see #setContentView(android.view.View, android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        injectorHelper.notifyViewChanged(this);
    }

    /**
     * @see #setContentView(int)
     * @see #setContentView(android.view.View, android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectorHelper.notifyViewChanged(this);
    }

    /**
     * @see #setContentView(int)
     * @see #setContentView(android.view.View)
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectorHelper.notifyViewChanged(this);
    }

    void loadData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    // Runs the parent's query on the executor thread; its setItems call goes to
                    // this class's override, which posts to the UI thread.
                    FarCommanderWidgetConfiguratorActivity_.super.loadData();
                } catch (Throwable e) {
                    // Errors are passed to the default uncaught handler so they are not lost on
                    // the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
