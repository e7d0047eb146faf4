/*
 * Shows a native ad: it binds a media view, icon, info badge and click views to one ad content
 * object. It reports exposure, clicks, render failures and destruction to the listener, or to
 * EventTrack when no listener is set. bindViews is meant to come first, because setAdContent reads
 * the media view, info view and adapter flag that it stores. setAdContent then copies the OM
 * settings, picks the material type, starts video or image display and begins the exposure check,
 * whose callbacks count an impression through the content's AdImpressed flag. FlatNativeAction
 * carries the OM events from creation through clicks to destroy.
 */
package com.torrono.sdk.ui.view;

import ads.internal.core.util.AdUtils;
import ads.internal.core.media.player.VideoPlayer;
import ads.internal.core.view.base.BaseAdView2;
import ads.internal.core.track.AdTrackerHolder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrono.sdk.callback.NativeAdListener;
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo;
import com.torrono.sdk.channel.channel.omsdk.action.FlatNativeAction;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.core.data.model.old.Video;

import java.util.List;

public class NativeAdLayout extends BaseAdView2 implements AdTrackerHolder {

    /**
     * Set in setAdContent: true only when the content has a video with a non-empty URL.
     */
    private boolean isVideo;
    private AdInfoView adInfoView;
    private MediaView mMediaView;
    private NativeAdListener adListener;
    /**
     * When true, setAdContent neither creates nor rebinds an info view.
     */
    private boolean isAdapter;
    /**
     * Filled from the content's OM fields in setAdContent and passed to each OM event that the
     * action creates.
     */
    private final FlatOmSDKInfo omSDKInfo = new FlatOmSDKInfo();
    private final FlatNativeAction omAction;
    private boolean isAttachWindow;

    public NativeAdLayout(Context context) {
        this(context, null);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        logAdType = "native";
        this.omAction = FlatNativeAction.Companion.create(this);
    }

    /**
     * Every click view gets a listener that routes to handleClick. This must run before
     * setAdContent for the media view, info view and adapter flag to take effect.
     */
    public void bindViews(MediaView mMediaView, ImageView imageView, AdInfoView adInfoView, List<View> clickViews, boolean isAdapter) {
        this.iconImage = imageView;
        this.mMediaView = mMediaView;
        this.adInfoView = adInfoView;
        this.isAdapter = isAdapter;
        for (View clickView : clickViews) {
            clickView.setOnClickListener(v -> handleClick());
        }
    }

    public void setAdContent(AdContent mAdContent) {
        this.mAdContent = mAdContent;
        if(mAdContent != null) {
            materialType = mAdContent.showType;
        }
        // A null content is still stored, but nothing is bound and no exposure check starts.
        if (mAdContent == null) return;
        this.omSDKInfo.setVendorKey(this.mAdContent.omSDKInfo.vendorKey);
        this.omSDKInfo.setVerifyUrl(this.mAdContent.omSDKInfo.verifyUrl);
        this.omSDKInfo.setVerificationParameters(this.mAdContent.omSDKInfo.verificationParameters);
        setTouchListener(this);

        Video video = this.mAdContent.video;
        isVideo = video != null && !TextUtils.isEmpty(video.url);
        if (!isAdapter) {
            // The first call adds an info view pinned to the top end and keeps it, so later calls
            // rebind that view instead of adding another.
            if (adInfoView == null) {
                AdInfoView infoView = new AdInfoView(getContext());
                infoView.bindClick(mAdContent, "native");
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.END | Gravity.TOP;
                this.addView(infoView, params);
                adInfoView = infoView;
            } else {
                adInfoView.bindClick(mAdContent, "native");
            }
        }

        // Without a media view, the material type is forced to static whatever the showType.
        if (mMediaView != null) {
            bindMediaContent(mAdContent);
        } else {
            materialType = "static";
        }
        if (mAdContent != null && AdUtils.isEmpty(mAdContent.image)) {
            if (omAction != null) {
                omAction.createOmNativeEvent(omSDKInfo);
            }
        }
        // Runs last, once the content, views and OM events are in place.
        startExposureCheck();
    }

    @Override
    public void onVisibleExposure() {
        if (isDestroy) {
            return;
        }
        if (mAdContent == null) {
            return;
        }
        // Only a visible layout counts. The AdImpressed flag makes the listener or fallback track
        // and trackExposure fire once per content object, while the OM load below runs on every
        // call.
        if (!mAdContent.AdImpressed && getVisibility() == View.VISIBLE) {
            if (adListener != null) {
                adListener.onAdExposure();
            } else {
                EventTrack.INSTANCE.trackWithoutListener("onAdExposure", "native");
            }
            trackExposure();
            mAdContent.AdImpressed = true;
        }
        if (omAction != null) {
            omAction.setAttachWindow(true);
            // The flags say whether the content is a playable video or a static image; a showType
            // of video with an empty URL passes false for both.
            omAction.doAdEventLoad("video".equals(mAdContent.showType) && !TextUtils.isEmpty(mAdContent.video.url), "static".equals(mAdContent.showType));
        }
    }

    @Override
    public void onRenderFail(int code, String msg) {
        if (adListener != null) {
            adListener.onRenderFail(code, msg);
        } else {
            EventTrack.INSTANCE.trackWithoutListener("onRenderFail", "native");
        }
    }

    @Override
    public void onExposure() {

        if (isDestroy) {
            return;
        }

        if (mAdContent == null) {
            return;
        }

        // Same as onVisibleExposure but without the visibility check; the shared AdImpressed flag
        // keeps the two paths from both counting one impression.
        if (!mAdContent.AdImpressed) {
            if (adListener != null) {
                adListener.onAdExposure();
            } else {
                EventTrack.INSTANCE.trackWithoutListener("onAdExposure", "native");
            }
            trackExposure();
            mAdContent.AdImpressed = true;
        }
        if (omAction != null) {
            omAction.setAttachWindow(true);
            omAction.doAdEventLoad("video".equals(mAdContent.showType) && !TextUtils.isEmpty(mAdContent.video.url), "static".equals(mAdContent.showType));
        }
    }

    @Override
    public void onExposureEnd() {

    }

    /**
     * The callback given to performAdClick reports to OM first, then to the listener or the
     * fallback tracker.
     */
    public final void handleClick() {
        if (isVideo) {
            performAdClick((v) -> {
                if (omAction != null) {
                    omAction.clickAction();
                }
                if (adListener != null) {
                    adListener.onAdClick();
                } else {
                    EventTrack.INSTANCE.trackWithoutListener("onAdClick", "native");
                }
            });
            return;
        }
        performAdClick((v) -> {
            if (omAction != null) {
                omAction.clickAction();
            }
            if (adListener != null) {
                adListener.onAdClick();
            } else {
                EventTrack.INSTANCE.trackWithoutListener("onAdClick", "native");
            }
        });
    }

    public void playVideo() {
        if (mMediaView == null) {
            return;
        }
        // Only video content with a URL is played, and only if the media view already holds a
        // player.
        if (mAdContent != null && "video".equals(mAdContent.showType) && !TextUtils.isEmpty(mAdContent.video.url)) {
            VideoPlayer videoPlayer = mMediaView.videoPlayer;
            if (videoPlayer != null) {
                videoPlayer.play();
            }
        }
    }

    /**
     * 继续播放视频
     */
    public void resume() {
        if (mMediaView != null) {
            mMediaView.resume();
        }
    }

    public NativeAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Called from setAdContent only when a media view is bound; a null showType leaves the media
     * view showing nothing.
     */
    public final void bindMediaContent(AdContent adContent) {
        if (adContent.showType == null) {
            return;
        }
        mMediaView.setAdsCacheType(getAdsCacheType());
        if (adContent.showType.equals("video") && !TextUtils.isEmpty(adContent.video.url)) {
            materialType = "video";
            if (omAction != null) {
                // The video action that OM creates is handed to the media view through this
                // callback.
                omAction.createOmVideoEvent(omSDKInfo, action -> {
                    mMediaView.setMediaAction(action);
                    return null;
                });
            }
            mMediaView.setAdStateListener(this);
            mMediaView.play(adContent, "native", true);
        } else if (adContent.showType.equals("static") && !AdUtils.isEmpty(adContent.image)) {
            materialType = "static";
            if (omAction != null) {
                omAction.createOmNativeEvent(omSDKInfo);
            }
            mMediaView.showCenterImage(adContent);
            // The media view's center image becomes the layout's main image.
            mainImage = mMediaView.getCenterImage();
        }
    }

    /**
     * 暂停播放视频
     */
    public void stop() {
        if (mMediaView != null) {
            mMediaView.pause();
        }
    }

    @Override
    public void onImageLoaded(Drawable drawable) {
        // Only static content counts as ready on image load; video content signals readiness
        // through onVideoLoaded instead.
        if(mAdContent.showType.equals("static")){
            onMaterialReady();
        }
    }

    @Override
    public void onVideoLoaded(long timeMillis) {
       onMaterialReady();
    }

    @Override
    public void destroy() {
        // The base class is torn down first, then the listener is told, then the media view and
        // the OM action are released.
        super.destroy();
        if (adListener != null) {
            adListener.onAdDestroy();
        } else {
            EventTrack.INSTANCE.trackWithoutListener("onAdDestroy", "native");
        }

        if (mMediaView != null) {
            mMediaView.release();
        }
        if (omAction != null) {
            omAction.destroyAction();
        }
    }
}
