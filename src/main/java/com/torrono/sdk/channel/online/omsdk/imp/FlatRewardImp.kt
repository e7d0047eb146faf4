/*
 * Links a rewarded ad view to Open Measurement through one RewardSessionAction, which holds the
 * session, the media events and a play flag. HTML creatives have the measurement script read from
 * raw resources and injected, then get a WebView-based session. Video creatives get a VIDEO
 * session whose RewardVideoTask also receives the caller's callback. Clicks go to the action's
 * media events, and destroyAction finishes whatever session the action holds and then clears it.
 */
package com.torrono.sdk.channel.online.omsdk.imp

import adsdk.internal.core.util.AdUtils
import adsdk.internal.core.channel.online.omsdk.action.RewardSessionAction
import adsdk.internal.core.channel.online.omsdk.action.RewardVideoTask
import adsdk.internal.core.channel.online.omsdk.session.OmSdkSessionFactory.OmSdkSessionManager
import adsdk.openmeasure.shaded.lib.core.session.OmSdkInteraction.OmSdkInteractionType
import adsdk.openmeasure.shaded.lib.core.session.OmSdkPartnerType
import android.content.Context
import android.view.View
import android.webkit.WebView
import com.torrono.sdk.R
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.channel.channel.omsdk.action.FlatMediaAction
import com.torrono.sdk.channel.channel.omsdk.action.FlatRewardAction
import com.torrono.sdk.core.base.log.FLog
import java.io.IOException

class FlatRewardImp(view: View) : FlatRewardAction {

    private val rewardAction = RewardSessionAction(view)

    override fun isPlay(): Boolean = rewardAction.isPlay

    override fun setPlay(play: Boolean) {
        rewardAction.isPlay = play
    }

    override fun clickAction() {
        // Logs under RewardSessionAction's name; with no media events yet, the click is not
        // recorded.
        FLog.omSDK(RewardSessionAction::class.java.name + " : click")
        rewardAction.mediaEvents?.recordInteraction(OmSdkInteractionType.CLICK)
    }

    override fun getInjectScriptHtml(context: Context, originalHtml: String): String {
        // Blank HTML is handed back unchanged, and no script is read.
        if (context == null || originalHtml.isNullOrBlank()) {
            return originalHtml
        }
        // Reads the measurement script from the raw resources and injects it into the HTML
        val resources = context.resources
        var script: String? = null
        try {
            // use closes the stream; the buffer is sized from available(), and only the bytes read
            // are decoded as UTF-8.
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
        // Replaces any session the action already held.
        rewardAction.adSession = OmSdkSessionManager.createHtmlSession(adWebView)
    }

    override fun createOmVideoEvent(
        omSDKInfo: FlatOmSDKInfo,
        callback: (FlatMediaAction?) -> Unit
    ) {
        try {
            // Exceptions are logged and swallowed, so the caller is not told that the video
            // session failed.
            OmSdkSessionManager.createSession(
                OmSdkPartnerType.VIDEO,
                omSDKInfo,
                RewardVideoTask(rewardAction, callback)
            )
        } catch (e: Exception) {
            FLog.error(e)
        }
    }

    override fun doAdEventLoad() {
        rewardAction.doAdEventLoad()
    }

    override fun destroyAction() {
        OmSdkSessionManager.finishSession(rewardAction.adSession)
        // Clearing the reference afterwards means the action no longer holds the finished session.
        rewardAction.adSession = null
    }

}
