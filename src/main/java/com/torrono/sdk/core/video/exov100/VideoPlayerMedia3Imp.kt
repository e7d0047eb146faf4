/*
 * Wraps a Media3 ExoPlayer behind the VideoPlayer interface. Until init creates the player, every
 * call does nothing through safe calls, and the getters return false, 0 or 0f. setVideoUrl has to
 * queue an item before prepare has anything to load. addVideoView attaches the output either as a
 * bare TextureView for native ads or as a PlayerView without controls. Player events reach the
 * caller through PlayerListener, which casts the given listener to MediaViewListener.
 */
package com.torrono.sdk.core.video.exov100

import ads.sdk.impl.util.AdUtils
import ads.sdk.impl.core.video.PlaybackErrorInfo
import ads.sdk.impl.core.video.VideoPlayer
import ads.sdk.impl.ui.media.MediaViewListener
import android.content.Context
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

internal class VideoPlayerMedia3Imp : VideoPlayer {

    private var exoPlayer: ExoPlayer? = null


    fun addChildView(childView: View, viewGroup: ViewGroup) {
        viewGroup.addView(
            childView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
        )
    }

    fun init(context: Context) {
        // Builds the player with default components; the other methods take effect only after this
        // has run.
        exoPlayer = ExoPlayer.Builder(context).build()
    }

    override val isPlaying: Boolean
        get() = exoPlayer?.isPlaying ?: false

    override val currentPosition: Int
        get() = exoPlayer?.currentPosition?.toInt() ?: 0

    override val duration: Long
        get() = exoPlayer?.duration ?: 0

    override var volume: Float
        get() = exoPlayer?.volume ?: 0f
        set(value) = run { exoPlayer?.volume = value }

    override fun setVideoUrl(url: String, onVideoError: () -> Unit) {
        val mediaItem = MediaItem.fromUri(url)
        Log.d("Flat-Test", "video url: $url")
        // onVideoError fires only when the built item has no localConfiguration. Otherwise the
        // item is set on the player, and nothing loads until prepare.
        if (mediaItem.localConfiguration == null) {
            onVideoError.invoke()
        } else {
            exoPlayer?.setMediaItem(mediaItem)
        }
    }

    fun getLayoutParams(
        view: ViewGroup, isNativeAd: Boolean, mVideoView: TextureView
    ): FrameLayout.LayoutParams {
        // Sizing is left entirely to AdUtils.buildLayoutParams.
        return AdUtils.buildLayoutParams(view, isNativeAd, mVideoView)
    }

    override fun addVideoView(isNativeAd: Boolean, view: ViewGroup, isLandscape: Boolean) {
        // With no player yet, nothing is attached to the view.
        exoPlayer?.let {
            if (isNativeAd) {
                // Native ads get a bare TextureView, sized by AdUtils, that the player renders
                // into directly.
                val mVideoView = TextureView(view.context)
                val layoutParams = getLayoutParams(view, isNativeAd, mVideoView)
                it.setVideoTextureView(mVideoView)
                view.addView(mVideoView, layoutParams)
            } else {
                val mPlayerView = PlayerView(view.context)
                mPlayerView.player = exoPlayer
                // Hides PlayerView's default playback controls.
                mPlayerView.useController = false
                addChildView(mPlayerView, view)
            }
        }

    }

    override fun prepare() {
        exoPlayer?.prepare()
    }

    override fun setRepeatModeOne() {
        // Loops the current item without end.
        exoPlayer?.repeatMode = Player.REPEAT_MODE_ONE
    }

    override fun play() {
        exoPlayer?.play()
    }

    override fun pause() {
        exoPlayer?.pause()
    }

    override fun release() {
        exoPlayer?.release()
    }

    override fun addListener(listener: VideoPlayer.Listener) {
        // Each call registers a new PlayerListener wrapper, so adding the same listener twice
        // makes both wrappers fire.
        exoPlayer?.addListener(PlayerListener(listener))
    }

    /**
     * The listener must really be a MediaViewListener. Any other VideoPlayer.Listener throws
     * ClassCastException on the first callback.
     */
    class PlayerListener(private val listener: VideoPlayer.Listener) : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            (listener as MediaViewListener).onIsPlayingChanged(isPlaying)
        }

        override fun onPlayerError(error: PlaybackException) {

            super.onPlayerError(error)
            // errorCodeName is Media3's readable name for the error code, and it is forwarded
            // together with the exception itself.
            val errorCodeName = error.errorCodeName
            val playbackErrorInfo = PlaybackErrorInfo(error, errorCodeName)

            (listener as MediaViewListener).onPlayerError(playbackErrorInfo)
        }
    }
}
