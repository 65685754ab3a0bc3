/*
 * Runnable that asks the main screen to refresh its playback progress each time it runs.
 */
package com.app.studio.voicerecord;

final class MainUpdateRunnable implements Runnable {
    final MainActivity activity;

    MainUpdateRunnable(MainActivity owner) {
        activity = owner;
    }

    @Override
    public final void run() {
        activity.updatePlaybackProgress();
    }
}
