/*
 * Draws the drag shadow from the view itself, held weakly. For a FrameLayout, it hides the
 * foreground drawable while drawing and then puts it back.
 */
package com.caldabex.sshcommander.adapter.drag;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class FrameShadowBuilder extends PointShadowBuilder {
    private final WeakReference<View> viewRef;

    public FrameShadowBuilder(View view, Point touchOffset) {
        super(view, touchOffset);
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        View view = viewRef.get();
        // If the view has been collected, nothing is drawn.
        if (view != null) {
            Drawable foreground = null;
            if (view instanceof FrameLayout) {
                FrameLayout frameView = (FrameLayout) view;
                if (frameView.getForeground() != null) {
                    foreground = frameView.getForeground();
                    // The foreground is cleared only for this draw and restored right after it, so
                    // the view keeps it.
                    frameView.setForeground(null);
                }
            }
            view.draw(canvas);
            if (foreground != null) {
                ((FrameLayout) view).setForeground(foreground);
            }
        }
    }
}
