/*
 * Shows one icon in an ImageView; the drawable comes from the IconCache for a string key and is
 * tinted with a color from a resource.
 */
package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldabex.sshcommander.d.h.IconCache;

public class IconItemView extends FrameLayout {

    ImageView iconImage;

    IconCache iconLoader;

    public IconItemView(Context context) {
        super(context);
    }

    public void setIcon(String icon) {
        // A null key leaves the current image unchanged.
        if (icon != null) {
            Drawable image = iconLoader.getIcon(getContext(), icon, getContext()
                    .getResources().getColor(2130968682));
            iconImage.setImageDrawable(image);
        }
    }
}
