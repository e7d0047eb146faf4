/*
 * Tracks the two stages of showing one ad image as events: fetching the resource (onRequestStart,
 * onRequestSuc, onRequestFail) and turning it into a drawable (onLoadStart, onLoadSuc,
 * onLoadFail). The start handlers store a timestamp, and the matching end handlers subtract it to
 * report elapsed time, so each start callback has to arrive before its end callback. Every stage
 * sends an image-specific event, and only material whose materialType is "static" also sends the
 * generic event. On load success the drawable goes into the ad view's icon and any animation is
 * started; on load failure the view gets render-fail code 60001, unless it is destroyed or has no
 * content.
 */
package com.torrono.sdk.ui.view

import lib.ads.impl.util.AdUtils
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.torrono.sdk.callback.ImageLoadLisener
import com.torrono.sdk.core.data.collection.EventTrack

/**
 * Holds the ad view, the image URL reported in the url field, and the material URL from which the
 * image extension is derived. The params map is used only by onLoadFail and onLoadSuc; the start
 * and request handlers rebuild their params from the ad view on each call.
 */
class ImageLoadCallback(private val adView: BaseAdView, private val imageUrl: String, private val materialUrl: String, private val params: Map<String, Any>) : ImageLoadLisener {

    /**
     * Written only by onRequestStart and read by both request end handlers; a start at 1000 ms and
     * a success at 1350 ms give tc = 350.
     */
    var requestStartTime: Long = 0  //广告素材开始请求时间
    /**
     * Written by onLoadStart only while the view is alive and has content; otherwise it keeps its
     * previous value, 0 on a new callback, and the load end handlers measure from that value.
     */
    var loadStartTime: Long = 0 //广告素材开始生成时间

    /**
     * The tracking events are sent before the view state is checked, so the failure is recorded
     * even when the view is already destroyed.
     */
    override fun onLoadFail(e: GlideException?) {
        AdUtils.logDebug("Ad: ${adView.logAdType} render failure!")
        EventTrack.trackAdDrawImage(
            status = "fail",
            res = "image",
            tc = System.currentTimeMillis () - loadStartTime,
            msg = e!!.message,
            url =imageUrl,
            imageFormat = adView.getImageExtension(materialUrl),
            params = params
        )
        // Non-static material skips this generic draw event and reports only the image event
        // above.
        if (adView.materialType == "static") {
            EventTrack.trackAdDraw(
                status = "fail",
                res = "image",
                tc = System.currentTimeMillis () - loadStartTime,//广告素材生成耗时
                msg = e.message,
                params = params
            )
        }
        // The render-fail notification goes to the view only while it is alive and still holds
        // content.
        if (!adView.isDestroy && null != adView.mAdContent) {
            adView.onRenderFail(60001, "Load Ad res Failed ")
        } else {
            AdUtils.logDebug("isDestroy or mAdContent == null")
        }
    }

    /**
     * Unlike the request handlers, this one does nothing but log when the view is destroyed or has
     * no content, so neither start event nor timestamp is recorded.
     */
    override fun onLoadStart() {
        if (!adView.isDestroy &&
                null != adView.mAdContent) {
            // The timestamp is taken before the events are sent, so the later load durations
            // include the time spent tracking.
            loadStartTime = System.currentTimeMillis()
            EventTrack.trackAdDrawImage(
                status = "start",
                res = "image",
                tc = 0,
                msg = "",
                url =imageUrl,
                imageFormat = adView.getImageExtension(materialUrl),
                params = AdUtils.buildTrackParams(adView.logAdType, adView.mAdContent, adView.getId())
            )
            if (adView.materialType == "static") {
                EventTrack.trackAdDraw(
                    status = "start",
                    res = "image",
                    tc = 0,
                    msg = "",
                    params = AdUtils.buildTrackParams(adView.logAdType, adView.mAdContent, adView.getId())
                )
            }
            // The content's start field is stamped after both tracking calls, so it is slightly
            // later than loadStartTime.
            adView.mAdContent.start = System.currentTimeMillis ()
        } else {
            AdUtils.logDebug("isDestroy or mAdContent == null")
        }
    }

    /**
     * The success events are sent whether or not the view is still alive; only the UI work below
     * is guarded.
     */
    override fun onLoadSuc(drawable: Drawable) {
        EventTrack.trackAdDrawImage(
            status = "suc",
            res = "image",
            tc = System.currentTimeMillis () - loadStartTime,//广告素材生成耗时
            msg = "",
            url =imageUrl,
            imageFormat = adView.getImageExtension(materialUrl),
            params = params
        )
        if (adView.materialType == "static") {
            EventTrack.trackAdDraw(
                status = "suc",
                res = "image",
                tc = System.currentTimeMillis () - loadStartTime,//广告素材生成耗时
                msg = "",
                params = params
            )
        }
        if (!adView.isDestroy &&
                null != adView.mAdContent) {
            // When the view has no icon image, the drawable is still handed to onImageReady but is
            // not displayed here.
            adView.iconImage?.let {
                it.setImageDrawable(drawable)
                // GifDrawable is tested first and started directly; any other Animatable drawable
                // is started through the interface, and a static drawable is only set.
                if (drawable is GifDrawable) {
                    drawable.start()
                } else if (drawable is Animatable) {
                    (drawable as Animatable).start()
                }
            }
            AdUtils.logDebug("Ad: ${adView.logAdType} render success!")
            // onImageReady runs after the icon already shows the drawable and any animation has
            // started.
            adView.onImageReady(drawable)
        }
    }

    /**
     * A request failure is only tracked; the ad view gets no render-fail call from this path.
     */
    override fun onRequestFail(e: GlideException?) {
        EventTrack.trackAdResPullImage(
            status = "fail",
            res = "image",
            tc = System.currentTimeMillis () - requestStartTime,
            msg = e!!.message,
            url =imageUrl,
            imageFormat = adView.getImageExtension(materialUrl),
            params = AdUtils.buildTrackParams(adView.logAdType, adView.mAdContent, adView.getId())
        )
        if (adView.materialType == "static") {
            EventTrack.trackAdResPull(
                status = "fail",
                res = "image",
                tc = System.currentTimeMillis () - requestStartTime,
                msg = e.message,
                params = AdUtils.buildTrackParams(adView.logAdType, adView.mAdContent, adView.getId())
            )
        }
    }

    /**
     * No destroyed-view guard here, so requestStartTime is always set and the start events always
     * go out.
     */
    override fun onRequestStart() {
        requestStartTime = System.currentTimeMillis()
        EventTrack.trackAdResPullImage(
            status = "start",
            res = "image",
            tc = 0,
            msg = "",
            url =imageUrl,
            imageFormat = adView.getImageExtension(materialUrl),
            params = AdUtils.buildTrackParams(adView.logAdType, adView.mAdContent, adView.getId())
        )
        if (adView.materialType == "static") {
            EventTrack.trackAdResPull(
                status = "start",
                res = "image",
                tc = 0,
                msg = "",
                params = AdUtils.buildTrackParams(adView.logAdType, adView.mAdContent, adView.getId())
            )
        }
    }

    override fun onRequestSuc() {
        EventTrack.trackAdResPullImage(
            status = "suc",
            res = "image",
            tc = System.currentTimeMillis () - requestStartTime,
            msg = "",
            url =imageUrl,
            imageFormat = adView.getImageExtension(materialUrl),
            params = AdUtils.buildTrackParams(adView.logAdType, adView.mAdContent, adView.getId())
        )
        if (adView.materialType == "static") {
            EventTrack.trackAdResPull(
                status = "suc",
                res = "image",
                tc = System.currentTimeMillis () - requestStartTime,
                msg = "",
                params = AdUtils.buildTrackParams(adView.logAdType, adView.mAdContent, adView.getId())
            )
        }
    }

}
