/*
 * Dismisses whichever dialog delivered the click, unlike CancelDialogListener, which closes the
 * activity's alertDialog.
 */
package com.app.studio.voicerecord;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DialogDismissListener(MainActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
