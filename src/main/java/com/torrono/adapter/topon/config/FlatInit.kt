/*
 * Guards Flat SDK initialization. init answers at once when checkFlatInit passes. Otherwise it
 * calls FlatAdSDK.initialize and stores appId and appToken in FlatConfig only on success, so a
 * failed attempt is tried again on the next call.
 */
package com.torrono.adapter.topon.config

import android.app.Activity
import android.app.Application
import android.content.Context
import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.callback.InitListener

object FlatInit {

    /**
     * All three must hold. The credentials are set only by a successful init here, so they mark
     * that this object did the initialization.
     */
    private fun checkFlatInit(): Boolean {
        return !FlatConfig.appId.isNullOrEmpty()
                &&
                !FlatConfig.appToken.isNullOrEmpty()
                &&
                FlatAdSDK.isInit
    }


    fun init(context: Context?, appId: String?, appToken: String?, initListener: InitListener?) {
        if (checkFlatInit()) {
            initListener?.onSuccess()
        } else {
            // The SDK needs an Application; take it from an Activity when given one
            var app: Application? = null
            // Any other context type leaves app null.
            if (context != null && context is Application) {
                app = context
            } else if (context is Activity) {
                app = context.application
            }
            FlatAdSDK.initialize(app, appId, appToken, object : InitListener {
                override fun onSuccess() {
                    FlatConfig.appId = appId
                    FlatConfig.appToken = appToken
                    initListener?.onSuccess()
                }

                override fun onFailure(code: Int, msg: String?) {
                    initListener?.onFailure(code, msg)
                }

            })
        }
    }
}
