/*
 * Adapts an SDK ad response and native ad to the mediation library's custom native ad contract,
 * which reads text fields, a logo bitmap, a container and a media view from it. The container and
 * media view are built on request and kept in fields. prepare then registers them with the click
 * views on the native ad and shows it. Pause, resume, clear and destroy are passed on to the
 * stored layout and media view.
 */
package com.torrono.adapter.topon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup

import com.anythink.nativead.api.ATNativePrepareInfo
import com.anythink.nativead.unitgroup.api.CustomNativeAd
import com.torrono.sdk.builder.NativeAd
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.domain.ad.AppsLauncher
import com.torrono.sdk.response.Ad
import com.torrono.sdk.ui.view.MediaView
import com.torrono.sdk.ui.view.NativeAdLayout

import java.io.InputStream

class FlatNativeAd(private val context: Context, private val ad: Ad?, private val nativeAd: NativeAd?) :
    CustomNativeAd() {
    /**
     * Replaced on every getCustomAdContainer call, and prepare registers whichever instance was
     * made last, so the container must be requested before prepare.
     */
    private var nativeAdLayout: NativeAdLayout? = null
    private var mMediaView: MediaView? = null

    override fun prepare(view: View?, nativePrepareInfo: ATNativePrepareInfo?) {
        super.prepare(view, nativePrepareInfo)
        // A null view skips both click handlers and the registration below.
        if (view == null) {
            return
        }

        // The logo view and the source-label view both open the same privacy policy page in a
        // browser.
        nativePrepareInfo?.adLogoView?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                AppsLauncher.synLaunchBrowser(context, "https://www.nimbusmedia.example/en/privacy-policy")
            }
        })

        nativePrepareInfo?.adFromView?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                AppsLauncher.synLaunchBrowser(context, "https://www.nimbusmedia.example/en/privacy-policy")
            }
        })

        try {
            // If the container or media view was never requested, null is passed for it here.
            nativeAd?.registerViewForInteraction(nativeAdLayout, mMediaView, nativePrepareInfo?.clickViewList)
            nativeAd?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Destroys any earlier layout first, so each instance holds at most one live container, and an
     * exception returns null.
     */
    override fun getCustomAdContainer(): ViewGroup? {
        try {
            if (nativeAdLayout != null) {
                nativeAdLayout?.destroy()
                nativeAdLayout = null
            }
            nativeAdLayout = NativeAdLayout(context)
            return nativeAdLayout
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Follows the same release-and-replace steps as the container, returning null if construction
     * throws.
     */
    override fun getAdMediaView(vararg obj: Any?): View? {
        try {
            if (mMediaView != null) {
                mMediaView?.release()
                mMediaView = null
            }
            mMediaView = MediaView(context)
            return mMediaView
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * This getter and the three after it return an empty string when the ad or its field is null.
     */
    override fun getTitle(): String {
        return ad?.title?:""
    }

    override fun getDescriptionText(): String {
        return ad?.desc?:""
    }

    override fun getCallToActionText(): String {
        return ad?.adBtn?:""
    }

    override fun getIconImageUrl(): String {
        return ad?.iconUrl?:""
    }

    // Falls back to the remote icon URL when the bundled asset can't be read
    override fun getAdLogo(): Bitmap? {
        var inputS: InputStream? = null
        var bitmap: Bitmap? = null
        try {
            inputS = CoreModule.appContext.assets.open("flat_ic_info.png")
            bitmap = BitmapFactory.decodeStream(inputS)
        } catch (e: Exception) {
            e.printStackTrace()
            // Only a thrown exception sets this URL; if decodeStream returns null, the URL stays
            // unset and null is returned.
            adChoiceIconUrl = "https://cdn.nimbusmedia.example/client/res/icons/ic_info.png"
        } finally {
            try {
                inputS?.close()
            } catch (e: Exception) {
                e.printStackTrace()
                adChoiceIconUrl = "https://cdn.nimbusmedia.example/client/res/icons/ic_info.png"
            }
        }
        return bitmap
    }

    override fun clear(view: View?) {
        super.clear(view)
        mMediaView?.release()
        mMediaView = null
        // The layout reference is kept here, and the next getCustomAdContainer call destroys it
        // again before replacing it.
        nativeAdLayout?.destroy()
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are passed to the layout so it follows the host's lifecycle.
        nativeAdLayout?.stop()
    }

    override fun onResume() {
        super.onResume()
        nativeAdLayout?.resume()
    }

    override fun destroy() {
        super.destroy()
        FLog.openTopOnLog("TopOn native 广告销毁")
        nativeAdLayout?.destroy()
        nativeAdLayout = null
    }

    override fun getAdFrom(): String {
        return "Ads by Nimbus Media"
    }

}
