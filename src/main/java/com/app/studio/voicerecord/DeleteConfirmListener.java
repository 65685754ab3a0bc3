/*
 * Positive button of the delete confirmation. Only when the file at the stored path is deleted
 * does it drop the selected entry, keep the selection in range, refresh the list and, for the
 * recorder's file, broadcast an empty path. The dialog closes either way.
 */
package com.app.studio.voicerecord;

import android.content.DialogInterface;

import java.io.File;

final class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {

    final PlayerActivity activity;

    private final String fileName;

    private final boolean fileRecording;

    DeleteConfirmListener(PlayerActivity playerActivity, String filePath, boolean isRecording) {
        activity = playerActivity;
        fileName = filePath;
        fileRecording = isRecording;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        File file = new File(fileName);
        if (file.delete()) {
            activity.fileAdapter.getFiles().remove(activity.fileAdapter.getSelectedPosition());
            // Example: deleting index 2 of three leaves two, and 2 >= 2 moves the selection to 1;
            // deleting the only file leaves position 0, which stays 0.
            if (activity.fileAdapter.getSelectedPosition() >= activity.fileAdapter.getFiles().size())
                if (activity.fileAdapter.getSelectedPosition() != 0)
                    activity.fileAdapter.setSelectedPosition(activity.fileAdapter.getSelectedPosition() - 1);
                else
                    activity.fileAdapter.setSelectedPosition(0);
            activity.fileAdapter.notifyDataSetChanged();
            if (fileRecording) {
                PlayerActivity.sendRecordingFileChanged(activity, "");
            }
        }
        activity.deleteDialog.dismiss();
    }
}
