/*
 * Closes the main screen's shared alertDialog on a button press, whichever button it is and
 * whichever dialog sent the click.
 */
package com.app.studio.voicerecord;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelDialogListener(MainActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.alertDialog.dismiss();
    }
}
