/*
 * Displays a saved SSH command as a card with a title, the command text, the last run time, an
 * icon and an embedded console, and flips between a launch button and a run area. setCommand fills
 * the card and resets it to the collapsed face, toggleExpanded animates between the two faces, and
 * attachConsole runs a command in the console on a given connection. applyTheme and
 * setOnLaunchClickListener both read the launchButtonCard setting from preferences, so preferences
 * must be set before either runs.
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

import com.caldabex.sshcommander.activities.CommandFormActivity_;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.d.FlipAnimation;
import com.caldabex.sshcommander.d.SshTextUtils;
import com.caldabex.sshcommander.connection.SshConnection;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.utils.views.ConsoleView;
import com.caldabex.sshcommander.utils.views.SshIconView;

import me.zhanghai.android.materialprogressbar.R;

public class CommandItemView extends LinearLayout {

    protected AppSettings preferences;
    private SshCommand command;

    TextView titleView;
    TextView commandView;
    TextView lastExecutionView;
    ConsoleView console;
    SshIconView iconView;

    View launchView;
    View launchArea;
    View expandView;
    ImageView colorIconStart;
    ImageView colorIconEnd;

    private boolean expanded = false;

    public CommandItemView(Context context) {
        super(context);
    }

    public void applyTheme() {

        // Gives the console a reference back to this card before the card is styled.
        console.setCommandItemView(this);
        TypedValue t = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.colorPrimaryDark, t, true);
        // Both color dots take the resolved colorPrimaryDark value; their backgrounds must be
        // GradientDrawable or the casts throw.
        int color = t.data;

        GradientDrawable backgroundEnd = (GradientDrawable)colorIconEnd.getBackground();
        backgroundEnd.setColor(color);
        GradientDrawable backgroundStart = (GradientDrawable)colorIconStart.getBackground();
        backgroundStart.setColor(color);

        if (!preferences.launchButtonCard().get()) colorIconEnd.setVisibility(View.GONE);
        else colorIconEnd.setVisibility(View.VISIBLE);

        // A missing setting counts as true; INVISIBLE keeps the text's space, so the card height
        // does not change.
        if (preferences.showCommandOnCard().getOr(true)) commandView.setVisibility(View.VISIBLE);
        else commandView.setVisibility(View.INVISIBLE);
    }

    public void attachConsole(SshConnection sshConnection, SshCommand cmd) {

        console.unblockTouch();
        console.runCommand(sshConnection, cmd);
    }

    public void setCommand(SshCommand sshCmd) {

        command = sshCmd;
        titleView.setText(sshCmd.getLabel());
        commandView.setText(SshTextUtils.joinLines(sshCmd.getCommand()));
        updateLastExecution();
        // Every bind resets the card to the launch face with an empty console, so a card reused
        // for another command shows nothing of the previous one.
        expanded = false;
        launchView.setVisibility(View.VISIBLE);
        launchArea.setVisibility(View.GONE);
        console.clearOutput();
        iconView.setIconAndBackground(command.getCommandIcon(),
                command.getCommandIconColor(), command.getCommandIconBackgroundColor());
    }

    void openEditForm() {

        CommandFormActivity_.create(getContext()).extra("extra_edit_id", command.getId()).start();
    }

    public void toggleExpanded() {

        // If launchView is visible, the flip goes toward launchArea and expanded becomes true; if
        // it is GONE, the animation's views are swapped and expanded becomes false.
        FlipAnimation rotation =
                new FlipAnimation(launchView, launchArea);
        expanded = true;
        if (launchView.getVisibility() == View.GONE) {
            expanded = false;
            rotation.swapViews();
        }

        expandView.startAnimation(rotation);
    }

    public ConsoleView getConsole() {
        return console;
    }

    public SshCommand getSshCommand() {
        return command;
    }

    public void setOnLaunchClickListener(final OnClickListener launchListener,
                                         DraggableView<CommandItemView> layout) {

        if (launchListener != null) {
            // Wraps the caller's listener so that it receives this card rather than the child that
            // was clicked.
            OnClickListener listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchListener.onClick(CommandItemView.this);
                }
            };

            // With launchButtonCard set, the end color dot is the launch control; otherwise
            // launchView takes the click and passes long presses to the draggable layout.
            // launchArea launches in both cases, and a null listener attaches nothing.
            if (preferences.launchButtonCard().get()) {
                colorIconEnd.setOnClickListener(listener);
            } else {
                launchView.setOnClickListener(listener);
                launchView.setOnLongClickListener(layout);
            }

            launchArea.setOnClickListener(listener);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void updateLastExecution() {

        long lastExec = command.getLastExecution();
        // A value of 0 or less hides the line; any other value is shown as a numeric date with
        // year and time.
        if (lastExec > 0) {
            lastExecutionView.setVisibility(View.VISIBLE);
            String message = DateUtils.formatDateTime(getContext(), command.getLastExecution(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_NUMERIC_DATE);
            lastExecutionView.setText(message);
        } else {
            lastExecutionView.setVisibility(View.GONE);
        }
    }
}
