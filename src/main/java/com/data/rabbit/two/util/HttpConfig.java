package com.data.rabbit.two.util;

import android.app.Application;

import i.e_2;
import i.f.b.b_2;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpConfig {
    static {
        // Builds a client and discards it; the client actually used is the one set in initHttp.
        new OkHttpClient.Builder().build();
    }

    public static void initHttp(Application application) {

        // The cookie and cache directories use the external cache dir, which can be null when
        // storage is unavailable.
        File cookieFile = new File(application.getExternalCacheDir(), "RxHttpCookie");

        final OkHttpClient okClient = new OkHttpClient
                .Builder()
                .cookieJar(new i.f.e.a(cookieFile))//持久化cookie
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        // This client becomes the global one for the RxHttp calls in the app.
        i.f.i.o.m(okClient);

        i.f.i.o.p(true, true);

        //设置全局RxCache缓存
        e_2.h(new File(application.getExternalCacheDir(), "RxHttpCache"), 100 * 1000, b_2.REQUEST_NETWORK_FAILED_READ_CACHE);
        // Parameters named "time" are excluded from the cache key, so otherwise-identical requests
        // share one cache entry.
        e_2.j("time");
    }
}
