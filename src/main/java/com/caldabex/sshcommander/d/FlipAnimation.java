/*
 * Animates a flip between two views by rotating around the vertical axis through the view's center
 * for 400 ms. The first view is shown until the halfway point, then it is hidden and the second
 * view is shown. initialize must run before any frame is drawn, because it creates the Camera and
 * computes the center. swapViews switches the roles and direction so the same object can flip
 * back.
 */
package com.caldabex.sshcommander.d;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private Camera mCamera;
    private View mFromView;
    private View mToView;
    private float centerX;
    private float centerY;
    private boolean forward = true;

    public FlipAnimation(View fromView, View toView) {
        mFromView = fromView;
        mToView = toView;

        setDuration( 400 );
        setFillAfter( false );
        setInterpolator( new AccelerateDecelerateInterpolator());
    }

    /**
     * Swaps the two views only on the first call: after it, forward stays false, so later calls
     * change nothing.
     */
    public void swapViews(){
        if(forward){
            View t = mToView;
            mToView = mFromView;
            mFromView = t;
        }
        forward = false;
    }

    @Override
    protected void applyTransformation( float interpolatedTime, Transformation t) {
        // Pi cancels out, so degrees is interpolatedTime times 180. For example, 0.25 gives 45
        // degrees.
        double xx = Math.PI * interpolatedTime * 180.0;
        float degrees = (float) (xx / Math.PI);

        // From halfway on, the angle is shifted by 180, so the incoming view is drawn facing the
        // screen. For example, 0.75 gives 135 - 180 = -45 degrees.
        if( interpolatedTime >= 0.5f ){
            degrees -= 180.f;
            mFromView.setVisibility(View.GONE);
            mToView.setVisibility(View.VISIBLE);
        }

        // Negating the angle makes the forward flip rotate the other way from the reverse flip.
        if( forward )
            degrees = -degrees;

        Matrix matrix = t.getMatrix();

        Camera camera = mCamera;

        camera.save();
        // Pushes the view away by twice the angle, so it looks smallest at mid-flip. At 45
        // degrees, z is 90.
        camera.translate(0, 0, Math.abs(degrees) * 2f);
        camera.getMatrix(matrix);
        camera.rotateY( degrees );
        camera.getMatrix(matrix);
        camera.restore();

        // Moves the pivot to the view's center, so the rotation happens about the center rather
        // than the top-left corner.
        matrix.preTranslate( -centerX, -centerY );
        matrix.postTranslate( centerX, centerY );
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = (width / 2);
        centerY = (height / 2);
        mCamera = new Camera();
    }
}
