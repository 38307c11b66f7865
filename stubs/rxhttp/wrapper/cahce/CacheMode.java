// Stand-in for RxHttp's CacheMode (the library's package really is spelled "cahce").
package rxhttp.wrapper.cahce;

public enum CacheMode {
    ONLY_NETWORK,
    ONLY_CACHE,
    READ_CACHE_FAILED_REQUEST_NETWORK,
    REQUEST_NETWORK_FAILED_READ_CACHE
}
