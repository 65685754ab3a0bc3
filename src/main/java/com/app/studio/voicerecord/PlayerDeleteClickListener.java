/*
 * Deletes the player screen's file on click, printing and swallowing any exception from deleteFile
 * so the click cannot crash.
 */
package com.app.studio.voicerecord;

import android.view.View;

final class PlayerDeleteClickListener implements View.OnClickListener {
    final PlayerActivity activity;

    PlayerDeleteClickListener(PlayerActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(View v) {
        try {
            this.activity.deleteFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
