/*
 * Bridges the Flat rewarded-video SDK into a mediation adapter. loadCustomNetworkAd reads the ad
 * unit and app credentials from serverExtra, makes sure the SDK is initialized through FlatInit,
 * then builds and loads a RewardedAd. One shared listener turns SDK callbacks into load events on
 * mLoadListener and playback events on mImpressionListener. isAdReady and show act only on the ad
 * that createAd made.
 */
package com.torrono.adapter.topon

import android.app.Activity
import android.content.Context
import com.torrono.adapter.topon.config.AD_UNIT_ID
import com.torrono.adapter.topon.config.APP_ID
import com.torrono.adapter.topon.config.APP_TOKEN
import com.torrono.adapter.topon.config.FlatInit
import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.callback.InitListener
import com.torrono.sdk.core.base.log.FLog

class FlatRewardAdapter : CustomRewardVideoAdapter() {

    private var adUnitID: String? = null
    private var rewardedAd: com.torrono.sdk.builder.RewardedAd? = null
    /**
     * Nullable so destory can drop it. Load results go to mLoadListener, and everything after
     * display goes to mImpressionListener.
     */
    private var listener: com.torrono.sdk.callback.RewardedAdListener? =
        object : com.torrono.sdk.callback.RewardedAdListener {
            override fun onAdClick() {
                mImpressionListener?.onRewardedVideoAdPlayClicked()
            }

            override fun onAdClose() {
                mImpressionListener?.onRewardedVideoAdClosed()
            }

            override fun onAdLoadSuc() {
                mLoadListener?.onAdCacheLoaded()
            }

            override fun onAdLoadFail(code: Int, msg: String?) {
                mLoadListener?.onAdLoadError(code.toString(), msg)
            }

            override fun onAdExposure() {
                mImpressionListener?.onRewardedVideoAdPlayStart()
            }

            // A granted reward also counts as the end of playback, so both events are sent, reward
            // first.
            override fun onUserEarnedReward() {
                mImpressionListener?.onReward()
                mImpressionListener?.onRewardedVideoAdPlayEnd()
            }

            override fun onAdFailedToShow() {
                mImpressionListener?.onRewardedVideoAdPlayFailed("", "")
            }
        }

    override fun loadCustomNetworkAd(context: Context?, serverExtra: MutableMap<String, Any>?, localExtras: MutableMap<String, Any>?) {
        // A missing key or a non-String value yields null, which sends the load to the error
        // branch once init succeeds.
        adUnitID = serverExtra?.get(AD_UNIT_ID) as? String?
        val appId = serverExtra?.get(APP_ID) as? String?
        val appToken = serverExtra?.get(APP_TOKEN) as? String?
        FLog.openTopOnLog("FlatRewardAdapter ad_unit_id: $adUnitID . appId: $appId")

        FlatInit.init(context, appId, appToken, object : InitListener {

            override fun onSuccess() {
                // Both are needed to build the ad. A null context can still reach here, because
                // init can succeed from stored state without using it.
                if (adUnitID != null && context != null) {
                    createAd(context)
                } else {
                    mLoadListener.onAdLoadError(4001.toString(), "Ad unitId is empty")
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                mLoadListener.onAdLoadError(code.toString(), msg)
            }

        })
    }

    private fun createAd(context: Context) {
        // The listener is attached before loadAd, so the load result reaches it.
        rewardedAd = com.torrono.sdk.builder.RewardedAd(context, adUnitID)
        rewardedAd?.setAdListener(listener)
        rewardedAd?.loadAd()
    }

    /**
     * After this, isAdReady returns false and show does nothing until another load creates an ad.
     */
    override fun destory() {
        listener = null
        rewardedAd = null
    }

    override fun getNetworkPlacementId(): String {
        // Empty until a load has read ad_unit_id from serverExtra.
        return adUnitID ?: ""
    }

    override fun getNetworkSDKVersion(): String {
        return FlatAdSDK.getSdkVersion()
    }

    override fun getNetworkName(): String {
        return FlatAdSDK.getSdkName()
    }

    override fun isAdReady(): Boolean {
        return rewardedAd?.isReady() ?: false
    }

    override fun show(activity: Activity?) {
        rewardedAd?.show()
    }
}
