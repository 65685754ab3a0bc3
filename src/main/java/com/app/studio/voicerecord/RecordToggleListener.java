package com.app.studio.voicerecord;

import android.view.View;

import com.android.misoundrecorder.RecorderService;

final class RecordToggleListener implements android.view.View.OnClickListener {

    final MainActivity activity;

    RecordToggleListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /**
     * Flips between paused and recording. RecorderService's static flag and state are updated
     * before MainActivity acts, so both agree. The pause animation is cleared only on resume.
     */
    public final void onClick(View view) {
        if (RecorderService.paused) {
            RecorderService.paused = false;
            RecorderService.state = RecorderService.stateRecording;
            MainActivity.resumeRecording(activity);
            activity.pauseButton.clearAnimation();
        } else {
            RecorderService.paused = true;
            RecorderService.state = RecorderService.statePaused;
            MainActivity.pauseRecording(activity);
        }
    }
}
