/*
 * Gives every RecyclerView item a fixed offset of the given size above it and to its right; the
 * left and bottom offsets are not set here.
 */
package com.caldabex.sshcommander.d;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public ItemSpacingDecoration( int spacing ){
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = outRect.right = spacing;
    }
}
