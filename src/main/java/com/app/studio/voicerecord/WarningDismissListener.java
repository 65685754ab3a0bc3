/*
 * OK button for PlayerActivity.showWarning; it closes the dialog through the activity's
 * warningDialog field, which holds the most recent warning shown.
 */
package com.app.studio.voicerecord;

import android.content.DialogInterface;

final class WarningDismissListener implements android.content.DialogInterface.OnClickListener {

    final PlayerActivity activity;

    WarningDismissListener(PlayerActivity playerActivity) {
        activity = playerActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.warningDialog.dismiss();
    }
}
