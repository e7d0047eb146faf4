/*
 * Renders a full-screen interstitial ad from an AdContent as a static image, a video or an HTML
 * page, chosen by its showType, and tracks the current page in curMaterial ("static", "video",
 * "html" or "error"). bindAd starts the flow, and the media and web callbacks (onVideoStart,
 * onVideoPrepared, onRenderSuccess, onLoadFail2, onImageReady) report exposure, start the skip
 * countdown and cancel the fallback timers. Three main-thread runnables share the close controls:
 * a fixed delay that reveals the close view, a ten-second watchdog that switches to the error
 * state, and the per-second skip countdown. A click on the close view either moves on to an end
 * page (an HTML end card or a static page) or reports the close and finishes the host Activity.
 */
package com.torrono.sdk.ui.view;

import sdk.internal.core.moreapp.MoreAppRequest;
import sdk.internal.core.util.AdUtils;
import sdk.internal.core.feature.domain.ad.web.AdEventListener;
import sdk.internal.core.tracker.AdTrackerHolder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.R;
import com.torrono.sdk.builder.InterstitialAd;
import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.callback.InterstitialAdListener;
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo;
import com.torrono.sdk.channel.channel.omsdk.action.FlatInterstitialAction;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.core.domain.ad.AdWebView;

import java.util.HashMap;

public class InterstitialAdView extends FullBaseView implements View.OnClickListener, AdTrackerHolder, AdEventListener {
    /**
     * Set once showMaterial has run, so a later close from the HTML page restarts the countdown
     * instead of rebuilding the image views.
     */
    private boolean isShowMaterial;
    /**
     * Current page, one of "static", "video", "html" or "error"; the close click switches on it to
     * decide whether to move on or finish.
     */
    private String curMaterial;
    private String showType;
    /**
     * Set by a content click; requestMoreApp does nothing until this is true.
     */
    private boolean isClick;
    private final Runnable closeRunnable;
    private boolean isPlayed;
    private View mContainer;
    private View adScore;
    private AdWebView adWebView;
    private TextView adTitle;
    private TextView adDesc;
    private ImageView closeImage;
    private TextView adBtn;
    private RatingBar bar;
    private TextView closeText;
    private AdMoreAppView moreApp;
    private View closeView;
    private InterstitialAdListener mListener;
    private FlatInterstitialAction omAction;
    /**
     * Filled from the ad in bindAd and handed to the OM action when the native or video event is
     * created.
     */
    private final FlatOmSDKInfo omSDKInfo = new FlatOmSDKInfo();
    private boolean isFirstRun;
    private boolean isFirstShow;
    private AdMediaView adMedia;
    /**
     * True once closing is allowed; close clicks are ignored while it is false.
     */
    private boolean isTimeDown;
    /**
     * Stamped in onLoadStart2; the HTML success and failure events report elapsed milliseconds
     * from it.
     */
    private long loadStartTime;
    /**
     * Set by startCountdown so that resume only restarts a countdown that has actually begun.
     */
    private boolean canTimeDown;
    /**
     * Seconds left on the skip countdown; runnable displays the value and then decrements it.
     */
    private int showTimes;
    /**
     * Markup last loaded into the web view, sent along with the HTML tracking events.
     */
    private String html;
    /**
     * Makes the more-apps request one-shot.
     */
    private boolean isRequestMoreApp;
    private ViewGroup webContainer;
    private int closeTime;

    // Shows the close button once closeTime seconds have passed.
    private final Runnable showCloseRunnable = new Runnable() {
        @Override
        public void run() {
            // With closeTime 5, five runs one second apart each decrement it, and the sixth run,
            // about five seconds after bindAd posts it, finds zero and shows closeView.
            if (closeTime == 0) {
                if (closeView != null) {
                    closeView.setVisibility(View.VISIBLE);
                }
            } else {
                closeTime--;
                FlatAdSDK.INSTANCE.getMainHandler().postDelayed(this, 1000);
            }
        }
    };

    public InterstitialAdView(Context context) {
        this(context, null);
    }

    public InterstitialAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterstitialAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isFirstShow = true;
        isFirstRun = true;
        closeTime = 5;
        // Switches to the error state when the material did not start in time.
        closeRunnable = new Runnable() {

            @Override
            public void run() {
                // Marking time down lets a close click through, and "error" makes that click
                // report the close and finish the Activity; onVideoStart and onRenderSuccess
                // cancel this before it fires.
                isTimeDown = true;
                curMaterial = "error";
            }
        };
        // Inflating in the constructor means the layout views exist before bindAd looks them up
        // with findViewById.
        inflateLayout();
    }

    public final void inflateLayout() {
        logAdType = "interstitial";
        inflate(getContext(), R.layout.flat_layout_interstitial, this);
    }

    /**
     * Called from every resume; it loads the more-apps list at most once, and only after the
     * viewer clicked the ad while the static page is shown.
     */
    public final void requestMoreApp() {

        if (isClick) {
            if (!isRequestMoreApp) {
                if (curMaterial.equals("static")) {
                    isRequestMoreApp = true;
                    HashMap<String,Object> params = new HashMap();
                    if (mAdContent.appCategory == null) {
                        params.put("refer_cate", "");
                    } else {
                        params.put("refer_cate", mAdContent.appCategory);
                    }

                    params.put("unitid", mAdContent.moreAppTagId);
                    MoreAppRequest moreAppRequest = new MoreAppRequest(this.getContext(), this.mAdContent.moreAppTagId, this.mAdContent.adType);
                    // When the list arrives, the more-apps view is filled, and the description is
                    // hidden if setupViews bound a rating bar.
                    moreAppRequest.request(params, (list) -> {
                        moreApp.setData(list);
                        if (bar != null) {
                            adDesc.setVisibility(GONE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the ad and builds the page for its showType; a null ad returns before any timer is
     * posted, and an unknown showType builds no page.
     */
    @Override
    public void bindAd(AdContent ad) {
        mAdContent = ad;
        if (mAdContent != null) {
            this.materialType = mAdContent.showType;
        }

        if (mAdContent == null) {
            return;
        }


        // Fallback that reveals closeView after closeTime seconds even if no media callback
        // arrives.
        FlatAdSDK.INSTANCE.getMainHandler().post(showCloseRunnable);

        // The OM info is copied before the action is created, because showMaterial passes
        // omSDKInfo to it.
        omSDKInfo.setVendorKey(mAdContent.omSDKInfo.vendorKey);
        omSDKInfo.setVerifyUrl(mAdContent.omSDKInfo.verifyUrl);
        omSDKInfo.setVerificationParameters(mAdContent.omSDKInfo.verificationParameters);
        showType = mAdContent.showType;
        omAction = FlatInterstitialAction.Companion.create(this);
        EndPageSkipTime = mAdContent.endpageSkipAfter;
        if (null != showType) {
            switch (showType) {
                case "static":
                    materialType = "static";
                    // Static images default to landscape and switch to portrait only when the
                    // first image is taller than wide; for example, 720 wide by 1280 high gives
                    // portrait, and an empty image list stays landscape.
                    boolean isLandscape = true;
                    if (!AdUtils.isEmpty(mAdContent.image)) {
                        if (mAdContent.image.get(0).h > mAdContent.image.get(0).w) {
                            isLandscape = false;
                        }
                    }
                    mAdContent.isLandscape = isLandscape;
                    showMaterial(mAdContent, true);
                    break;
                case "vast":
                case "video":
                    materialType = "video";
                    showMaterial(mAdContent, false);
                    // Arms the ten-second watchdog for video; onVideoStart removes it once
                    // playback begins.
                    FlatAdSDK.INSTANCE.getMainHandler().postDelayed(closeRunnable, 10000L);
                    break;
                case "html":
                    materialType = "html";
                    showHtml(mAdContent, ad.html);
                    FlatAdSDK.INSTANCE.getMainHandler().postDelayed(closeRunnable, 10000L);
                    break;
            }
        }
        if (mContainer != null) {
            setTouchListener(mContainer);
        }
    }

    /**
     * Builds the web page both for HTML ads and for the end card after a video; url carries the
     * markup that is loaded as data.
     */
    public final void showHtml(AdContent ad, String url) {
        setupViews(ad.isLandscape, true);
        // When the web view failed to inflate, only the close image is made visible, and closeView
        // itself stays hidden until showCloseRunnable reveals it.
        if (isInflateError) {
            if (closeImage != null) {
                closeImage.setVisibility(View.VISIBLE);
            }
        } else {
            isTimeDown = false;

            setTouchListener(adWebView);

            // A click reported by the page first records its click URL on the ad, then runs
            // handleAdClick, then notifies the listener or logs the event without one.
            adWebView.loadAd("interstitial", ad, this, (clickUrl) -> {
                mAdContent.setHtmlClickUrl(clickUrl);
                this.handleAdClick(null);
                if (mListener != null) {
                    mListener.onAdClick();
                } else {
                    EventTrack.INSTANCE.trackWithoutListener("onAdClick", "interstitial");
                }
            });
            html = url;
            // An h5Link is loaded directly. Otherwise, when an OM action exists, its script is
            // injected into the markup before the markup is loaded as data.
            if (!TextUtils.isEmpty(ad.h5Link)) {
                adWebView.loadUrl(ad.h5Link);
            } else {
                if (omAction != null) {
                    html = omAction.getInjectScriptHtml(getContext(), url);
                }
                adWebView.loadDataWithBaseURL("blarg://ignored", html, "text/html", "utf-8", null);
            }

        }

    }

    /**
     * Looks up the close controls and then either the web container or the landscape or portrait
     * material views; the close view starts hidden and is revealed only by the timers or
     * callbacks.
     */
    public final void setupViews(boolean isLandscape, boolean isHtml) {
        closeView = findViewById(R.id.flat_layout_close);
        closeView.setOnClickListener(this);
        closeText = closeView.findViewById(R.id.flat_tv_count_down);
        closeImage = closeView.findViewById(R.id.flat_iv_close);
        closeView.setVisibility(GONE);
        if (isHtml) {
            curMaterial = "html";
            webContainer = findViewById(R.id.flat_web);
            webContainer.setVisibility(View.VISIBLE);
            // A failed inflation is caught and recorded in isInflateError, which showHtml checks
            // before it touches adWebView.
            try {
                View webView = View.inflate(getContext(), R.layout.flat_layout_webview, null);
                webContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                adWebView = findViewById(R.id.flat_ad_web_view);
                AdInfoView infoView = findViewById(R.id.flat_web_info);
                infoView.bindClick(mAdContent, "interstitial");
            } catch (Exception e) {
                e.printStackTrace();
                isInflateError = true;
            }
        } else {
            AdInfoView infoView;
            if (isLandscape) {
                setupMaterialViews(R.id.flat_landscape, R.id.flat_landscape_media, R.id.flat_landscape_detail);
                infoView = findViewById(R.id.flat_landscape_info);
            } else {
                setupMaterialViews(R.id.flat_portrait, R.id.flat_portrait_media, R.id.flat_portrait_detail);
                infoView = findViewById(R.id.flat_portrait_info);
            }
            infoView.bindClick(mAdContent, "interstitial");
            moreApp = findViewById(R.id.flat_more_app);
            // The more-apps view is set up from the device orientation, not from the ad's
            // isLandscape.
            moreApp.setup("interstitial", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            adTitle.setText(mAdContent.title);
            adDesc.setText(mAdContent.desc);
            // An empty button label falls back to "Install".
            if (!TextUtils.isEmpty(mAdContent.adBtn)) {
                adBtn.setText(mAdContent.adBtn);
            } else {
                adBtn.setText("Install");
            }
            // Shows the skip time before the countdown starts; runnable overwrites this text each
            // second.
            closeText.setText(mAdContent.skipAfter + " seconds");
            if (adScore != null) {
                ((TextView) adScore.findViewById(R.id.flat_tv_score)).setText("(" + mAdContent.rating + ")");
                bar = adScore.findViewById(R.id.flat_rb_score);
                bar.setStar(mAdContent.rating);
            }
        }
    }

    /**
     * mContainer and layout are the same view; it gets this class as its click listener, so
     * onClick sees flat_landscape or flat_portrait as a content click.
     */
    public final void setupMaterialViews(int container, int media, int detail) {
        mContainer = findViewById(container);
        View layout = findViewById(container);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(this);
        adMedia = findViewById(media);
        View detailView = findViewById(detail);
        iconImage = detailView.findViewById(R.id.flat_iv_icon);
        adTitle = detailView.findViewById(R.id.flat_tv_title);
        adDesc = detailView.findViewById(R.id.flat_tv_desc);
        adBtn = detailView.findViewById(R.id.flat_tv_btn);
        adScore = detailView.findViewById(R.id.flat_score);
    }

    /**
     * Shared by static ads, video ads and the static end page after an HTML page; it returns early
     * if setupViews bound no media view.
     */
    public final void showMaterial(AdContent ad, boolean isStatic) {

        setupViews(ad.isLandscape, false);
        if (adMedia == null) {
            return;
        }
        MediaView mediaView = adMedia.getMediaView();
        mainImage = mediaView.getCenterImage();
        loadImages();


        if (isStatic) {
            curMaterial = "static";
            // The static page is final, so isCloseEnabled turns true once its countdown ends.
            isFinalPage = true;
            if (null != omAction) {
                omAction.createOmNativeEvent(omSDKInfo);
            }
            mediaView.showCenterImage(ad);
            startCountdown(mAdContent.skipAfter);
        } else {
            curMaterial = "video";
            // Video hides the close image; onVideoStart later starts the skip countdown that shows
            // it again.
            if (closeImage != null) {
                closeImage.setVisibility(GONE);
            }
            if (null != omAction) {
                // The OM video action is handed to the media view when it is created.
                omAction.createOmVideoEvent(omSDKInfo, action -> {
                    mediaView.setMediaAction(action);
                    return null;
                });
            }
            mediaView.setAdStateListener(this);
            mediaView.setAdsCacheType(this.getAdsCacheType());
            mediaView.play(ad, "interstitial", false);

        }
        isShowMaterial = true;
    }


    /**
     * Both conditions must hold: the countdown has finished and no further page follows.
     */
    @Override
    public boolean isCloseEnabled() {
        return isTimeDown && isFinalPage;
    }

    /**
     * Cancels all three main-thread runnables so none of them runs after teardown, then releases
     * the player and web view and drops this ad's listener from InterstitialAd.listeners.
     */
    @Override
    public void destroy() {
        super.destroy();
        FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(runnable);
        FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(showCloseRunnable);
        FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(closeRunnable);
        if (null != omAction) {
            omAction.destroyAction();
        }
        if (adMedia != null) {
            adMedia.getMediaView().release();
        }
        if (adWebView != null) {
            adWebView.destroy();
        }

        if (mAdContent != null) {
            InterstitialAd.listeners.remove(mAdContent.listenerId);
        }
        mListener = null;
    }

    /**
     * Pauses the video and freezes the countdown; showTimes keeps its value for resume.
     */
    @Override
    public void stop() {
        if (adMedia != null) {
            MediaView mediaView = adMedia.getMediaView();
            mediaView.pause();
        }
        FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(runnable);
    }

    @Override
    public void resume() {
        if (adMedia != null) {
            adMedia.getMediaView().resume();
        }
        // The first resume is skipped because startCountdown posts the runnable itself. Later
        // resumes add one because each tick decrements after displaying: stopping after 3 is shown
        // leaves 2, and the increment shows 3 again.
        if (!isFirstRun) {
            if (canTimeDown) {
                showTimes++;
                FlatAdSDK.INSTANCE.getMainHandler().post(runnable);
            }
        }
        isFirstRun = false;
        // Runs on every resume, so the more-apps list loads when the viewer comes back after
        // clicking the static ad.
        requestMoreApp();
    }

    /**
     * Resets the skip countdown to showTime seconds; closing is blocked, and the close view shows
     * the text instead of the image until runnable reaches zero.
     */
    public void startCountdown(int showTime) {
        canTimeDown = true;
        showTimes = showTime;
        isTimeDown = false;
        closeView.setVisibility(View.VISIBLE);
        closeText.setVisibility(View.VISIBLE);
        closeImage.setVisibility(GONE);
        FlatAdSDK.INSTANCE.getMainHandler().post(runnable);
    }

    /**
     * For example, startCountdown(3) shows 3, 2 and 1 seconds one second apart, and the fourth
     * run, about three seconds in, sets isTimeDown and swaps the text for the close image.
     */
    public Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (showTimes > 0) {
                FlatAdSDK.INSTANCE.getMainHandler().postDelayed(this, 1000);
                if (closeText != null) {
                    closeText.setText(showTimes + " seconds");
                }
                showTimes--;
            } else {
                isTimeDown = true;
                if (closeText != null) {
                    closeText.setVisibility(GONE);
                }
                if (closeImage == null) {
                    return;
                }
                closeImage.setVisibility(VISIBLE);
            }

        }
    };

    /**
     * Allows closing at once: cancels the fallback timer and shows the close image in place of the
     * countdown text.
     */
    @Override
    public void onTimeDown() {
        FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(showCloseRunnable);
        isTimeDown = true;

        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
        if (null != closeImage) {
            closeImage.setVisibility(View.VISIBLE);
        }
        if (null != closeText) {
            closeText.setVisibility(GONE);
        }
    }

    @Override
    public void setAdListener(AdListener listener) {
        // Requires an InterstitialAdListener; any other AdListener fails the cast.
        mListener = (InterstitialAdListener) listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Content clicks take the same steps for every showType: the OM click, then handleAdClick,
        // then the listener callback or an event logged without one.
        if (id == R.id.flat_landscape || id == R.id.flat_portrait) {
            if (showType.equals("video") || showType.equals("vast")) {
                if (omAction != null) {
                    omAction.clickAction();
                }
                this.handleAdClick((c) -> {
                    if (mListener != null) {
                        mListener.onAdClick();
                    } else {
                        EventTrack.INSTANCE.trackWithoutListener("onAdClick", "interstitial");
                    }
                });
            } else {
                if (omAction != null) {
                    omAction.clickAction();
                }

                this.handleAdClick((c) -> {
                    if (mListener != null) {
                        mListener.onAdClick();
                    } else {
                        EventTrack.INSTANCE.trackWithoutListener("onAdClick", "interstitial");
                    }
                });
            }
            // Lets requestMoreApp run on the next resume.
            isClick = true;
        } else if (id == R.id.flat_layout_close) {
            // Close clicks do nothing until isTimeDown is set by the countdown, onTimeDown, the
            // watchdog or a load failure.
            if (isTimeDown) {
                EventTrack.INSTANCE.trackClose(AdUtils.buildTrackParams("interstitial", mAdContent, getId()));
                stop();
                switch (curMaterial) {
                    case "html":
                        // After an HTML page, an ad that has an image moves on to a static end
                        // page, and the HTML click URL is cleared first.
                        if (!TextUtils.isEmpty(mAdContent.getFirstImageUrl())) {
                            mAdContent.setHtmlClickUrl("");
                            if (webContainer != null) {
                                webContainer.setVisibility(GONE);
                            }
                            // The image views are built only if showMaterial has not run yet;
                            // otherwise the existing page gets a fresh countdown of
                            // EndPageSkipTime seconds.
                            if (!isShowMaterial) {
                                showMaterial(mAdContent, true);
                            } else {
                                startCountdown(EndPageSkipTime);
                            }
                            curMaterial = "static";
                            isFinalPage = true;

                        } else {
                            // With no image to fall back to, the HTML page is the last one, so the
                            // close is reported and the Activity finishes.
                            if (mListener != null) {
                                mListener.onAdClose();
                            } else {
                                EventTrack.INSTANCE.trackWithoutListener("onAdClose", "interstitial");
                            }
                            InterstitialAd.listeners.remove(mAdContent.listenerId);
                            ((Activity) getContext()).finish();
                        }
                        break;
                    case "video":
                        // The player is released only once; isFirstShow is shared with
                        // onVideoPrepared for this.
                        if (isFirstShow) {
                            isFirstShow = false;
                            adMedia.getMediaView().release();
                        }

                        isPlayed = true;
                        // After a video, an HTML end card is shown if htmlVastCode or h5Link is
                        // set; otherwise the static page becomes final with an EndPageSkipTime
                        // countdown.
                        if (!(TextUtils.isEmpty(mAdContent.htmlVastCode) && TextUtils.isEmpty(mAdContent.h5Link))) {
                            showHtml(mAdContent, mAdContent.htmlVastCode);
                        } else {
                            isFinalPage = true;
                            curMaterial = "static";
                            startCountdown(EndPageSkipTime);
                        }
                        break;
                    case "static":
                    case "error":
                        // Final close: notify the listener or log the event, drop this ad's
                        // listener entry and finish the host Activity.
                        if (mListener != null) {
                            mListener.onAdClose();
                        } else {
                            EventTrack.INSTANCE.trackWithoutListener("onAdClose", "interstitial");
                        }
                        InterstitialAd.listeners.remove(mAdContent.listenerId);
                        ((Activity) getContext()).finish();
                        break;
                }
            }

        }
    }


    /**
     * Only static ads count exposure here; video and HTML report it in onVideoStart and
     * onRenderSuccess. Any bitmap image is also passed to setBgFuzzy for the media background.
     */
    @Override
    public void onImageReady(Drawable drawable) {
        if (mAdContent.showType.equals("static")) {
            if (null != omAction) {
                omAction.setResourceLoad(true);
            }
            if (mListener != null) {
                mListener.onAdExposure();
            } else {
                EventTrack.INSTANCE.trackWithoutListener("onAdExposure", "interstitial");
            }
            reportImpression();
            if (null != omAction) {
                omAction.loadAndImp();
            }
        }

        if (drawable instanceof BitmapDrawable) {
            adMedia.setBgFuzzy(((BitmapDrawable) drawable).getBitmap());
        }
    }

    /**
     * Runs when the web page renders, both for HTML ads and for end cards after a video, but
     * reports exposure only for HTML ads. Both timers are cancelled, the skip countdown starts
     * from skipAfter, and the page is final when the ad has no image.
     */
    @Override
    public void onRenderSuccess() {
        if (mAdContent.showType.equals("html")) {
            if (mListener != null) {
                mListener.onAdExposure();
            } else {
                EventTrack.INSTANCE.trackWithoutListener("onAdExposure", "interstitial");
            }
            reportImpression();
        }
        FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(showCloseRunnable);
        startCountdown(mAdContent.skipAfter);
        FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(closeRunnable);
        curMaterial = "html";
        onHtmlRendered();
        if (TextUtils.isEmpty(mAdContent.getFirstImageUrl())) {
            isFinalPage = true;
        }

        if (null != omAction) {
            omAction.createHtmlSession(adWebView, isShowMaterial);
        }
        // Elapsed times are measured from loadStartTime set in onLoadStart2; the plain resource
        // and draw events are sent only when the ad itself is HTML.
        EventTrack.INSTANCE.trackAdResPullHtml("suc", "html", System.currentTimeMillis() - loadStartTime, "", html, AdUtils.buildTrackParams("interstitial", mAdContent, getId()));
        EventTrack.INSTANCE.trackAdDrawHtml("suc", "html", System.currentTimeMillis() - loadStartTime, "", html, AdUtils.buildTrackParams("interstitial", mAdContent, getId()));
        if (materialType.equals("html")) {
            EventTrack.INSTANCE.trackAdResPull("suc", "html", System.currentTimeMillis() - loadStartTime, "", AdUtils.buildTrackParams("interstitial", mAdContent, getId()));
            EventTrack.INSTANCE.trackAdDraw("suc", "html", System.currentTimeMillis() - loadStartTime, "", AdUtils.buildTrackParams("interstitial", mAdContent, getId()));
        }
    }

    /**
     * Forwards the render error to the listener, or logs the event when there is none.
     */
    @Override
    public void onRenderFail(int code, String errorMsg) {
        if (mListener != null) {
            mListener.onRenderFail(code, errorMsg);
        } else {
            EventTrack.INSTANCE.trackWithoutListener("onRenderFail", "interstitial");
        }
    }

    /**
     * Moves on from the video: it releases the player on the first call, then shows the
     * htmlVastCode end card, or the static end page when that is empty. Unlike the close handler,
     * it does not check h5Link.
     */
    @Override
    public void onVideoPrepared() {
        if (isFirstShow) {
            isFirstShow = false;
            adMedia.getMediaView().release();
        }

        isPlayed = true;
        if (!TextUtils.isEmpty(mAdContent.htmlVastCode)) {
            showHtml(mAdContent, mAdContent.htmlVastCode);
        } else {
            curMaterial = "static";
            startCountdown(EndPageSkipTime);
            isFinalPage = true;

        }
    }

    /**
     * Playback start counts as exposure; it cancels both timers and starts the skip countdown from
     * skipAfter.
     */
    @Override
    public void onVideoStart(long duration) {
        FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(showCloseRunnable);
        if (mListener != null) {
            mListener.onAdExposure();
        } else {
            EventTrack.INSTANCE.trackWithoutListener("onAdExposure", "interstitial");
        }
        reportImpression();
        startCountdown(mAdContent.skipAfter);
        FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(closeRunnable);
        curMaterial = "video";
        if (null != omAction) {
            omAction.setPlayer(true);
            omAction.doAdEventLoad();
        }

    }

    /**
     * Sends the start events and stamps loadStartTime for the elapsed times reported on success or
     * failure.
     */
    @Override
    public void onLoadStart2() {
        EventTrack.INSTANCE.trackAdResPullHtml("start", "html", 0, "", html, AdUtils.buildTrackParams("interstitial", mAdContent, getId()));
        EventTrack.INSTANCE.trackAdDrawHtml("start", "html", 0, "", html, AdUtils.buildTrackParams("interstitial", mAdContent, getId()));
        if (materialType.equals("html")) {
            EventTrack.INSTANCE.trackAdResPull("start", "html", 0, "", AdUtils.buildTrackParams("interstitial", mAdContent, getId()));
            EventTrack.INSTANCE.trackAdDraw("start", "html", 0, "", AdUtils.buildTrackParams("interstitial", mAdContent, getId()));
        }
        loadStartTime = System.currentTimeMillis();
    }

    @Override
    public void onLoadFail2(String errMsg) {
        EventTrack.INSTANCE.trackAdResPullHtml("fail", "html", System.currentTimeMillis() - loadStartTime, errMsg, html, AdUtils.buildTrackParams("interstitial", mAdContent, getId()));
        EventTrack.INSTANCE.trackAdDrawHtml("fail", "html", System.currentTimeMillis() - loadStartTime, errMsg, html, AdUtils.buildTrackParams("interstitial", mAdContent, getId()));
        if (materialType.equals("html")) {
            EventTrack.INSTANCE.trackAdResPull("fail", "html", System.currentTimeMillis() - loadStartTime, errMsg, AdUtils.buildTrackParams("interstitial", mAdContent, getId()));
            EventTrack.INSTANCE.trackAdDraw("fail", "html", System.currentTimeMillis() - loadStartTime, errMsg, AdUtils.buildTrackParams("interstitial", mAdContent, getId()));
        }
        // A failed load allows closing at once, and the "error" state makes the next close click
        // report the close and finish the Activity.
        isTimeDown = true;
        isFinalPage = true;
        curMaterial = "error";
        closeView.setVisibility(View.VISIBLE);
        closeImage.setVisibility(View.VISIBLE);
        closeText.setVisibility(GONE);
    }
}
