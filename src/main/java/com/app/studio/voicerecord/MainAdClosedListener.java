package com.app.studio.voicerecord;

import android.content.Intent;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

final class MainAdClosedListener extends AdListener {

    final MainActivity activity;

    MainAdClosedListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onAdClosed() {
        // adCloseAction records why the ad was shown: adActionStore leads to the store page,
        // adActionSettings to settings. It is then reset, and the next interstitial is preloaded.
        if (activity.adCloseAction == activity.adActionStore)
            AppSelfLib.openGooglePlayNewApp(activity.appContext);
        else if (activity.adCloseAction == activity.adActionSettings) {
            Intent intent = new Intent(activity.appContext, SoundRecorderPreferenceActivity.class);
            activity.startActivity(intent);
        }
        activity.adCloseAction = 0;
        AdRequest adRequest = new AdRequest.Builder().build();
        activity.interstitialAd.loadAd(adRequest);
        super.onAdClosed();
    }

    /**
     * Load results are ignored; MainAdClickListener falls back to the store when no ad is ready.
     */
    public final void onAdFailedToLoad(int errorCode) {
    }

    public final void onAdLoaded() {
    }
}
