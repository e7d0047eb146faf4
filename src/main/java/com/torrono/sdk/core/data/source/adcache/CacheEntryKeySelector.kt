/*
 * Maps an ad cache entry to its key, typed as a nullable Comparable selector.
 */
package com.torrono.sdk.core.data.source.adcache

import sdkinternal.core.impl.modules.data.source.adcache.local.entity.AdCacheEntry

class CacheEntryKeySelector : (AdCacheEntry) -> Comparable<*>? {
    override fun invoke(entry: AdCacheEntry): Comparable<*>? = entry.key
}
