/*
 * Each call builds a new CacheWrapper around a DiskCache. The DiskCache is made from the app's
 * storage directory and storage settings (both read through AdUtils), a default eviction policy, a
 * byte size cap and a new session tracker.
 */
package com.torrono.sdk

import sdkimpl.core.module.common.AdUtils
import sdkimpl.core.module.common.CacheWrapper
import sdkimpl.core.module.common.DiskCache
import sdkimpl.core.module.common.policy.ByteSizeLimit
import sdkimpl.core.module.common.policy.EvictionPolicy
import sdkimpl.core.module.common.session.SessionTracker

object CacheProviderFactory : () -> CacheWrapper {
    override fun invoke(): CacheWrapper {
        val appContext = FlatAdSDK.appContext
        val storageConfig = AdUtils.storageConfig(appContext)
        val storageDirectory = AdUtils.storageProvider(appContext)
        // 512 * 1024 * 1024 = 536,870,912 bytes, a 512 MiB cap. The trailing L makes the product a
        // Long.
        val sizeLimit = ByteSizeLimit(512 * 1024 * 1024L)
        val evictionPolicy = EvictionPolicy()
        val sessionTracker = SessionTracker()
        return CacheWrapper(
            DiskCache(
                storageDirectory,
                evictionPolicy,
                sizeLimit,
                storageConfig,
                sessionTracker
            ),
        )
    }
}
