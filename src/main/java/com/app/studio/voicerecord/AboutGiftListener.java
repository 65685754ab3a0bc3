/*
 * Click handler shared by the About screen's gift button and link text; each click passes the
 * activity's context to AppSelfLib.openGooglePlayNewApp.
 */
package com.app.studio.voicerecord;

import android.view.View;

import com.banana.lib.AppSelfLib;

final class AboutGiftListener implements android.view.View.OnClickListener {

    final AboutActivity activity;

    AboutGiftListener(AboutActivity aboutActivity) {
        activity = aboutActivity;
    }

    public final void onClick(View view) {
        AppSelfLib.openGooglePlayNewApp(activity.context);
    }
}
