/*
 * Handles the main screen's play button: it hides the remaining-space text, then starts or stops
 * playback of the current recording depending on MainActivity.isPlaying.
 */
package com.app.studio.voicerecord;

import android.view.View;

final class MainPlayClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainPlayClickListener(MainActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(View v) {
        try {
            activity.remainText.setVisibility(View.GONE);
            // Toggles playback from isPlaying. remainText is hidden either way, and exceptions are
            // swallowed.
            if (!activity.isPlaying) {
                activity.startPlayback();
            } else {
                activity.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
