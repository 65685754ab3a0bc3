package com.app.studio.voicerecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.studio.voicerecord.utils.ActCode;
import com.app.studio.voicerecord.utils.FileInfo;

/**
 * Routes PlayerActivity commands by the integer under ActCode.EXTRA_ACTION. A null intent, missing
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
            // A missing action reads as 0 from Bundle.getInt.
            int action = extras.getInt(ActCode.EXTRA_ACTION);
            if (action == ActCode.ACTION_DELETE) {
                this.activity.deleteFile();
            } else if (action == ActCode.ACTION_RENAME) {
                this.activity.renameFile();
            } else if (action == ActCode.ACTION_SHARE) {
                // Shares the selected adapter entry, so the selected position must be a valid
                // index into getFiles().
                int selectedPosition = activity.fileAdapter.getSelectedPosition();
                String path = ((FileInfo) activity.fileAdapter.getFiles().get(selectedPosition)).getFile().getPath();
                this.activity.shareFile(path);
            } else if (action == ActCode.ACTION_RESET) {
                // Reload failures are printed and swallowed.
                try {
                    this.activity.reloadFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
