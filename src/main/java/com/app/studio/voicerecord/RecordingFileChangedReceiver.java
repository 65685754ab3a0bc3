/*
 * Relays changes to the recorder's current file from a broadcast to the main screen. Each received
 * intent's path extra either replaces or clears RecorderService's current path, and the
 * MainActivity passed at construction then redraws for the path-changed or delete state.
 */
package com.app.studio.voicerecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.misoundrecorder.RecorderService;
import com.app.studio.voicerecord.utils.ActCode;

final class RecordingFileChangedReceiver extends BroadcastReceiver {
    final MainActivity activity;

    RecordingFileChangedReceiver(MainActivity owner) {
        super();
        activity = owner;
    }

    /**
     * Synchronized on the receiver, so deliveries to one instance never interleave their service
     * updates and redraws.
     */
    @Override
    public final synchronized void onReceive(Context context, Intent intent) {
        if (intent != null) {

            Bundle extras = intent.getExtras();
            // A null extras bundle is treated the same as an empty path.
            String filePath = extras == null ? null : extras.getString(ActCode.EXTRA_FILE_PATH);
            // A missing or empty path sets the delete state and calls
            // RecorderService.clearCurrentFilePath. Otherwise the path goes to
            // RecorderService.setCurrentFilePath before the rename state is set.
            if (filePath == null || filePath.length() <= 0) {
                activity.updateUiForState(ActCode.CODE_MENU_DELETE_FILE);
                RecorderService.clearCurrentFilePath(context);
            } else {
                RecorderService.setCurrentFilePath(filePath);
                activity.updateUiForState(ActCode.CODE_FILE_PATH_CHANGED);
            }
        }
    }
}
