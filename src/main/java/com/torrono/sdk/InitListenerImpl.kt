/*
 * Turns SDK init outcomes into side effects. It sets the sdk's isInit flag, records an init event,
 * writes an open log line, and reports to the caller's optional InitListener through a task
 * launched by AdUtils. Multi-box results also set the is_multi_box flag in AdUtils.
 */
package com.torrono.sdk

import com.torrono.sdk.callback.InitListener
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import sdkimpl.core.module.common.AdUtils
import sdkimpl.core.module.service.startup.multibox.SdkInitCallback

internal class InitListenerImpl(
    val initListener: InitListener?,
    private val sdk: FlatAdSDK
) : SdkInitCallback {

    override fun onInitFailure(msg: String) {
        sdk.isInit = false
        FLog.openLog("Flat SDK init Failure! msg : $msg")
        EventTrack.trackInit("fail", msg)
        AdUtils.launchTask(this, InitFailureNotifier(this, msg))
    }

    override fun onMultiBoxDetected() {
        sdk.isInit = false
        AdUtils.setFlag("is_multi_box", true)
        EventTrack.trackInit("fail", "is Multi Box")
        FLog.openLog("Flat SDK init Failure! msg : is Multi Box")
        AdUtils.launchTask(this) {
            // A multi-box failure reaches the listener as code 2002 with the message "is Multi
            // Box". A null listener receives nothing.
            initListener?.onFailure(2002, "is Multi Box")
        }
    }

    override fun onMultiBoxCleared() {
        AdUtils.setFlag("is_multi_box", false)
    }

    override fun onInitSuccess() {
        sdk.isInit = true
        EventTrack.trackInit("suc")
        FLog.openLog("Flat SDK init success!")
        AdUtils.launchTask(this, InitSuccessNotifier(this))
    }
}
