/*
 * Renames the player screen's file on click, printing and swallowing any exception from renameFile
 * so the click cannot crash.
 */
package com.app.studio.voicerecord;

import android.view.View;

final class PlayerRenameClickListener implements View.OnClickListener {
    final PlayerActivity activity;

    PlayerRenameClickListener(PlayerActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(View v) {
        try {
            this.activity.renameFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
