/*
 * Share button of the player screen: it reads the path of the adapter's selected file and passes
 * it to PlayerActivity.shareFile. Any exception while reading the selection is only printed, so
 * nothing is shared.
 */
package com.app.studio.voicerecord;

import android.view.View;

final class ShareClickListener implements android.view.View.OnClickListener {

    final PlayerActivity activity;

    ShareClickListener(PlayerActivity playerActivity) {
        activity = playerActivity;
    }

    public final void onClick(View view) {
        try {
            int selectedIndex = activity.fileAdapter.getSelectedPosition();
            String fileName = activity.fileAdapter.getFiles().get(selectedIndex).getFile().getPath();
            activity.shareFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
