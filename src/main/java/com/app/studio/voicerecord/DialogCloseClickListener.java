/*
 * Closes the dialog given at construction when the view is clicked; the stored activity plays no
 * part in the click.
 */
package com.app.studio.voicerecord;

import android.app.Dialog;
import android.view.View;

final class DialogCloseClickListener implements View.OnClickListener {
    final MainActivity activity;
    private final Dialog dialog;

    DialogCloseClickListener(MainActivity main, Dialog dialog) {
        activity = main;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
