package com.app.studio.voicerecord;

import android.view.View;

final class MainResetClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainResetClickListener(MainActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(View v) {
        // Delegates entirely to shareCurrentFile; no state is touched here.
        activity.shareCurrentFile();
    }
}
