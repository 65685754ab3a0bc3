/*
 * Confirm action for deleting a recording: removes the file at the given path, refreshes the main
 * screen for the delete state, then closes alertDialog.
 */
package com.app.studio.voicerecord;

import android.content.DialogInterface;

import com.app.studio.voicerecord.utils.ActCode;

import java.io.File;

final class DeleteFileConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final String filePath;

    DeleteFileConfirmListener(MainActivity owner, String filePath) {
        activity = owner;
        this.filePath = filePath;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        File fileToDelete = new File(filePath);
        // Only a successful delete refreshes the UI; on failure the dialog still closes below.
        if (fileToDelete.delete()) {
            activity.updateUiForState(ActCode.CODE_MENU_DELETE_FILE);
        }
        activity.alertDialog.dismiss();
    }
}
