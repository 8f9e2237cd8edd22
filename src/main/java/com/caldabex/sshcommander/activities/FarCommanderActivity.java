package com.caldabex.sshcommander.activities;

import android.os.Bundle;
import android.support.v4.app.m;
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
    public MainTab currentSection = MainTab.COMMANDS;

    private CommandsCategoriesFragment currentFragment;

    //region UI Actions

    protected void disconnectSftp() {
        //Add action bar toggle
        a(toolbar);
        n().e(true);
        // The drawer needs drawerLayout and toolbar already bound. It reports section picks back
        // through onResult.
        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout, toolbar, this);
        drawerLayout.a(Gravity.START);
        // The current section is reselected, by default COMMANDS.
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
        // Only the COMMANDS section sets currentFragment, so onBackPressed delegates to a fragment
        // only there.
        currentFragment = null;
        switch (section) {
            case COMMANDS:
                fragment = currentFragment = CommandsCategoriesWithArgs
                        .newBuilder().build();
                title = getString(R.string.lbl_commands);
                break;
            case CATEGORIES:
                fragment = CategoriesListFragment_
                        .newBuilder()
                        .build();
                title = getString(R.string.lbl_categories);
                break;
            case THEMES:
                fragment = InjectableThemesFragment
                        .loadThemes().build();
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

        // An unmatched section leaves fragment null. Nothing is replaced and the title stays.
        if (fragment != null) {
            m fragmentManager = i().a();
            fragmentManager.b(R.id.container, fragment);
            fragmentManager.b();
            setTitle(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is kept in a field and also pushed to n(). n() is not null-checked here.
        this.title = title;
        n()
                .a(this.title);
    }

    @Override
    public void onBackPressed() {
        // Back press order: an open drawer first, then the commands fragment's own history, then
        // the fragment back stack.
        if (drawerLayout != null && drawerLayout.e(Gravity.START))
            drawerLayout.a(Gravity.START);
        else if (currentFragment != null && currentFragment.canGoBack()) {
            currentFragment.goBack();
        } else if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableReload();
    }

    @Override
    public void onNetworkStateChanged() {

    }

    public void onEvent(ConnectedEvent event) {
        // Remotes are reloaded into the drawer on each ConnectedEvent.
        navigationDrawer.loadRemotes();
    }

    @Override
    public String getScreenTitle() {
        return "FarCommanderActivity";
    }
    //endregion
}
