/*
 * Opens this app's store page through a market: URI built from activity.packageName each time the
 * About screen's rating bar changes, whatever the rating and whether or not the user made the
 * change.
 */
package com.app.studio.voicerecord;

import android.content.Intent;
import android.net.Uri;
import android.widget.RatingBar;

final class AboutRatingListener implements RatingBar.OnRatingBarChangeListener {
    final AboutActivity activity;

    AboutRatingListener(AboutActivity aboutActivity) {
        activity = aboutActivity;
    }

    /**
     * Any rating opens this app's page in the store.
     */
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.packageName)));
    }
}
