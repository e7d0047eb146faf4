/*
 * SurfaceView that plays one video URI through a MediaPlayer and measures itself to keep the
 * video's aspect ratio. setVideoURI stores the URI and calls openVideo, which builds and prepares
 * a player only once a surface holder exists, so surfaceCreated usually does the opening.
 * playState and targetState are integer codes moved by openVideo and the internal player
 * listeners, and isInPlaybackState gates the calls into the player. When the surface is lost, the
 * position is saved and playback paused; surfaceChanged seeks back and restarts, and an error
 * raised while the surface is gone rebuilds the player when a new surface arrives.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Vector;

public class AdVideoView extends SurfaceView {
    /**
     * Callback handed the new player after surfaceCreated rebuilds the video following an error;
     * it is set through setOnError.
     */
    public interface PlayerReadyListener {
        void onPlayerReady(MediaPlayer mp);
    }

    public final Vector<Pair<InputStream, MediaFormat>> trackSources = new Vector<>();
    /**
     * openVideo sets 1 after prepareAsync, the prepared listener sets 2, a start from onPrepared
     * sets 3, completion sets 5 and errors set -1. 0 means there is no player.
     */
    public int playState = 0;
    /**
     * Only a caller setting this public field to 3 lets onPrepared start playback. Inside this
     * class it is re-set to 3 only when it is already 3, and otherwise only to 5, -1 or 0.
     */
    public int targetState = 0;
    public Uri videoUri;
    /**
     * Position in milliseconds, saved by surfaceDestroyed and sought back to by surfaceChanged;
     * setVideoURI resets it to 0.
     */
    public int seekPosition;
    public Map<String, String> headers;
    public SurfaceHolder surfaceHolder = null;
    public MediaPlayer mediaPlayer = null;
    /**
     * Stays 0 until the first player is built. That player's session id is then kept and given to
     * every later player.
     */
    public int audioSessionId;
    public int surfaceWidth;
    public int surfaceHeight;
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * Fixing the holder to the video size and requesting layout makes onMeasure run again with the
     * new size. A report with a zero dimension is still stored, so onMeasure falls back to default
     * sizing.
     */
    public MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {

        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                requestLayout();
            }
        }
    };
    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer.OnPreparedListener preparedListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnInfoListener infoListener;
    public NetworkListener networkListener;
    public PlayerReadyListener errorCallback;
    public MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            // State 2 is set before the outside listener runs, so that listener already sees
            // isInPlaybackState as true.
            playState = 2;
            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                // Playback starts here only when the surface already matches the video and the
                // target is 3. Otherwise it is left to surfaceChanged, which starts any player
                // that is in a playback state.
                if (surfaceWidth == videoWidth && surfaceHeight == videoHeight
                        && targetState == 3) {
                    if (isInPlaybackState()) {
                        mediaPlayer.start();
                        playState = 3;
                    }
                    targetState = 3;
                }
            } else if (targetState == 3) {
                if (isInPlaybackState()) {
                    mediaPlayer.start();
                    playState = 3;
                }
                targetState = 3;
            }
        }
    };
    public MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            // Both states become 5 so that surfaceChanged will not seek and restart a finished
            // video.
            playState = 5;
            targetState = 5;
            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };
    public MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (infoListener != null) {
                infoListener.onInfo(mp, what, extra);
            }
            // Returning true marks every info event as handled, whatever the outside listener
            // does.
            return true;
        }
    };
    public MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d("AdVideoView", "Error: " + what + "," + extra);
            playState = -1;
            targetState = -1;
            // An error while the surface is gone (pendingStart is set by surfaceDestroyed) flags
            // the player for rebuilding in surfaceCreated.
            if (pendingStart)
                resumeOnSurface = true;
            // error -38 is not passed on to the listener
            if (errorListener != null && what != -38) {
                errorListener.onError(mediaPlayer, what, extra);
            }
            // Returning true keeps MediaPlayer from also firing its completion callback after the
            // error.
            return true;
        }
    };
    public MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
    };
    public int bufferPercent;
    /**
     * pendingStart marks that the surface was destroyed and has not yet come back. resumeOnSurface
     * marks that an error arrived during that gap. Both must be true for surfaceCreated to rebuild
     * the player.
     */
    public boolean pendingStart;
    public boolean resumeOnSurface;
    /**
     * Set by surfaceCreated when there is no active network; while it is true, surfaceChanged
     * pauses instead of resuming.
     */
    public boolean networkUnavailable;
    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            surfaceWidth = w;
            surfaceHeight = h;
            if (networkUnavailable) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    if (networkListener != null) {
                        networkListener.onNetworkUnavailable();
                    }
                }
                return;
            }
            // A completed video (state 5) is left alone. API 26 and later use SEEK_CLOSEST to land
            // on the saved position itself rather than a nearby sync frame.
            if (isInPlaybackState() && playState != 5) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer.seekTo(seekPosition, MediaPlayer.SEEK_CLOSEST);
                } else {
                    mediaPlayer.seekTo(seekPosition);
                }
                mediaPlayer.start();
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            // classify the active connection
            Context context = getContext();
            // getActiveNetworkInfo returns null with no connection. That is the only case that
            // blocks playback; every other classification, unknow included, proceeds.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            String networkStatus;
            if (activeNetworkInfo == null) {
                networkStatus = "noNetwork";
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkStatus = "wifi";
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // 13, 18 and 19 give 4g and 20 gives 5g. The other listed subtypes give weak, and
                // any other value, 0 included, gives unknow.
                switch (activeNetworkInfo.getSubtype()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        networkStatus = "weak";
                        break;
                    case 13:
                    case 18:
                    case 19:
                        networkStatus = "4g";
                        break;
                    case 20:
                        networkStatus = "5g";
                        break;
                    default:
                        networkStatus = "unknow";
                        break;
                }
            } else {
                networkStatus = "unknow";
            }
            if (networkStatus.equals("noNetwork")) {
                networkUnavailable = true;
                if (networkListener != null) {
                    networkListener.onNetworkUnavailable();
                }
            } else {
                // The holder is stored before openVideo runs, since openVideo does nothing without
                // it.
                surfaceHolder = holder;
                networkUnavailable = false;
                // After an error during surface loss, the player is rebuilt from scratch and
                // handed to errorCallback. The flags are cleared after openVideo, which does not
                // read them.
                if (pendingStart && resumeOnSurface) {
                    openVideo();
                    pendingStart = false;
                    resumeOnSurface = false;
                    if (errorCallback != null) {
                        errorCallback.onPlayerReady(mediaPlayer);
                    }
                    return;
                }
                pendingStart = false;
                // Otherwise an existing player is just reattached to the new surface, and on a
                // first surface the video is opened.
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                } else {
                    openVideo();
                }
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceHolder = null;
            // Setting pendingStart lets a later error mark the player for rebuilding. The player
            // is detached from the dying surface, and the position is saved before pausing; 0 is
            // saved outside a playback state.
            pendingStart = true;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
                seekPosition = getCurrentPosition();
                mediaPlayer.pause();
            }
        }
    };

    public AdVideoView(Context context) {
        this(context, null);
    }

    public AdVideoView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The surface callback drives opening, so nothing plays until this view has a surface.
        getHolder().addCallback(this.surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        playState = 0;
        targetState = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing on detach returns the state to 0. A re-attached view gets a new player only
        // when surfaceCreated calls openVideo.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            playState = 0;
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reports the platform VideoView class so accessibility services describe this view as a
        // video player.
        return VideoView.class.getName();
    }

    public int getBufferPercentage() {
        // bufferPercent is the last buffering update and is reset to 0 by openVideo; with no
        // player, 0 is returned.
        if (mediaPlayer != null) {
            return bufferPercent;
        } else {
            return 0;
        }
    }

    public int getCurrentPosition() {
        // Outside a playback state the player is not queried: the position is 0 and the duration
        // -1.
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    public final boolean isInPlaybackState() {
        // True for any state other than -1, 0 and 1, which here means 2, 3 or 5, and only while a
        // player exists.
        return (mediaPlayer != null) && (playState != -1) && (playState != 0) && (playState != 1);
    }

    public final void openVideo() {
        // Without a URI or a surface holder this returns silently, and surfaceCreated calls it
        // again once both exist. Any previous player is reset and released first, so only one
        // player exists at a time.
        if (this.videoUri != null && this.surfaceHolder != null) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                trackSources.clear();
                playState = 0;
            }
            try {
                mediaPlayer = new MediaPlayer();
                if (this.audioSessionId != 0) {
                    mediaPlayer.setAudioSessionId(audioSessionId);
                } else {
                    audioSessionId = mediaPlayer.getAudioSessionId();
                }
                mediaPlayer.setOnPreparedListener(internalPreparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
                mediaPlayer.setOnCompletionListener(internalCompletionListener);
                mediaPlayer.setOnErrorListener(internalErrorListener);
                mediaPlayer.setOnInfoListener(internalInfoListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
                bufferPercent = 0;
                // headers is null after setVideoURI, so the data source gets no extra request
                // headers.
                mediaPlayer.setDataSource(getContext(), videoUri, headers);
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.prepareAsync();
                // State 1 is set only after prepareAsync returns; the prepared listener later
                // moves it to 2.
                playState = 1;
            } catch (IOException e) {
                Log.w("AdVideoView", "Unable to open content: " + videoUri, e);
                playState = -1;
                targetState = -1;
                // Sending the failure through internalErrorListener passes it to the outside
                // errorListener with MEDIA_ERROR_UNKNOWN. It also sets resumeOnSurface if the
                // surface is gone.
                internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            } catch (IllegalArgumentException e) {
                Log.w("AdVideoView", "Unable to open content: " + videoUri, e);
                playState = -1;
                targetState = -1;
                internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            } finally {
                trackSources.clear();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The locals shadow the fields: the fields hold the video's own size and the locals hold
        // the size to measure. While the video size is unknown, getDefaultSize alone decides.
        int videoWidth = getDefaultSize(this.videoWidth, widthMeasureSpec);
        int videoHeight = getDefaultSize(this.videoHeight, heightMeasureSpec);
        if ((this.videoWidth > 0) && (this.videoHeight > 0)) // nonsense to do height-for-width when videoSize is unknown
        {
            int screenWidth = MeasureSpec.getMode(widthMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int screenHeight = MeasureSpec.getMode(heightMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if ((screenWidth == MeasureSpec.EXACTLY) && (screenHeight == MeasureSpec.EXACTLY)) {
                // Cross-multiplying compares aspect ratios without division. For a 1920x1080 video
                // in an exact 1080x1920 view, 1920*1920 = 3,686,400 exceeds 1080*1080 = 1,166,400.
                // The view is too tall, so the height becomes 1080*1080/1920 = 607 (integer
                // division) at width 1080.
                if (this.videoWidth * height < width * this.videoHeight) // view too wide for the video
                {
                    videoWidth = (height * this.videoWidth / this.videoHeight);
                    videoHeight = height;
                } else if (this.videoWidth * height > width * this.videoHeight) // view too tall for the video
                {
                    videoHeight = (width * this.videoHeight / this.videoWidth);
                    videoWidth = width;
                }
            } else if (screenWidth == MeasureSpec.EXACTLY) // fit to available width
            {
                // Integer division truncates here too: a 1920x1080 video at an exact width of 1080
                // measures 1080 by 607.
                videoHeight = this.videoHeight * width / this.videoWidth;
                videoWidth = width;
                if ((screenHeight == MeasureSpec.AT_MOST) && (videoHeight > height)) // clamp to available height if necessary
                {
                    videoHeight = height;
                }
            } else if (screenHeight == MeasureSpec.EXACTLY) // fit to available height
            {
                videoWidth = this.videoWidth * height / this.videoHeight;
                videoHeight = height;
                if ((screenWidth == MeasureSpec.AT_MOST) && (videoWidth > width)) // clamp to available width if necessary
                {
                    videoWidth = width;
                }
            } else // no exact dimensions
            {
                videoWidth = this.videoWidth;
                videoHeight = this.videoHeight;
                if ((screenHeight == MeasureSpec.AT_MOST) && (videoHeight > height)) // shrink to available height if necessary...
                {
                    // Shrinking to the height first keeps the aspect ratio, and the width check
                    // after it may shrink the size further.
                    videoWidth = videoWidth * height / videoHeight;
                    videoHeight = height;
                }
                if ((screenWidth == MeasureSpec.AT_MOST) && (videoWidth > width)) // ...or to available width if necessary
                {
                    videoWidth = width;
                    videoHeight = this.videoHeight * width / this.videoWidth;
                }
            }
        }
        setMeasuredDimension(videoWidth, videoHeight);
    }

    /**
     * This listener is told when surfaceCreated finds no network and when surfaceChanged pauses
     * for that reason.
     */
    public void setNullNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnError(PlayerReadyListener playerReadyListener) {
        this.errorCallback = playerReadyListener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri videoUri) {
        // Headers and the saved position are cleared for the new source. openVideo plays it now if
        // a surface exists, or later when one is created.
        this.videoUri = videoUri;
        this.headers = null;
        this.seekPosition = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public interface NetworkListener {
        void onNetworkUnavailable();
    }
}
