// Stand-in for QMUI arch's QMUISwipeBackActivityManager: only records that set-up was called.
package com.qmuiteam.qmui.arch;

import android.app.Application;
import android.util.Log;

public final class QMUISwipeBackActivityManager {
    private static Application application;

    private QMUISwipeBackActivityManager() {
    }

    /**
     * No activity callbacks are registered, unlike QMUI, which tracks the activity stack for
     * swipe-back.
     */
    public static void init(Application app) {
        application = app;
        Log.d("QMUISwipeBack", "init " + (app == null ? "null" : app.getPackageName()));
    }
}
