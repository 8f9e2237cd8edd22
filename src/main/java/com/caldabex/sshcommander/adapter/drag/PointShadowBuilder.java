/*
 * Drag shadow the size of the whole view, whose touch point is a fixed offset given at
 * construction rather than the view's centre.
 */
package com.caldabex.sshcommander.adapter.drag;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class PointShadowBuilder extends View.DragShadowBuilder {
    public static final String TAG = PointShadowBuilder.class.getSimpleName();

    final Point touchOffset = new Point();

    public PointShadowBuilder(View view, Point touchOffset) {
        super(view);
        this.touchOffset.set(touchOffset.x, touchOffset.y);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point touchOffset) {
        View view = getView();
        // With no view, both points keep the values the caller passed in.
        if (view != null) {
            shadowSize.set(view.getWidth(), view.getHeight());
            touchOffset.set(this.touchOffset.x, this.touchOffset.y);
        }
    }
}
