/*
 * Base FrameLayout for ad views that loads an ad's main image or icon, reports tracking events and
 * handles clicks. loadAdImage picks a cached or remote URL and hands it to loadImageWithCallback
 * or loadIcon. Glide then drives a listener that logs paired start/suc/fail events for the request
 * phase and the draw phase, and finally calls the onImageReady or onRenderFail hooks. Impressions
 * are debounced to 5 seconds and clicks to 1 second, and clicks are passed to a shared click
 * handler whose outcomes are mapped to click-result events. mAdContent and logAdType are lateinit
 * and must be assigned before any of these methods run. destroy() sets isDestroy, which stops a
 * finished load from being applied to the view.
 */
package com.torrono.sdk.ui.view

import ads.internal.sdk.util.AdUtils
import ads.internal.sdk.domain.action.click.AdClickHandler.ClickResultCallback
import ads.internal.sdk.domain.action.click.callback.ClickCallback
import ads.internal.sdk.domain.action.click.listener.AdClickListener
import ads.internal.sdk.domain.action.holder.AdSdkHolder
import ads.internal.sdk.image.DrawableRequestListener
import ads.internal.sdk.image.DrawableTarget
import ads.internal.sdk.image.GifRequestListener
import ads.internal.sdk.image.GifTarget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.torrono.sdk.callback.ImageLoadLisener
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.core.domain.ad.AppsLauncher
import com.torrono.sdk.ui.activity.InteractiveWebActivity

import java.io.Serializable
import java.net.URL

abstract class BaseAdView : FrameLayout, Serializable {
    var isInflateError = false
    /**
     * Read by every tracking call and by normalizeAdType to choose the cache path; reading it
     * before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var logAdType: String
    /**
     * Set only by destroy(); the image listener and both impression reports check it and return
     * early.
     */
    var isDestroy = false
    var showType: String? = null
    /**
     * Only "static" adds the extra trackAdResPull/trackAdDraw events during image loading;
     * toMaterialLabel turns it into the label sent with events.
     */
    var materialType: String = "static" // vast html static
    var adsCacheType = 0
    /**
     * Source of URLs, trackers, links and tracking params for the whole view; must be assigned
     * before loading, touch, impression or click handling.
     */
    lateinit var mAdContent: AdContent
    var iconImage : ImageView? = null
    var mainImage : ImageView? = null
    /**
     * Epoch milliseconds of the last accepted click; 0 means none yet, which lets the first click
     * through the 1-second debounce.
     */
    var lastReportAdClickTime = 0L
    /**
     * Epoch milliseconds of the last accepted impression; 0 lets the first report pass the
     * 5-second debounce.
     */
    var lastReportAdImpressionTime = 0L

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    /**
     * Overrides that do not call super leave isDestroy false, so late image results would still be
     * applied.
     */
    open fun destroy() {
        isDestroy = true
    }

    /**
     * Substring test in a fixed order, so the first match wins: "a.png?x=.jpg" gives "jpg". A URL
     * with none of the four gives "", which is sent as the extension in image events.
     */
    open fun getImageExtension(url: String): String {
        return when {
            url.contains(".jpg") -> "jpg"
            url.contains(".png") -> "png"
            url.contains(".webp") -> "webp"
            url.contains(".gif") -> "gif"
            else -> ""
        }
    }
    /**
     * Called after mainImage has been given the drawable, or even when mainImage is null, as long
     * as the view was not destroyed.
     */
    open fun onImageReady(drawable: Drawable?) { }

    /**
     * In the paths shown here it is called with 60001, both for a missing image and icon and for a
     * failed load.
     */
    open fun onRenderFail(code:Int, msg:String?) {  }
    /**
     * Case-sensitive: "vast" and "video" both give "video", and any other value, including
     * "Static", gives "".
     */
    open fun toMaterialLabel(materialType: String): String {
        return when (materialType) {
            "vast", "video" -> "video"
            "static" -> "image"
            "html" -> "html"
            else -> ""
        }
    }
    /**
     * Watches touches only, it does not consume them. Every ACTION_UP sends trackTouchNo, while
     * trackTouch is sent only when more than 500 ms have passed since the previous up.
     */
    open fun setTouchListener(view: View) {
        view.setOnTouchListener { _: View?, motionEvent: MotionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_UP -> {
                    EventTrack.trackTouchNo(
                        toMaterialLabel(materialType),
                        AdUtils.buildTrackParams(logAdType, mAdContent, id)
                    )
                    // Example: clickedTime 1000 and an up at 1400 gives 1500 < 1400, false, so
                    // trackTouch is skipped; an up at 1600 sends it.
                    if (mAdContent.clickedTime + 500L < System.currentTimeMillis()) {
                        EventTrack.trackTouch(
                            toMaterialLabel(materialType),
                            AdUtils.buildTrackParams(logAdType, mAdContent, id)
                        )
                    }
                    // Updated on every up, even a skipped one, so rapid taps keep pushing the 500
                    // ms window forward.
                    mAdContent.clickedTime = System.currentTimeMillis()
                }
            }
            // Returning false lets the view's own click handling still receive the event.
            false
        }
    }




    /**
     * Falls back to the icon only when there is no usable first image and showType is "static";
     * otherwise it loads the icon without a listener and loads the main image with full tracking.
     */
    open fun loadAdImage() {
        // Activity.isDestroyed exists only from API 17, hence the version check; a destroyed host
        // aborts before any request.
        if (context is Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val activity = context as Activity
            if (activity.isDestroyed) return
        }
        if ((AdUtils.isEmpty(mAdContent.image) || TextUtils.isEmpty(mAdContent.image[0].url)) && mAdContent.showType.equals("static")) {
            if (mAdContent.icon != null) {
                try {
                    val url = mAdContent.icon.url
                    val param = AdUtils.buildTrackParams(logAdType, mAdContent, this.id)
                    // Native, banner and interstitial go through the cache repository; all other
                    // types load the remote URL directly.
                    when (normalizeAdType(logAdType)) {
                        "native", "banner", "interstitial" -> {
                            DataModule.adCacheRepository.getCachedIcon(mAdContent.unitid, url,
                                success = {
                                    showCachedIcon(url, param, it)
                                }, error = {
                                    showIconFallback(url, param)
                                })
                        }
                        else -> {
                            // The same URL is passed as original and display, so the extension and
                            // the display URL in events match.
                            loadImageUrl(url, url, param)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Neither an image nor an icon is available, so the subclass is told the render
                // failed.
                onRenderFail(60001, "Ad image empty ")
            }
        } else {
            // Passing null means the icon load reports nothing; only the main image is tracked.
            loadIcon(null)
            try {
                val url = mAdContent.image[0].url
                val param = AdUtils.buildTrackParams(logAdType, mAdContent, this.id)
                when (normalizeAdType(logAdType)) {
                    "native", "banner", "interstitial" -> {
                        // On a cache hit the cached location becomes the display URL, while the
                        // remote URL is kept as the original so the extension is still taken from
                        // it; a miss loads the remote URL.
                        DataModule.adCacheRepository.getCachedImage(mAdContent.unitid, url,//原图
                            success = {
                                loadImageWithCallback(url, it, param)
                            }, error = { loadImageWithCallback(url, url, param) })
                    }
                    else -> {
                        loadImageWithCallback(url, url, param)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Creates one listener per call with its own timers, then starts Glide. Durations are now
     * minus requestStartTime for request events and now minus loadStartTime for draw events.
     */
    fun loadImageWithCallback(
        originalUrl: String,
        displayUrl: String,
        params: Map<String, String>
    ) {

        val listener = object : ImageLoadLisener {

            // Stays 0 if onLoadStart returns early, so draw durations are then measured from the
            // epoch.
            var loadStartTime = 0L
            var requestStartTime = 0L
            override fun onRequestStart() {
                requestStartTime = System.currentTimeMillis()
                EventTrack.trackAdResPullImage(
                    "start",
                    "image",
                    0,
                    "",
                    displayUrl,
                    getImageExtension(originalUrl),
                    AdUtils.buildTrackParams(logAdType, mAdContent, id)
                )
                // Only static material also emits the aggregate resource-pull event, beside the
                // per-image one.
                if (materialType.equals("static")) {
                    EventTrack.trackAdResPull(
                        "start",
                        "image",
                        0,
                        "",
                        AdUtils.buildTrackParams(logAdType, mAdContent, id)
                    )
                }
            }

            override fun onRequestSuc() {

                EventTrack.trackAdResPullImage(
                    "suc",
                    "image",
                    System.currentTimeMillis() - requestStartTime,
                    "",
                    displayUrl,
                    getImageExtension(originalUrl),
                    AdUtils.buildTrackParams(logAdType, mAdContent, id)
                )
                if (materialType.equals("static")) {
                    EventTrack.trackAdResPull(
                        "suc",
                        "image",
                        System.currentTimeMillis() - requestStartTime,
                        "",
                        AdUtils.buildTrackParams(logAdType, mAdContent, id)
                    )
                }
            }

            override fun onRequestFail(e: GlideException?) {

                EventTrack.trackAdResPullImage(
                    "fail",
                    "image",
                    System.currentTimeMillis() - requestStartTime,
                    e?.message,
                    displayUrl,
                    getImageExtension(originalUrl),
                    AdUtils.buildTrackParams(logAdType, mAdContent, id)
                )
                if (materialType.equals("static")) {
                    EventTrack.trackAdResPull(
                        "fail",
                        "image",
                        System.currentTimeMillis() - requestStartTime,
                        e?.message,
                        AdUtils.buildTrackParams(logAdType, mAdContent, id)
                    )
                }
            }

            override fun onLoadStart() {

                // After destroy, no draw-start event is sent and mAdContent.start is not updated.
                if (isDestroy || mAdContent == null) {
                    AdUtils.logVerbose("isDestroy or mAdContent == null")
                    return
                }

                loadStartTime = System.currentTimeMillis()
                EventTrack.trackAdDrawImage(
                    "start",
                    "image",
                    0,
                    "",
                    displayUrl,
                    getImageExtension(originalUrl),
                    AdUtils.buildTrackParams(logAdType, mAdContent, id)
                )
                if (materialType.equals("static")) {
                    EventTrack.trackAdDraw(
                        "start",
                        "image",
                        0,
                        "",
                        AdUtils.buildTrackParams(logAdType, mAdContent, id)
                    )
                }
                // Records the draw start time on the ad content itself, where code outside this
                // view can read it.
                mAdContent.start = System.currentTimeMillis()

            }

            // Success is tracked before the destroy check, so a load that ends after destroy is
            // still reported but its drawable is not shown. It uses the params captured at call
            // time instead of rebuilding them.
            override fun onLoadSuc(drawable: Drawable) {
                EventTrack.trackAdDrawImage(
                    "suc",
                    "image",
                    System.currentTimeMillis() - loadStartTime,
                    "",
                    displayUrl,
                    getImageExtension(originalUrl),
                    params
                )
                if (materialType.equals("static")) {
                    EventTrack.trackAdDraw(
                        "suc",
                        "image",
                        System.currentTimeMillis() - loadStartTime,
                        "",
                        params
                    )
                }
                if (isDestroy || mAdContent == null) {
                    AdUtils.logVerbose("isDestroy or mAdContent == null")
                    return
                }

                // A null mainImage skips display but onImageReady still runs below.
                mainImage?.apply {
                    setImageDrawable(drawable)
                    // Glide's GifDrawable is Animatable, so either branch starts it; animated
                    // drawables would otherwise show only their first frame.
                    when (drawable) {
                        is GifDrawable -> drawable.start()
                        is Animatable -> drawable.start()
                    }
                }

                AdUtils.logVerbose("Ad: $logAdType render success!")

                onImageReady(drawable)
            }


            // Failure is tracked even after destroy; onRenderFail is only called while the view is
            // live.
            override fun onLoadFail(e: GlideException?) {
                AdUtils.logVerbose("Ad: $logAdType render failure!")

                EventTrack.trackAdDrawImage(
                    "fail",
                    "image",
                    System.currentTimeMillis() - loadStartTime,
                    e?.message,
                    displayUrl,
                    getImageExtension(originalUrl),
                    params
                )
                if (materialType.equals("static")) {
                    EventTrack.trackAdDraw(
                        "fail",
                        "image",
                        System.currentTimeMillis() - loadStartTime,
                        e?.message,
                        params
                    )
                }
                if (isDestroy || mAdContent == null) {
                    AdUtils.logVerbose("isDestroy or mAdContent == null")
                    return
                }
                onRenderFail(60001,"Load Ad res Failed ")
            }

        }
        // Stricter than loadAdImage: a finishing activity also aborts, and since this happens
        // before onRequestStart no events are sent.
        if (context is Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val activity = context as Activity
            if (activity.isDestroyed || activity.isFinishing) {
                Log.d("Flat-Test", "image : activity is destroyed or finishing")
                return
            }
        }
        // Only a display URL that ends in ".gif" uses the GIF pipeline; "a.gif?x=1" goes through
        // the drawable path.
        if (displayUrl.endsWith(".gif")) {
            AdUtils.logDebug("gif_url: $displayUrl")
            // Called before Glide starts so requestStartTime is set before any completion callback
            // can read it.
            listener.onRequestStart()
            Glide.with(context)
                .asGif()
                .load(displayUrl)
                .addListener(GifRequestListener(listener))
                .into(GifTarget(listener))
        } else {
            listener.onRequestStart()
            Glide.with(context)
                .asDrawable()
                .load(displayUrl)
                .addListener(DrawableRequestListener(listener))
                .into(DrawableTarget(listener))
        }
    }


    /**
     * Hands both URLs to ImageLoadCallback for loadIcon; loadIcon still resolves its own URL from
     * mAdContent.
     */
    fun loadImageUrl(
        originalUrl: String,
        displayUrl: String,
        params: Map<String, String>
    ) {
        loadIcon(ImageLoadCallback(this, displayUrl, originalUrl, params))
    }


    /**
     * The parameter order differs from the constructor call: the display URL comes last here but
     * first in ImageLoadCallback.
     */
    private fun showCachedIcon(
        originalUrl: String,
        params: Map<String, String>,
        displayUrl: String
    ) {
        loadIcon(ImageLoadCallback(this, displayUrl, originalUrl, params))
    }

    /**
     * On a cache miss the remote URL is used for both display and original.
     */
    private fun showIconFallback(originalUrl: String, params: Map<String, String>) {
        loadIcon(ImageLoadCallback(this, originalUrl, originalUrl, params))
    }


     /**
      * Prefers icon.url and otherwise appIcon. For cached ad types, a null URL becomes the text
      * "null" for the cache lookup, while the miss path passes the raw value to AdUtils.loadImage.
      */
     open fun loadIcon(listener: ImageLoadLisener?) {
        val url: String? = if (mAdContent.icon != null) mAdContent.icon.url else mAdContent.appIcon
        when (normalizeAdType(logAdType)) {
            "native", "banner", "interstitial" -> {
                DataModule.adCacheRepository.getCachedIcon(mAdContent.unitid, url.toString(),
                    success = {
                        AdUtils.loadImage(context, iconImage, it, listener)
                    }, error = {
                        AdUtils.loadImage(context, iconImage, url, listener)
                    })
            }
            else -> {
                AdUtils.loadImage(context, iconImage, url, listener)
            }
        }

    }

    /**
     * Sends impression trackers and a trackImp event at most once per 5 seconds, and only while
     * the view is live and impTrackers is not empty.
     */
    open fun reportImpression() {
        AdUtils.logInfo("reportAdImpression")
        if (isDestroy) return
        if (AdUtils.isEmpty(mAdContent.impTrackers) || mAdContent == null) {
            return
        }

        // 防重复调用
        val currentTime = System.currentTimeMillis()
        // Example: last report at 10000 and now 13000 gives a gap of 3000 < 5000, so it is
        // skipped; at 15000 it runs.
        if (lastReportAdImpressionTime != 0L && currentTime - lastReportAdImpressionTime < 5 * 1000) {
            FLog.adClicker("广告重复曝光, 跳过执行")
            return
        }
        // Stamped before the trackers run, so a failing report still blocks repeats for 5 seconds.
        lastReportAdImpressionTime = currentTime
        AdSdkHolder.instance.adAction().runReportImpTrackers(
            mAdContent!!.reqId, mAdContent!!.impTrackers,
            AdUtils.buildTrackParams(logAdType, mAdContent, this.id)
        )
        val materialTypeLabel = toMaterialLabel(materialType)
        EventTrack.trackImp(
            materialTypeLabel,
            AdUtils.buildTrackParams(
                logAdType, mAdContent, this.id
            )
        )
    }

    /**
     * Unlike reportImpression there is no debounce and no tracker call, only the event; it still
     * requires a non-empty impTrackers.
     */
    open fun reportMidpointImpression() {
        AdUtils.logInfo("reportAdMidpointViewImpression")
        if (isDestroy) return
        if (AdUtils.isEmpty(mAdContent.impTrackers) || mAdContent == null) {
            return
        }
        val materialTypeLabel = toMaterialLabel(materialType)
        EventTrack.trackImpMid(
            materialTypeLabel,
            AdUtils.buildTrackParams(
                logAdType,
                mAdContent,
                this.id
            )
        )
    }

    /**
     * Clicks within 1 second of the last accepted one are dropped. listener.onClick runs before
     * the click handler is started, and the callback below turns handler outcomes into trackClick
     * and trackAdClickResult events.
     */
    open fun handleAdClick(listener: ClickCallback?) {
        // 防重复点击
        val currentTime = System.currentTimeMillis()
        // Example: last click at 5000 and now 5800 gives 800 < 1000, so it is skipped.
        if (lastReportAdClickTime != 0L && currentTime - lastReportAdClickTime < 1 * 1000) {
            FLog.adClicker("广告重复点击, 跳过执行")
            return
        }
        lastReportAdClickTime = currentTime

        listener?.onClick("")

        // Exact match only; it enables the landing-page choice in onStart and is passed to the
        // handler.
        val isInteractive = logAdType.equals("interactive")
        // Built once for the handler and the click trackers; onStart rebuilds it from mAdContent
        // just to read adDeepLink.
        val adInstance = FlatAdModel.formAdContent(mAdContent);
        val adClickHandler = AdSdkHolder.adClickHandler.value
        val adType = logAdType

        // Each success or failure is sent with a channel (deeplink, market, apk, browser,
        // landing_page) and "outside" or "internal". The empty overrides send nothing.
        val clickResultCallback: ClickResultCallback = object : ClickResultCallback {
            // A deeplink failure is reported only when isDispatch is true.
            override fun onDeeplinkOpenFail(isDispatch: Boolean, message: String?) {
                if (isDispatch) {
                    EventTrack.trackAdClickResult(
                        "fail",
                        "deeplink",
                        message,
                        "outside",
                        AdUtils.buildTrackParams(logAdType, mAdContent, this@BaseAdView.id)
                    )
                }
            }

            override fun onMarketOpened() {
                EventTrack.trackAdClickResult(
                    "suc",
                    "market",
                    null,
                    "outside",
                    AdUtils.buildTrackParams(logAdType, mAdContent, this@BaseAdView.id)
                )
            }

            override fun onApkOpened() {
                EventTrack.trackAdClickResult(
                    "suc",
                    "apk",
                    null,
                    "outside",
                    AdUtils.buildTrackParams(logAdType, mAdContent, this@BaseAdView.id)
                )
            }

            // As with deeplinks, a browser failure is reported only when dispatched.
            override fun onBrowserOpenFail(isDispatch: Boolean) {
                if (isDispatch) {
                    EventTrack.trackAdClickResult(
                        "fail",
                        "browser",
                        null,
                        "outside",
                        AdUtils.buildTrackParams(logAdType, mAdContent, this@BaseAdView.id)
                    )
                }
            }

            override fun onInternalBrowserOpened() {
                /**
                 * 上报内部落地页打开网页事件
                 */
                EventTrack.trackAdClickResult(
                    "suc",
                    "browser",
                    null,
                    "internal",
                    AdUtils.buildTrackParams(logAdType, mAdContent, this@BaseAdView.id)
                )
            }

            override fun onBrowserOpened() {
                /**
                 * 上报第三方浏览器打开网页成功
                 */
                EventTrack.trackAdClickResult(
                    "suc",
                    "browser",
                    null,
                    "outside",
                    AdUtils.buildTrackParams(logAdType, mAdContent, this@BaseAdView.id)
                )
            }

            override fun onComplete() {}
            override fun onDispatchLink(dispatchLink: String?) {}

            override fun onRedirect() {}
            override fun onClickSuccess(success: String?) {}

            // Opens InteractiveWebActivity with the ad content, is_report set to true and an
            // sdkpreload value taken from the ad link's query.
            override fun onOpenLandingPage() {
                /**
                 * 直接打开落地页
                 */
                val intent = Intent(context, InteractiveWebActivity::class.java)
                intent.putExtra("data", mAdContent)
                intent.putExtra("is_report", true)
                // Ends as the parameter's value, "" when the parameter is absent or has no "=", or
                // null when parsing throws, for example a malformed link or one with no query.
                var token:String? = ""
                try {
                    val urlQuery =  URL(mAdContent.link).query.split("&")
                    for (query in urlQuery) {
                        val param =  query.split("=")
                        if (param.isEmpty())continue
                        if (param[0] == "sdkpreload"){
                            token = if (param.size > 1) param[1] else ""; break
                        }
                    }
                }catch (e:Exception){
                    FLog.error(e)
                    token = null
                }
                intent.putExtra("sdkpreload", token)
                try{
                    // If starting the activity throws, the exception is caught and reported as a
                    // landing_page failure with its message instead of a success.
                    context.startActivity(intent)
                    EventTrack.trackAdClickResult(
                        "suc",
                        "landing_page",
                        null,
                        "outside",
                        AdUtils.buildTrackParams(logAdType, mAdContent, this@BaseAdView.id)
                    )
                }catch (e:Exception){
                    e.printStackTrace()
                    EventTrack.trackAdClickResult(
                        "fail",
                        "landing_page",
                        e.message,
                        "outside",
                        AdUtils.buildTrackParams(logAdType, mAdContent, this@BaseAdView.id)
                    )
                }
            }

            override  fun onDefaultBrowserOpened() {}

            // Uses the click trackers from adInstance, built when the click started, not read
            // again from mAdContent.
            override fun onReportClick() {
                //上报点击数据
                AdSdkHolder.instance.adAction()
                    .runReportClickTrackers(
                        adInstance.clickTrackers,
                        AdUtils.buildTrackParams(logAdType, mAdContent, this@BaseAdView.id)
                    )
            }

            override  fun onMarketOpenFail(code: String?) {}
            override  fun onDeeplinkFallback() {}
            override  fun onDeeplinkOpened() {
                EventTrack.trackAdClickResult(
                    "suc",
                    "deeplink",
                    null,
                    "outside",
                    AdUtils.buildTrackParams(logAdType, mAdContent, this@BaseAdView.id)
                )
            }
            override  fun onLandingPageFail() {}
            override  fun onBrowserFallback() {}
            override  fun onClickError(s: String?){}
            override  fun onClickFail()  {

            }

            override  fun onFinish() {

            }
            // Classifies the click before it is handled: a non-empty deeplink wins; otherwise a
            // 302 link; otherwise an interactive ad with a non-blank link; otherwise linkType
            // decides, with unknown types giving "empty_link".
            override fun onStart() {                                                              //开启点击流程回调
                val  materialTypeLabel = toMaterialLabel(materialType)
                val typeToken = when{
                    TextUtils.isEmpty(FlatAdModel.formAdContent(mAdContent).adDeepLink)->{
                        when{
                            mAdContent.is302Link()->{
                                "302link"
                            }
                            isInteractive&& !AdUtils.isBlankLink(mAdContent.link)->{
                                "landing_page"
                            } else->{
                                when(mAdContent.linkType){
                                    "https","http"->"browser"
                                    "deeplink"->"deeplink"
                                    "market","gp_link","market_gp"->"market"
                                    "apk_link"->"apk"
                                    else->"empty_link"
                                }
                            }
                        }
                    }else->{
                        "deeplink"
                }
                }
                EventTrack.trackClick(
                    materialTypeLabel,
                    typeToken,
                    AdUtils.buildTrackParams(
                        logAdType, mAdContent, this@BaseAdView.id
                    )
                )
            }
            override fun onRetry()  {}
        }

        // Captured in a local before launching, so the handler gets the listener built in init.
        val clickListener = onClickEvent
        // The debounce stamp and listener.onClick have already run on the calling thread before
        // the handler is passed to AdUtils.launch.
        AdUtils.launch(adClickHandler) {
            adClickHandler.handleClick(adType, adInstance, isInteractive, clickResultCallback, clickListener)
        }

    }

    /**
     * Assigned in the init block, which runs after the superclass constructor for every
     * constructor.
     */
    private lateinit var onClickEvent: AdClickListener

    init {
        // Of these callbacks only onOpenBrowser acts; the rest do nothing.
        onClickEvent = object : AdClickListener {
            override fun onClickStart() {}
            override fun onOpenBrowser(url: String) {
                launchBrowser(url)
            }

            override fun onClickCancel() {}
            override fun onClickDismiss() {}
            override fun onClickSuccess() {}
            override fun onClickFail() {}
        }

    }

    /**
     * Uses this view's context, which may be an Activity or another context.
     */
    private fun launchBrowser(url: String) {
        AppsLauncher.synLaunchBrowser(context, url)
    }

    /**
     * Case-sensitive; null or empty gives false, and "image" or "Static" are rejected.
     */
    open fun isValidMaterialType(type: String?): Boolean {
        if (TextUtils.isEmpty(type)) return false
        return when (type) {
            "static", "vast", "video", "html" -> true
            else -> false
        }
    }
    /**
     * Passes through only the three types that use the cache repository; every other value gives
     * "", which sends callers down the direct-load branch.
     */
    fun normalizeAdType(type: String): String = when (type) {
        "native" -> "native"
        "banner" -> "banner"
        "interstitial" -> "interstitial"
        else -> ""
    }

    companion object {
        const val DEFAULT_INT = 0
    }

}
