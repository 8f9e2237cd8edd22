/*
 * Shows an SSH remote as a list row with its address, its user, an optional last connection time
 * and a marker for the current remote. setRemote fills and styles the row, applyTheme colors the
 * marker's background with the theme's colorPrimaryDark, and openEditForm opens the remote's edit
 * form by id.
 */
package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldabex.sshcommander.activities.RemoteFormActivity_;
import com.caldabex.sshcommander.database.objects.SshRemote;

import me.zhanghai.android.materialprogressbar.R;

public class RemoteItemView extends LinearLayout {

    private SshRemote remote;

    TextView titleView;
    TextView userLabel;
    TextView lastConnexionView;
    ImageView selectedIcon;
    View backgroundView;

    public RemoteItemView(Context context) {
        super(context);
    }

    public void applyTheme() {

        TypedValue t = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.colorPrimaryDark, t, true);
        int color = t.data;

        // The marker's background must be a GradientDrawable, or this cast throws.
        GradientDrawable background = (GradientDrawable)selectedIcon.getBackground();
        background.setColor(color);
    }

    public void setRemote(final SshRemote sshRemote, boolean current, boolean showLastConnexion) {

        remote = sshRemote;
        titleView.setText(remote.getDisplayableRemote());
        // The user line joins a string resource, ": " and the remote's user.
        userLabel.setText(getContext().getString(2131560912) + ": " + remote.getUser());
        // The current remote gets a transparent background and a visible marker; every other
        // remote gets a background resource and no marker.
        if (current) {
            backgroundView.setBackgroundResource(android.R.color.transparent);
            selectedIcon.setVisibility(VISIBLE);
        } else {
            backgroundView.setBackgroundResource(2131099743);
            selectedIcon.setVisibility(GONE);
        }
        if (showLastConnexion) {
            lastConnexionView.setVisibility(VISIBLE);
            // Times within the last week are shown relative to now, down to the second, and older
            // ones as an absolute date, with abbreviated units.
            CharSequence relativeTime = DateUtils.getRelativeDateTimeString(getContext(),
                    sshRemote.getLastConnexion(), DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_ALL);
            lastConnexionView.setText(relativeTime);
        } else lastConnexionView.setVisibility(GONE);
    }

    void openEditForm() {

        RemoteFormActivity_.builder(getContext()).extra("extra_edit_id", remote.getId()).start();
    }
}
