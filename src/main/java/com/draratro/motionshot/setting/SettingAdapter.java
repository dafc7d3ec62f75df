/*
 * Fills the settings rows from SettingItem data. Each row shows the title, and the subtitle only
 * when one is set. setSubtitle changes only the data: the row changes on the next getView, after
 * the list is refreshed.
 */
package com.draratro.motionshot.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draratro.motionshot.R;

import java.util.List;

final class SettingAdapter extends ArrayAdapter<SettingItem>
{
    private final SettingActivity activity;
    private final int rowLayout;

    SettingAdapter(SettingActivity activity, int rowLayout, List<SettingItem> items)
    {
        super(activity, rowLayout, items);
        this.activity = activity;
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as it is; every field is set again below, so nothing from its
        // old item remains.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(rowLayout, parent, false);
        SettingItem item = getItem(position);
        ((TextView) row.findViewById(R.id.textViewSettingTitle)).setText(item.title);
        TextView subtitle = (TextView) row.findViewById(R.id.textViewSettingSubtitle);
        subtitle.setText(item.subtitle);
        // GONE rather than INVISIBLE, so a row without a subtitle also takes no space for it.
        subtitle.setVisibility(item.subtitle == null ? View.GONE : View.VISIBLE);
        return row;
    }
}
