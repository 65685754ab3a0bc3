// Stand-in for the promotion library: opens the store with an ACTION_VIEW intent; its rating
// prompt is a plain dialog, and its own launch counting is not rebuilt.
package com.banana.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppSelfLib {
    private AppSelfLib() {
    }

    /** Opens the store's page of the app's maker. */
    public static void openGooglePlayNewApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The library would decide itself, after enough launches, to ask for a rating: never here. */
    public static void showRateActivityNewStyleHighScore(Context context, int launches, String email, String appName) {
    }

    /** Asks for a rating now. */
    public static void showRateActivityNewStyleHighScore(Context context, String email, String appName) {
        new AlertDialog.Builder(context).setTitle(appName).setMessage("Rate " + appName)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
