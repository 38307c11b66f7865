// Stand-in for the Umeng analytics agent: only records the page collection mode.
package com.umeng.analytics;

import android.util.Log;

public final class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private static PageMode pageMode = PageMode.AUTO;

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
        Log.d("MobclickAgent", "page collection mode " + mode);
    }
}
