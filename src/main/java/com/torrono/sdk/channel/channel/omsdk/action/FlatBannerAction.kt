/*
 * Declares the operations a banner ad view offers for OM SDK measurement: a window-attachment
 * flag, script injection into HTML ad markup, a session bound to the ad's WebView, event creation
 * and loading for HTML or native content, and teardown. The companion factory builds the
 * implementation by class name and hands it the banner View.
 */
package com.torrono.sdk.channel.channel.omsdk.action

import android.content.Context
import android.view.View
import android.webkit.WebView
import com.torrono.sdk.channel.channel.BuildConfig
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.core.base.log.FLog

interface FlatBannerAction {

    fun setAttachWindow(attachWindow: Boolean)

    fun isAttachWindow(): Boolean

    fun getInjectScriptHtml(context: Context, originalHtml: String): String

    fun createHtmlSession(adWebView: WebView)

    fun resetAdEvent()

    fun createOmNativeEvent(omSDKInfo: FlatOmSDKInfo, isHtml: Boolean)

    fun doAdEventLoad(isHtml: Boolean)

    fun destroyAction()

    companion object {

        // The implementation needs a public constructor taking exactly one View; if it has none,
        // newInstance fails and null is returned.
        fun create(view: View): FlatBannerAction? {
            return try {
                if (BuildConfig.IS_GP) {
                    FLog.omSDK("FlatBannerImp 线上渠道创建！")
                    val cls = Class.forName("com.torrono.sdk.channel.online.omsdk.imp.FlatBannerImp")
                    cls.getConstructor(View::class.java).newInstance(view) as FlatBannerAction
                } else {
                    FLog.omSDK("FlatBannerImp 线下渠道！")
                    null
                }

            } catch (e: Exception) {
                FLog.error(e)
                null
            }
        }
    }

}
