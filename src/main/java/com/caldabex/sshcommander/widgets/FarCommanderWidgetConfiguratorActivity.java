/*
 * Configuration screen shown when a widget is added. It lists saved commands in a grid, asks which
 * remote to pair with the tapped command, stores that pair for the widget and returns RESULT_OK.
 * FarCommanderWidgetConfiguratorActivity_ binds the views, calls setupList once they exist, runs
 * loadData in the background and moves setItems back to the UI thread. A selection flows from
 * onCommandClick to showRemotePicker, then RemoteSelectionListener, and finally saveAndFinish.
 */
package com.caldabex.sshcommander.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.adapter.CommandAdapter;
import com.caldabex.sshcommander.adapter.RemoteSelectAdapter;
import com.caldabex.sshcommander.base.RemoteSelectListener;
import com.caldabex.sshcommander.base.SshCommanderActivity;
import com.caldabex.sshcommander.d.ItemSpacingDecoration;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.j256.ormlite.stmt.PreparedQuery;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FarCommanderWidgetConfiguratorActivity extends SshCommanderActivity implements CommandAdapter.CommandClickListener {

    /**
     * Bound by FarCommanderWidgetConfiguratorActivity_ in onViewChanged; it is null before then.
     */
    SuperRecyclerView remoteList;

    /**
     * The remote picker dialog; RemoteSelectionListener dismisses it and sets it back to null.
     */
    MaterialDialog dialog3;
    private CommandAdapter adapter;

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id; in that case onCreate
     * finishes the activity.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Set by setItems and copied into the picker each time a command is tapped.
     */
    private List<SshRemote> remotes;

    private void refreshWidget() {
        FarCommanderWidget.updateWidget(this, AppWidgetManager.getInstance(this), widgetId, false);
    }

    @Override
    public String getScreenTitle() {
        return "WidgetConfiguration";
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result is set to canceled first, so leaving before saving makes the host drop the
        // half-added widget.
        setResult(RESULT_CANCELED);
        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
    }

    void setupList() {
        remoteList.getRecyclerView().setHasFixedSize(true);
        // The column count comes from one of two integer resources, chosen by orientation.
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount(getResources().getConfiguration().orientation));
        remoteList.setLayoutManager(layoutManager);
        adapter = new CommandAdapter(remoteList.getRecyclerView(), this);

        remoteList.setAdapter(adapter);
        remoteList.addItemDecoration(new ItemSpacingDecoration((int) getResources().getDimension(2131034246)));
        remoteList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        loadData();
    }

    private int columnCount(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT ? getResources().getInteger(2131230743) : getResources().getInteger(2131230742);
    }

    void loadData() {
        try {
            // Commands are sorted ascending by their order column; remotes are loaded with
            // queryForAll and no ordering.
            PreparedQuery<SshCommand> preparedQuery = getDatabaseHelper().getSshCommandDao().queryBuilder().orderBy("order", true).prepare();
            setItems(getDatabaseHelper().getSshCommandDao().query(preparedQuery), getDatabaseHelper().getSshRemoteDao().queryForAll());
        } catch (SQLException e) {
        }
    }

    void setItems(List<SshCommand> commands, List<SshRemote> remotes) {
        adapter.setItems(commands);
        this.remotes = remotes;
    }

    @Override
    public void onCommandClick(SshCommand command) {
        showRemotePicker(command, remotes);
    }

    private void showRemotePicker(SshCommand command, List<SshRemote> remotes) {
        RemoteSelectListener listener = new RemoteSelectionListener(this, command);
        RemoteSelectAdapter adapter = new RemoteSelectAdapter(listener, false);
        // The picker gets its own list object rather than the activity's field.
        adapter.setItems(new ArrayList<>(remotes));

        // Each picker row fills the dialog's width and wraps its content's height.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };

        dialog3 = new MaterialDialog.Builder(this)
                .title(2131560953)
                .adapter(adapter, layoutManager)
                .theme(getDialogTheme())
                .build();
        dialog3.show();
    }

    void saveAndFinish(SshCommand command, SshRemote remote) {
        // Prefs are written before refreshWidget so that buildRemoteViews finds the new pair
        // instead of returning null.
        WidgetPreferences.saveWidgetPrefs(this, widgetId, command, remote);
        refreshWidget();
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // RESULT_OK with the widget id tells the host to keep the widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }

}
