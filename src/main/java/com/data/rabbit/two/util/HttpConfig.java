/*
 * Configures RxHttp with an OkHttp client that keeps cookies in a file under the external cache
 * directory and uses 10-second connect, read and write timeouts. It also turns on debug logging
 * and sets a shared response cache with a size argument of 100 * 1000. Requests sent before
 * initHttp do not use this client.
 */
package com.data.rabbit.two.util;

import android.app.Application;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpConfig {
    static {
        new OkHttpClient.Builder().build();
    }

    public static void initHttp(Application application) {

        File cookieFile = new File(application.getExternalCacheDir(), "RxHttpCookie");

        final OkHttpClient okClient = new OkHttpClient
                .Builder()
                .cookieJar(new CookieStore(cookieFile))//持久化cookie
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        RxHttp.init(okClient);

        RxHttp.setDebug(true, true);

        //设置全局RxCache缓存
        RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), "RxHttpCache"), 100 * 1000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // Requests that differ only in a "time" parameter map to the same cache key.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}
