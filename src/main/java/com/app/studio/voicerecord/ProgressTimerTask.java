/*
 * Timer task that, each time it fires, posts a DurationRefreshRunnable to the main activity's UI
 * thread.
 */
package com.app.studio.voicerecord;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
    final MainActivity activity;

    ProgressTimerTask(MainActivity owner) {
        super();
        activity = owner;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new DurationRefreshRunnable(this));
    }
}
