/*
 * Makes the main screen's pause button visible and blinking, fading it in from transparent to
 * opaque over 500 ms after a 500 ms offset.
 */
package com.app.studio.voicerecord;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class ShowBlinkAnimationRunnable implements Runnable {
    final MainActivity activity;

    ShowBlinkAnimationRunnable(MainActivity owner) {
        activity = owner;
    }

    @Override
    public final void run() {
        AlphaAnimation blinkAnimation = new AlphaAnimation(0.0F, 1.0F);
        blinkAnimation.setDuration(500L);
        blinkAnimation.setStartOffset(500L);
        blinkAnimation.setRepeatMode(-1);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        // Runs until cleared, as MainCallStateReceiver does with clearAnimation when a recording
        // resumes.
        activity.pauseButton.startAnimation(blinkAnimation);
        activity.pauseButton.setVisibility(View.VISIBLE);
    }
}
