/*
 * Declares OM SDK hooks for a rewarded ad: a play flag, HTML script injection and WebView session
 * creation, event loading, video event creation, and click and teardown. The companion's create()
 * builds the implementation reflectively with the reward View.
 */
package com.torrono.sdk.channel.channel.omsdk.action

import android.content.Context
import android.view.View
import android.webkit.WebView
import com.torrono.sdk.channel.channel.BuildConfig
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.core.base.log.FLog

interface FlatRewardAction {

    fun setPlay(play: Boolean)

    fun isPlay(): Boolean

    fun getInjectScriptHtml(context: Context, originalHtml: String): String

    fun createHtmlSession(adWebView: WebView)

    fun doAdEventLoad()

    /**
     * The result arrives through the callback, whose FlatMediaAction argument is nullable.
     */
    fun createOmVideoEvent(omSDKInfo: FlatOmSDKInfo, callback: (FlatMediaAction?) -> Unit)

    fun clickAction()

    fun destroyAction()

    companion object {

        fun create(view: View): FlatRewardAction? {
            return try {
                if (BuildConfig.IS_GP) {
                    FLog.omSDK("FlatRewardImp 线上渠道创建！")
                    val cls = Class.forName("com.torrono.sdk.channel.online.omsdk.imp.FlatRewardImp")
                    // The cast throws ClassCastException if the loaded class does not implement
                    // FlatRewardAction, and the catch below turns that into null.
                    cls.getConstructor(View::class.java).newInstance(view) as FlatRewardAction
                } else {
                    FLog.omSDK("FlatRewardImp 线下渠道！")
                    null
                }

            } catch (e: Exception) {
                FLog.error(e)
                null
            }
        }
    }

}
