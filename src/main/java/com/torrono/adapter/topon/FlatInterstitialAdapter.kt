/*
 * Connects the AnyThink interstitial mediation layer to the Flat ad SDK. loadCustomNetworkAd reads
 * the ids from serviceMap and runs FlatInit. On success it creates an InterstitialAd and loads it.
 * Mediation later polls isAdReady and calls show. The listener translates SDK events into
 * mediation load and impression callbacks, and it reports render failures as video errors.
 */
package com.torrono.adapter.topon

import android.app.Activity
import android.content.Context

import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter
import com.torrono.adapter.topon.config.AD_UNIT_ID
import com.torrono.adapter.topon.config.APP_ID
import com.torrono.adapter.topon.config.APP_TOKEN
import com.torrono.adapter.topon.config.FlatInit
import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.builder.InterstitialAd
import com.torrono.sdk.callback.InitListener
import com.torrono.sdk.callback.InterstitialAdListener
import com.torrono.sdk.core.base.log.FLog

class FlatInterstitialAdapter :CustomInterstitialAdapter() {

    private var adUnitID: String?= null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Load outcomes go to mLoadListener. Close, click, exposure and render failure go to
     * mImpressListener.
     */
    private var listener: InterstitialAdListener? = object : InterstitialAdListener {

        override fun onAdClose() {
            mImpressListener?.onInterstitialAdClose()
        }

        override fun onAdClick() {
            mImpressListener?.onInterstitialAdClicked()
        }
        override fun onAdExposure() {
            mImpressListener?.onInterstitialAdShow()
        }

        // Mediation has no render-failure callback here, so the code goes out as a video error,
        // for example 5 becomes "5".
        override fun onRenderFail(code: Int, msg: String?) {
            mImpressListener?.onInterstitialAdVideoError(code.toString(),msg)
        }

        override fun onAdLoadSuc() {
            mLoadListener?.onAdCacheLoaded()
        }

        override fun onAdLoadFail(code: Int, msg: String?) {
            mLoadListener?.onAdLoadError(code.toString(),msg)
        }

    }

    override fun loadCustomNetworkAd(context: Context?, serviceMap: Map<String, Any>?, localMap: Map<String, Any>?) {
        // Each value is cast to String?, so a present value of another type throws
        // ClassCastException.
        adUnitID = serviceMap?.get(AD_UNIT_ID) as String?
        val appId = serviceMap?.get(APP_ID) as String?
        val appToken = serviceMap?.get(APP_TOKEN) as String?
        // The app token is a credential, so only its presence is logged
        FLog.openTopOnLog("FlatInterstitialAdapter ad_unit_id: $adUnitID . appId: $appId . appToken: ${if (appToken == null) "null" else "***"}")
        // Ad creation waits for this callback, so adUnitID is read when init finishes.
        FlatInit.init(context,appId, appToken,object : InitListener{
            override fun onSuccess() {
                // A missing unit id or context is reported as load error "4001" instead of
                // creating an ad.
                if (adUnitID != null && context != null){
                    createAd(context)
                }else{
                    mLoadListener.onAdLoadError(4001.toString(),"Ad unitId is empty")
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                mLoadListener.onAdLoadError(code.toString(),msg)
            }

        })
    }

    private fun createAd(context: Context) {
        // Uses the adUnitID field that was checked as non-null in onSuccess.
        interstitialAd = InterstitialAd(context, adUnitID)
        interstitialAd?.setAdListener(listener)
        interstitialAd?.loadAd()
    }

    /**
     * Only the adapter's references are cleared; no method is called on the SDK ad object.
     */
    override fun destory() {
        listener = null
        interstitialAd = null
    }

    override fun getNetworkPlacementId(): String {
        return adUnitID ?:""
    }

    override fun getNetworkSDKVersion(): String {
        return FlatAdSDK.getSdkVersion()
    }

    override fun getNetworkName(): String {
        return FlatAdSDK.getSdkName()
    }

    /**
     * Reports false until createAd has built the ad.
     */
    override fun isAdReady(): Boolean {
        return interstitialAd?.isReady() ?:false
    }

    /**
     * The activity argument is not passed on. When no ad exists, the call does nothing.
     */
    override fun show(activity: Activity) {
        interstitialAd?.show()
    }
}
