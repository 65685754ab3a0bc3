/*
 * Positive button for PlayerActivity.showDialog; it dismisses whichever dialog called it, through
 * the interface passed in rather than a stored field.
 */
package com.app.studio.voicerecord;

import android.content.DialogInterface;

final class AlertOkListener implements android.content.DialogInterface.OnClickListener {

    final PlayerActivity activity;

    AlertOkListener(PlayerActivity playerActivity) {
        activity = playerActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
