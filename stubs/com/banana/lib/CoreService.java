// Stand-in for the promotion library's set-up calls: they have nothing to set up here.
package com.banana.lib;

import android.content.Context;

public final class CoreService {
    private CoreService() {
    }

    public static void initPackageName(Context context) {
    }

    public static void initCallRecorderPackageName(Context context) {
    }
}
