package com.app.studio.voicerecord;

import android.view.View;

import com.android.misoundrecorder.RecorderService;
import com.app.studio.voicerecord.utils.ActCode;

final class MainRecordClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainRecordClickListener(MainActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(View v) {
        try {
            // recordingStopped is set before stopping or starting. MainRecordingStateReceiver stops
            // on its own only while recordingStopped is false.
            if (RecorderService.isRecording()) {
                MainActivity.recordingStopped = true;
                activity.stopRecording();
                activity.recordStateIcon.setImageResource(R.drawable.mic_recording_stop);
                activity.updateUiForState(ActCode.CODE_RECORDING_STOP);
            } else {
                MainActivity.recordingStopped = false;
                // If starting fails, the icon and UI stay unchanged, but recordingStopped is
                // already false.
                boolean recordingStarted = activity.startNewRecording();
                if (recordingStarted) {
                    activity.recordStateIcon.setImageResource(R.drawable.mic_recording);
                    activity.updateUiForState(ActCode.CODE_RECORDING);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
