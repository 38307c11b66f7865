/*
 * Application class that stores itself in a static field at start, then sets up swipe-back
 * handling, HTTP, LitePal and the analytics pre-init in that order. It also offers helpers that
 * return app-named public folders and show toasts on the main thread.
 */
package com.data.rabbit.two;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.data.rabbit.two.ad.AdConfig;
import com.data.rabbit.two.util.FileUtils;
import com.data.rabbit.two.util.HttpConfig;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

public class App extends Application {
    /**
     * Builds the path Downloads/<app name>, asks FileUtils to create that folder and prints the
     * result. The pictures and movies helpers below follow the same pattern.
     */
    public String getDownloadDir() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createDirectory(path));//确保目录存在
        return path;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static App getContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so that classes outside the main dex
        // can be resolved.
        MultiDex.install(this);
    }

    public String getPicturesDir() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createDirectory(path));//确保目录存在
        return path;
    }

    public String getMoviesDir() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                .getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createDirectory(path));//确保目录存在
        return path;
    }

    public void showToast(final String text) {
        // Posts through a handler bound to the main looper, so callers on any thread can show a
        // toast.
        Handler handler = new Handler(App.this.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        handler.sendEmptyMessage(0);
    }

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the library setup calls, so any code they reach that calls getContext() gets
        // this instance rather than null.
        instance = this;
        QMUISwipeBackActivityManager.init(this);
        HttpConfig.initHttp(this);
        LitePal.initialize(this);
        UMConfigure.preInit(this, AdConfig.apiKey, getString(R.string.channel));
    }
}
