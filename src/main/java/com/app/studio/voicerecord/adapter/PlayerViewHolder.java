/*
 * Caches the views of one inflated recording row, so that getView can reuse a recycled row through
 * its tag without looking each view up again.
 */
package com.app.studio.voicerecord.adapter;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

final class PlayerViewHolder {
    public RelativeLayout row;
    public TextView fileNameView;
    public TextView timeView;
    public TextView totalTimeView;
    public TextView sizeView;
    public ImageButton playButton;
    public SeekBar seekBar;
    public TextView startTimeView;
    public ImageButton deleteButton;
    public ImageButton editButton;
    public ImageButton sendButton;
    /**
     * Holds the delete, edit and send buttons; getView shows this layout only for the selected
     * row.
     */
    public LinearLayout optionsLayout;
}
