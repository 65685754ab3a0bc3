/*
 * Starts a background thread running AdLoadThreadRunnable, the first link of a chain that reloads
 * PlayerActivity's banner.
 */
package com.app.studio.voicerecord;

final class AdLoadRunnable implements Runnable {

    final PlayerActivity activity;

    AdLoadRunnable(PlayerActivity playerActivity) {
        activity = playerActivity;
    }

    public final void run() {
        (new Thread(new AdLoadThreadRunnable(this))).start();
    }
}
