/*
 * Orders ad cache entries newest first by timestamp; any other element type fails the cast.
 */
package com.torrono.sdk.core.data.source.adcache

import sdkinternal.core.impl.modules.data.source.adcache.local.entity.AdCacheEntry

class AdCacheEntryComparator<T> : Comparator<T> {
    override fun compare(o1: T?, o2: T?): Int {
        return  compareValues((o2 as AdCacheEntry).timestamp,(o1 as AdCacheEntry).timestamp)
    }

}
