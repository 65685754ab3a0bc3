/*
 * Follows recording-state broadcasts for the main screen, mirroring them into the recorder and
 * treating a stop that the user did not start like a press of the record button.
 */
package com.app.studio.voicerecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.studio.voicerecord.utils.ActCode;

final class MainRecordingStateReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainRecordingStateReceiver(MainActivity owner) {
        super();
        activity = owner;
    }

    @Override
    public final synchronized void onReceive(Context context, Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            if (intent.hasExtra("is_recording")) {
                boolean state = intent.getBooleanExtra("is_recording", false);
                // True maps to 1 and false to 0; this runs before the stop check, so the recorder
                // state follows every broadcast that carries the extra.
                activity.recorder.setState(state ? 1 : 0);
                // A stop reported while recordingStopped is false is handled like a user stop.
                // Setting recordingStopped first makes it run only once.
                if (!state && !MainActivity.recordingStopped) {
                    // Because the flag is set first, a second stop broadcast skips this block, so
                    // the stop steps run once.
                    MainActivity.recordingStopped = true;
                    activity.stopRecording();
                    activity.recordStateIcon.setImageResource(R.drawable.mic_recording_stop);
                    activity.updateUiForState(ActCode.CODE_RECORDING_STOP);
                }
            } else {
                if (intent.hasExtra("error_code")) {
                    intent.getIntExtra("error_code", 0);
                }
            }
        }
    }
}
