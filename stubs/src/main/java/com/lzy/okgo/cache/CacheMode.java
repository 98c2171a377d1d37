// Replacement for OkGo 2.x's CacheMode: the cache policy of asynchronous requests. Synchronous execute(), the only
// way the app sends requests, goes to the network whatever the mode.
package com.lzy.okgo.cache;

public enum CacheMode {
    REQUEST_FAILED_READ_CACHE
}
