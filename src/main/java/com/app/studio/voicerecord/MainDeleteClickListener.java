package com.app.studio.voicerecord;

import android.view.View;

import com.android.misoundrecorder.RecorderService;

final class MainDeleteClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainDeleteClickListener(MainActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(View v) {
        String dialogTitle = activity
                .getResources().getString(R.string.delete_file_title);
        String dialogMessage = activity
                .getResources().getString(R.string.delete_file_message);
        // Builds the confirmation from string resources and passes the name from
        // RecorderService.getCurrentFilePath() as the file to delete.
        String recordedFileName = RecorderService.getCurrentFilePath();
        activity.showDeleteConfirmDialog(dialogTitle, dialogMessage,
                recordedFileName);
    }
}
