// Stand-in for the Umeng analytics set-up class: only logs what it was given.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private UMConfigure() {
    }

    public static void preInit(Context context, String appkey, String channel) {
        Log.d(TAG, "preInit appkey=" + appkey + " channel=" + channel);
    }

    /**
     * Nothing is collected or sent, unlike Umeng's init.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        Log.d(TAG, "init appkey=" + appkey + " channel=" + channel + " deviceType=" + deviceType);
    }
}
