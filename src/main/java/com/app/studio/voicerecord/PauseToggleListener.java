/*
 * Pause button handler for MainActivity. Each click flips RecorderService's static isPaused flag,
 * sets recordState to match and updates the activity's display. On resume it also clears any
 * animation running on the pause button.
 */
package com.app.studio.voicerecord;

import android.view.View;

import com.android.misoundrecorder.RecorderService;

final class PauseToggleListener implements android.view.View.OnClickListener {

    final MainActivity activity;

    PauseToggleListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onClick(View view) {
        if (RecorderService.isPaused) {
            RecorderService.isPaused = false;
            RecorderService.recordState = RecorderService.STATE_RECORDING;
            activity.showResumedState();
            activity.pauseButton.clearAnimation();
        } else {
            RecorderService.isPaused = true;
            RecorderService.recordState = RecorderService.STATE_PAUSED;
            activity.showPausedState();
        }
    }
}
