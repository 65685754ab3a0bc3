/*
 * Makes a click on the player screen's back control act like the system back key, through
 * onBackPressed.
 */
package com.app.studio.voicerecord;

import android.view.View;

final class PlayerBackClickListener implements View.OnClickListener {
    final PlayerActivity activity;

    PlayerBackClickListener(PlayerActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onBackPressed();
    }
}
