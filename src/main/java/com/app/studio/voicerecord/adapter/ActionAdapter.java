/*
 * Fills a dialog list in which each label row shows, on its left, the icon at the same index of a
 * parallel array. Rows use the platform's select_dialog_item layout.
 */
package com.app.studio.voicerecord.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public final class ActionAdapter extends ArrayAdapter<String> {
    private List<Integer> icons;

    public ActionAdapter(Context context, String[] labels, Integer[] resIcon) {
        super(context, android.R.layout.select_dialog_item, labels);
        // Labels and resIcon are paired by index, and getView reads icons at each label position,
        // so resIcon needs at least as many entries as labels.
        this.icons = Arrays.asList(resIcon);
    }

    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setCompoundDrawablesWithIntrinsicBounds(this.icons.get(position), 0, 0, 0);

        // 12dp gap between icon and label
        textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0F,
                this.getContext().getResources().getDisplayMetrics()));
        return view;
    }
}
