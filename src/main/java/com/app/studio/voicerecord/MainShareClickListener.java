package com.app.studio.voicerecord;

import android.view.View;

final class MainShareClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainShareClickListener(MainActivity owner) {
        activity = owner;
    }

    @Override
    public final void onClick(View v) {
        // Delegates entirely to shareCurrentFile; no state is touched here.
        activity.shareCurrentFile();
    }
}
