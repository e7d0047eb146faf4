/*
 * Declares OM SDK hooks for a native ad view: an attach-window flag, native and video event
 * creation, a load step told whether the content is video or static, and click and teardown.
 * create() instantiates the implementation by class name with the native View, and returns null
 * outside IS_GP builds or on failure.
 */
package com.torrono.sdk.channel.channel.omsdk.action

import android.view.View
import com.torrono.sdk.channel.channel.BuildConfig
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo
import com.torrono.sdk.core.base.log.FLog

interface FlatNativeAction {

    fun setAttachWindow(attachWindow: Boolean)

    fun isAttachWindow(): Boolean

    fun createOmNativeEvent(omSDKInfo: FlatOmSDKInfo)

    fun doAdEventLoad(isVideo: Boolean, isStatic: Boolean)

    fun createOmVideoEvent(omSDKInfo: FlatOmSDKInfo, callback: (FlatMediaAction?) -> Unit)

    fun clickAction()

    fun destroyAction()

    companion object {

        fun create(view: View): FlatNativeAction? {
            return try {
                if (BuildConfig.IS_GP) {
                    FLog.omSDK("FlatNativeImp 线上渠道创建！")
                    val cls = Class.forName("com.torrono.sdk.channel.online.omsdk.imp.FlatNativeImp")
                    cls.getConstructor(View::class.java).newInstance(view) as FlatNativeAction
                } else {
                    FLog.omSDK("FlatNativeImp 线下渠道！")
                    null
                }

            } catch (e: Exception) {
                // Logs the exception, so the caller sees only null.
                FLog.error(e)
                null
            }
        }
    }

}
