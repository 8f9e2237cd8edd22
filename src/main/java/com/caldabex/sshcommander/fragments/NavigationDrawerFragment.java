/*
 * Drives the navigation drawer: it lists remotes with a recorded connection under a header view,
 * and keeps the toolbar's drawer toggle in step with the drawer. setupRecyclerView creates the
 * adapter and the header that onRemotesLoaded and onSectionChanged use. setUp attaches the toggle
 * to the DrawerLayout and links the header to a command callback. loadRemotes queries remotes
 * whose lastConnexion is positive, in ascending order, and onSectionChanged switches the header to
 * match the selected tab.
 */
package com.caldabex.sshcommander.fragments;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.activities.ResultCallback;
import com.caldabex.sshcommander.adapters.views.DrawerHeaderItemView;
import com.caldabex.sshcommander.adapters.views.DrawerHeaderItemView_;
import com.caldabex.sshcommander.base.MainTab;
import com.caldabex.sshcommander.base.SshCommanderActivity;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.caldabex.sshcommander.database.utils.DatabaseHelper;
import com.caldabex.sshcommander.adapter.RemoteAdapter;
import com.caldabex.sshcommander.adapter.SectionedRecyclerAdapter.Section;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.sql.SQLException;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {

    SuperRecyclerView recyclerView;
    private DrawerLayout drawerLayout;
    private View drawerContainer;
    private ActionBarDrawerToggle drawerToggle;
    private RemoteAdapter adapter;
    private DrawerHeaderItemView headerView;

    @Override
    public void onResume() {
        // Remotes are queried again on every onResume call, so connections made meanwhile show up.
        super.onResume();
        loadRemotes();
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar, final ResultCallback commandCallback) {
        // headerView exists only after setupRecyclerView has run. If setUp is called earlier, the
        // callback is not attached to the header.
        if (headerView != null) {
            headerView.setNavigation(NavigationDrawerFragment.this, commandCallback);
        }
        // This container is the view that closeDrawer later asks the DrawerLayout to close.
        drawerContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity()
                // returns null, so the handler stops here.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()

                if (adapter != null) {
                    // The remote rows are rebound each time the drawer opens.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
            }
        };

        // syncState is posted so that it runs after the drawer layout has finished its current
        // pass, which keeps the toggle icon matching the drawer's open or closed state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // The toggle becomes the drawer's listener, replacing any listener set earlier.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    public void onSectionChanged(MainTab selectedTab) {
        if (headerView == null) {
            return;
        }

        // A tab without a case leaves the header as it is.
        switch (selectedTab) {
            case COMMANDS:
                headerView.showCommands();
                break;
            case CATEGORIES:
                headerView.showCategories();
                break;
            case THEMES:
                headerView.showThemes();
                break;
        }
    }

    protected void onRemotesLoaded(List<SshRemote> remotes) {
        boolean visible = false;
        // A null or empty result leaves the adapter's items untouched and only hides the header. A
        // non-empty result replaces the items and shows the header.
        if (remotes != null && !remotes.isEmpty()) {
            adapter.setItems(remotes);
            visible = true;
        }

        headerView.setHeaderVisible(visible);
    }

    void setupRecyclerView() {
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.getRecyclerView().setHasFixedSize(true);

        adapter = new RemoteAdapter(getActivity(), recyclerView.getRecyclerView());

        headerView = DrawerHeaderItemView_.buildView(getActivity());
        // The header view is wrapped in a section so the adapter shows it above the remote rows.
        Section section = new Section(234072, headerView);
        adapter.addHeader(section);

        recyclerView.setAdapter(adapter);
    }

    public void closeDrawer() {
        // Requires setUp to have run first; until then drawerLayout and drawerContainer are null.
        drawerLayout.closeDrawer(drawerContainer);
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public void loadRemotes() {
        // getActivity() must be a SshCommanderActivity, or this cast throws ClassCastException.
        DatabaseHelper helper = ((SshCommanderActivity) getActivity()).getDatabaseHelper();
        try {
            QueryBuilder<SshRemote, Integer> queryBuilder =
                    helper.getSshRemoteDao().queryBuilder();
            Where<SshRemote, Integer> where = queryBuilder.where();
            where.gt("lastConnexion", 0);
            // Only remotes with lastConnexion above 0 are returned, in ascending order. For
            // example, values 0, 200 and 100 give 100, then 200.
            PreparedQuery<SshRemote> preparedQuery =
                    queryBuilder.orderBy("lastConnexion", true).prepare();

            onRemotesLoaded(helper.getSshRemoteDao().query(preparedQuery));
        } catch (SQLException e) {
            // On a query error only the stack trace is printed and onRemotesLoaded is not called,
            // so the list and the header keep their current state.
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change so the toggle can refresh its configuration-dependent state.
        // drawerToggle is null until setUp has run.
        drawerToggle.onConfigurationChanged(newConfig);

    }
}
