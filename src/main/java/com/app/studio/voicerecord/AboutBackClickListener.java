/*
 * Makes a click on the about screen's back control act like the system back key, through
 * onBackPressed.
 */
package com.app.studio.voicerecord;

import android.view.View;

final class AboutBackClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutBackClickListener(AboutActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onBackPressed();
    }
}
