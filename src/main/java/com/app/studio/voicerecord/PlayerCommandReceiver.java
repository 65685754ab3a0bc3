/*
 * Turns command broadcasts for the player screen into PlayerActivity calls: delete, rename, share
 * of the selected file, or opening it in an outside player.
 */
package com.app.studio.voicerecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.studio.voicerecord.utils.ActCode;

/**
 * Routes PlayerActivity commands by the integer under ActCode.EXTRA_COMMAND. A null intent, missing
 * extras or an unknown action does nothing.
 */
final class PlayerCommandReceiver extends BroadcastReceiver {
    final PlayerActivity activity;

    PlayerCommandReceiver(PlayerActivity owner) {
        super();
        activity = owner;
    }

    @Override
    public final synchronized void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            // Bundle.getInt returns 0 when the key is absent, so a broadcast without the command
            // extra is handled as command 0.
            int action = extras.getInt(ActCode.EXTRA_COMMAND);
            if (action == ActCode.COMMAND_DELETE) {
                this.activity.deleteFile();
            } else if (action == ActCode.COMMAND_RENAME) {
                this.activity.renameFile();
            } else if (action == ActCode.COMMAND_SEND) {
                // The selected position must index an entry of getFiles(); nothing here checks
                // that before get is called.
                int selectedPosition = activity.fileAdapter.getSelectedPosition();
                String path = activity.fileAdapter.getFiles().get(selectedPosition).getFile().getPath();
                this.activity.shareFile(path);
            } else if (action == ActCode.COMMAND_PLAY) {
                // Failures to open the outside player are printed and swallowed.
                try {
                    // openInExternalPlayer is static and takes the activity as its argument.
                    PlayerActivity.openInExternalPlayer(this.activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
