/*
 * Shows the player screen's ad view once an ad has loaded, then passes the event on to the base
 * listener.
 */
package com.app.studio.voicerecord;

import android.view.View;

import com.google.android.gms.ads.AdListener;

final class PlayerAdListener extends AdListener {
    final PlayerActivity activity;

    PlayerAdListener(PlayerActivity owner) {
        super();
        activity = owner;
    }

    @Override
    public final void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
        super.onAdLoaded();
    }
}
