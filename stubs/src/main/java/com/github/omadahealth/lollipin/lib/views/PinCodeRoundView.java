// A small stand-in for lollipin (com.github.omadahealth:lollipin), which no registry serves; written
// from the app's calls. The row of PIN dots: one dot per digit of the PIN, the first ones full for
// the digits typed so far (those dots are also "activated"), the others empty.
package com.github.omadahealth.lollipin.lib.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PinCodeRoundView extends LinearLayout {
    private Drawable fullDotDrawable;
    private Drawable emptyDotDrawable;
    private int typedLength;

    public PinCodeRoundView(Context context) {
        this(context, null);
    }

    public PinCodeRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = dp(14);
        GradientDrawable full = new GradientDrawable();
        full.setShape(GradientDrawable.OVAL);
        full.setSize(size, size);
        full.setColor(Color.GRAY);
        GradientDrawable empty = new GradientDrawable();
        empty.setShape(GradientDrawable.OVAL);
        empty.setSize(size, size);
        empty.setColor(Color.TRANSPARENT);
        empty.setStroke(dp(1), Color.GRAY);
        fullDotDrawable = full;
        emptyDotDrawable = empty;
        setPinLength(4);
    }

    /** Shows pinLength dots, none of them full. */
    public void setPinLength(int pinLength) {
        removeAllViews();
        for (int i = 0; i < pinLength; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(dp(14), dp(14));
            params.setMargins(dp(8), dp(8), dp(8), dp(8));
            addView(dot, params);
        }
        refresh(0);
    }

    /** Fills the first typedLength dots and empties the others. */
    public void refresh(int typedLength) {
        this.typedLength = typedLength;
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = (ImageView) getChildAt(i);
            boolean full = i < typedLength;
            dot.setImageDrawable(copyOf(full ? fullDotDrawable : emptyDotDrawable));
            dot.setActivated(full);
        }
    }

    public void setFullDotDrawable(Drawable drawable) {
        fullDotDrawable = drawable;
        refresh(typedLength);
    }

    public void setEmptyDotDrawable(Drawable drawable) {
        emptyDotDrawable = drawable;
        refresh(typedLength);
    }

    private static Drawable copyOf(Drawable drawable) {
        Drawable.ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable().mutate() : drawable;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
