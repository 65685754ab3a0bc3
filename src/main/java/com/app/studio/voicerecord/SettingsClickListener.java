/*
 * Opens SoundRecorderPreferenceActivity on each click, building the intent from MainActivity's
 * appContext and starting it from the activity.
 */
package com.app.studio.voicerecord;

import android.content.Intent;
import android.view.View;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

final class SettingsClickListener implements android.view.View.OnClickListener {

    final MainActivity activity;

    SettingsClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(activity.appContext, SoundRecorderPreferenceActivity.class);
        activity.startActivity(intent);
    }
}
