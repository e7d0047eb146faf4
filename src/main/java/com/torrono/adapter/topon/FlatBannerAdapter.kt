/*
 * Connects the AnyThink banner mediation layer to the Flat ad SDK. loadCustomNetworkAd reads the
 * unit id, app id, token and banner size from serviceMap and initializes the SDK through FlatInit.
 * Only when that init reports success does createAd build a BannerAdView and start its load. The
 * SDK's callbacks then reach mediation through the shared listener field. getBannerView hands out
 * the view that createAd built, and destory releases it.
 */
package com.torrono.adapter.topon

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.anythink.banner.unitgroup.api.CustomBannerAdapter
import com.torrono.adapter.topon.config.AD_UNIT_ID
import com.torrono.adapter.topon.config.APP_ID
import com.torrono.adapter.topon.config.APP_TOKEN
import com.torrono.adapter.topon.config.BANNER_SIZE
import com.torrono.adapter.topon.config.FlatInit
import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.callback.BannerAdListener
import com.torrono.sdk.callback.InitListener
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.ui.view.BannerAdView

class FlatBannerAdapter : CustomBannerAdapter() {

    private var adUnitID : String?= null
    private var bannerAdView: BannerAdView? = null

    /**
     * Load results go to mLoadListener, and clicks and exposures go to mImpressionEventListener.
     * Close, render-failure and refresh events are ignored.
     */
    private var listener: BannerAdListener? = object :BannerAdListener{
        override fun onAdClose() {

        }

        override fun onAdClick() {
            mImpressionEventListener?.onBannerAdClicked()
        }

        override fun onAdLoadSuc() {
            mLoadListener?.onAdCacheLoaded()
        }

        // The SDK's numeric code is passed on as text, so 4001 becomes "4001".
        override fun onAdLoadFail(code: Int, msg: String?) {
            mLoadListener?.onAdLoadError(code.toString(),msg)
        }

        override fun onAdExposure() {
            mImpressionEventListener?.onBannerAdShow()
        }

        override fun onRenderFail(code: Int, msg: String?) {

        }

        override fun onRefresh() {

        }

    }

    override fun loadCustomNetworkAd(context: Context?, serviceMap: Map<String, Any>?, localMap: Map<String, Any>?) {
        // Each value is cast to String?, so a present value of another type throws
        // ClassCastException.
        adUnitID = serviceMap?.get(AD_UNIT_ID) as String?
        val appId = serviceMap?.get(APP_ID) as String?
        val appToken = serviceMap?.get(APP_TOKEN) as String?
        val bannerSize = serviceMap?.get(BANNER_SIZE) as String?
        // The app token is a credential, so only its presence is logged
        FLog.openTopOnLog("FlatBannerAdapter ad_unit_id: $adUnitID . appId: $appId . appToken: ${if (appToken == null) "null" else "***"} . bannerSize : $bannerSize")
        // The view is created only inside the init callback, so adUnitID is read when init
        // finishes, not when load is called.
        FlatInit.init(context,appId,appToken,object : InitListener{
            override fun onSuccess() {
                // A missing unit id or context is reported as load error "4001", and no view is
                // created.
                if (adUnitID != null && context != null){
                    // A size of "2" becomes 2. A non-numeric string makes toInt throw inside the
                    // callback.
                    createAd(context, bannerSize?.toInt())
                }else{
                    mLoadListener.onAdLoadError(4001.toString(),"Ad unitId is empty")
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                mLoadListener.onAdLoadError(code.toString(),msg)
            }

        })
    }

    private fun createAd(context: Context, bannerSize: Int?) {
        FLog.openTopOnLog("TopOn 触发banner 广告加载")
        bannerAdView = BannerAdView(context)
        bannerAdView?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // An absent size falls back to 0.
        bannerAdView?.setBannerSize(bannerSize ?: 0)
        bannerAdView?.setAdUnitId(adUnitID)
        bannerAdView?.setAdListener(listener)
        bannerAdView?.loadAd()
    }

    /**
     * After this, getBannerView returns null and no SDK events are forwarded.
     */
    override fun destory() {
        FLog.openTopOnLog("TopOn banner销毁")
        bannerAdView?.destroy()
        bannerAdView = null
        listener = null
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

    /**
     * Stays null until init succeeded and createAd ran.
     */
    override fun getBannerView(): View? {
        return bannerAdView
    }
}
