/*
 * Shows a dialog whose grid holds a fixed list of hex color strings, and reports the tapped color,
 * paired with the current colorType, to the hosting activity before closing. onAttach keeps the
 * activity as the OnValueSetListener only if it implements that interface. onCreate fills the
 * color list, which onCreateDialog then hands to the grid's adapter. If no listener was found, the
 * grid gets no click handler, so tapping a color does nothing.
 */
package com.caldabex.sshcommander.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.adapter.ColorArrayAdapter;
import com.caldabex.sshcommander.base.ThemeColor;
import com.caldabex.sshcommander.d.g.OnValueSetListener;

import java.util.Arrays;
import java.util.List;

public class ColorPickerDialogFragment extends DialogFragment {

    private OnValueSetListener listener;
    /**
     * Says which theme color the picked value is meant for; subclasses may replace it before the
     * dialog is built, and it is sent along with every selection.
     */
    ThemeColor colorType = ThemeColor.BACKGROUND_COLOR;
    private List<String> colors;


    /**
     * Arrays.asList gives a fixed-size list, so the adapter must not add or remove entries; grid
     * cells appear in this order.
     */
    private void initColors() {
        colors = Arrays.asList("#f44336", "#d50000", "#b71c1c", "#e91e63", "#c51162", "#880e4f", "#9c27b0",
                "#aa00ff", "#4a148c", "#673ab7", "#6200ea", "#311b92", "#3f51b5", "#304ffe", "#1a237e",
                "#2196f3", "#2962ff", "#0d47a1", "#03a9f4", "#0091ea", "#01579b", "#00bcd4", "#00b8d4",
                "#006064", "#009688", "#00bfa5", "#004d40", "#4caf50", "#00c853", "#1b5e20", "#8bc34a",
                "#64dd17", "#33691e", "#cddc39", "#aeea00", "#827717", "#ffeb3b", "#ffd600", "#f57f17",
                "#ffc107", "#ffab00", "#ff6f00", "#ff9800", "#ff6d00", "#e65100", "#ff5722", "#dd2c00",
                "#bf360c", "#795548", "#5d4037", "#3e2723", "#9e9e9e", "#616161", "#424242", "#ffc107",
                "#ffab00", "#ff6f00", "#607d8b", "#455a64", "#263238", "#000000", "#ffffff");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves listener null, which later stops the click handler from being
        // installed.
        if (activity instanceof OnValueSetListener)
            listener = (OnValueSetListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list has to exist before onCreateDialog, which the framework calls after onCreate,
        // or the adapter would get null.
        initColors();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ColorArrayAdapter adapter = new ColorArrayAdapter(getActivity(), R.layout.item_color, colors);
        // No parent is passed because the AlertDialog takes the view through setView and supplies
        // its own container.
        final View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_color_picker, null);
        builder.setView(layout);
        GridView gridview = (GridView) layout.findViewById(R.id.color_gridview);
        gridview.setAdapter(adapter);
        // A null listener means there is nowhere to send a choice, so the grid stays display-only.
        if (listener != null)
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    // The adapter's item at the tapped position is the hex string itself, e.g.
                    // position 0 yields "#f44336".
                    String color = (String) parent.getItemAtPosition(position);
                    listener.onValueSet(colorType, color);
                    // Closes the dialog right after the listener call, so one tap picks one color.
                    dismiss();
                }
            });
        return builder.create();
    }
}
