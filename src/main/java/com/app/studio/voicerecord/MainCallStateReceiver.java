package com.app.studio.voicerecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.misoundrecorder.RecorderService;

final class MainCallStateReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainCallStateReceiver(MainActivity owner) {
        super();
        activity = owner;
    }

    @Override
    public final synchronized void onReceive(Context context, Intent intent) {
        // A missing extra reads as -1, so it takes the pause branch like any non-zero state.
        int state = intent.getIntExtra("call_state", -1);
        // Pause a running recording while the call state is non-zero, resume it afterwards
        if (state != 0) {
            // Acts only when RecorderService.isRecording() is true.
            if (!RecorderService.isRecording()) return;
            RecorderService.isPaused = true;
            RecorderService.recordState = RecorderService.STATE_PAUSED;
            activity.showPausedState();
            return;
        }
        // Resumes only if isPaused is set, and clears it so there is one resume per pause.
        if (RecorderService.isPaused) {
            RecorderService.isPaused = false;
            RecorderService.recordState = RecorderService.STATE_RECORDING;
            activity.showResumedState();
            activity.pauseButton.clearAnimation();
        }
    }
}
