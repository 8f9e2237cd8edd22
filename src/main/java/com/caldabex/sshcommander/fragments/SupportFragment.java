/*
 * Base of the support screen: its title is a fixed string, and its one action forwards to
 * SettingsActivity to send an email.
 */
package com.caldabex.sshcommander.fragments;

import com.caldabex.sshcommander.activities.SettingsActivity;
import com.caldabex.sshcommander.base.BaseFragment;

public class SupportFragment extends BaseFragment {

    @Override
    public String getTitle() {
        return "SupportFragment";
    }

    /**
     * Hands getContext() to SettingsActivity.sendEmail. SupportInfoFragment wires this to btnSendEmail.
     */
    void onSendEmailClick() {
        SettingsActivity.sendEmail(getContext());
    }
}
