/*
 * Defines a single init() hook whose implementation is found by class name at runtime; build()
 * returns it only when BuildConfig.IS_GP is true, and otherwise, or on any reflection failure,
 * logs and returns null.
 */
package com.torrono.sdk.channel.channel.omsdk

import com.torrono.sdk.channel.channel.BuildConfig
import com.torrono.sdk.core.base.log.FLog

interface FlatOMInit {

    fun init()

    companion object {

        fun build(): FlatOMInit? {
            return try {
                if (BuildConfig.IS_GP) {
                    FLog.omSDK("FlatInitImp 线上渠道创建！")
                    val cls = Class.forName("com.torrono.sdk.channel.online.omsdk.imp.FlatInitImp")
                    // Requires the loaded class to have a public no-argument constructor.
                    cls.getConstructor().newInstance() as FlatOMInit
                } else {
                    FLog.omSDK("FlatInitImp 线下渠道！")
                    null
                }

            } catch (e: Exception) {
                FLog.error(e)
                null
            }

        }

    }
}
