// Stand-in for the Google Mobile Ads SDK's AdListener (ad service; no ad ever loads here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
