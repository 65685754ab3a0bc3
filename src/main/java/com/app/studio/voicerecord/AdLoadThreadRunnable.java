/*
 * Runs on that background thread and only posts AdLoadUiRunnable to PlayerActivity's UI thread
 * through runOnUiThread.
 */
package com.app.studio.voicerecord;

final class AdLoadThreadRunnable implements Runnable {

    final AdLoadRunnable parent;

    AdLoadThreadRunnable(AdLoadRunnable owner) {
        parent = owner;
    }

    public final void run() {
        parent.activity.runOnUiThread(new AdLoadUiRunnable(this));
    }
}
