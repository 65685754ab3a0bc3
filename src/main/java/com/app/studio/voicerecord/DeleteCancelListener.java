/*
 * Negative button of the delete confirmation built in PlayerActivity.deleteFile; it dismisses the
 * dialog held in the activity's deleteDialog field.
 */
package com.app.studio.voicerecord;

import android.content.DialogInterface;

final class DeleteCancelListener implements android.content.DialogInterface.OnClickListener {

    final PlayerActivity activity;

    DeleteCancelListener(PlayerActivity playerActivity) {
        activity = playerActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.deleteDialog.dismiss();
    }
}
