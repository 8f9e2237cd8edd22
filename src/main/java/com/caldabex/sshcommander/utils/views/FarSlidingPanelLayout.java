/*
 * Lays out two children and lets the user drag the last one sideways between two resting places.
 * slideOffset, from 0 to 1, is the one shared state. onLayout turns it into the panel's left edge,
 * the ViewDragHelper callback turns the dragged left edge back into it, and drawChild turns it
 * into the fade over the first child. Touches go to the helper only while canSlide holds. Settling
 * animations run through computeScroll, and the listener hears each move and, once the panel is
 * idle, whether it ended open or closed.
 */
package com.caldabex.sshcommander.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two panes: the first child fills the layout, the last child is a side panel that slides over it
 * from the right. Open (offset 1), the panel rests at its left margin, so that only a strip of it
 * shows at the right edge; closed (offset 0), it lies over the first child with its right edge
 * against the layout's right side. The panel is dragged sideways.
 */
public class FarSlidingPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }

    private static final int DEFAULT_FADE_COLOR = 0xcccccccc;
    /**
     * The constructor scales this by display density; for example, 400 dp/s becomes 1200 px/s at
     * density 3.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dp per second

    private final ViewDragHelper dragHelper;
    private final Paint fadePaint = new Paint();
    private int sliderFadeColor = DEFAULT_FADE_COLOR;
    private PanelSlideListener panelSlideListener;
    /**
     * 0 is closed and 1 is open. It outlives layout passes, so a relayout keeps the panel where it
     * was.
     */
    private float slideOffset;
    /**
     * True until the first onLayout after attaching; until then the panel has no place to animate
     * from.
     */
    private boolean firstLayout = true;

    public FarSlidingPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A sensitivity of 1 keeps the helper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Colour laid over the first child as the panel closes over it (fully at offset 0).
     */
    public void setSliderFadeColor(int color) {
        sliderFadeColor = color;
        invalidate();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /**
     * Slides the panel to its open place (only its strip shows).
     */
    public void openPane() {
        View panel = getPanel();
        // Before the first layout, or when there is no panel, only the offset is set, and onLayout
        // puts the panel there at once without animation.
        if (firstLayout || panel == null) {
            slideOffset = 1f;
            requestLayout();
        } else if (dragHelper.smoothSlideViewTo(panel, openLeft(panel), panel.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private View getPanel() {
        // With a single child there is no panel, and nothing slides.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int openLeft(View panel) {
        return getPaddingLeft() + ((LayoutParams) panel.getLayoutParams()).leftMargin;
    }

    /**
     * Example with no right padding or margin: a 1080-wide layout and a 1080-wide panel give a
     * closed left of 0.
     */
    private int closedLeft(View panel) {
        LayoutParams lp = (LayoutParams) panel.getLayoutParams();
        return getWidth() - getPaddingRight() - lp.rightMargin - panel.getMeasuredWidth();
    }

    /**
     * With a MATCH_PARENT panel the closed left equals the left padding, so the range is the left
     * margin. For example, a left margin of 1000 gives a 1000-pixel range, and offset 0.5 puts the
     * panel at left 500. A negative difference becomes 0, and canSlide then turns dragging off.
     */
    private int slideRange(View panel) {
        return Math.max(0, openLeft(panel) - closedLeft(panel));
    }

    private boolean canSlide() {
        View panel = getPanel();
        return panel != null && panel.getVisibility() != GONE && slideRange(panel) > 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching starts over, so an openPane before the next layout jumps instead of
        // animating.
        firstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the sizes of the specs whatever their mode; this layout does no wrap-content
        // sizing of its own.
        setMeasuredDimension(width, height);

        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        View panel = getPanel();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Every child is offered the content height less its vertical margins.
            int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY),
                    lp.topMargin + lp.bottomMargin, lp.height);
            int widthSpec;
            if (child == panel) {
                // the left margin is where the panel rests when open, not room to leave free
                int available = Math.max(0, contentWidth - lp.rightMargin);
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    widthSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
                } else if (lp.width == LayoutParams.WRAP_CONTENT) {
                    widthSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
                } else {
                    widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                }
            } else {
                // Other children are measured with both side margins left free.
                widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                        lp.leftMargin + lp.rightMargin, lp.width);
            }
            child.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View panel = getPanel();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            if (child == panel) {
                // Example: closedLeft 0, range 1000 and offset 0.25 place the panel at left 250.
                left = closedLeft(panel) + (int) (slideRange(panel) * slideOffset);
            }
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // From here on, openPane animates.
        firstLayout = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When there is nothing to slide, touches fall back to plain ViewGroup handling.
        if (!canSlide()) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSlide()) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        // Every event is consumed, so the helper sees the whole gesture once a drag starts.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The fade colour's alpha is scaled by how far the panel is from open. An alpha of 200
        // becomes 150 at offset 0.25, and the fade vanishes at offset 1.
        int fadeAlpha = (int) (((sliderFadeColor >>> 24) & 0xff) * (1f - slideOffset));
        // The fade is drawn right after each non-panel child and before the panel, so the panel
        // itself stays clear.
        if (child != getPanel() && canSlide() && fadeAlpha > 0) {
            fadePaint.setColor((fadeAlpha << 24) | (sliderFadeColor & 0xffffff));
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), fadePaint);
        }
        return result;
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be grabbed, and only when there is room to slide.
            return child == getPanel() && canSlide();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range tells the helper that the panel moves sideways at all.
            return child == getPanel() ? slideRange(child) : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int closedLeft = closedLeft(child);
            // Keeps the panel between closed and fully open; for example, a drag to 1200 with
            // closedLeft 0 and range 1000 stops at 1000.
            return Math.max(closedLeft, Math.min(closedLeft + slideRange(child), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The panel never moves vertically.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // This is the inverse of onLayout's formula. Capture required canSlide, so the range
            // was positive when the drag began.
            slideOffset = (float) (left - closedLeft(changedView)) / slideRange(changedView);
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(changedView, slideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling to the right opens and a fling to the left closes. With no sideways speed
            // the nearer place wins; for example, a release at offset 0.6 opens.
            boolean open = xvel > 0 || (xvel == 0 && slideOffset > 0.5f);
            int left = closedLeft(releasedChild) + (open ? slideRange(releasedChild) : 0);
            dragHelper.settleCapturedViewAt(left, releasedChild.getTop());
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            View panel = getPanel();
            if (state != ViewDragHelper.STATE_IDLE || panelSlideListener == null || panel == null) {
                return;
            }
            // Settling ends exactly on the closed or the open left, so the offset is exactly 0f or
            // 1f and these comparisons hold. Going idle at any other offset reports nothing.
            if (slideOffset == 1f) {
                panelSlideListener.onPanelOpened(panel);
            } else if (slideOffset == 0f) {
                panelSlideListener.onPanelClosed(panel);
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins from the source are kept when it has them.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Measuring and layout cast every child's params to LayoutParams; any other params are
        // converted through generateLayoutParams first.
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
