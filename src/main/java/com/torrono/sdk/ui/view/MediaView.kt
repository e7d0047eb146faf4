/*
 * Plays an ad's video inside a FrameLayout and reports its progress to event tracking, tracker
 * URLs and an optional FlatMediaAction. play() builds a VideoPlayer that matches
 * BuildConfig.exoplayerVersion, loads the cached or online URL and sends the start events.
 * startPlayback() later hides the cover, sends the success events and impression trackers, and
 * starts progressRunnable, which polls the player every 500 ms on the main looper and reports the
 * 20, 50 and 70 percent and finish milestones at most once each. play() must run before
 * startPlayback(), updateMuteState() and the mute toggle, because they dereference videoPlayer and
 * adContent with !!. The companion's playedMap and currentPositionMap are shared by all instances
 * and keyed by the ad's reqId, and release() reads playedMap to decide whether to show centerImage
 * in place of the video.
 */
package com.torrono.sdk.ui.view

import lib.ads.impl.util.AdUtils
import lib.ads.impl.media.common.net.NetworkUtil
import lib.ads.impl.media.video.DefaultVideoPlayer
import lib.ads.impl.media.video.InternalExoPlayer
import lib.ads.impl.media.video.VideoPlayer
import lib.ads.impl.ui.media.MediaViewListener
import lib.ads.impl.track.RewardTracker
import lib.ads.impl.listener.AdTrackerHolder
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.torrono.sdk.FlatAdSDK
import com.torrono.sdk.R
import com.torrono.sdk.builder.BaseAd
import com.torrono.sdk.channel.channel.omsdk.action.FlatMediaAction
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.core.video.BuildConfig

class MediaView : FrameLayout {

    /**
     * Compared with BaseAd.CACHE_TYPE_CACHED in loadVideo; when they match, native and
     * interstitial ads try the cached video first.
     */
    @JvmField var adsCacheType = 0

    /**
     * Set by play() or showCenterImage(); the polling, mute and playback methods dereference it
     * with !!, so one of these must run first.
     */
    @JvmField var adContent: AdContent? = null
    /**
     * Read from the player in startPlayback; while it stays 0, progressRunnable keeps rescheduling
     * itself but reports no milestones.
     */
    @JvmField var videoDuration: Long = 0
    @JvmField var isMuted = false
    @JvmField var coverImage: ImageView? = null
    @JvmField var soundButton: ImageView? = null
    /**
     * Guards startPlayback so the success events, the impression trackers and the polling start
     * happen once per view; nothing in this class resets it.
     */
    @JvmField var started = false
    /**
     * Fraction of the video played, position divided by duration; 15000 of 30000 ms gives 0.5.
     * setMediaAction also reads it to replay milestones already passed.
     */
    @JvmField var playProgress = 0.0
    @JvmField var hasSoundButton = false
    @JvmField var videoPlayer: VideoPlayer? = null
    @JvmField var adStateListener: AdTrackerHolder? = null
    @JvmField var adType: String? = null
    /**
     * Written only through the companion's setReady.
     */
    @JvmField var ready = false;
    /**
     * Set at the end of play(); startPlayback subtracts it to report how long the video took to
     * start.
     */
    @JvmField var videoStartTime: Long = 0
    @JvmField var mediaAction: FlatMediaAction? = null
    /**
     * Set once progress reaches 0.95 and never cleared here; setMediaAction replays the full
     * milestone sequence when it is true.
     */
    @JvmField var finished = false
    /**
     * Bound to the main looper, so the polling, the cover hiding and the completion work all run
     * on the UI thread.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())

    @JvmField val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            // The runnable keeps reposting itself while progress is at most 1.0; a value above 1.0
            // stops the polling and resets progress to 0.
            if (playProgress <= 1.0) {
                // The repost comes before the position read, so polling goes on while the duration
                // is still 0.
                handler.postDelayed(this, 500)
                if (videoDuration != 0L) {
                    // The latest position is stored in the shared map under this ad's reqId, so
                    // code reading currentPositionMap sees the last polled value.
                    currentPositionMap[adContent!!.reqId] = videoPlayer!!.getCurrentPosition()
                    playProgress =
                        currentPositionMap[adContent!!.reqId]!!.toDouble() / videoDuration.toDouble()
                    // Each quartile is reported once; completion is only checked when no quartile fired
                    when {
                        // A milestone fires only when a poll lands inside its range; a jump from
                        // 0.15 to 0.55 reports 50 and never 20, because progress does not fall
                        // back below 0.5.
                        playProgress >= 0.2 && playProgress < 0.5 && !firstQuartileReported -> {
                            EventTrack.trackVideoPlay(
                                "20",
                                AdUtils.buildTrackParams(adType, adContent, id)
                            )
                            adContent?.video?.let {
                                // Each URL in a non-empty tracker list is reported on its own; an
                                // empty list only skips the reporting, and the milestone is still
                                // marked as done.
                                if (!AdUtils.isEmpty(it.imp2_trackers)) {
                                    for (url in it.imp2_trackers) {
                                        RewardTracker.report("reportVideo2Impressions", url)
                                    }
                                }
                            }
                            mediaAction?.firstQuartile()
                            firstQuartileReported = true
                        }

                        playProgress >= 0.5 && playProgress < 0.7 && !midpointReported -> {
                            EventTrack.trackVideoPlay(
                                "50",
                                AdUtils.buildTrackParams(adType, adContent, id)
                            )
                            adContent?.video?.let {
                                if (!AdUtils.isEmpty(it.imp5_trackers)) {
                                    for (url in it.imp5_trackers) {
                                        RewardTracker.report("reportVideo5Impressions", url)
                                    }
                                }
                            }
                            mediaAction?.midpoint()
                            midpointReported = true
                        }

                        playProgress >= 0.7 && playProgress < 1.0 && !thirdQuartileReported -> {
                            EventTrack.trackVideoPlay(
                                "70",
                                AdUtils.buildTrackParams(adType, adContent, id)
                            )
                            adContent?.video?.let {
                                if (!AdUtils.isEmpty(it.imp7_trackers)) {
                                    for (url in it.imp7_trackers) {
                                        RewardTracker.report("reportVideo7Impressions", url)
                                    }
                                }
                            }
                            mediaAction?.thirdQuartile()
                            thirdQuartileReported = true
                        }

                        // With a 500 ms poll the last reading can fall short of the duration;
                        // 28600 of 30000 ms (0.953) still counts as finished.
                        playProgress >= 0.95 && !finished -> {
                            // Completion is posted to run after this tick. finished is set right
                            // away, so the tick already queued at the top does not post it a
                            // second time.
                            handler.post {
                                onPlaybackFinished()
                            }
                            finished = true
                        }
                    }
                }
            } else {
                playProgress = 0.0
            }
        }

        // These flags live in the runnable object for the life of the view, and play() does not
        // reset them.
        private var firstQuartileReported = false
        private var midpointReported = false
        private var thirdQuartileReported = false
        // Removing pending posts of this runnable stops the polling before completion is reported
        // to the action, the event track, the finish trackers and the listener.
        private fun onPlaybackFinished() {
            handler.removeCallbacks(this)
            mediaAction?.complete()
            EventTrack.trackVideoPlay("finish", AdUtils.buildTrackParams(adType, adContent, id))
            adContent?.video?.let {
                if (!AdUtils.isEmpty(it.impf_trackers)) {
                    for (url in it.impf_trackers) {
                        RewardTracker.report("reportVideoFImpressions", url)
                    }
                }
            }
            if (adStateListener != null) {
                adStateListener!!.onFinish()
            }
            soundButton?.visibility = View.GONE

        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    )

    fun setAdStateListener(adStateListener: AdTrackerHolder?) {
        this.adStateListener = adStateListener
    }

    fun setAdsCacheType(newAdsCacheType: Int) {
        this.adsCacheType = newAdsCacheType
    }

    /**
     * Defaults to true; release() shows centerImage only while it is true.
     */
    @JvmField var finalImageShow = true
    fun setFinalImageShow(finalImageShow: Boolean) {
        this.finalImageShow = finalImageShow
    }

    /**
     * Created once with the view's context and shared by showCenterImage and release.
     */
    @JvmField val centerImage = ImageView(context)

    fun getCenterImage(): ImageView {
        return centerImage
    }

    fun getImage(): ImageView? {
        return coverImage
    }

    /**
     * Acts only when the player exists and is paused, so mediaAction.resume is reported only on a
     * real state change; pause below mirrors this.
     */
    fun resume() {
        val player = videoPlayer
        if (player != null && !player.isPlaying()) {
            player.play()
            mediaAction?.resume()
        }
    }

    fun pause() {
        val player = videoPlayer
        if (player != null && player.isPlaying()) {
            player.pause()
            mediaAction?.pause()
        }
    }

    /**
     * Polling is stopped before the player is released, so the runnable does not read the position
     * of a released player. removeAllViews then takes out the video surface, the cover and the
     * sound button.
     */
    fun release() {
        handler.removeCallbacks(progressRunnable)
        videoPlayer?.release()
        removeAllViews()
        soundButton?.visibility = View.GONE
        if (finalImageShow) {
            // Show the final image only once the video has been played
            val content = adContent
            // The entry is true only after setVideoUrl's ready callback ran while a listener was
            // attached; a missing content or entry counts as not played.
            val played = if (content != null) playedMap[content.reqId] else false
            if (played == true) {
                centerImage.adjustViewBounds = true
                // addView throws if the image already has a parent, so it is added only when
                // detached.
                if (centerImage.parent == null) {
                    addView(centerImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                }
            }
        }
    }

    /**
     * Marks this reqId as not played before loading, so release() shows no final image until the
     * new video reports ready.
     */
    fun play(adContent: AdContent, adType: String, hasSoundButton: Boolean) {
        this.adContent = adContent
        this.hasSoundButton = hasSoundButton
        this.adType = adType
        playedMap[adContent.reqId] = false;

        // Pick the player implementation matching the ExoPlayer version the host app bundles
        val videoPlayer: VideoPlayer = try {
            val exoplayerVersion: Int = BuildConfig.exoplayerVersion
            // The bundled player is used directly, with no reflection.
            if (exoplayerVersion == BuildConfig.EXOPLAYER_INSIDE) {
                FLog.debug("使用内部ExoPlayer", VideoPlayer.Companion)
                val internalPlayer = InternalExoPlayer()
                internalPlayer.init(context)
                internalPlayer
            } else {
                // Each supported external version maps to a player class loaded by name; an
                // unknown version gives null and falls back to DefaultVideoPlayer.
                val className = when (exoplayerVersion) {
                    BuildConfig.EXOPLAYER_2_11_1 -> "com.torrono.sdk.core.video.exov2111.VideoPlayerExo2111Imp"
                    BuildConfig.EXOPLAYER_2_14_1 -> "com.torrono.sdk.core.video.exov2141.VideoPlayerExo2141Imp"
                    BuildConfig.EXOPLAYER_2_16_1 -> "com.torrono.sdk.core.video.exov2161.VideoPlayerExo2161Imp"
                    BuildConfig.MEDIA3_1_0_0 -> "com.torrono.sdk.core.video.exov100.VideoPlayerMedia3Imp"
                    else -> null
                }
                var externalPlayer: VideoPlayer? = null
                if (className != null) {
                    try {
                        FLog.debug("使用外部ExoPlayer:$className", VideoPlayer.Companion)
                        // Only ClassNotFoundException is caught here; a missing constructor or
                        // init method, or a class that is not a VideoPlayer, reaches the outer
                        // catch, which also falls back to DefaultVideoPlayer.
                        val playerClass = Class.forName(className)
                        val playerConstructor = playerClass.getConstructor()
                        playerConstructor.isAccessible = true
                        val instance = playerConstructor.newInstance()
                        // getDeclaredMethod finds init only when the class itself declares it, not
                        // when it is inherited.
                        val initMethod = playerClass.getDeclaredMethod("init", Context::class.java)
                        initMethod.isAccessible = true
                        initMethod.invoke(instance, context)
                        externalPlayer = instance as VideoPlayer
                    } catch (e: ClassNotFoundException) {
                        FLog.error(e)
                    }
                }
                externalPlayer ?: DefaultVideoPlayer()
            }
        } catch (e: Exception) {
            FLog.error(e)
            DefaultVideoPlayer()
        }
        this.videoPlayer = videoPlayer
        // Playback always starts silent; updateMuteState sets the real volume later.
        videoPlayer.setVolume(0f)
        // The first flag is true for native ads. The last flag is true when there is no video
        // metadata or the video is wider than tall: 1280x720 gives true and 720x1280 gives false.
        videoPlayer.addVideoView(
            adType == "native", this, adContent.video == null ||
                    (adContent.video != null && adContent.video.w > adContent.video.h)
        )
        videoPlayer.addListener(MediaViewListener(this))
        // The source is the video URL, otherwise the VAST video URL, otherwise an empty string.
        loadVideo(
            if (!TextUtils.isEmpty(adContent.video?.url))
                adContent.video.url else if (!TextUtils.isEmpty(adContent.vastVideo.url))
                adContent.vastVideo.url else ""
        )
        videoPlayer.prepare()
        // All five start events carry tc 0 and params built from the same type, content and view
        // id.
        EventTrack.trackAdResPullVideo(
            status = "start",
            res = "video",
            tc = 0,
            msg = "",
            url =adContent.video?.url,
            adVideo = getVastType(adContent),
            params = AdUtils.buildTrackParams(adType,adContent,this.getId())
        )
        EventTrack.trackAdDrawVideo(
            status = "start",
            res = "video",
            tc = 0,
            msg = "",
            url =adContent.video?.url,
            adVideo = getVastType(adContent),
            params = AdUtils.buildTrackParams(adType,adContent,this.getId())
        )
        EventTrack.trackVideoPlay(
            status = "start",
            params = AdUtils.buildTrackParams(adType,adContent,this.getId())
        )
        EventTrack.trackAdResPull(
            status = "start",
            res = "video",
            tc = 0,
            msg = "",
            params = AdUtils.buildTrackParams(adType,adContent,this.getId())
        )
        EventTrack.trackAdDraw(
            status = "start",
            res = "video",
            tc = 0,
            msg = "",
            params = AdUtils.buildTrackParams(adType,adContent,this.getId())
        )

        // Stamped after the start events; the success events in startPlayback measure from here.
        videoStartTime = System.currentTimeMillis()
        // When the caller has no sound button of its own, a hidden 50x50 px button is added 36 px
        // from the left and 24 px from the top; updateMuteState makes it visible.
        if (!hasSoundButton) {
            this.soundButton = ImageView(context).apply { visibility = GONE }
            val layoutParams = LayoutParams(50, 50).apply {
                topMargin = 24
                leftMargin = 36
            }
            addView(this.soundButton, layoutParams)
        }
        // Non-native ads get a placeholder cover, which startPlayback hides.
        if (adType != "native")
            showCoverImage()
    }

    /**
     * Shows the static image without playing any video; unlike release(), it checks neither
     * playedMap nor finalImageShow.
     */
    fun showCenterImage(adContent: AdContent) {
        this.adContent = adContent
        centerImage.adjustViewBounds = true
        addView(centerImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun updateMuteState() {
        // isMute == 1 keeps the video silent; any other value turns the volume fully on. Either
        // way the button is shown with the matching icon.
        if (adContent!!.isMute == 1) {
            isMuted = true
            videoPlayer!!.setVolume(0f)

            soundButton?.run {
                visibility = View.VISIBLE
                setImageResource(R.mipmap.ic_sound_off)
            }

        } else {
            isMuted = false
            videoPlayer!!.setVolume(1f)

            soundButton?.run {
                visibility = View.VISIBLE
                setImageResource(R.mipmap.ic_sound_on)
            }

        }
        // Each call sets a new click listener, which replaces the previous one.
        soundButton?.setOnClickListener { toggleMute(it) }
    }

    fun startPlayback() {
        if (!started) {
            // Posted to the main looper, so the cover is hidden on the UI thread whatever thread
            // calls this.
            handler.post{
                coverImage?.visibility = View.GONE
            }

            adStateListener?.onStart(videoPlayer!!.getDuration())
            mediaAction?.start(videoPlayer!!.getDuration(), videoPlayer!!.getVolume())

            // tc counts from play(): a play() at 10000 ms and a start at 11200 ms give 1200.
            EventTrack.trackAdResPullVideo(
                status = "suc",
                res = "video",
                tc = System.currentTimeMillis () - videoStartTime,//素材生成耗时
                msg = "",
                url =adContent!!.video.url,
                adVideo = getVastType(adContent),
                params = AdUtils.buildTrackParams(adType,adContent,getId())
            )
            EventTrack.trackAdDrawVideo(
                status = "suc",
                res = "video",
                tc = System.currentTimeMillis () - videoStartTime,//素材生成耗时
                msg = "",
                url =adContent!!.video.url,
                adVideo = getVastType(adContent),
                params = AdUtils.buildTrackParams(adType,adContent,getId())
            )
            EventTrack.trackVideoPlay(
                status = "suc",
                params = AdUtils.buildTrackParams(adType,adContent,getId())
            )
            EventTrack.trackAdResPull(
                status = "suc",
                res = "video",
                tc = System.currentTimeMillis () - videoStartTime,
                msg = "",
                params = AdUtils.buildTrackParams(adType,adContent,getId())
            )
            EventTrack.trackAdDraw(
                status = "suc",
                res = "video",
                tc = System.currentTimeMillis () - videoStartTime,
                msg = "",
                params = AdUtils.buildTrackParams(adType,adContent,getId())
            )
            adContent?.video?.let {
                if (!AdUtils.isEmpty(it.imp_trackers)) {
                    for (url in it.imp_trackers) {
                        RewardTracker.report("reportVideoImpressions", url)
                    }
                }
            }
            // The duration is read just before polling starts; the first poll runs on the next
            // main-loop pass.
            videoDuration = videoPlayer!!.getDuration()
            playProgress = 0.0
            handler.post(this.progressRunnable)
            started = true
        }
    }

    fun loadVideo(url: String?) {
        val videoUrl = url ?: ""
        // The cached path is tried when the ad is marked as cached or there is no network; only
        // native and interstitial ads use it, and other types fall through to the online URL even
        // when offline.
        if (adsCacheType == BaseAd.CACHE_TYPE_CACHED || !NetworkUtil.isNetworkAvailable(context)) {
            val type = when (adType) {
                "native" -> {
                    "native"
                }
                "interstitial" -> {
                    "interstitial"
                }
                else -> {
                    ""
                }
            }
            if (type.isNotEmpty()) {
                // The URL is set later from the repository callbacks, and a cache error falls back
                // to the online URL.
                DataModule.adCacheRepository.loadCachedVideo(adContent!!.unitid, videoUrl,
                    onSuccess = { it ->
                        FLog.offlineAd("使用缓存视频播放，url: $it")
                        setVideoUrl(it)
                    },
                    onError = {
                        FLog.offlineAd("在线模式播放视频，url: $url")
                        setVideoUrl(resolveUrl(url))
                    })
                return
            }
        }
        FLog.offlineAd("在线模式播放视频，url: $url")
        setVideoUrl(resolveUrl(url))
    }

    /**
     * The ready callback marks this reqId as played and calls onReady only when a listener is
     * attached; with no listener the entry stays false.
     */
    private fun setVideoUrl(url: String?) {
        videoPlayer!!.setVideoUrl(url) {
            adStateListener?.let {
                playedMap[adContent!!.reqId] = true
                it.onReady()
            }
        }
    }

    /**
     * A null URL becomes empty. URLs starting with "http", which includes https, are routed
     * through the SDK proxy for native ads only; interstitial and local URLs are returned
     * unchanged.
     */
    fun resolveUrl(url: String?): String {
        FLog.video("adContent url :$url")
        var url = url ?: ""
        if (url.startsWith("http") && adType == "native") {
            url = FlatAdSDK.getProxy().toProxyUrl(url, true)
        }
        FLog.video("play url :$url")
        return url
    }

    /**
     * Each call builds a new stretched placeholder, using one image for landscape content and
     * another for portrait.
     */
    fun showCoverImage() {
        coverImage = ImageView(context)
        coverImage!!.scaleType = ImageView.ScaleType.FIT_XY
        if (adContent!!.isLandscape) {
            coverImage!!.setImageResource(R.mipmap.ic_video)
        } else {
            coverImage!!.setImageResource(R.mipmap.ic_big_video)
        }
        addView(coverImage, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * A tap while the player is not playing changes nothing. While playing, unmuting reports "0"
     * and volume 1, and muting reports "1" and volume 0.
     */
    private fun toggleMute(view: View) {
        if (isMuted) {
            if (videoPlayer!!.isPlaying()) {
                EventTrack.trackClickMute(
                    isMute = "0",
                    params = AdUtils.buildTrackParams(adType,adContent,getId())
                )
                mediaAction?.volumeChange(1f)
                soundButton!!.setImageResource(R.mipmap.ic_sound_on)
                videoPlayer!!.setVolume(1f)
                isMuted = false
            }

        } else {
            if (videoPlayer!!.isPlaying()) {
                EventTrack.trackClickMute(
                    isMute = "1",
                    params = AdUtils.buildTrackParams(adType,adContent,getId())
                )
                mediaAction?.volumeChange(0f)
                soundButton!!.setImageResource(R.mipmap.ic_sound_off)
                videoPlayer!!.setVolume(0f)
                isMuted = true
            }
        }
    }

    /**
     * Lets an action attached after playback began catch up by replaying the milestones already
     * reached.
     */
    fun setMediaAction(mediaAction: FlatMediaAction?) {
        this.mediaAction = mediaAction
        if (mediaAction == null) {
            return
        }
        // Once playback is finished, the whole sequence from start to complete is replayed,
        // whatever the current progress.
        if (finished) {
            mediaAction.start(videoPlayer!!.getDuration(), videoPlayer!!.getVolume())
            mediaAction.firstQuartile()
            mediaAction.midpoint()
            mediaAction.thirdQuartile()
            mediaAction.complete()
            return
        }
        if (started) {
            mediaAction.start(videoPlayer!!.getDuration(), videoPlayer!!.getVolume())
        }
        // The checks are independent, so progress 0.6 replays both the first quartile and the
        // midpoint. Completion is never replayed on this path.
        if (playProgress >= 0.2) {
            mediaAction.firstQuartile()
        }
        if (playProgress >= 0.5) {
            mediaAction.midpoint()
        }
        if (playProgress >= 0.7) {
            mediaAction.thirdQuartile()
        }
    }

    /**
     * Returns "normal" when there is no content or the VAST text is empty. Otherwise it returns
     * "vast_inline" if the text contains "InLine" (case-sensitive) and "vast_wrapper" if not.
     */
    fun getVastType(adContent: AdContent?): String {
        if (adContent == null) {
            return "normal"
        }
        if (TextUtils.isEmpty((adContent.vast))) {
            return "normal"
        }
        if (adContent.vast.contains("InLine")) {
            return "vast_inline"
        } else {
            return "vast_wrapper"
        }
    }

    companion object {
        /**
         * Both maps are process-wide, shared by every instance and keyed by reqId; nothing in this
         * class removes their entries.
         */
        @JvmField val playedMap: MutableMap<String?, Boolean?> = HashMap()
        @JvmField val currentPositionMap: MutableMap<String?, Int?> = HashMap()

        @JvmStatic
        fun getCurrentPositionMap(): MutableMap<String?, Int?> {
            return currentPositionMap
        }

        @JvmStatic
        fun getIsPlayedMap(): MutableMap<String?, Boolean?> {
            return playedMap
        }

        /**
         * Returns the value it was given, so callers can use the result directly.
         */
        @JvmStatic
        fun setReady(view: MediaView, ready: Boolean): Boolean {
            view.ready = ready
            return ready
        }
    }
}
