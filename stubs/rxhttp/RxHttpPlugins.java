// Stand-in for RxHttp's RxHttpPlugins: keeps the global cache settings the app configures.
package rxhttp;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rxhttp.wrapper.cahce.CacheMode;

public final class RxHttpPlugins {
    private static File cacheDir;
    private static long cacheMaxSize;
    private static CacheMode cacheMode = CacheMode.ONLY_NETWORK;
    private static List<String> excludeCacheKeys = Collections.emptyList();

    private RxHttpPlugins() {
    }

    /**
     * This stub only stores the values and nothing reads them, so no response is ever cached,
     * unlike RxHttp.
     */
    public static void setCache(File dir, long maxSize, CacheMode mode) {
        cacheDir = dir;
        cacheMaxSize = maxSize;
        cacheMode = mode == null ? CacheMode.ONLY_NETWORK : mode;
    }

    public static void setExcludeCacheKeys(String... keys) {
        excludeCacheKeys = keys == null ? Collections.<String>emptyList() : Arrays.asList(keys.clone());
    }
}
