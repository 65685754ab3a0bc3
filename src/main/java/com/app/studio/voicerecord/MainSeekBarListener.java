/*
 * Seeks main-screen playback to the seek bar's position when a drag starts and again when it ends.
 */
package com.app.studio.voicerecord;

import android.widget.SeekBar;

final class MainSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MainActivity activity;

    MainSeekBarListener(MainActivity owner) {
        activity = owner;
    }

    /**
     * Left empty, so positions passed during a drag cause no seek.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        activity.seekPlayback(seekBar.getProgress());
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        activity.seekPlayback(seekBar.getProgress());
    }
}
