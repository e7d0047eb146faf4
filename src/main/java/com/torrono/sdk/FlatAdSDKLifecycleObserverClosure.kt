/*
 * Watches the Android lifecycle through annotated callbacks. On pause it only logs that the app
 * went to the background. On resume it logs the return to the foreground and schedules a cache
 * refresh.
 */
package com.torrono.sdk

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.torrono.sdk.core.base.log.FLog
import sdkimpl.core.module.common.AdUtils
import sdkimpl.core.module.service.cache.CacheRefresher

class FlatAdSDKLifecycleObserverClosure : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppBackground() {
        FLog.line("APP进入后台")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppForeground() {
        FLog.line("APP展示前台")
        // This runs on every ON_RESUME, so each return to the foreground starts another refresh.
        AdUtils.runTask(this) {
            CacheRefresher.refresh()
        }
    }
}
