/*
 * Handles the main screen's rename button by passing RecorderService's current path on as is; that
 * path is null before any recording and after clearCurrentFilePath.
 */
package com.app.studio.voicerecord;

import android.view.View;

import com.android.misoundrecorder.RecorderService;

final class MainRenameClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainRenameClickListener(MainActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(View v) {
        // Opens the rename dialog for the name returned by RecorderService.getCurrentFilePath().
        String recordedFileName = RecorderService.getCurrentFilePath();
        activity.showRenameDialog(recordedFileName);
    }
}
