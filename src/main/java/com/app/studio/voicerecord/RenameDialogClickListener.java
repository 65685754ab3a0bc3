/*
 * Save action of the main screen's rename dialog. It builds a new name from the typed text and the
 * stored extension, refuses names that already exist in recordDirectory, renames through
 * FileRenamer and, on success, records the new full path in RecorderService and refreshes the UI.
 */
package com.app.studio.voicerecord;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.android.misoundrecorder.RecorderService;
import com.app.studio.voicerecord.utils.ActCode;
import com.app.studio.voicerecord.utils.FileRenamer;

import java.io.File;

final class RenameDialogClickListener implements View.OnClickListener {
    final MainActivity activity;
    private final String originalPath;
    private final EditText nameField;
    private final Dialog dialog;
    private final String extension;

    RenameDialogClickListener(MainActivity main, String path, EditText userInput, Dialog dialog, String fileExtension) {
        activity = main;
        originalPath = path;
        nameField = userInput;
        this.dialog = dialog;
        extension = fileExtension;
    }

    @Override
    public final void onClick(View v) {
        String renameSourcePath = originalPath;
        // Empty text does nothing and leaves the dialog open; text made only of spaces is not
        // empty and goes on.
        String renameTargetName = nameField.getText().toString();
        if (!renameTargetName.equalsIgnoreCase("")) {
            // Expects originalPath shaped like "/rec1.amr", which gives "rec1"; a path with no dot
            // makes indexOf return -1 and substring throw.
            String bareOriginalFileName = originalPath.substring(1, originalPath.indexOf("."));
            // The check is case-sensitive, so typing "Rec1" for "rec1" still goes through the
            // rename.
            if (!renameTargetName.equals(bareOriginalFileName)) {
                // Typing "memo" with extension ".amr" gives "/memo.amr", appended below to
                // recordDirectory.
                renameTargetName = "/" + renameTargetName + extension;
                String duplicateTargetPath = activity.recordDirectory + renameTargetName;
                File duplicateTargetFile = new File(duplicateTargetPath);
                // An existing target shows a warning and keeps the dialog open so the user can try
                // another name.
                if (duplicateTargetFile.exists()) {
                    // Show an error
                    String title = activity.getString(R.string.title_warning);
                    String message = activity.getString(R.string.title_warning_file_exist);
                    activity.showMessageDialog(title, message);
                } else {

                    // Gets the directory, the original path and the "/name.ext" target, not full
                    // paths for both.
                    boolean renamed = FileRenamer.renameFile(activity.recordDirectory,
                            renameSourcePath, renameTargetName);
                    if (!renamed) {

                        String renameFailedTitle = activity.appContext.getString(R.string.title_warning);
                        // A failed rename shows a warning and still closes the dialog below.
                        activity.showMessageDialog(renameFailedTitle, "Error, File was not be renamed!");
                    } else {
                        // Turns "/memo.amr" into the full path under recordDirectory before it is
                        // stored.
                        renameTargetName = activity.recordDirectory + renameTargetName;
                        // RecorderService.setCurrentFilePath gets the full new path before the UI
                        // switches to the rename state.
                        RecorderService.setCurrentFilePath(renameTargetName);
                        activity.updateUiForState(ActCode.CODE_FILE_PATH_CHANGED);
                    }
                    // all done - close the dialog
                    dialog.dismiss();
                }
            } else {
                // just close the dialog
                dialog.dismiss();
            }
        }
    }
}
