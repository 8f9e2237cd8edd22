package com.caldabex.sshcommander.fragments;

import android.support.v4.app.Fragment;

import com.caldabex.sshcommander.activities.RemoteFormActivity_;
import com.caldabex.sshcommander.base.BaseFragment;

public class EmptyTerminalFragment extends BaseFragment {

    @Override
    public String getTitle() {
        return "FarTerminalEmptyFragment";
    }

    /**
     * Asks the networked activity to connect and passes a callback. The callback does nothing
     * unless getParentFragment() yields a ContentSwitcherFragment.
     */
    void onConnectClick() {
        getNetworkedActivity().showRemoteChooser(new Runnable() {
            @Override
            public void run() {
                // let the parent switcher pick its content again
                Fragment fragment = getParentFragment();
                if (fragment != null && fragment instanceof ContentSwitcherFragment) {
                    ((ContentSwitcherFragment)fragment).showContent();
                }
            }
        });
    }

    void openRemoteForm() {
        RemoteFormActivity_.builder(this).start();
    }
}
