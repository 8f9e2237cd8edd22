/*
 * Compact command row whose label and command text fade, and whose command line expands or
 * collapses, as a sliding panel moves. setCommand binds a command and hides the command text. The
 * caller feeds onSlide with the slide offset and whether the command should show, and the static
 * helpers animate the text's height with a ValueAnimator.
 */
package com.caldabex.sshcommander.adapters.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldabex.sshcommander.d.SshTextUtils;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.utils.views.SshIconView;
import com.nineoldandroids.view.ViewHelper;

public class FarTerminalCommandItemView extends LinearLayout {

    private SshCommand command;

    TextView commandView;
    TextView labelView;
    SshIconView iconView;

    public FarTerminalCommandItemView(Context context) {
        super(context);
    }

    public void setCommand(SshCommand sshCmd) {

        command = sshCmd;
        commandView.setText(SshTextUtils.joinLines(sshCmd.getCommand()));
        labelView.setText(sshCmd.getLabel());
        // Starts as GONE, so the first expandView call sees a view that is not visible and
        // animates it open.
        commandView.setVisibility(GONE);
        iconView.setIconAndBackground(command.getCommandIcon(),
                command.getCommandIconColor(), command.getCommandIconBackgroundColor());
    }

    public void onSlide(float slideOffset, boolean commandVisible) {

        // Both texts fade linearly with the offset: 0.25 gives alpha 0.75, and 1 makes them fully
        // transparent.
        float alpha = 1 - slideOffset;
        ViewHelper.setAlpha(commandView, alpha);
        ViewHelper.setAlpha(labelView, alpha);
        // With commandVisible, an offset of 0 or of 0.8 and above expands the text, for example
        // 0.85; without it, only offsets from 0.9 upward collapse it, so 0.85 then leaves the text
        // as it is.
        if ((slideOffset >= 0.8f || slideOffset == 0) && commandVisible) {
            expandView(commandView);
        } else if ((slideOffset >= 0.9f || slideOffset == 1) && !commandVisible) {
            collapseView(commandView);
        }
    }

    /**
     * Measuring at most the width of its parent (UNSPECIFIED height) gives the height of the
     * wrapped text, and the view animates from 0 to it. A view that is already visible is skipped,
     * so repeated calls do not restart the animation.
     */
    private static void expandView(final View view) {

        if (view.getVisibility() != VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int targetHeight = view.getMeasuredHeight();

            // When the animation ends, the layout height stays at this fixed pixel value rather
            // than wrapping the content.
            animateHeight(view, 0, targetHeight).start();
        }
    }

    private static ValueAnimator animateHeight(final View view, int start, int target) {

        // Returned unstarted so that callers can add listeners first; each frame writes the
        // current value into the layout height and reapplies the params to trigger a new layout.
        ValueAnimator animation = ValueAnimator.ofInt(start, target);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });

        return animation;
    }

    private static void collapseView(final View view) {

        if (view.getVisibility() == VISIBLE) {
            // Marked INVISIBLE at once so a repeated call is skipped, while the view keeps its
            // space as it shrinks; it becomes GONE only when the animation ends.
            view.setVisibility(INVISIBLE);
            ValueAnimator animator = animateHeight(view, view.getHeight(), 0);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    view.setVisibility(View.GONE);
                    view.requestLayout();
                    view.invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            animator.start();
        }
    }

    public SshCommand getSshCommand() {

        return command;
    }
}
