/*
 * Binds a native ad view to Open Measurement through one NativeSessionAction. Static content gets
 * a NATIVE_DISPLAY session with NativeClickTask. Video gets a VIDEO session with NativeVideoTask,
 * which also receives the caller's callback. Click recording, the load event and teardown all act
 * on the session and media events that this action holds, and clicks are ignored until media
 * events exist.
 */
package com.torrono.sdk.channel.online.omsdk.imp

import adsdk.internal.core.channel.online.omsdk.action.NativeClickTask
import adsdk.internal.core.channel.online.omsdk.action.NativeSessionAction
import adsdk.internal.core.channel.online.omsdk.action.NativeVideoTask
import adsdk.internal.core.channel.online.omsdk.session.OmSdkSessionFactory.OmSdkSessionManager
import adsdk.openmeasure.shaded.lib.core.session.OmSdkInteraction.OmSdkInteractionType
import adsdk.openmeasure.shaded.lib.core.session.OmSdkPartnerType
import android.view.View
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.channel.channel.omsdk.action.FlatMediaAction
import com.torrono.sdk.channel.channel.omsdk.action.FlatNativeAction
import com.torrono.sdk.core.base.log.FLog

class FlatNativeImp(view: View) : FlatNativeAction {

    private val nativeAction = NativeSessionAction(view)

    override fun isAttachWindow(): Boolean = nativeAction.isAttachWindow

    override fun setAttachWindow(attachWindow: Boolean) {
        nativeAction.isAttachWindow = attachWindow
    }

    override fun clickAction() {
        FLog.omSDK(NativeSessionAction::class.java.name + " : click")
        // Without media events the click is not recorded; the log line still names
        // NativeSessionAction.
        nativeAction.mediaEvents?.recordInteraction(OmSdkInteractionType.CLICK)
    }

    override fun createOmNativeEvent(omSDKInfo: FlatOmSDKInfo) {
        // Creation errors are only logged, so the caller gets no sign of failure.
        try {
            OmSdkSessionManager.createSession(
                OmSdkPartnerType.NATIVE_DISPLAY,
                omSDKInfo,
                NativeClickTask(nativeAction)
            )
        } catch (e: Exception) {
            FLog.error(e)
        }
    }

    override fun createOmVideoEvent(
        omSDKInfo: FlatOmSDKInfo,
        callback: (FlatMediaAction?) -> Unit
    ) {
        try {
            // The video task receives the callback and decides when it runs.
            OmSdkSessionManager.createSession(
                OmSdkPartnerType.VIDEO,
                omSDKInfo,
                NativeVideoTask(nativeAction, callback)
            )
        } catch (e: Exception) {
            FLog.error(e)
        }
    }

    override fun doAdEventLoad(isVideo: Boolean, isStatic: Boolean) {
        // Both flags are forwarded to the action exactly as given.
        nativeAction.doAdEventLoad(isVideo, isStatic)
    }

    override fun destroyAction() {
        OmSdkSessionManager.finishSession(nativeAction.adSession)
        // The session reference is dropped after finishing it.
        nativeAction.adSession = null
    }
}
