// Stand-in for RxHttp's generated RxHttp entry class: global OkHttp client, debug switch and
// the form POST builder the app uses.
package rxhttp.wrapper.param;

import android.util.Log;

import okhttp3.OkHttpClient;

public final class RxHttp {
    private static final String TAG = "RxHttp";
    private static final int SEGMENT = 3000;

    private static OkHttpClient client;
    private static boolean debug;
    private static boolean segmentPrint;

    private RxHttp() {
    }

    public static void init(OkHttpClient okHttpClient) {
        synchronized (RxHttp.class) {
            client = okHttpClient;
        }
    }

    public static void setDebug(boolean debugMode, boolean segment) {
        debug = debugMode;
        segmentPrint = segment;
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    /** The client given to init, or a plain one when init was never called. */
    static OkHttpClient client() {
        synchronized (RxHttp.class) {
            if (client == null) {
                client = new OkHttpClient();
            }
            return client;
        }
    }

    static void log(String message) {
        if (!debug) {
            return;
        }
        if (!segmentPrint || message.length() <= SEGMENT) {
            Log.d(TAG, message);
            return;
        }
        for (int start = 0; start < message.length(); start += SEGMENT) {
            Log.d(TAG, message.substring(start, Math.min(message.length(), start + SEGMENT)));
        }
    }
}
