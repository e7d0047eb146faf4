/*
 * Shows a full-screen interstitial ad as a static image, a video or HTML, and switches between
 * these modes as the ad goes on. showAd calls bindAdContent, which picks the landscape or portrait
 * views and wires clicks, then dispatches on the show type to showMaterial or loadHtml; for video
 * and HTML it also arms a 5-second timeout on the main handler. Player and web view callbacks
 * (onVideoStart, onHtmlLoaded, onPlayComplete, onImageReady) report exposure, cancel that timeout
 * and start a per-second countdown that hides the close button until it ends. Most shared state
 * lives in the presenter: the state string, closeEnabled, omStarted and staticShown. The close
 * click branches on that state to move from video to an HTML end card or static page, or from HTML
 * to static, before finishing the Activity. bindAdContent must run before anything that reads
 * mAdContent.
 */
package com.torrono.sdk.ui.view

import ads.base.core.media.AdTrackerHolder
import ads.base.core.moreapp.MoreAppRequest
import ads.base.core.presenter.InterstitialPresenter
import ads.base.core.presenter.MediaEventWrapper
import ads.base.core.presenter.MoreAppCallback
import ads.base.core.ui.interstitial.CloseClickAction
import ads.base.core.ui.interstitial.HtmlTimeoutTask
import ads.base.core.ui.interstitial.VideoTimeoutTask
import ads.base.core.util.AdUtils
import ads.base.core.web.client.bridge.listener.AdEventListener
import ads.base.core.web.client.bridge.listener.ClickCallback
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.R
import com.torrono.sdk.builder.InterstitialAd
import com.torrono.sdk.callback.AdListener
import com.torrono.sdk.callback.InterstitialAdListener
import com.torrono.sdk.channel.channel.omsdk.action.FlatInterstitialAction
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.core.domain.ad.AdWebView

class InterstitialAdViewKt @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FullBaseView(context, attrs, defStyleAttr), View.OnClickListener, AdTrackerHolder,
    AdEventListener {
    /**
     * Keyed by this view's id; holds the ad content, the state string checked by onClick, close
     * gating, the OM action and the timeout runnable that every callback below reads or updates.
     */
    private val presenter: InterstitialPresenter = InterstitialPresenter(id.toString())
    private var mContainer: View? = null
    private var closeView: View? = null
    private var fullMediaView: AdMediaView? = null
    private var fullInfo: AdInfoView? = null
    private var adMedia: AdMediaView? = null
    private var adWebView: AdWebView? = null
    /**
     * Lets playMedia swap from the video layout to the static layout only once.
     */
    private var isFirstShow = true
    /**
     * Keeps the first resume from restarting the countdown.
     */
    private var isFirstRun = true
    private var isPlayed = false

    private var moreApp: AdMoreAppView? = null

    /**
     * Seconds left before the close button appears.
     */
    private var showTimes = 0
    /**
     * The first post runs at once; while showTimes > 0 it reposts itself one second later and
     * decrements. At zero it enables close and shows the close view. Example: showTimes = 3 runs
     * at 0, 1, 2 and 3 s and shows close on the fourth run, about 3 s after start.
     */
    private var runnable = object : Runnable {
        override fun run() {
            if (showTimes > 0) {
                FlatAdSDK.mainHandler.postDelayed(this, 1000)
                showTimes--
            } else {
                presenter.closeEnabled = true
                closeView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Set by startCountDown; resume only restarts ticking once a countdown has begun.
     */
    private var canTimeDown = false
    private var webContainer: ViewGroup? = null

    private var adScore: View? = null
    private var bar: RatingBar? = null
    private var adTitle: TextView? = null
    private var adDesc: TextView? = null
    private var adBtn: TextView? = null

    init {
        logAdType = "interstitial"
        // 初始化插屏广告UI
        inflate(context, R.layout.flat_layout_interstitial_kt, this)
    }

    /**
     * Reports the failure to the HTML pull and draw trackers, with elapsed time measured from
     * onHtmlLoadStart. It then makes the view closable at once: both closeEnabled and isFinalPage
     * become true, so canClose holds.
     */
    override fun onHtmlError(e: String?) {
        EventTrack.trackAdResPullHtml(
            "fail", "html", System.currentTimeMillis() - presenter.startTime, e ?: "",
            presenter.trackId, presenter.extraParams()
        )
        EventTrack.trackAdDrawHtml(
            "fail", "html", System.currentTimeMillis() - presenter.startTime, e ?: "",
            presenter.trackId, presenter.extraParams()
        )
        if (null == "html") {
            EventTrack.trackAdResPull(
                "fail", "html", System.currentTimeMillis() - presenter.startTime, e ?: "",
                presenter.extraParams()
            )
            EventTrack.trackAdDraw(
                "fail", "html", System.currentTimeMillis() - presenter.startTime, e ?: "",
                presenter.extraParams()
            )
        }
        // HTML 出错时直接显示关闭按钮
        presenter.closeEnabled = true
        isFinalPage = true
        closeView?.visibility = VISIBLE
    }

    override fun onRenderFail(errorCode: Int, errMsg: String?) {
        presenter.onRenderFail(errorCode, errMsg)
    }

    /**
     * Counts exposure and cancels the 5 s timeout posted by showAd. It sets state to "video" so
     * the close click takes the video branch, then hides close for skipAfter seconds.
     */
    override fun onVideoStart(duration: Long) {
        presenter.onAdExposure()
        FlatAdSDK.mainHandler.removeCallbacks(presenter.timeoutRunnable)
        // 通知OM Video 渲染成功
        presenter.omAction?.setPlayer(true)
        // 告诉OM Video开始播放
        presenter.omAction?.doAdEventLoad()
        presenter.state = "video"
        onAdImpression()
        startCountDown(mAdContent.skipAfter)
    }

    override fun onHtmlLoadStart() {
        // Baseline for the elapsed times sent by onHtmlError and onHtmlLoaded.
        presenter.startTime = System.currentTimeMillis()
        if (null == "html") {
            EventTrack.trackAdResPull(
                "start", "html", 0, "", presenter.extraParams()
            )
            EventTrack.trackAdDraw(
                "start", "html", 0, "", presenter.extraParams()
            )
        }

        EventTrack.trackAdResPullHtml(
            "start", "html", 0, "",
            presenter.trackId, presenter.extraParams()
        )
        EventTrack.trackAdDrawHtml(
            "start", "html", 0, "",
            presenter.trackId, presenter.extraParams()
        )

    }

    override fun onHtmlLoaded() {
        if (mAdContent.showType == "html") {
            // Exposure is counted here only for HTML ads; a video or VAST ad already counted it in
            // onVideoStart before its HTML end card loads.
            presenter.onAdExposure()
            onAdImpression()
        }
        // Restarts the countdown, so close stays hidden for skipAfter seconds even after the page
        // loads.
        startCountDown(mAdContent.skipAfter)
        FlatAdSDK.mainHandler.removeCallbacks(presenter.timeoutRunnable)
        presenter.state = "html"
        onHtmlShown()

        // 部分视频可能是HTML的，有广告图片url才会展示落地页
        val content = mAdContent
        if (TextUtils.isEmpty(content.firstImageUrl)) {
            // With no image there is no static page to fall back to, so the HTML page is the last
            // one and close will finish the Activity.
            isFinalPage = true
        }
        adWebView?.let {
            presenter.omAction?.createHtmlSession(it, presenter.initialized)
        }

        EventTrack.trackAdResPullHtml(
            "suc", "html", System.currentTimeMillis() - presenter.startTime, "",
            presenter.trackId, presenter.extraParams()
        )
        EventTrack.trackAdDrawHtml(
            "suc", "html", System.currentTimeMillis() - presenter.startTime, "",
            presenter.trackId, presenter.extraParams()
        )
        if (null == "html") {
            EventTrack.trackAdResPull(
                "suc", "html", System.currentTimeMillis() - presenter.startTime, "",
                presenter.extraParams()
            )
            EventTrack.trackAdDraw(
                "suc", "html", System.currentTimeMillis() - presenter.startTime, "",
                presenter.extraParams()
            )
        }

    }

    override fun onPlayComplete() {
        // Swaps to the static layout first; showMaterial starts a countdown there with the ad's
        // skipAfter. The calls below either replace the view with the HTML end card or restart the
        // countdown with the end-page value.
        playMedia()
        if (!TextUtils.isEmpty(mAdContent.htmlVastCode)) {
            loadHtml(mAdContent, mAdContent.htmlVastCode)
        } else {
            presenter.state = "static"
            // startCountDown resets showTimes, so the end-page skipAfter replaces the value just
            // set by showMaterial.
            startCountDown(presenter.skipAfter)
            isFinalPage = true
        }
    }

    override fun onImageReady(resource: Drawable?) {
        // For static ads, the image being ready is the impression. For any ad, a bitmap image also
        // becomes the blurred background of both media views.
        if (mAdContent.showType == "static") {
            presenter.onAdExposure()
            presenter.omAction?.setResourceLoad(true)
            presenter.omAction?.loadAndImp()
            onAdImpression()
        }
        if (resource is BitmapDrawable) {
            adMedia?.setBgFuzzy(resource.bitmap)
            fullMediaView?.setBgFuzzy(resource.bitmap)
        }
    }

    override val canClose: Boolean
        get() = presenter.closeEnabled && isFinalPage

    override fun destroy() {
        super.destroy()
        fullMediaView?.mediaView?.release()
        adWebView?.destroy()
        // 销毁OM SDK相关操作
        presenter.omAction?.destroyAction()
        presenter.listener = null
        // Drops this ad's entry from the shared InterstitialAd.listeners registry by listenerId.
        InterstitialAd.listeners.remove(presenter.adContent.listenerId)
    }

    override fun setAdListener(listener: AdListener?) {
        // Accepts null; a non-null listener that is not an InterstitialAdListener makes the cast
        // throw.
        presenter.listener = listener as InterstitialAdListener?
    }

    override fun resume() {
        fullMediaView?.mediaView?.resume()
        if (!isFirstRun && canTimeDown) {
            // stop removes the pending tick after that tick's decrement already happened. Adding
            // one back and posting at once keeps the count: a paused showTimes of 2 becomes 3, and
            // the immediate run puts it back to 2.
            showTimes++
            FlatAdSDK.mainHandler.post(runnable)
        }
        isFirstRun = false
        // 从落地页返回的，需要重新获取推荐页面
        val callback: (List<AdContent?>) -> Unit = {
            moreApp?.setData(it)
            if (bar != null) {
                // Layouts with a rating bar hide the description once recommendations arrive.
                adDesc?.visibility = GONE
            }
        }
        // Fetches recommendations at most once per view, only after an ad click set pendingLoad
        // and only while the static page is shown.
        if (presenter.pendingLoad && !presenter.moreAppLoaded && presenter.state == "static") {
            presenter.moreAppLoaded = true
            val map = HashMap<String, String>()
            if (presenter.adContent.appCategory == null) {
                // A missing category is sent as an empty refer_cate rather than left out.
                map["refer_cate"] = ""
            } else {
                map["refer_cate"] = presenter.adContent.appCategory
            }
            map["unitid"] = presenter.adContent.moreAppTagId
            MoreAppRequest(context, presenter.adContent.moreAppTagId, presenter.adContent.adType)
                .request(map, MoreAppCallback(callback))
        }
    }

    /**
     * Pauses the video and freezes the countdown; resume continues both.
     */
    override fun stop() {
        fullMediaView?.mediaView?.pause()
        FlatAdSDK.mainHandler.removeCallbacks(runnable)
    }

    override fun bindAdContent(adContent: AdContent) {
        mAdContent = adContent
        materialType = adContent.showType

        // Created before the presenter receives the content and assigned to presenter.omAction
        // further down.
        val createAction = FlatInterstitialAction.create(this)
        presenter.adContent = adContent
        presenter.omInfo.apply {
            vendorKey = adContent.omSDKInfo.vendorKey
            verificationParameters = presenter.adContent.omSDKInfo.verificationParameters
            verifyUrl = presenter.adContent.omSDKInfo.verifyUrl
        }
        presenter.omAction = createAction
        presenter.showType = mAdContent.showType
        // End-page skip time, used when a static page follows a video.
        presenter.skipAfter = mAdContent.endpageSkipAfter
        // 没有图片时默认横屏，否则按首张图片宽高判断
        val images = presenter.adContent.image
        var isLandscape = AdUtils.isLandscape(images)
        if (!isLandscape) {
            val image = images[0]
            // Height <= width counts as landscape, so a square 720x720 image picks the landscape
            // views, as does 1200x628.
            isLandscape = image.h <= image.w
        }
        presenter.adContent.isLandscape = isLandscape

        closeView = findViewById(R.id.flat_layout_close)
        closeView?.setOnClickListener(this)
        // Hidden until a countdown ends or an error path shows it.
        closeView?.visibility = GONE
        closeView?.findViewById<TextView>(R.id.flat_tv_count_down)?.visibility = GONE


        //竖版，横版
        val infoView =
            if (mAdContent.isLandscape) {
                // initAdViews sets mContainer, adMedia and the text views filled below, so it must
                // run before them.
                initAdViews(R.id.flat_landscape, R.id.flat_landscape_media, R.id.flat_landscape_detail)
                findViewById<AdInfoView>(R.id.flat_landscape_info)
            }else {
                initAdViews(R.id.flat_portrait, R.id.flat_portrait_media, R.id.flat_portrait_detail)
                findViewById<AdInfoView>(R.id.flat_portrait_info)
            }
        infoView.bindClick(mAdContent, "interstitial")

        fullInfo = findViewById(R.id.flat_full_info)
        fullInfo?.bindClick(mAdContent, "interstitial")



        moreApp = findViewById(R.id.flat_more_app)
        val config = resources.configuration
        // The more-app layout follows the device orientation, not the orientation chosen from the
        // image.
        moreApp?.setup("interstitial", config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        fullMediaView = findViewById(R.id.flat_full_media)
        fullMediaView?.setOnClickListener(this)

        adTitle?.text = mAdContent.title
        adDesc?.text = mAdContent.desc
        if (!TextUtils.isEmpty(mAdContent.adBtn)) {
            adBtn?.text = mAdContent.adBtn
        } else {
            // Default button text when the ad gives none.
            adBtn?.text = "Install"
        }



        // Only some detail layouts contain a score view; bar stays null otherwise, which the
        // resume callback checks.
        if (null != adScore) {
            adScore?.findViewById<TextView>(R.id.flat_tv_score)
                ?.text = "(${mAdContent.rating})"
            bar = adScore?.findViewById(R.id.flat_rb_score)
            bar?.setStar(mAdContent.rating)
        }
    }

    /**
     * Restarts from `times` seconds and hides close until the runnable reaches zero.
     */
    fun startCountDown(times: Int) {
        canTimeDown = true
        showTimes = times
        presenter.closeEnabled = false
        closeView?.visibility = GONE
        FlatAdSDK.mainHandler.post(runnable)
    }

    /**
     * isStatic shows the image container as the final page; otherwise the video plays in the full
     * media view. isEnd picks the end-page skip time over the ad's own.
     */
    fun showMaterial(ad: AdContent, isStatic: Boolean, isEnd: Boolean) {
        val media = adMedia?.mediaView
        mainImage = media?.centerImage

        // The ad image is loaded once per view, whichever mode comes first.
        if (!presenter.initialized) {
            loadAdImage()
            presenter.initialized = true
        }

        if (isStatic) {
            // The first static display switches layouts and creates the OM image event; later
            // calls only restart the countdown.
            if (!presenter.staticShown) {
                fullMediaView?.visibility = GONE
                presenter.state = "static"
                mContainer?.visibility = VISIBLE
                isFinalPage = true
                // omStarted is shared with loadHtml, so at most one of the OM image event, the OM
                // video event or the OM script injection starts per view.
                if (!presenter.omStarted) {
                    // 创建OM图片广告
                    presenter.omStarted = true
                    presenter.omAction?.createOmNativeEvent(presenter.omInfo)
                }

                media?.showCenterImage(ad)
            }
            presenter.staticShown = true

            if (isEnd) {
                startCountDown(presenter.skipAfter)
            } else {
                startCountDown(presenter.adContent.skipAfter)
            }
        } else {
            fullMediaView?.also {
                it.visibility = VISIBLE
                presenter.state = "video"
                closeView?.visibility = GONE
                fullInfo?.visibility = VISIBLE
                mContainer?.visibility = GONE
                it.mediaView?.also { media ->
                    presenter.omStarted = true
                    presenter.omAction?.createOmVideoEvent(
                        presenter.omInfo, MediaEventWrapper(
                            media
                        )
                    )
                    // Plays without an end image; the static page is shown by playMedia instead.
                    media.finalImageShow = false
                    media.adsCacheType = adsCacheType
                    media.setAdStateListener(this)
                    media.play(ad, "interstitial", false)
                }
            }
        }
    }

    override fun showAd(ad: AdContent?) {
        if (ad == null) {
            FLog.openLogError("Interstitial Ad null data!")
            return
        }

        bindAdContent(ad)

        // bindAdContent has already run, so the content stays bound even when the type is rejected
        // here.
        if (!isValidShowType(presenter.showType)) {
            FLog.openLogError("Interstitial show type is null or empty! , showType :${presenter.showType}")
            return
        }

        when (presenter.showType) {
            "static" -> {
                materialType = "static"
                showMaterial(mAdContent, true, false)
            }
            "video", "vast" -> {
                materialType = "video"
                showMaterial(mAdContent, false, false)
                // The task type tells presenter.timeoutRunnable which failure to handle;
                // onVideoStart cancels it if playback starts within 5000 ms.
                presenter.timeoutTask = VideoTimeoutTask(this)
                FlatAdSDK.mainHandler.postDelayed(
                    presenter.timeoutRunnable,
                    5000L
                )

            }
            "html" -> {
                materialType = "html"
                // A null html string loads as an empty page.
                loadHtml(mAdContent, mAdContent.html ?: "")
                presenter.timeoutTask = HtmlTimeoutTask(this)
                // Cancelled by onHtmlLoaded; otherwise HtmlTimeoutTask handles the failure after
                // 5000 ms.
                FlatAdSDK.mainHandler.postDelayed(
                    presenter.timeoutRunnable,
                    5000L
                )

            }
        }
    }

    fun playMedia() {
        // Only the first call releases the player and swaps to the static layout; later calls just
        // mark the video as played.
        if (isFirstShow) {
            isFirstShow = false
            fullMediaView?.mediaView?.release()
            fullMediaView?.visibility = GONE
            fullInfo?.visibility = GONE
            showMaterial(mAdContent, true, false)
        }
        isPlayed = true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A click on the ad body records it and sets pendingLoad, so the next resume fetches
            // more-app recommendations.
            R.id.flat_landscape, R.id.flat_portrait, R.id.flat_full_media -> {
                handleAdClick(CloseClickAction(this))
                presenter.pendingLoad = true
            }

            R.id.flat_layout_close -> {
                // Clicks on close do nothing while the countdown runs.
                if (presenter.closeEnabled) {
                    EventTrack.trackClose(AdUtils.createEventParams("interstitial", mAdContent, id))
                    stop()
                    // Close finishes the Activity only in static or error state, or in HTML state
                    // with no image. Otherwise it moves on to the next page.
                    when (presenter.state) {
                        "static", "error" -> {
                            presenter.onAdClose()
                            (context as Activity).finish()
                        }

                        "video" -> {
                            playMedia()
                            // With neither VAST HTML nor an h5Link, the static page is the last
                            // page; otherwise loadHtml runs, and it prefers h5Link when one is
                            // set.
                            if (TextUtils.isEmpty(mAdContent.htmlVastCode) && TextUtils.isEmpty(mAdContent.h5Link)) {
                                isFinalPage = true
                                presenter.state = "static"
                            }else {
                                loadHtml(mAdContent, mAdContent.htmlVastCode)
                            }
                        }

                        "html" -> {
                            if (mAdContent.firstImageUrl.isNullOrEmpty()) {
                                presenter.onAdClose()
                                (context as Activity).finish()
                            } else {
                                // Clears the URL stored by onUrlClick before falling back to the
                                // static page.
                                mAdContent.htmlClickUrl = ""
                                webContainer?.visibility = View.GONE
                                showMaterial(mAdContent, true, false)
                                presenter.state = "static"
                                isFinalPage = true
                                fullInfo?.visibility = GONE
                            }

                        }
                    }
                }
            }

        }

    }


    /**
     * Takes the container, media and detail ids of one orientation and stores that layout's views
     * in the fields that bindAdContent fills.
     */
    fun initAdViews(container: Int, media: Int, detail: Int) {
        mContainer = findViewById(container)
        mContainer?.also { setTouchListener(it) }
        findViewById<View>(container).also {
            it.visibility = VISIBLE
            it.setOnClickListener(this)
        }
        adMedia = findViewById(media)
        val child = findViewById<View>(detail)
        adTitle = child.findViewById(R.id.flat_tv_title)
        adDesc = child.findViewById(R.id.flat_tv_desc)
        adBtn = child.findViewById(R.id.flat_tv_btn)
        iconImage = child.findViewById(R.id.flat_iv_icon)

        adScore = child.findViewById(R.id.flat_score)
    }

    /**
     * Sets state to "html" and inflates a fresh web view into flat_web on each call.
     */
    fun loadHtml(ad: AdContent, html: String) {
        presenter.state = "html"
        webContainer = findViewById(R.id.flat_web)
        webContainer?.visibility = VISIBLE
        try {
            val webView = inflate(context, R.layout.flat_layout_webview, null)
            webContainer?.addView(
                webView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            adWebView = findViewById(R.id.flat_ad_web_view)
            val info = findViewById<AdInfoView>(R.id.flat_web_info)
            info.bindClick(mAdContent, "interstitial")

        } catch (e: Exception) {
            e.printStackTrace()
            // On inflate failure the close view is shown and nothing is loaded.
            isInflateError = true
        }
        if (isInflateError) {
            closeView?.visibility = VISIBLE
            return
        }
        // Close waits for the countdown that onHtmlLoaded starts.
        presenter.closeEnabled = false
        //判断 H5 link 是否有效，如果无效，走loadDataWithBaseURL 形式加载
        setTouchListener(adWebView)

        adWebView?.apply {
            loadAd("interstitial", ad, this@InterstitialAdViewKt, object : ClickCallback {
                // A click inside the page records the click and stores its URL on the content
                // before handleAdClick runs.
                override fun onUrlClick(clickUrl: String) {
                    presenter.onAdClick()
                    presenter.adContent.htmlClickUrl = clickUrl
                    handleAdClick(null)
                }

            })
            // A non-empty h5Link is loaded as a URL and the html argument is ignored.
            if (!ad.h5Link.isNullOrEmpty()) {
                loadUrl(ad.h5Link)
            } else {
                // The OM script is injected only if no OM event has started yet. The raw html is
                // used when there is no OM action or the injection returns null.
                val rHtml = if (!presenter.omStarted) {
                    presenter.omStarted = true
                    presenter.omAction?.run {
                        getInjectScriptHtml(this@InterstitialAdViewKt.context, html) ?: html
                    }?:html
                } else {
                    html
                }
                loadDataWithBaseURL("blarg://ignored", rHtml, "text/html", "utf-8", null)
            }
        }
    }

    override fun showCloseButton() {
        // Enables close at once but leaves isFinalPage unchanged, so canClose may still be false.
        presenter.closeEnabled = true
        closeView?.visibility = VISIBLE
    }
}
