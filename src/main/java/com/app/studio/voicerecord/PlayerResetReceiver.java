/*
 * On any broadcast, has the file adapter reload its data and then redraw the list; the intent is
 * never read.
 */
package com.app.studio.voicerecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlayerResetReceiver extends BroadcastReceiver {
    final PlayerActivity activity;

    PlayerResetReceiver(PlayerActivity owner) {
        super();
        activity = owner;
    }

    @Override
    public final synchronized void onReceive(Context context, Intent intent) {
        this.activity.fileAdapter.refresh();
        // Comes after refresh so the redraw shows the reloaded data.
        activity.fileAdapter.notifyDataSetChanged();
    }
}
