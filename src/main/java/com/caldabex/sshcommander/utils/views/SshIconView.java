/*
 * A round colored badge with an icon drawn on top. The drawable is fetched by reference string
 * from an IconCache in the current icon color. The view stores the last reference, icon color and
 * background color so the getters report what was applied. The image views and iconProvider are
 * null until SshIconView_ binds them, so the setters need a bound view.
 */
package com.caldabex.sshcommander.utils.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldabex.sshcommander.d.h.IconCache;
import com.makeramen.roundedimageview.RoundedImageView;

public class SshIconView extends FrameLayout {

    RoundedImageView roundedBackground;
    ImageView iconView;

    IconCache iconProvider;

    private int iconColor = Color.parseColor("#263238");
    private int iconBackgroundColor = Color.parseColor("#607d8b");

    private String currentIconicsRef = "faw_qq";

    public SshIconView(Context context){
        super(context);
    }

    public SshIconView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public SshIconView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    /**
     * Restores the same values the fields start with; those defaults are only stored, not drawn,
     * until some setter runs.
     */
    public void resetIcon(){
        int iconColor = Color.parseColor("#263238");
        int bgColor = Color.parseColor("#607d8b");
        String iconicsRef = "faw_qq";
        setIconAndBackground(iconicsRef, iconColor, bgColor);
    }

    public void setIconAndBackground(String iconicsRef, int iconColor, int bgColor) {
        setBackgroundColor(bgColor);
        setIcon(iconicsRef, iconColor);
    }

    void applyStyle(){
        roundedBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        roundedBackground.mutateBackground(true);
        roundedBackground.setOval(true);
    }

    public String getCurrentIconicsRef(){
        return currentIconicsRef;
    }

    public int getIconBackgroundColor() {
        return iconBackgroundColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    /**
     * Overrides FrameLayout's method. Only the rounded image gets the color, not the frame itself,
     * and the value is stored for getIconBackgroundColor.
     */
    @Override
    public void setBackgroundColor(int colorInt) {
        iconBackgroundColor = colorInt;
        roundedBackground.setBackgroundColor(colorInt);
    }

    /**
     * Uses the stored iconColor, so changing only the reference keeps the last color.
     */
    public void setIcon(String iconicsReference) {
        currentIconicsRef = iconicsReference;
        iconView.setImageDrawable(iconProvider.getIcon(getContext(), currentIconicsRef, iconColor));
    }
    public void setIcon(String iconicsReference, int color) {
        iconColor = color;
        setIcon(iconicsReference);
    }

    /**
     * Redraws the current reference in the new color by fetching the drawable again from the
     * cache.
     */
    public void setIconColor(int color){
        iconColor = color;
        setIcon(currentIconicsRef, color);
    }

}
