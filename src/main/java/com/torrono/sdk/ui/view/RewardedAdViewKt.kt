/*
 * Shows a full-screen rewarded ad: a video or VAST creative, or an HTML creative, with a
 * one-second countdown on the SDK main handler that controls when the ad can be closed and when
 * the reward is granted. showAd first calls bindContent, which picks the portrait or landscape
 * views, and then either plays the video in the full media view or loads HTML through loadHtml.
 * The playback and web callbacks (onPlayStart, onPlayComplete, onLoadSuccess, onLoadFail,
 * onPlayError) update the shared remainSec, isTimeDown, isFinalPage, isFirstMaterial and
 * presenter.state. The close branch of onClick reads those values to choose between finishing the
 * activity, moving to an end page, or asking for confirmation. bindContent must run before the
 * other methods, because they read mAdContent.
 */
package com.torrono.sdk.ui.view

import torrono.impl.core.module.common.format.DateFormats
import torrono.impl.core.module.web.view.callback.AdEventListener
import torrono.impl.core.module.web.view.callback.ClickCallback
import torrono.impl.core.presenter.RewardedPresenter
import torrono.impl.core.state.AdTrackerHolder
import torrono.impl.core.track.RewardTracker
import torrono.impl.core.ui.dialog.CloseDialog
import torrono.impl.core.ui.listener.CloseDialogListener
import torrono.impl.core.util.AdUtils
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.builder.RewardedAd
import com.torrono.sdk.callback.AdListener
import com.torrono.sdk.callback.RewardedAdListener
import com.torrono.sdk.channel.channel.omsdk.action.FlatRewardAction
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.core.domain.ad.AdWebView
import com.torrono.sdk.R
import kotlin.math.min

class RewardedAdViewKt @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FullBaseView(context, attributeSet, defStyleAttr), AdTrackerHolder, View.OnClickListener,
    AdEventListener {
    /**
     * The presenter is keyed by this view's id as a string and holds the ad state string ("video",
     * "html" or "static") that the close handling switches on.
     */
    private val presenter = RewardedPresenter(id.toString())
    private var mContainer: View? = null
    private var adMedia: AdMediaView? = null
    private var adTitle: TextView? = null
    private var adDesc: TextView? = null
    private var adBtn: TextView? = null
    private var closeText: TextView? = null
    private var closeImage: ImageView? = null
    private var fullMediaView: AdMediaView? = null
    private var fullInfo: AdInfoView? = null
    private var moreApp: AdMoreAppView? = null
    private var adWebView: AdWebView? = null
    private var webContainer: ViewGroup? = null
    /**
     * Makes sure the runnable grants the reward only the first time the countdown reaches zero.
     */
    private var isFirstReport = true
    private var adScore: View? = null
    /**
     * Seconds still to show; only the runnable decrements it, once per tick.
     */
    private var remainSec = 0
    private var html: String? = null
    /**
     * Becomes true when the countdown ends, or right away on a load or play failure; the close
     * button acts only once this is true.
     */
    private var isTimeDown = false
    private var isShowVast = false
    /**
     * The first resume call does not restart the countdown; later calls do.
     */
    private var isFirstRun = true

    private var bar: RatingBar? = null
    /**
     * Suffix added after the number in the countdown text; end pages switch it to " seconds".
     */
    private var timeDescribe: String = " seconds Remaining"

    private var curMaterial: String? = null

    /**
     * Set in onPlayStart; resume uses it to decide whether to restart the countdown.
     */
    private var isPlayer = false
    private var isPlayed = false
    /**
     * Stays true until the video completes; onLoadSuccess uses the reward's remain_sec while it is
     * true and skipAfter after that.
     */
    private var isFirstMaterial = true
    private var isRewarded = false
    /**
     * After a playback error the reward is withheld, and the close button finishes the activity
     * directly.
     */
    private var isVideoError = false
    private var dialog: CloseDialog? = null
    /**
     * Set when playback starts while the activity is not in the foreground; resume then starts the
     * countdown that was put off.
     */
    private var isBackground = false

    init {
        initView()
    }

    override fun showAd(adContent: AdContent?) {
        // Null content only logs an error and returns, so nothing is bound.
        adContent ?: let {
            FLog.openLogError("Rewarded Ad null data!")
            return
        }
        bindContent(adContent)
        val showType: String? = presenter.showType
        // The show type is checked after binding, because presenter.showType comes from the
        // content that was just bound.
        if (!isShowTypeValid(showType)) {
            FLog.openLogError("Rewarded show type is null or empty! , showType :${presenter.showType}")
            return
        }
        when (showType) {
            "video", "vast" -> {
                materialType = "video"
                val ad = mAdContent
                val mediaView = adMedia?.mediaView
                mainImage = mediaView?.centerImage
                if (!presenter.started) {
                    presenter.started = true
                    onMaterialShown()
                    mediaView?.let {
                        it.setAdStateListener(this)
                        it.showCenterImage(ad)
                    }
                }
                presenter.state = "video"
                isShowVast = true
                // The full-screen player is shown and the detail container hidden; playback
                // callbacks come back to this view as its AdStateListener.
                fullMediaView?.run {
                    visibility = VISIBLE
                    presenter.state = "video"
                    fullInfo?.visibility = VISIBLE
                    setOnClickListener(this@RewardedAdViewKt)
                    val view = this.mediaView
                    view?.let {
                        presenter.createOmVideoEvent(it)
                        mContainer?.visibility = GONE
                        it.finalImageShow = false
                        it.setAdStateListener(this@RewardedAdViewKt)
                        it.play(mAdContent, "reward", false)
                     }
                }
            }
            "html" -> {
                // A null html body is loaded as an empty string.
                materialType = "html"
                loadHtml(mAdContent.html ?: "")
            }
        }
    }

    override fun onRenderFail(code: Int, msg: String?) {}

    override fun onLoadSuccess() {
        // Only HTML creatives report exposure here; video reports it in onPlayStart.
        if (mAdContent.showType == "html") {
            presenter.onAdExposure()
        }
        // Any tick chain still pending is cancelled before a new countdown starts, so only one
        // chain runs.
        FlatAdSDK.mainHandler.removeCallbacks(runnable)
        // The first creative counts down the reward's remain_sec; an HTML end page after the video
        // counts down skipAfter with the close icon hidden.
        if (isFirstMaterial) {
            startCountdown(mAdContent.rewardInfo.remain_sec)
        } else {
            timeDescribe = " seconds"
            closeImage?.visibility = GONE
            startCountdown(mAdContent.skipAfter)
        }
        // With no first image URL the HTML page is the last page, so canClose can return true once
        // the countdown ends.
        if (mAdContent.firstImageUrl.isNullOrEmpty()) {
            isFinalPage = true
        }
        adWebView?.let {
            presenter.htmlSessionUpdate(it)
        }
        // Elapsed times are measured from startTime, which onLoadStart sets.
        EventTrack.trackAdResPullHtml("suc", "html", System.currentTimeMillis() - presenter.startTime, "", presenter.pageId, presenter.buildTrackParams())
        EventTrack.trackAdDrawHtml("suc", "html", System.currentTimeMillis() - presenter.startTime, "", presenter.pageId, presenter.buildTrackParams())
    }

    /**
     * start count down timer
     */
    fun startCountdown(skipNum: Int) {
        // Example: skipNum 3 shows "3", "2" and "1" one second apart, and the next tick finds zero
        // and reveals the close icon, about three seconds after the start.
        remainSec = skipNum
        closeText?.visibility = VISIBLE
        isTimeDown = false
        FlatAdSDK.mainHandler.post(runnable)
    }

    fun bindContainer(container: Int, media: Int, detail: Int) {
        // Clicks on the chosen container go to onClick, which treats them as ad clicks.
        mContainer = findViewById(container)
        findViewById<View>(container).run {
            visibility = VISIBLE
            setOnClickListener(this@RewardedAdViewKt)
        }
        adMedia = findViewById(media)
        // Inside run the receiver is the detail view, so these lookups search only that subtree.
        findViewById<View>(detail).run {
            iconImage = findViewById(R.id.flat_iv_icon)
            adTitle = findViewById(R.id.flat_tv_title)
            adDesc = findViewById(R.id.flat_tv_desc)
            adBtn = findViewById(R.id.flat_tv_btn)
            adScore = findViewById(R.id.flat_score)
        }
    }

    override fun onLoadStart() {
        presenter.startTime = System.currentTimeMillis()
        EventTrack.trackAdResPullHtml("start", "html", 0L, "", presenter.pageId, presenter.buildTrackParams())
        EventTrack.trackAdDrawHtml("start", "html", 0L, "", presenter.pageId, presenter.buildTrackParams())
    }

    fun bindContent(adContent: AdContent) {
        mAdContent = adContent
        materialType = adContent.showType
        presenter.bindContent(adContent, FlatRewardAction.create(this))
        presenter.isLandscape()
        // The countdown text and the close icon are looked up inside the close layout.
        findViewById<View>(R.id.flat_layout_close).apply {
            setOnClickListener(this@RewardedAdViewKt)
            closeText = findViewById(R.id.flat_tv_count_down)
            closeImage = findViewById(R.id.flat_iv_close)
        }
        // The content's landscape flag, not the device orientation, chooses which layout set is
        // bound.
        if (mAdContent.isLandscape) {
            bindContainer(R.id.flat_landscape,R.id.flat_landscape_media,R.id.flat_landscape_detail )
            findViewById<AdInfoView>(R.id.flat_landscape_info).bindClick(mAdContent, "reward")
        } else {
            bindContainer(R.id.flat_portrait,R.id.flat_portrait_media,R.id.flat_portrait_detail)
            findViewById<AdInfoView>(R.id.flat_portrait_info).bindClick(mAdContent, "reward")
        }
        fullInfo = findViewById<AdInfoView?>(R.id.flat_full_info)?.apply {
            bindClick(mAdContent, "reward")
        }

        moreApp = findViewById(R.id.flat_more_app)
        // The more-apps view, unlike the flag above, is set up with the current device
        // orientation.
        moreApp?.setup("interstitial", resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

        adTitle?.text = mAdContent.title
        adDesc?.text = mAdContent.desc
        fullMediaView = findViewById(R.id.flat_full_media)
        // The button text falls back to "Install" when the content gives none.
        adBtn?.text = if (!TextUtils.isEmpty(mAdContent.adBtn)) mAdContent.adBtn else "Install"
        closeText?.text = "${mAdContent.skipAfter} seconds Remaining"
        // The rating appears both as text in parentheses and on the rating bar.
        adScore?.run {
            findViewById<TextView>(R.id.flat_tv_score).text = "(" + mAdContent.rating + ")"
            bar = adScore?.findViewById(R.id.flat_rb_score)
            bar?.setStar(mAdContent.rating)
        }
    }

    fun initView() {
        // Called from init, so the inflated child views exist before any findViewById lookup.
        logAdType = "reward"
        FrameLayout.inflate(context, R.layout.flat_layout_rewarded_kt, this)
    }

    /**
     * load html content
     *
     * @param html html content
     */
    fun loadHtml(html: String) {
        // Sets the state to "html" so that a later close press hides the web page or moves to the
        // image end page.
        presenter.state = "html"
        webContainer = findViewById<ViewGroup>(R.id.flat_web)?.apply {
            visibility = VISIBLE
        }
        try {
            // The web view layout is inflated on its own and added to fill the container; an
            // exception sets isInflateError, and the method returns before any loading.
            FrameLayout.inflate(context, R.layout.flat_layout_webview, null).also {
                webContainer?.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            adWebView = findViewById(R.id.flat_ad_web_view)
            findViewById<AdInfoView>(R.id.flat_web_info).bindClick(mAdContent, "reward")
        } catch (e: Exception) {
            e.printStackTrace()
            isInflateError = true
        }
        if (isInflateError) {
            return
        }

        setTouchListener(adWebView)
        adWebView?.loadAd(
            adType = "reward",
            adContent = mAdContent,
            listener = this@RewardedAdViewKt,
            clickCallback = object : ClickCallback {
                // A URL click in the page is recorded on the presenter before the click is
                // performed and reported.
                override fun onUrlClick(url: String) {
                    presenter.setHtmlClickUrl(url)
                    performAdClick(null)
                    presenter.onAdClick()
                }
            }
        )
        // A non-empty h5Link is loaded instead of the html argument; otherwise the presenter wraps
        // the HTML with an injected script and loads it as data.
        if (!mAdContent.h5Link.isNullOrEmpty()) {
            adWebView?.loadUrl(mAdContent.h5Link)
        } else {
            adWebView?.loadDataWithBaseURL(
                "blarg://ignored",
                presenter.getInjectScriptHtml(context, html),
                "text/html",
                "utf-8",
                null
            )
        }
    }

    override fun canClose(): Boolean {
        // Closing needs both the countdown to be over and the current page to be the final one.
        return isTimeDown && isFinalPage
    }

    override fun stop() {
        // remainSec is kept, so resume can continue the countdown from where it stopped.
        fullMediaView?.mediaView?.pause()
        FlatAdSDK.mainHandler.removeCallbacks(runnable)
    }

    override fun resume() {
        fullMediaView?.mediaView?.resume()
        if (isBackground) {
            // Starts the countdown that onPlayStart put off while the app was in the background.
            startTimer()
            isBackground = false
        }
        // Each tick shows remainSec and then decrements it, so one second is added back: if "5"
        // was shown before the pause, remainSec is 4, and the restart shows "5" again instead of
        // skipping it.
        if (!isFirstRun && (!isVideoError && isPlayer) || (!isFirstRun && mAdContent.showType == "html")) {
            FlatAdSDK.mainHandler.removeCallbacks(runnable)
            remainSec += 1
            FlatAdSDK.mainHandler.post(runnable)
        }
        isFirstRun = false
        // More-app data is requested on every resume; the description is hidden whenever a rating
        // bar was found.
        presenter.getMoreAppData(context) {
            moreApp?.setData(it)
            bar?.run {
                adDesc?.visibility = GONE
            }
        }
    }

    fun rewardUser() {
        // Grants the reward at most once and never after a playback error; with no listener a
        // tracking event is sent instead of the callback.
        if (!isRewarded) {
            if(!isVideoError){
                presenter.rewardListener?.onUserEarnedReward() ?: let {
                    EventTrack.trackWithoutListener("onUserEarnedReward","reward")
                }
                RewardTracker.reportReward(mAdContent)
                isRewarded = true
            }

        }
    }

    override fun onPlayComplete() {
        // The player is released and the detail container shown, the reward granted, and the
        // countdown cancelled before the end page is chosen.
        fullMediaView?.mediaView?.release()
        fullMediaView?.visibility = GONE
        mContainer?.visibility = VISIBLE
        fullInfo?.visibility = GONE
        rewardUser()
        FlatAdSDK.mainHandler.removeCallbacks(runnable)
        isPlayed = true
        // Any later onLoadSuccess now counts down skipAfter instead of remain_sec.
        isFirstMaterial = false
        // Closes a confirmation dialog that may still be open from an early close press.
        dialog?.dismiss()
        dialog = null
        // With no VAST HTML and no h5Link the static image becomes the final page with its own
        // countdown; otherwise an HTML end page is loaded.
        if(TextUtils.isEmpty(mAdContent.htmlVastCode) && TextUtils.isEmpty(mAdContent.h5Link)){
            timeDescribe = " seconds"
            closeImage?.visibility = GONE
            startCountdown(EndPageSkipTime)
            presenter.state = "static"
            isFinalPage = true
        }else{
            loadHtml(mAdContent.htmlVastCode ?: "")
        }
    }

    fun startTimer() {
        // Showing the countdown text is posted to the main handler.
        FlatAdSDK.mainHandler.post { closeText?.visibility = VISIBLE }
        mAdContent.rewardInfo?.let { it ->
            val step = if (mAdContent.showType == "vast") {
                min(
                    DateFormats.toSeconds(mAdContent.duration),
                    mAdContent.rewardInfo.remain_sec
                )
            } else {
                it.remain_sec
            }
            startCountdown(step)
        }
    }

    private val runnable: Runnable = object : Runnable {
        override fun run() {
            // Posts itself again every 1000 ms while time remains, so it keeps running until it
            // reaches zero or is removed.
            if (remainSec > 0) {
                FlatAdSDK.mainHandler.postDelayed(this, 1000)
                closeText?.text = "${remainSec}${timeDescribe}"
                remainSec--
            } else {
                if (isFirstReport) {
                    isFirstReport = false

                    rewardUser()
                }
                isTimeDown = true
                closeText?.visibility = GONE
                closeImage?.visibility = VISIBLE
            }
        }
    }

    override fun onLoadFail(msg: String?) {
        EventTrack.trackAdResPullHtml("fail", "html", System.currentTimeMillis() - presenter.startTime, msg ?: "", presenter.pageId, presenter.buildTrackParams())
        EventTrack.trackAdDrawHtml("fail", "html", System.currentTimeMillis() - presenter.startTime, msg ?: "", presenter.pageId, presenter.buildTrackParams())

        // A failed load marks the countdown as over and the page as final, so the close button
        // works at once.
        isTimeDown = true
        isFinalPage = true
        closeImage?.visibility = VISIBLE
        closeText?.visibility = GONE
    }

    override fun onImageLoaded(drawable: Drawable) {
        // Only bitmap drawables are used, as the blurred background of both media views.
        if (drawable is BitmapDrawable) {
            adMedia?.setBgFuzzy(drawable.bitmap)
            fullMediaView?.setBgFuzzy(drawable.bitmap)
        }
    }

    override fun onPlayStart(duration: Long) {
        // The context must be an Activity; outside the foreground the countdown and the exposure
        // report wait for resume.
        if (AdUtils.isForeground(context, (context as Activity).localClassName)) {
            startTimer()
            presenter.onAdExposure()
        } else {
            isBackground = true
        }
        notifyPlayStarted()
        presenter.rewardAction?.doAdEventLoad()
        presenter.rewardAction?.setPlay(true)
        isPlayer = true
    }

    fun closeAd() {
        // Removes the listener stored for this ad before the presenter reports the close and the
        // activity finishes.
        RewardedAd.listeners.remove(mAdContent.listenerId)
        presenter.onAdClose()
        (context as Activity).finish()
        mContainer?.visibility = GONE
        fullMediaView?.mediaView?.release()
    }

    override fun destroy() {
        super.destroy()
        fullMediaView?.mediaView?.release()
        adWebView?.destroy()
        presenter.destroy()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Taps on the media areas count as ad clicks, and the presenter reports them from the
            // click callback.
            R.id.flat_portrait, R.id.flat_landscape, R.id.flat_full_media -> {
                performAdClick(object : ClickCallback {
                    override fun onUrlClick(url: String) {
                        presenter.onAdClick()
                    }

                })
                presenter.clickPending = true
            }
            R.id.flat_layout_close -> {
                // A close event is tracked on every press, even before the countdown ends.
                EventTrack.trackClose(AdUtils.buildEventParams("reward", mAdContent, id))
                if (isTimeDown) {
                    stop()
                    // After a playback error the ad closes straight away, whatever the state.
                    if(isVideoError){
                        closeAd()
                    }else{
                        when (presenter.state) {
                            "static" -> closeAd()
                            "html" -> {
                                // With no image end page the HTML page was the last one, so the ad
                                // closes; otherwise the view switches to the static image page and
                                // starts a new countdown.
                                webContainer?.visibility = GONE
                                if (mAdContent.firstImageUrl.isNullOrEmpty()) {
                                    closeAd()
                                } else {
                                    // leave the html page and show the static image end page
                                    mAdContent.htmlClickUrl = ""
                                    val mediaView = adMedia?.mediaView
                                    mainImage = mediaView?.centerImage
                                    if (!presenter.started) {
                                        presenter.started = true
                                        onMaterialShown()
                                        mediaView?.let {
                                            it.setAdStateListener(this@RewardedAdViewKt)
                                            it.showCenterImage(presenter.adContent)
                                        }
                                    }
                                    presenter.state = "static"
                                    closeImage?.visibility = GONE
                                    startCountdown(EndPageSkipTime)
                                    fullMediaView?.visibility = GONE
                                    fullInfo?.visibility = GONE
                                }
                            }
                            "video" -> onPlayComplete()
                        }
                    }

                } else {
                    // Before the countdown ends, a confirmation dialog is shown during video or
                    // HTML, unless one is already added; this needs an AppCompatActivity context.
                    if (presenter.state == "video" || mAdContent.showType == "html") {
                        if (dialog?.isAdded != true) {
                            dialog = CloseDialog()
                            dialog?.apply {
                                listener = CloseDialogListener(this@RewardedAdViewKt)
                                show(
                                    (context as AppCompatActivity).supportFragmentManager,
                                    "close"
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun setAdListener(listener: AdListener) {
        // Any listener that is not a RewardedAdListener throws a ClassCastException here.
        presenter.rewardListener = listener as RewardedAdListener
    }

    override fun onPlayError() {
        // Marks the countdown as over so the close button works, and sets isVideoError so that
        // closing finishes the ad and no reward is granted.
        isVideoError = true
        isTimeDown = true
        FlatAdSDK.mainHandler.removeCallbacks(runnable)
        presenter.onAdFailedToShow()
        closeText?.visibility = GONE
        fullMediaView?.mediaView?.release()
    }

}
