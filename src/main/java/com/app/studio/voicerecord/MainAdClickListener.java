package com.app.studio.voicerecord;

import android.view.View;

import com.banana.lib.AppSelfLib;

final class MainAdClickListener implements android.view.View.OnClickListener {

    final MainActivity activity;

    MainAdClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onClick(View view) {
        // If no interstitial is ready, the store opens at once. Otherwise the ad is shown, and
        // adCloseAction is marked so closing it opens the store.
        if (activity.interstitialAd == null || !activity.interstitialAd.isLoaded()) {
            AppSelfLib.openGooglePlayNewApp(activity.appContext);
        } else {
            activity.interstitialAd.show();
            activity.adCloseAction = activity.adActionStore;
        }
    }
}
