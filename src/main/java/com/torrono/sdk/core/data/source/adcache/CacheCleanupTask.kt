/*
 * Runs one ad-cache maintenance pass: after a 15-second delay it checks size and removes timed-out
 * ads, while load checks and cleanup need network.
 */
package com.torrono.sdk.core.data.source.adcache

import sdkinternal.core.impl.modules.base.util.NetworkUtil
import com.torrono.sdk.core.base.log.FLog
import kotlinx.coroutines.delay

class CacheCleanupTask : suspend (AdCacheManager) -> Unit {
    override suspend fun invoke(manager: AdCacheManager) {
        // A pass already underway makes this call return without work.
        if (manager.isRunning) {
            FLog.offlineAd("检查离线缓存的任务正在进行！")
            return
        }
        manager.isRunning = true
        try {
            delay(15000)
            // check ad cache size
            manager.checkAdCacheSize()
            manager.cleanTimeoutAd()

            if (!NetworkUtil.isNetworkAvailable(manager.context)) {
                return
            }

            manager.doLoadAdCacheCheckTaskWithDurationCheck()
            manager.cleanAdCache()
        } finally {
            // Reset even on early return or exception, so later passes can start.
            manager.isRunning = false
        }
    }
}
