/*
 * On any broadcast, tells the player screen's file adapter that its data changed so the list
 * redraws; the intent is never read.
 */
package com.app.studio.voicerecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlayerRefreshReceiver extends BroadcastReceiver {
    final PlayerActivity activity;

    PlayerRefreshReceiver(PlayerActivity owner) {
        super();
        activity = owner;
    }

    @Override
    public final synchronized void onReceive(Context context, Intent intent) {
        activity.fileAdapter.notifyDataSetChanged();
    }
}
