/*
 * Cancel button of the rename dialog: it dismisses the dialog it was given and leaves the file and
 * the list unchanged.
 */
package com.app.studio.voicerecord;

import android.app.Dialog;
import android.view.View;

final class RenameCancelListener implements android.view.View.OnClickListener {

    final PlayerActivity activity;

    private final Dialog dialog;

    RenameCancelListener(PlayerActivity playerActivity, Dialog dialog) {
        activity = playerActivity;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        dialog.dismiss();
    }
}
