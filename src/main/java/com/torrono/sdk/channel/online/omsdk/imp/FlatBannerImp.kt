/*
 * Connects a banner view to an Open Measurement session held by a single BannerSessionAction built
 * from that view. HTML creatives get the measurement script spliced into their markup and a
 * WebView-based session. Native creatives get a NATIVE_DISPLAY session whose BannerNativeEventTask
 * is given the same action. Every method reads or writes state on that one action, so a session is
 * created before doAdEventLoad, and destroyAction or resetAdEvent lets go of it afterwards.
 */
package com.torrono.sdk.channel.online.omsdk.imp

import adsdk.internal.core.util.AdUtils
import adsdk.internal.core.channel.online.omsdk.action.BannerNativeEventTask
import adsdk.internal.core.channel.online.omsdk.action.BannerSessionAction
import adsdk.internal.core.channel.online.omsdk.session.OmSdkSessionFactory.OmSdkSessionManager
import adsdk.openmeasure.shaded.lib.core.session.OmSdkPartnerType
import android.content.Context
import android.view.View
import android.webkit.WebView
import com.torrono.sdk.R
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.channel.channel.omsdk.action.FlatBannerAction
import com.torrono.sdk.core.base.log.FLog
import java.io.IOException

class FlatBannerImp(view: View) : FlatBannerAction {

    private val bannerAction = BannerSessionAction(view)

    override fun isAttachWindow(): Boolean = bannerAction.isAttachWindow

    override fun setAttachWindow(attachWindow: Boolean) {
        bannerAction.isAttachWindow = attachWindow
    }

    override fun getInjectScriptHtml(context: Context, originalHtml: String): String {
        // Blank HTML is returned unchanged, and no script is read.
        if (context == null || originalHtml.isNullOrBlank()) {
            return originalHtml
        }
        // Reads the measurement script from the raw resources and injects it into the HTML
        val resources = context.resources
        var script: String? = null
        try {
            // use closes the raw stream; the buffer is sized from available(), and only the bytes
            // actually read are decoded as UTF-8.
            script = resources.openRawResource(R.raw.omsdk_v1).use { stream ->
                val bytes = ByteArray(stream.available())
                val read = stream.read(bytes)
                String(bytes, 0, read, Charsets.UTF_8)
            }
        } catch (e: IOException) {
            FLog.error(e)
        }
        return AdUtils.injectScriptContentIntoHtml(script, originalHtml)
    }

    override fun createHtmlSession(adWebView: WebView) {
        // Overwrites any session already stored on the action.
        bannerAction.adSession = OmSdkSessionManager.createHtmlSession(adWebView)
    }

    override fun createOmNativeEvent(omSDKInfo: FlatOmSDKInfo, isHtml: Boolean) {
        // Failures while creating the session are logged and swallowed, so the caller carries on
        // without being told.
        try {
            OmSdkSessionManager.createSession(
                OmSdkPartnerType.NATIVE_DISPLAY,
                omSDKInfo,
                BannerNativeEventTask(bannerAction, isHtml)
            )
        } catch (e: Exception) {
            FLog.error(e)
        }
    }

    override fun doAdEventLoad(isHtml: Boolean) {
        bannerAction.doAdEventLoad(isHtml)
    }

    override fun destroyAction() {
        // The reference is cleared after finishing, so the action no longer holds the closed
        // session.
        OmSdkSessionManager.finishSession(bannerAction.adSession)
        bannerAction.adSession = null
    }

    override fun resetAdEvent() {
        // Clears the impression flag together with the events and the session, so a new load can
        // track again; unlike destroyAction, it does not call finishSession.
        bannerAction.isImpressionTracked = false
        bannerAction.adEvents = null
        bannerAction.adSession = null
    }
}
