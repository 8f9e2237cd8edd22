/*
 * Runs the main screen with a navigation drawer that swaps the content fragment by MainTab
 * section. The drawer gets this activity as its ResultCallback, and onResult maps a section to a
 * fragment and title, replaces the container and sets the title. Back first closes an open drawer,
 * then collapses a visible detail in the commands fragment, then pops the back stack or leaves the
 * activity. A ConnectedEvent from the event bus, registered in onCreate and unregistered in
 * onDestroy, makes the drawer reload its remotes.
 */
package com.caldabex.sshcommander.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.BaseFragment;
import com.caldabex.sshcommander.base.MainTab;
import com.caldabex.sshcommander.base.NetworkedActivity;
import com.caldabex.sshcommander.events.ConnectedEvent;
import com.caldabex.sshcommander.fragments.CategoriesListFragment_;
import com.caldabex.sshcommander.fragments.CommandsCategoriesFragment;
import com.caldabex.sshcommander.fragments.CommandsCategoriesWithArgs;
import com.caldabex.sshcommander.fragments.InjectableThemesFragment;
import com.caldabex.sshcommander.fragments.NavigationDrawerFragment;
import com.caldabex.sshcommander.fragments.PlaceholderFragment;
import com.caldabex.sshcommander.fragments.SupportInfoFragment;

/**
 * Far commander activity with a navigation drawer
 */
public class FarCommanderActivity extends NetworkedActivity
        implements ResultCallback {

    DrawerLayout drawerLayout;

    NavigationDrawerFragment navigationDrawer;

    private CharSequence title;
    /**
     * Section passed to the drawer when setUpNavigationDrawer runs; it starts at COMMANDS.
     */
    public MainTab currentSection = MainTab.COMMANDS;

    /**
     * Set only while the commands section is shown, so onBackPressed can collapse its open detail.
     */
    private CommandsCategoriesFragment currentFragment;

    //region UI Actions

    protected void setUpNavigationDrawer() {
        //Add action bar toggle
        setSupportActionBar(toolbar);
        // setSupportActionBar runs first so getSupportActionBar returns the toolbar's bar.
        getSupportActionBar().setHomeButtonEnabled(true);
        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout, toolbar, this);
        // The drawer starts closed, and onSectionChanged then selects the first section.
        drawerLayout.closeDrawer(Gravity.START);
        navigationDrawer.onSectionChanged(currentSection);
    }
    //endregion

    //region Getters
    public NavigationDrawerFragment getNavigationDrawer() {
        return navigationDrawer;
    }
    //endregion

    //region Activity Methods
    @Override
    public void onResult(MainTab section) {
        BaseFragment fragment = null;

        String title = "";
        // Cleared first so that any section other than COMMANDS leaves it null.
        currentFragment = null;
        switch (section) {
            case COMMANDS:
                // fragment and currentFragment refer to the same instance.
                fragment = currentFragment = CommandsCategoriesWithArgs
                        .newBuilder().build();
                title = getString(R.string.lbl_commands);
                break;
            case CATEGORIES:
                fragment = CategoriesListFragment_
                        .builder()
                        .build();
                title = getString(R.string.lbl_categories);
                break;
            case THEMES:
                fragment = InjectableThemesFragment
                        .builder().build();
                title = getString(R.string.lbl_themes);
                break;
            case TERMINAL:
                fragment = PlaceholderFragment
                        .builder().build();
                title = getString(R.string.lbl_terminal);
                break;
            case SUPPORT:
                fragment = SupportInfoFragment
                        .builder().build();
                title = getString(R.string.lbl_contact_as_help);
                break;
        }

        // A section not listed in the switch leaves fragment null, so the content and title stay
        // unchanged.
        if (fragment != null) {
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            // The replace is not added to the back stack, so switching sections does not add back
            // steps.
            fragmentManager.replace(R.id.container, fragment);
            fragmentManager.commit();
            setTitle(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is kept in a field and also pushed to the action bar, which is not null-checked here.
        this.title = title;
        // getSupportActionBar() is used here without a null check.
        getSupportActionBar()
                .setTitle(this.title);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if (currentFragment != null && currentFragment.isDetailVisible()) {
            currentFragment.collapseItem();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableReload();
        // Registration makes onEvent receive ConnectedEvent until onDestroy unregisters it.
        eventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onNetworkStateChanged() {

    }

    @Override
    public void showCommands() {
        // Asks the drawer to switch to the commands section.
        navigationDrawer.onSectionChanged(MainTab.COMMANDS);
    }

    public void onEvent(ConnectedEvent event) {
        // Each new connection makes the drawer reload its list of remotes.
        navigationDrawer.loadRemotes();
    }

    @Override
    public String getScreenTitle() {
        return "FarCommanderActivity";
    }
    //endregion
}
