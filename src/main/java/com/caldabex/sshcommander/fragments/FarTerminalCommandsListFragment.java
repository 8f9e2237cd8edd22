/*
 * Shows commands as a grid of cards for a sliding panel, with the column count taken from the
 * slide grid integer resources for the current orientation. updateVisibleItems stores the panel's
 * expand fraction and state and passes them to every card on screen. A scroll listener applies the
 * stored values again, so cards that scroll into view match the others. setupViews must run after
 * recyclerView is assigned; it creates terminalAdapter and then calls loadCommands, and
 * onCommandsLoaded writes into that adapter.
 */
package com.caldabex.sshcommander.fragments;

import android.content.res.Configuration;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.adapter.TerminalCommandListAdapter;
import com.caldabex.sshcommander.adapters.views.FarTerminalCommandItemView;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

public class FarTerminalCommandsListFragment extends CommandsListFragment {

    private TerminalCommandListAdapter terminalAdapter;
    View fab;
    SuperRecyclerView recyclerView;
    /**
     * The last slide values passed in, kept so the scroll listener can apply them to cards that
     * appear later.
     */
    private float expandFraction;
    private boolean expanded;
    private GridLayoutManager layoutManager;

    private int getColumnCount(int orientation)
    {
        return orientation == 1 ? getResources().getInteger(R.integer.slide_grid_vertical_steps)
                :
                getResources().getInteger(R.integer.slide_grid_horizontal_steps);
    }

    public void updateVisibleItems(float expandFraction, boolean expanded) {

        this.expanded = expanded;
        this.expandFraction = expandFraction;
        // Apply the slide state to every card currently on screen
        for (int i = 0; i <= layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition(); i++) {
            // getChildAt indexes the attached children, and each one is cast to
            // FarTerminalCommandItemView, so the adapter must create only that view type.
            FarTerminalCommandItemView card = (FarTerminalCommandItemView) layoutManager.getChildAt(i);
            if (card != null)
                card.onSlide(expandFraction, expanded);
        }
    }

    @Override
    public String getTitle() {
        return "FarTerminalCommandsListFragment";
    }

    @Override
    protected void onCommandsLoaded(List<SshCommand> commands) {
        // Unlike the other command list, this has no null check, so it depends on setupViews
        // having created terminalAdapter first.
        terminalAdapter.setItems(commands);
    }

    void setupViews() {
        recyclerView.getRecyclerView().setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getSshActivity(),getColumnCount(getResources().getConfiguration().orientation));
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets categoryId, which has to be set before setupViews runs.
        terminalAdapter = new TerminalCommandListAdapter(recyclerView.getRecyclerView(), categoryId);
        recyclerView.setAdapter(terminalAdapter);
        recyclerView.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reapplies the stored values, not new ones, so newly attached cards take the
                // panel's current state.
                updateVisibleItems(expandFraction, expanded);
            }
        });
        // Called last, because onCommandsLoaded needs terminalAdapter to exist.
        loadCommands();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Relies on setupViews having created layoutManager; only the column count changes.
        layoutManager.setSpanCount(getColumnCount(newConfig.orientation));
    }
}
