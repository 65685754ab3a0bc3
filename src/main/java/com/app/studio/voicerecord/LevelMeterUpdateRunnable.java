/*
 * Posted to set MainActivity's level meter: the loudest level in dB, shifted by the offset and
 * scaled by 1/60, or 0 when stopped or paused, followed by a redraw.
 */
package com.app.studio.voicerecord;

import com.android.misoundrecorder.RecorderService;

final class LevelMeterUpdateRunnable implements Runnable {
    final MainActivity activity;
    /**
     * Fixed when the runnable is made and added to maxLevelDb on every run.
     */
    private final double offset;

    LevelMeterUpdateRunnable(MainActivity main, double volumeOffset) {
        activity = main;
        offset = volumeOffset;
    }

    @Override
    public final void run() {
        // The meter shows zero while recordingStopped or RecorderService.isPaused is set.
        if (!MainActivity.recordingStopped) {
            if (!RecorderService.isPaused) {
                // The level is (maxLevelDb + offset) / 60; for example (-20 + 50) / 60 = 0.5.
                activity.levelDrawable.setLevel((activity.maxLevelDb + offset) / 60.0);
                activity.updateLevelMeter();
            } else {
                activity.levelDrawable.setLevel(0.0);
                activity.updateLevelMeter();
            }
        } else {
            activity.levelDrawable.setLevel(0.0);
            activity.updateLevelMeter();
        }
    }
}
