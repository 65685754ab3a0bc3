package com.app.studio.voicerecord;

import android.view.View;

final class MainPlayListClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainPlayListClickListener(MainActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(View v) {
        try {
            // Exceptions from openPlayer are printed and swallowed, so the click cannot crash.
            activity.openPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
