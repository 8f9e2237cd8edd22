/*
 * Navigation drawer header with buttons for the main sections, plus settings and support. Each
 * section action goes through navigateTo, which reports the tab to the ResultCallback, marks that
 * section's button as current and closes the drawer. setNavigation must therefore be called before
 * any button is pressed.
 */
package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.caldabex.sshcommander.activities.ResultCallback;
import com.caldabex.sshcommander.activities.SettingsActivity_;
import com.caldabex.sshcommander.base.MainTab;
import com.caldabex.sshcommander.fragments.NavigationDrawerFragment;

public class DrawerHeaderItemView extends FrameLayout {

    View categoriesButton;

    View commandsButton;

    View themesButton;

    View terminalButton;

    View headerContent;

    private ResultCallback navigator;
    private NavigationDrawerFragment drawerFragment;

    public DrawerHeaderItemView(Context context) {
        super(context);
    }

    public DrawerHeaderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerHeaderItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Starts the settings screen and closes the drawer, leaving the callback and the section
     * selection untouched.
     */
    public void openSettings() {
        SettingsActivity_.intentFor(getContext()).start();
        drawerFragment.closeDrawer();
    }

    public void showSupport() {
        navigateTo(MainTab.SUPPORT);
    }

    public void showCategories() {
        navigateTo(MainTab.CATEGORIES);
    }

    public void showThemes() {
        navigateTo(MainTab.THEMES);
    }

    public void showCommands() { navigateTo(MainTab.COMMANDS); }

    public void showTerminal() {
        navigateTo(MainTab.TERMINAL);
    }

    private void navigateTo(MainTab tab) {

        // The callback runs first; the buttons are updated and the drawer is closed after it.
        navigator.onResult(tab);
        selectSection(tab);
        drawerFragment.closeDrawer();
    }

    public void selectSection(MainTab tab) {

        // Enables all four section buttons, then disables only the one for tab so the current
        // section cannot be chosen again; SUPPORT matches no case and leaves all four enabled.
        themesButton.setEnabled(true);
        commandsButton.setEnabled(true);
        categoriesButton.setEnabled(true);
        terminalButton.setEnabled(true);

        switch (tab) {
            case CATEGORIES:
                categoriesButton.setEnabled(false);
                break;
            case COMMANDS:
                commandsButton.setEnabled(false);
                break;
            case THEMES:
                themesButton.setEnabled(false);
                break;
            case TERMINAL:
                terminalButton.setEnabled(false);
                break;
        }
    }

    public void setNavigation(NavigationDrawerFragment drawerFragment, ResultCallback navigator) {
        this.drawerFragment = drawerFragment;
        this.navigator = navigator;
    }

    public void setHeaderVisible(boolean visible) {

        // INVISIBLE hides the content but keeps its space in the header.
        headerContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
