/*
 * Adapter that shows colors as swatches: each item is a color string drawn as the row's background
 * fill, with the row's text cleared.
 */
package com.caldabex.sshcommander.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ColorArrayAdapter extends ArrayAdapter<String> {
    public ColorArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView rv = (TextView) super.getView(position, convertView, parent);
        String color = getItem(position);
        try {
            // Visibility is reset because a recycled row may have been hidden for an earlier color
            // that failed to parse.
            rv.setVisibility(View.VISIBLE);
            rv.setText("");
            ((GradientDrawable) rv.getBackground()).setColor(Color.parseColor(color));
            // The tag keeps the color string for code that reads the chosen row.
            rv.setTag(color);
        } catch (IllegalArgumentException e) {
            // Color.parseColor throws IllegalArgumentException for an unparseable string, so that
            // row is hidden.
            rv.setVisibility(View.GONE);
        }
        return rv;
    }
}
