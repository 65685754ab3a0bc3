/*
 * The last link of the chain, run on the UI thread: it loads a default AdRequest into
 * PlayerActivity's adView, reached through both parents.
 */
package com.app.studio.voicerecord;

import com.google.android.gms.ads.AdRequest;

final class AdLoadUiRunnable implements Runnable {

    final AdLoadThreadRunnable parent;

    AdLoadUiRunnable(AdLoadThreadRunnable owner) {
        parent = owner;
    }

    public final void run() {
        AdRequest adRequest = new AdRequest.Builder().build();
        parent.parent.activity.adView.loadAd(adRequest);
    }
}
