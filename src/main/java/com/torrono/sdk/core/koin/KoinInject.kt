/*
 * Sets up the SDK's dependencies in a fixed order: core module, then data module, then a reference
 * to AdSdkHolder that forces its object to initialize. When the cache switch is on, the whole
 * setup is timed.
 */
package com.torrono.sdk.core.koin

import ads.sdk.impl.core.config.CacheSwitches
import ads.sdk.impl.core.config.SdkConfigure
import ads.sdk.impl.core.domain.setup.AdSdkHolder
import android.app.Application
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.koin.DataModule

internal object KoinInject {


    private fun runKoin(application: Application,sdkConfigure:SdkConfigure) {
        FLog.koin("开始注入对象")
        CoreModule.init(application, sdkConfigure)
        DataModule.init(application)
        // referencing the holder makes sure it is initialized
        AdSdkHolder
        FLog.koin("结束注入对象")
    }
    fun init(application: Application,sdkConfigure:SdkConfigure) {
        val cacheSwitch = CacheSwitches.cacheSwitch
        if (cacheSwitch) {
            // The block's result is dropped; only the elapsed milliseconds are kept and logged
            // under "Koin_init".
            val (_, time) = measureTimeMillisWithResult {
                runKoin(application,sdkConfigure)
            }
            FLog.ct("Koin_init", time.toString())
        } else {
            // Same setup with no timing or timing log.
            runKoin(application,sdkConfigure)
        }
    }
}
