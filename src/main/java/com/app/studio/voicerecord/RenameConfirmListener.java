/*
 * OK button of the rename dialog. An empty name does nothing and leaves the dialog open, and a
 * name equal to the old base name only closes it. Otherwise it builds "/" plus the name plus the
 * saved extension, refuses a target that already exists, and asks FileRenamer to rename inside
 * recordDirectory. On success the selected list entry points at the new file and, for the
 * recorder's file, the new path is broadcast.
 */
package com.app.studio.voicerecord;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.app.studio.voicerecord.utils.FileRenamer;

import java.io.File;

final class RenameConfirmListener implements android.view.View.OnClickListener {

    final PlayerActivity activity;

    private final String oldName;

    private final EditText editText;

    private final Dialog dialog;

    private final String extension;

    private final boolean rename_file_recording;

    RenameConfirmListener(PlayerActivity playerActivity, String oldName, EditText editText, Dialog dialog, String extension, boolean isRecording) {
        activity = playerActivity;
        this.oldName = oldName;
        this.editText = editText;
        this.dialog = dialog;
        this.extension = extension;
        rename_file_recording = isRecording;
    }

    public final void onClick(View view) {
        String newBaseName = editText.getText().toString();
        if (!newBaseName.equalsIgnoreCase("")) {
            // Example: an oldName of "/a.b.3gpp" gives the base "a"; typing "a" just closes the
            // dialog, while "A" differs and goes on, because this check is case-sensitive.
            if (newBaseName.equals(oldName.substring(1, oldName.indexOf("."))))
                dialog.dismiss();
            else {
                String newName = "/" + newBaseName + extension;
                String newPath = activity.recordDirectory + newName;
                File file = new File(newPath);
                // An existing target keeps the dialog open with a warning, so the user can pick
                // another name.
                if (file.exists()) {
                    String title = activity.getString(R.string.title_warning);
                    String message = activity.getString(R.string.title_warning_file_exist);
                    activity.showDialog(title, message);
                } else {
                    //Executive rename process
                    boolean isRenamed = FileRenamer.renameFile(activity.recordDirectory, oldName, newName);
                    // A failed rename still closes the dialog after the warning.
                    if (!isRenamed)
                        activity.showWarning("Error, File was not be renamed!");
                    else {
                        int selectedIndex = activity.fileAdapter.getSelectedPosition();
                        String filePath = activity.recordDirectory + newName;
                        File _file = new File(filePath);
                        // Updates the entry in place instead of rescanning the directory, so the
                        // list order and the selected index stay as they were.
                        activity.fileAdapter.getFiles().get(selectedIndex).setFile(_file);
                        activity.fileAdapter.setSelectedPosition(selectedIndex);
                        activity.fileAdapter.notifyDataSetChanged();
                        if (rename_file_recording) {
                            PlayerActivity.sendRecordingFileChanged(activity, filePath);
                        }
                    }
                    dialog.dismiss();
                }
            }
        }
    }
}
