/*
 * At the end of playback, rewinds the seek bar to zero if the activity still holds a player,
 * resets playback state, clears isPlaying and shows the stopped state.
 */
package com.app.studio.voicerecord;

import android.media.MediaPlayer;

import com.app.studio.voicerecord.utils.ActCode;

final class MainCompletionListener implements MediaPlayer.OnCompletionListener {
    final MainActivity activity;

    MainCompletionListener(MainActivity owner) {
        activity = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        if (activity.mediaPlayer != null) {
            activity.playbackSeekBar.setProgress(0);
        }
        activity.resetPlaybackState();
        activity.isPlaying = false;
        activity.updateUiForState(ActCode.CODE_MEDIA_STOPED);
    }
}
