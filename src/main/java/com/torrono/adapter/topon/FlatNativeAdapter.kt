/*
 * Connects the AnyThink native mediation layer to the Flat ad SDK. After FlatInit succeeds, the
 * adapter stores the context and loads a NativeAd. When the load succeeds, the returned Ad is
 * wrapped in a FlatNativeAd together with the context and the loader. That wrapper is handed to
 * mediation, and later clicks and exposures are passed to it through its notify methods. The
 * context field, set before loading and cleared on destory, decides whether a load result is
 * delivered.
 */
package com.torrono.adapter.topon

import android.content.Context

import com.anythink.nativead.unitgroup.api.CustomNativeAdapter
import com.torrono.adapter.topon.config.AD_UNIT_ID
import com.torrono.adapter.topon.config.APP_ID
import com.torrono.adapter.topon.config.APP_TOKEN
import com.torrono.adapter.topon.config.FlatInit
import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.builder.NativeAd
import com.torrono.sdk.callback.InitListener
import com.torrono.sdk.callback.NativeAdListener
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.response.Ad

class FlatNativeAdapter : CustomNativeAdapter() {
    private var adUnitID: String?= null
    /**
     * This field is set only in the init success path. The load callback needs it to build the
     * wrapper.
     */
    private var context: Context? = null
    private var nativeAd: NativeAd? = null
    private var customNativeAd: FlatNativeAd? = null

    private val listener:NativeAdListener = object : NativeAdListener{
        // If the context is null, for example after destory, no wrapper is built and mediation
        // gets no load result.
        override fun onAdLoadSuc(ad: Ad?) {
            context?.let {
                customNativeAd = renderAd(it,ad)
                mLoadListener?.onAdCacheLoaded(customNativeAd)
            }
        }

        override fun onAdDestroy() {
        }

        override fun onAdLoadFail(errorCode: Int, msg: String?) {
            mLoadListener?.onAdLoadError(errorCode.toString(),msg)
        }

        // A click that arrives before the wrapper exists is dropped, and so is an exposure.
        override fun onAdClick() {
            customNativeAd?.notifyAdClicked()
        }

        override fun onAdExposure() {
            FLog.openTopOnLog("TopOn native 展示广告")
            customNativeAd?.notifyAdImpression()
        }

        override fun onRenderFail(code: Int, msg: String?) {

        }

    }
    override fun loadCustomNetworkAd(context: Context?, serviceMap: Map<String, Any>?, localMap: Map<String, Any>?) {
        adUnitID = serviceMap?.get(AD_UNIT_ID) as String?
        val appId = serviceMap?.get(APP_ID) as String?
        val appToken = serviceMap?.get(APP_TOKEN) as String?
        // The app token is a credential, so only its presence is logged
        FLog.openTopOnLog("FlatNativeAdapter ad_unit_id: $adUnitID . appId: $appId . appToken: ${if (appToken == null) "null" else "***"}")
        FlatInit.init(context,appId,appToken,object : InitListener{
            override fun onSuccess() {
                if (adUnitID != null && context != null){
                    // The context is saved before createAd, so it is already set when onAdLoadSuc
                    // fires.
                    this@FlatNativeAdapter.context = context
                    createAd(context)
                }else{
                    // A missing unit id or context is reported as load error "4001".
                    mLoadListener.onAdLoadError(4001.toString(),"Ad unitId is empty")
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                mLoadListener.onAdLoadError(code.toString(),msg)
            }
        })
    }

    private fun createAd(context: Context) {
        nativeAd = NativeAd(context, adUnitID)
        nativeAd?.setAdListener(listener)
        nativeAd?.loadAd()
    }

    /**
     * The wrapper gets the NativeAd loader as well as the loaded Ad.
     */
    private fun renderAd(context: Context,ad: Ad?): FlatNativeAd {
        return FlatNativeAd(context,ad,nativeAd)
    }

    /**
     * Destroys the wrapper. Clearing the context makes any later load success a no-op.
     */
    override fun destory() {
        customNativeAd?.destroy()
        nativeAd = null
        context = null
    }

    /**
     * Returns an empty string before a unit id has been read.
     */
    override fun getNetworkPlacementId(): String {
        return adUnitID ?:""
    }

    override fun getNetworkSDKVersion(): String {
        return FlatAdSDK.getSdkVersion()
    }

    override fun getNetworkName(): String {
        return FlatAdSDK.getSdkName()
    }
}
