/*
 * Declares what an interstitial ad needs from the OM SDK layer: resource-loaded and player flags,
 * HTML script injection, a WebView session that also takes an isShowMaterial flag, native and
 * video event creation, and load, impression, click and teardown calls. create() builds the
 * implementation reflectively around the given View.
 */
package com.torrono.sdk.channel.channel.omsdk.action

import android.content.Context
import android.view.View
import android.webkit.WebView
import com.torrono.sdk.channel.channel.BuildConfig
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.core.base.log.FLog

interface FlatInterstitialAction {

    fun setResourceLoad(resourceLoad: Boolean)

    fun setPlayer(player: Boolean)

    fun isResourceLoad(): Boolean

    fun isPlayer(): Boolean

    fun getInjectScriptHtml(context: Context, originalHtml: String): String

    fun createHtmlSession(adWebView: WebView, isShowMaterial: Boolean)

    fun doAdEventLoad()

    fun loadAndImp()

    fun createOmNativeEvent(omSDKInfo: FlatOmSDKInfo)

    /**
     * The video event comes back through the callback rather than as a return value, and the
     * FlatMediaAction it passes may be null.
     */
    fun createOmVideoEvent(omSDKInfo: FlatOmSDKInfo, callback: (FlatMediaAction?) -> Unit)

    fun clickAction()

    fun destroyAction()

    companion object {

        fun create(view: View): FlatInterstitialAction? {
            return try {
                if (BuildConfig.IS_GP) {
                    FLog.omSDK("FlatInterstitialImp 线上渠道创建！")
                    val cls = Class.forName("com.torrono.sdk.channel.online.omsdk.imp.FlatInterstitialImp")
                    cls.getConstructor(View::class.java).newInstance(view) as FlatInterstitialAction
                } else {
                    FLog.omSDK("FlatInterstitialImp 线下渠道！")
                    null
                }

            } catch (e: Exception) {
                // Any reflection or cast failure is logged and becomes a null result.
                FLog.error(e)
                null
            }
        }
    }

}
