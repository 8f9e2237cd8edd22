/*
 * Builds an AlertDialog around a RecyclerView grid of icon names and forwards the picked name to
 * the host activity. onAttach captures the host as the listener, and onCreateDialog builds the
 * grid and keeps its GridLayoutManager. onConfigurationChanged reuses that manager to set the
 * column count for the new orientation without rebuilding the dialog.
 */
package com.caldabex.sshcommander.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.adapter.BaseItemAdapter;
import com.caldabex.sshcommander.adapter.IconListAdapter;
import com.caldabex.sshcommander.adapters.views.IconItemView;
import com.caldabex.sshcommander.d.h.OnStringSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with a grid of the icons from every pack that Iconics.getRegisteredFonts returns. A tap reports the icon
 * to the host activity and then calls dismiss().
 */
public class IconPickerDialogFragment extends DialogFragment {
    /**
     * Kept so a rotation can change the span count in place; it is null until onCreateDialog runs.
     */
    private GridLayoutManager layoutManager;
    /**
     * Set only in onAttach, from the host activity.
     */
    private OnStringSelectedListener iconSelectedListener;

    /**
     * Portrait reads portraitSpanCount; every other orientation value, including undefined, gets
     * landscapeSpanCount.
     */
    private int getSpanCount(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT? getResources().getInteger(R.integer.portraitSpanCount): getResources().getInteger(R.integer.landscapeSpanCount);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements OnStringSelectedListener receives picks. Without one, a
        // tap neither reports anything nor calls dismiss().
        if (activity instanceof OnStringSelectedListener) {
            iconSelectedListener = (OnStringSelectedListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the AlertDialog supplies the container when setView
        // attaches the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_icon_picker, null);

        builder.setView(view);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvIcons);
        // The adapter's callback wraps the host listener, so a pick is reported first and the
        // dialog is then closed.
        BaseItemAdapter<String, IconItemView> adapter = new IconListAdapter(recyclerView, new OnStringSelectedListener() {
            @Override
            public void onStringSelected(String str) {
                if (iconSelectedListener != null) {
                    iconSelectedListener.onStringSelected(str);
                    dismiss();
                }
            }
        });
        // The grid's size comes from the dialog and not from its items, so the RecyclerView can
        // skip resizing itself when the items change.
        recyclerView.setHasFixedSize(true);
        // The first column count follows the current orientation; later rotations are handled in
        // onConfigurationChanged.
        layoutManager = new GridLayoutManager(getActivity(), getSpanCount(getResources().getConfiguration().orientation));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Names from all packs are joined in pack order and duplicates across packs are kept; with
        // no registered packs the grid is empty.
        List<String> icons = new ArrayList<>();
        for (com.mikepenz.iconics.typeface.ITypeface pack : com.mikepenz.iconics.Iconics.getRegisteredFonts(getContext())) {
            icons.addAll(pack.getIcons());
        }
        adapter.setItems(icons);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Guarded because a configuration change can arrive before onCreateDialog has created the
        // manager.
        if (layoutManager != null) {
            layoutManager.setSpanCount(getSpanCount(newConfig.orientation));
        }
    }
}
