/*
 * Decides how SDK start-up proceeds. It records an init-start event, wraps the caller's listener
 * in InitListenerImpl, and uses stored preference flags to choose between reporting a multi-box
 * failure and calling AdUtils.startInit. Detection runs again only when both "first_check" and
 * "is_multi_box" read true. Otherwise the stored flag decides alone. Both flags default to true
 * when absent, so a fresh install goes through detection.
 */
package com.torrono.sdk

import com.torrono.sdk.callback.InitListener
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.util.old.PreferUtil
import com.torrono.sdk.core.data.collection.EventTrack
import sdkimpl.core.module.common.AdUtils
import sdkimpl.core.module.service.startup.multibox.MultiBoxDetector

class InitFlowLambda(private val initListener: InitListener?) : suspend (FlatAdSDK) -> Unit {
    override suspend fun invoke(sdk: FlatAdSDK) {
        EventTrack.trackInit("start")
        val sdkInitCallback = InitListenerImpl(initListener, sdk)
        // 如果是首次检查
        if (PreferUtil.getBoolean(
                "first_check",
                true
            )
        ) {
            // 上次初始化结果是多开
            if (PreferUtil.getBoolean("is_multi_box", true)) {
                // A known multi-box gives true at once. Otherwise the files-directory test runs
                // first, and the detector calls stop at the first one that returns true.
                val isMultiBox = if (!MultiBoxDetector.isKnownMultiBox()) {
                    val absolutePath = CoreModule.appContext.filesDir.absolutePath
                    val packageName = CoreModule.appContext.packageName
                    // Example: for package com.x with filesDir /data/user/0/com.x/files, the path
                    // equals userPath, so the path test is false and the three detector checks
                    // decide.
                    val dataPath = "/data/data/$packageName/files"
                    val userPath = "/data/user/0/$packageName/files"
                    // 文件目录不在默认位置时视为多开
                    (dataPath != absolutePath && userPath != absolutePath) ||
                        MultiBoxDetector.hasMultiBoxProcess() ||
                        MultiBoxDetector.hasMultiBoxFiles() ||
                        MultiBoxDetector.hasMultiBoxEnvironment()
                } else {
                    true
                }
                if (isMultiBox) {
                    PreferUtil.putBoolean("is_multi_box", true)
                    sdkInitCallback.onMultiBoxDetected()
                } else {
                    // The AdUtils flag is cleared before the preference is set to false and init
                    // starts. Later runs that skip detection rely on that stored false.
                    sdkInitCallback.onMultiBoxCleared()
                    PreferUtil.putBoolean("is_multi_box", false)
                    AdUtils.startInit(sdkInitCallback)
                }
            } else {
                AdUtils.startInit(sdkInitCallback)
            }
        } else {
            if (PreferUtil.getBoolean("is_multi_box", true)) {
                sdkInitCallback.onMultiBoxDetected()
            } else {
                AdUtils.startInit(sdkInitCallback)
            }
        }
    }
}
