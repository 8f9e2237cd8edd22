/*
 * Hosts one child fragment in R.id.contentSwitcher and swaps it by connection state:
 * EmptyTerminalStateFragment when there is no live connection, TerminalSlidingFragment otherwise.
 * showContent is the switch point. It runs from initContent, on each configuration change, on a
 * ConnectionEvent that finds the service or connection missing, and from child fragments that look
 * up their parent switcher. onCreate subscribes to the event bus and onDestroy unsubscribes.
 */
package com.caldabex.sshcommander.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.BaseFragment;
import com.caldabex.sshcommander.events.ConnectionEvent;
import com.caldabex.sshcommander.helpers.OrientationHelper;

public class ContentSwitcherFragment extends BaseFragment {

    @Override
    public void onDestroy() {
        // Unsubscribes before super.onDestroy so no ConnectionEvent is delivered to a fragment
        // that is being torn down.
        listener.unregister(this);
        OrientationHelper.restoreOrientation(getSshActivity());
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reapplies the saved lock state before super.onCreate and setupFragment run. onDestroy()
        // later restores the orientation.
        if (OrientationHelper.isOrientationLocked(getSshActivity())) {
            OrientationHelper.lockOrientation(getSshActivity());
        } else {
            OrientationHelper.unlockOrientation(getSshActivity());
        }
        super.onCreate(savedInstanceState);
        setupFragment();
        listener.register(this);
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * The switcher has no title of its own: only its children report theirs on resume.
     */
    void setupFragment() {
        disableLoadOnResume();
    }

    /**
     * Called by the view-binding subclass once its view exists, because the replace below needs
     * R.id.contentSwitcher to be inflated.
     */
    void initContent() {
        showContent();
    }

    public void showContent() {
        BaseFragment fragment = null;

        // All three must hold for the terminal: a service, a connection, and isConnected(). For
        // example, a service whose connection object exists but has dropped still gets the
        // empty-state fragment.
        if (getSshService() == null || getSshService().getConnection() == null || !getSshService().getConnection().isConnected()) {
            fragment = EmptyTerminalStateFragment.builder().build();
        } else {
            fragment = TerminalSlidingFragment.builder().build();
        }

        if (fragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // replace removes whatever child is already in the container, so repeated calls, such
            // as one per rotation, leave a single child there.
            transaction.replace(R.id.contentSwitcher, fragment);
            // the disconnect can arrive while the activity is stopped (notification action)
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showContent();
    }

    /**
     * Only a missing service or a missing connection causes a switch; an event that arrives while
     * a connection object exists, connected or not, leaves the current child in place.
     */
    public void onEvent(ConnectionEvent event) {
        if (getSshService() == null || getSshService().getConnection() == null) {
            showContent();
        }
    }
}
