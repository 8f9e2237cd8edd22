package com.caldabex.sshcommander.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.BaseFragment;
import com.caldabex.sshcommander.events.ConnectionEvent;
import com.caldabex.sshcommander.helpers.OrientationHelper;

/**
 * Puts either the empty state or the terminal into contentSwitcher, depending on whether the
 * current connection is connected.
 */
public class ContentSwitcherFragment extends BaseFragment {

    @Override
    public void M() {
        listener.unregister(this);
        OrientationHelper.restoreOrientation(getSshActivity());
        super.M();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        // Reapplies the saved lock state before super.c and setupFragment run. M() later restores
        // the orientation.
        if (OrientationHelper.isOrientationLocked(getSshActivity())) {
            OrientationHelper.lockOrientation(getSshActivity());
        } else {
            OrientationHelper.unlockOrientation(getSshActivity());
        }
        super.c(savedInstanceState);
        setupFragment();
        listener.register(this);
    }

    @Override
    public String getTitle() {
        return null;
    }

    void initContent() {
        showContent();
    }

    public void showContent() {
        BaseFragment fragment = null;

        // A missing service, a missing connection and a dropped connection all fall back to the
        // empty state.
        if (getSshService() == null || getSshService().getConnection() == null || !getSshService().getConnection().isConnected()) {
            fragment = EmptyTerminalStateFragment.builder().a();
        } else {
            fragment = TerminalSlidingFragment.builder().a();
        }

        if (fragment != null) {
            FragmentTransaction transaction = k().a();
            transaction.b(R.id.contentSwitcher, fragment);
            transaction.b();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new child is built on every configuration change, so a rotated terminal always starts
        // from a fresh fragment.
        showContent();
    }

    public void onEvent(ConnectionEvent event) {
        // Reacts only when the connection is gone. Other connection events leave the current child
        // in place.
        if (getSshService().getConnection() == null) {
            showContent();
        }
    }
}
