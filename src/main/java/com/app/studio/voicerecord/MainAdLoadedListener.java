/*
 * Banner listener for MainActivity: it shows the banner once an ad has loaded, and every other
 * callback keeps AdListener's defaults.
 */
package com.app.studio.voicerecord;

import android.view.View;

import com.google.android.gms.ads.AdListener;

final class MainAdLoadedListener extends AdListener {

    final MainActivity activity;

    MainAdLoadedListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
        super.onAdLoaded();
    }
}
