/*
 * Ties an interstitial view to Open Measurement through one InterstitialSessionAction, which holds
 * the session, ad events, media events and the impression, resource and player flags. HTML
 * creatives get the measurement script injected and, unless material is being shown, a
 * WebView-based session. Native creatives use a NATIVE_DISPLAY session with InterstitialClickTask.
 * Video uses a VIDEO session whose InterstitialVideoTask is handed the caller's callback. Clicks
 * are recorded on the media events, loadAndImp fires load and then impression once, and
 * destroyAction finishes the session.
 */
package com.torrono.sdk.channel.online.omsdk.imp

import adsdk.internal.core.util.AdUtils
import adsdk.internal.core.channel.online.omsdk.action.InterstitialClickTask
import adsdk.internal.core.channel.online.omsdk.action.InterstitialSessionAction
import adsdk.internal.core.channel.online.omsdk.action.InterstitialVideoTask
import adsdk.internal.core.channel.online.omsdk.session.OmSdkSessionFactory.OmSdkSessionManager
import adsdk.openmeasure.shaded.lib.core.session.OmSdkInteraction.OmSdkInteractionType
import adsdk.openmeasure.shaded.lib.core.session.OmSdkPartnerType
import android.content.Context
import android.view.View
import android.webkit.WebView
import com.torrono.sdk.R
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.channel.channel.omsdk.action.FlatInterstitialAction
import com.torrono.sdk.channel.channel.omsdk.action.FlatMediaAction
import com.torrono.sdk.core.base.log.FLog
import java.io.IOException

class FlatInterstitialImp(view: View) : FlatInterstitialAction {

    private val interstitialAction = InterstitialSessionAction(view)

    override fun isResourceLoad(): Boolean = interstitialAction.isResourceLoad

    override fun setResourceLoad(resourceLoad: Boolean) {
        interstitialAction.isResourceLoad = resourceLoad
    }

    override fun isPlayer(): Boolean = interstitialAction.isPlayer

    override fun setPlayer(player: Boolean) {
        interstitialAction.isPlayer = player
    }

    override fun clickAction() {
        // Logs with the class name of InterstitialSessionAction rather than this class; the click
        // is dropped silently while no media events exist.
        FLog.omSDK(InterstitialSessionAction::class.java.name + " : click")
        interstitialAction.mediaEvents?.recordInteraction(OmSdkInteractionType.CLICK)
    }

    override fun getInjectScriptHtml(context: Context, originalHtml: String): String {
        // Blank HTML comes back as is, without reading the script.
        if (context == null || originalHtml.isNullOrBlank()) {
            return originalHtml
        }
        // Reads the measurement script from the raw resources and injects it into the HTML
        val resources = context.resources
        var script: String? = null
        try {
            // use closes the raw stream; only the count of bytes actually read is turned into
            // UTF-8 text.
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

    override fun createHtmlSession(adWebView: WebView, isShowMaterial: Boolean) {
        // A session is created only when isShowMaterial is false; otherwise the stored session is
        // left as it was.
        if (!isShowMaterial) {
            interstitialAction.adSession = OmSdkSessionManager.createHtmlSession(adWebView)
        }
    }

    override fun createOmNativeEvent(omSDKInfo: FlatOmSDKInfo) {
        // Errors are logged and not rethrown, so the caller gets no sign that the native session
        // failed.
        try {
            OmSdkSessionManager.createSession(
                OmSdkPartnerType.NATIVE_DISPLAY,
                omSDKInfo,
                InterstitialClickTask(interstitialAction)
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
            // The callback is passed to InterstitialVideoTask; when it runs and with what value is
            // up to that task.
            OmSdkSessionManager.createSession(
                OmSdkPartnerType.VIDEO,
                omSDKInfo,
                InterstitialVideoTask(interstitialAction, callback)
            )
        } catch (e: Exception) {
            FLog.error(e)
        }
    }

    override fun loadAndImp() {
        // The flag makes this report at most once per action, and loaded is always signalled
        // before impression.
        if (!interstitialAction.isImpressionTracked) {
            val adEvents = interstitialAction.adEvents
            // With no ad events yet, the flag stays false, so a later call can still report the
            // load and impression.
            if (adEvents != null) {
                adEvents.notifyLoaded()
                interstitialAction.adEvents?.notifyImpression()
                interstitialAction.isImpressionTracked = true
            }
        }
    }

    override fun doAdEventLoad() {
        interstitialAction.doAdEventLoad()
    }

    override fun destroyAction() {
        // Clearing the reference afterwards stops the action from holding the finished session.
        OmSdkSessionManager.finishSession(interstitialAction.adSession)
        interstitialAction.adSession = null
    }
}
