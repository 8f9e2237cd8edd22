/*
 * Spinner adapter for SSH remotes that shows each remote as two lines, the getDisplayableRemote()
 * text and the user name. It does this both in the closed view and in the drop-down list.
 */
package com.caldabex.sshcommander.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldabex.sshcommander.database.objects.SshRemote;

import java.util.List;

public class RemoteListAdapter extends ArrayAdapter<SshRemote> {
    public RemoteListAdapter(Context context, int resource, List<SshRemote> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        bindText(position, view);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        bindText(position, view);
        return view;
    }

    public void bindText(int position, View view) {
        // Views that are not TextViews, and null items, keep whatever text the base adapter gave
        // them.
        if (view instanceof TextView) {
            SshRemote remote = getItem(position);
            if (remote != null) {
                TextView text = (TextView) view;
                // Multi-line mode is needed for the newline to show, and three lines leave room
                // for a wrapped remote line.
                text.setSingleLine(false);
                text.setMaxLines(3);
                text.setText(remote.getDisplayableRemote() + "\n" + remote.getUser());
            }
        }
    }
}
