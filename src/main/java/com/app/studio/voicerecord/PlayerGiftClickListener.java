/*
 * On click, passes the player activity's stored context to AppSelfLib.openGooglePlayNewApp.
 */
package com.app.studio.voicerecord;

import android.view.View;

import com.banana.lib.AppSelfLib;

final class PlayerGiftClickListener implements View.OnClickListener {
    final PlayerActivity activity;

    PlayerGiftClickListener(PlayerActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(View v) {
        AppSelfLib.openGooglePlayNewApp(activity.context);
    }
}
