package com.app.studio.voicerecord;

import android.media.MediaPlayer;
import android.net.Uri;

import com.android.misoundrecorder.RecorderService;
import com.app.studio.voicerecord.utils.FileRenamer;

final class DurationRefreshRunnable implements Runnable {
    final ProgressTimerTask timerTask;

    DurationRefreshRunnable(ProgressTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public final void run() {
        // Shows the count, then increments it. Showing 59 makes it 60, which triggers the resync
        // below.
        timerTask.activity.timerText.setText(FileRenamer
                .formatTime(RecorderService.elapsedTime));
        boolean isOneMinutePassed = ((++RecorderService.elapsedTime) % 60 == 0);
        if (isOneMinutePassed && timerTask.activity.durationPlayer != null) {
            try {
                // Every 60 ticks while durationPlayer is set, the count is reloaded from the file's
                // duration in whole seconds, by a new player that replaces the released one. Each
                // step catches its own failure.
                timerTask.activity.durationPlayer.release();
                timerTask.activity.durationPlayer = MediaPlayer
                        .create(timerTask.activity.appContext, Uri
                                .parse(timerTask.activity.recordedFilePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                RecorderService.elapsedTime = timerTask.activity.durationPlayer.getDuration() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        timerTask.activity.checkStorageFull();
    }
}
