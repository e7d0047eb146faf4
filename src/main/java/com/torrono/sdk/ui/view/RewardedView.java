/*
 * Shows a full-screen rewarded ad that plays either a VAST video or an HTML creative, counts down
 * before the close control appears, and reports reward, click, exposure, close and load-timing
 * events to the listener or, when none is set, to EventTrack. bindAd picks the path from showType:
 * video goes through playVideo and then onVideoComplete, which starts an end-page timer or loads
 * follow-on HTML, while HTML goes through loadHtml and the web callbacks onPageStart, onAdShown
 * and onLoadError. One Runnable posted to the main handler drives every countdown. curMaterial,
 * isTimeDown and isFinalPage together decide what the close button does. setupLayout must run
 * before any timer starts, because the countdown writes to closeText and closeImage, which it
 * looks up.
 */
package com.torrono.sdk.ui.view;

import adsdk.internal.core.request.MoreAppRequest;
import adsdk.internal.core.reward.RewardTracker;
import adsdk.internal.core.tracker.AdTrackerHolder;
import adsdk.internal.core.util.AdUtils;
import adsdk.internal.core.view.media.vast.DateFormats;
import adsdk.internal.core.view.web.bridge.listener.AdEventListener;
import adsdk.internal.core.widget.dialog.CloseDialog;
import adsdk.internal.core.widget.listener.CloseDialogListener2;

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

import androidx.appcompat.app.AppCompatActivity;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.R;
import com.torrono.sdk.builder.RewardedAd;
import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.callback.RewardedAdListener;
import com.torrono.sdk.channel.channel.omsdk.FlatOmSDKInfo;
import com.torrono.sdk.channel.channel.omsdk.action.FlatRewardAction;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.core.domain.ad.AdWebView;

import java.util.HashMap;

public class RewardedView extends FullBaseView
        implements AdTrackerHolder, View.OnClickListener, AdEventListener {
    private boolean isClick;
    private boolean isVideoError;
    private boolean isPlayed;
    /**
     * Lets the countdown's zero branch call rewardUser only once, even when the runnable is posted
     * again later.
     */
    private boolean isFirstReport = true;
    private boolean isRewarded;
    private boolean isRequestMoreApp;
    private boolean isShowVast;
    private boolean isShowMaterial;
    /**
     * Stays true until the first resume, so that call does not adjust the countdown.
     */
    private boolean isFirstRun = true;
    private boolean isTimeDown;
    /**
     * Set when exposure happens while the activity is not on top; the next resume starts the
     * countdown and clears it.
     */
    private boolean isBackground;
    private boolean isPlayer;
    private ViewGroup webContainer;

    private AdMediaView adMedia;
    private AdWebView adWebView;
    private TextView adTitle; //表头
    private TextView adDesc; //描述
    private TextView adBtn; //下载
    private View adScore;
    private RatingBar bar;
    private ImageView closeImage;
    private TextView closeText;
    // 第一次展示广告后计时
    private int remainSec;
    /**
     * Suffix for the countdown text; it becomes " seconds" once the reward phase is over (end page
     * or follow-on HTML).
     */
    private String timeDescribe = " seconds Remaining";
    private FlatRewardAction omAction;
    private final FlatOmSDKInfo omSDKInfo = new FlatOmSDKInfo();
    private View mContainer;

    private long loadStartTime;
    private String html;
    private CloseDialog dialog;
    private AdMoreAppView moreApp;
    /**
     * Cleared after the video completes, so onAdShown then uses skipAfter instead of the reward
     * time.
     */
    private boolean isFirstMaterial = true;
    private RewardedAdListener mListener;

    /**
     * Holds "video", "html", "static" or "error"; the close-button switch in onClick branches on
     * it.
     */
    private String curMaterial;
    private boolean isAdEventLoad;
    /**
     * Each tick shows remainSec, lowers it by one and reposts itself one second later. With
     * remainSec 3 the ticks show 3, 2 and 1, and the fourth tick, about three seconds after the
     * first, finds 0, rewards the user and swaps the text for the close image.
     */
    private final Runnable runnable =
            new Runnable() {
                @Override
                public void run() {

                    if (remainSec > 0) {
                        FlatAdSDK.INSTANCE.getMainHandler().postDelayed(this, 1000);

                        closeText.setText(remainSec + timeDescribe);
                        remainSec--;
                    } else {
                        if (isFirstReport) {
                            isFirstReport = false;
                            rewardUser();
                        }

                        isTimeDown = true;
                        closeText.setVisibility(GONE);
                        closeImage.setVisibility(VISIBLE);
                    }
                }
            };

    /**
     * Drops the listener after releasing the OM action and web view, so callbacks that arrive
     * later fall back to EventTrack.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (omAction != null) {
            omAction.destroyAction();
        }
        if (adWebView != null) adWebView.destroy();
        mListener = null;
    }

    /**
     * curMaterial is set before the inflate check, so the close logic treats the ad as HTML even
     * when the web view could not be built.
     */
    public final void loadHtml(String html) {
        this.curMaterial = "html";
        if (isInflateError) {
            return;
        }

        setTouchListener(adWebView);
        adWebView.loadAd(
                "reward",
                mAdContent,
                this,
                link -> {
                    mAdContent.setHtmlClickUrl(link);
                    handleAdClick(null);
                    if (mListener != null) mListener.onAdClick();
                    else {
                        EventTrack.INSTANCE.trackWithoutListener("onAdClick", "reward");
                    }
                });

        // Kept for the html-specific load and draw events sent from onPageStart, onAdShown and
        // onLoadError.
        this.html = html;
        // A non-empty h5Link wins: the page is loaded by URL, and the passed markup and the OM
        // script injection are skipped.
        if (!TextUtils.isEmpty(mAdContent.h5Link)) {
            adWebView.loadUrl(mAdContent.h5Link);
            return;
        }
        if (omAction != null)
            this.html = omAction.getInjectScriptHtml(this.getContext(), html);
        adWebView.loadDataWithBaseURL("blarg://ignored", this.html, "text/html", "utf-8", null);
    }

    @Override
    public boolean canClose() {
        // Closing needs both a finished countdown and the last page, so a finished timer alone is
        // not enough.
        return isTimeDown && isFinalPage;
    }

    public final void close() {
        // Unregisters this ad's listener under its listenerId before notifying it, then finishes
        // the hosting activity, so the context must be an Activity.
        RewardedAd.listeners.remove(mAdContent.listenerId);
        if (mListener != null) mListener.onAdClose();
        else {
            EventTrack.INSTANCE.trackWithoutListener("onAdClose", "reward");
        }
        ((Activity) getContext()).finish();

        if (adMedia != null && adMedia.getMediaView() != null) {
            adMedia.getMediaView().release();
        }
    }

    public final void inflateLayout() {
        logAdType = "reward";
        inflate(getContext(), R.layout.flat_layout_rewarded, this);
    }

    @Override
    public void onClick(View view) {
        // Clicks on the native ad container. isClick set here is what later lets loadMoreApps send
        // its request.
        if (view.getId() == R.id.flat_landscape || view.getId() == R.id.flat_portrait) {
            if (omAction != null) omAction.clickAction();

            handleAdClick(
                    link -> {
                        if (mListener != null) mListener.onAdClick();
                        else {
                            EventTrack.INSTANCE.trackWithoutListener("onAdClick", "reward");
                        }
                    });

            isClick = true;

        } else if (view.getId() == R.id.flat_layout_close) {
            // Every close tap is tracked, even while the countdown still blocks closing.
            EventTrack.INSTANCE.trackClose(AdUtils.buildEventParams("reward", mAdContent, getId()));
            if (isTimeDown) {
                stop();
                // After a video error there is nothing more to show, so the close button closes
                // whatever the material.
                if (isVideoError) {
                    close();
                    return;
                }
                switch (curMaterial) {
                    case "static":
                        close();
                        break;
                    // Leaving an HTML page turns the view into a static end page with its own
                    // EndPageSkipTime countdown and makes it the final page.
                    case "html":
                        if (this.webContainer != null) webContainer.setVisibility(GONE);
                        // Without an image there is no end page to fall back to
                        if (TextUtils.isEmpty(this.mAdContent.getFirstImageUrl())) {
                            close();
                            return;
                        }
                        this.mAdContent.setHtmlClickUrl("");
                        this.curMaterial = "static";
                        this.isFinalPage = true;
                        closeImage.setVisibility(GONE);
                        startRewardTimer(EndPageSkipTime);
                        // A pure HTML ad never built the native layout, so it is built now to hold
                        // the end page.
                        if (!this.isShowMaterial) setupLayout(this.mAdContent.isLandscape, false);
                        AdContent content = mAdContent;
                        // Only when no video was played is the image loaded into the media view's
                        // center image; after a video, bindAdInfo has already filled the end-page
                        // details.
                        if (adMedia != null && this.isShowVast == false) {
                            MediaView mediaView = adMedia.getMediaView();
                            mainImage = mediaView.getCenterImage();
                            loadAdImage();
                            mediaView.showCenterImage(content);
                        }
                        if (webContainer != null) webContainer.setVisibility(GONE);
                        if (!this.isShowVast) bindAdInfo(this.mAdContent);
                        break;
                    case "error":
                        close();
                        break;
                    // Closing a video that is still on screen after its timer is treated as
                    // completion, which moves on to the end page or follow-on HTML.
                    case "video":
                        onVideoComplete();
                    default:
                        break;
                }
            } else if (curMaterial.equals("video")
                    || mAdContent.showType.equals("html")) {
                if (dialog == null || !dialog.isAdded()) {
                    dialog = new CloseDialog();
                    dialog.listener = new CloseDialogListener2(this);
                    dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "close");
                }
            }
        }
    }

    public final void rewardUser() {
        // isRewarded makes this run once per view; a failed video never earns a reward.
        if (isRewarded || isVideoError) return;
        if (mListener != null) mListener.onUserEarnedReward();
        else {
            EventTrack.INSTANCE.trackWithoutListener("onUserEarnedReward", "reward");
        }
        RewardTracker.trackReward(mAdContent);
        isRewarded = true;
    }

    public final void loadMoreApps() {
        // Requests more apps only after a click, only once, and only on the static end page.
        if (isClick && !this.isRequestMoreApp && curMaterial.equals("static")) {
            this.isRequestMoreApp = true;
            HashMap map = new HashMap<>();
            if (mAdContent.appCategory == null) {
                map.put("refer_cate", "");
            } else {
                map.put("refer_cate", mAdContent.appCategory);
            }
            map.put("unitid", mAdContent.moreAppTagId);
            MoreAppRequest request =
                    new MoreAppRequest(getContext(), mAdContent.moreAppTagId, mAdContent.adType);
            request.load(
                    map,
                    list -> {
                        // When a rating bar has been bound, the description is hidden to make room
                        // for the app list.
                        moreApp.setData(list);
                        if (bar != null) {
                            adDesc.setVisibility(GONE);
                        }
                    });
        }
    }

    @Override
    public void resume() {
        if (adMedia != null) adMedia.getMediaView().resume();
        // Exposure that happened in the background deferred the countdown until now.
        if (isBackground) {
            startCountdown();
            isBackground = false;
        }

        // On later resumes of a played video without error, or of an HTML ad, the pending tick is
        // replaced and remainSec is raised by one, so the value shown before the pause comes back
        // instead of a second being lost. Example: paused after showing 5 (remainSec 4), resume
        // shows 5 again.
        if (!isFirstRun
                && ((!isVideoError && isPlayer)
                        || (!isFirstRun && mAdContent.showType.equals("html")))) {
            FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(runnable);
            remainSec++;
            FlatAdSDK.INSTANCE.getMainHandler().post(runnable);
        }
        isFirstRun = false;

        loadMoreApps();
    }

    public final void startCountdown() {
        // Posted so the text becomes visible on the main thread even when this is not called
        // there.
        FlatAdSDK.INSTANCE.getMainHandler().post(() -> closeText.setVisibility(VISIBLE));

        // Without reward info no timer starts, so isTimeDown stays as it was and closing remains
        // blocked.
        if (mAdContent.rewardInfo == null) return;

        // For video the timer runs for the shorter of the video length and the reward time: a
        // parsed duration of 15 with remain_sec 30 gives a 15-second timer.
        if (mAdContent.showType.equals("vast")) {
            startRewardTimer(
                    Math.min(
                            DateFormats.parseSeconds(mAdContent.duration),
                            mAdContent.rewardInfo.remain_sec));
        } else {
            startRewardTimer(mAdContent.rewardInfo.remain_sec);
        }
    }

    @Override
    public void setAdListener(AdListener listener) {
        // The listener must be a RewardedAdListener; any other type fails this cast.
        this.mListener = (RewardedAdListener) listener;
    }

    @Override
    public void stop() {
        // Cancels the pending tick but keeps remainSec, so resume can continue the count from
        // where it stopped.
        if (adMedia != null) adMedia.getMediaView().pause();
        FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(runnable);
    }

    public RewardedView(Context context) {
        this(context, null);
    }

    public RewardedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated here, so later view lookups in setupLayout find their views.
        inflateLayout();
    }

    public final void bindAdInfo(AdContent content) {
        adTitle.setText(content.title);
        adDesc.setText(content.desc);
        if (!TextUtils.isEmpty(content.adBtn)) {
            adBtn.setText(content.adBtn);
        } else {
            // Falls back to a fixed button label when the ad gives none.
            adBtn.setText("Install");
        }
        // This text holds only until the first countdown tick replaces it.
        closeText.setText(content.skipAfter + " seconds Remaining");
        if (adScore != null) {
            TextView ratingNum = adScore.findViewById(R.id.flat_tv_score);
            ratingNum.setText("(" + content.rating + ")");
            // Kept in bar, which the more-apps callback checks before hiding the description.
            bar = adScore.findViewById(R.id.flat_rb_score);
            bar.setStar(content.rating);
        }
    }

    @Override
    public void bindAd(AdContent mAdContent) {
        // A null ad is ignored, leaving the view unbound.
        if (mAdContent == null) return;
        this.mAdContent = mAdContent;
        this.materialType = mAdContent.showType;

        // The OM settings are copied in before the action is created, so the action can use them.
        omSDKInfo.setVendorKey(mAdContent.omSDKInfo.vendorKey);
        omSDKInfo.setVerifyUrl(this.mAdContent.omSDKInfo.verifyUrl);
        omSDKInfo.setVerificationParameters(this.mAdContent.omSDKInfo.verificationParameters);
        omAction = FlatRewardAction.Companion.create(this);

        // Stored for the static end page shown later by onVideoComplete or by the close button.
        this.EndPageSkipTime = this.mAdContent.endpageSkipAfter;
        switch (mAdContent.showType) {
            case "vast":
                this.materialType = "video";
                setupLayout(this.mAdContent.isLandscape, false);
                playVideo(this.mAdContent);
                bindAdInfo(this.mAdContent);
                break;
            case "html":
                this.materialType = "html";
                setupLayout(this.mAdContent.isLandscape, true);
                loadHtml(this.mAdContent.html);
                break;
        }

        // mContainer exists only after the native layout has been set up, so pure HTML ads skip
        // this step.
        if (mContainer != null) setTouchListener(mContainer);
    }

    /**
     * The html-specific events always fire. The general pull and draw events fire only when HTML
     * is the main material, so HTML that follows a video is not counted as the ad's main load.
     * loadStartTime is the base for the elapsed times reported later.
     */
    @Override
    public void onPageStart() {
        EventTrack.INSTANCE.trackAdResPullHtml(
                "start",
                "html",
                0,
                "",
                html,
                AdUtils.buildEventParams("reward", mAdContent, getId()));
        EventTrack.INSTANCE.trackAdDrawHtml(
                "start",
                "html",
                0,
                "",
                html,
                AdUtils.buildEventParams("reward", mAdContent, getId()));
        if (this.materialType.equals("html")) {

            EventTrack.INSTANCE.trackAdResPull(
                    "start", "html", 0, "", AdUtils.buildEventParams("reward", mAdContent, getId()));
            EventTrack.INSTANCE.trackAdDraw(
                    "start", "html", 0, "", AdUtils.buildEventParams("reward", mAdContent, getId()));
        }
        loadStartTime = System.currentTimeMillis();
    }

    @Override
    public void onAdShown() {
        // Exposure is reported here only for HTML ads; video exposure is reported in onAdExpose.
        if (mAdContent.showType.equals("html")) {
            if (mListener != null) mListener.onAdExposure();
            else {
                EventTrack.INSTANCE.trackWithoutListener("onAdExposure", "reward");
            }
        }
        // Any running countdown is cancelled before a new one starts, so two tick chains never run
        // at once.
        FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(runnable);
        // For HTML after a video, the shorter skipAfter wait with the plain " seconds" suffix is
        // used instead of the reward time.
        if (!isFirstMaterial) {
            timeDescribe = " seconds";
            closeImage.setVisibility(GONE);
            startRewardTimer(mAdContent.skipAfter);
        } else if (mAdContent.rewardInfo != null) {
            startRewardTimer(mAdContent.rewardInfo.remain_sec);
        }

        // Without an image there is no static end page after this HTML, so this page is already
        // the last one.
        if (TextUtils.isEmpty(mAdContent.getFirstImageUrl())) isFinalPage = true;

        if (omAction != null) {
            omAction.createHtmlSession(adWebView);
        }
        EventTrack.INSTANCE.trackAdResPullHtml(
                "suc",
                "html",
                System.currentTimeMillis() - loadStartTime,
                "",
                html,
                AdUtils.buildEventParams("reward", mAdContent, getId()));
        EventTrack.INSTANCE.trackAdDrawHtml(
                "suc",
                "html",
                System.currentTimeMillis() - loadStartTime,
                "",
                html,
                AdUtils.buildEventParams("reward", mAdContent, getId()));
        if (this.materialType.equals("html")) {
            EventTrack.INSTANCE.trackAdResPull(
                    "suc",
                    "html",
                    System.currentTimeMillis() - loadStartTime,
                    "",
                    AdUtils.buildEventParams("reward", mAdContent, getId()));
            EventTrack.INSTANCE.trackAdDraw(
                    "suc",
                    "html",
                    System.currentTimeMillis() - loadStartTime,
                    "",
                    AdUtils.buildEventParams("reward", mAdContent, getId()));
        }
    }

    /**
     * Both branches end by binding the close control, and closeText and closeImage exist only
     * after this call.
     */
    public final void setupLayout(boolean isLandscape, boolean isWeb) {

        if (isWeb) {
            this.webContainer = findViewById(R.id.flat_web);
            webContainer.setVisibility(VISIBLE);
            // An inflate failure sets isInflateError, which makes loadHtml return before it
            // touches the missing web view.
            try {
                View v = inflate(getContext(), R.layout.flat_layout_webview, null);
                webContainer.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                adWebView = findViewById(R.id.flat_ad_web_view);
                AdInfoView webInfo = findViewById(R.id.flat_web_info);
                webInfo.bindClick(mAdContent, "reward");
            } catch (Exception ex) {
                ex.printStackTrace();
                isInflateError = true;
            }
        } else {
            this.isShowMaterial = true;

            if (isLandscape) {
                bindAdViews(R.id.flat_landscape, R.id.flat_landscape_media, R.id.flat_landscape_detail);
                AdInfoView info = findViewById(R.id.flat_landscape_info);
                info.bindClick(mAdContent, "reward");
            } else {
                bindAdViews(R.id.flat_portrait, R.id.flat_portrait_media, R.id.flat_portrait_detail);
                AdInfoView info = findViewById(R.id.flat_portrait_info);
                info.bindClick(mAdContent, "reward");
            }

            this.moreApp = findViewById(R.id.flat_more_app);
            Configuration configuration = this.getResources().getConfiguration();
            // The more-apps layout follows the device's current orientation, not the isLandscape
            // flag.
            this.moreApp.setup("reward", configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }

        View closeView = findViewById(R.id.flat_layout_close);
        closeView.setOnClickListener(this);
        closeText = closeView.findViewById(R.id.flat_tv_count_down);
        closeImage = closeView.findViewById(R.id.flat_iv_close);
    }

    /**
     * The container gets this view as its click listener, so taps reach the container branch of
     * onClick.
     */
    public final void bindAdViews(int container, int media, int detail) {
        mContainer = findViewById(container);
        View layout = findViewById(container);
        layout.setVisibility(VISIBLE);
        layout.setOnClickListener(this);
        adMedia = findViewById(media);
        View view = findViewById(detail);
        iconImage = view.findViewById(R.id.flat_iv_icon);
        adTitle = view.findViewById(R.id.flat_tv_title);
        adDesc = view.findViewById(R.id.flat_tv_desc);
        adBtn = view.findViewById(R.id.flat_tv_btn);
        adScore = view.findViewById(R.id.flat_score);
    }

    /**
     * Resets isTimeDown and posts the first tick at once; a tick that is already pending is not
     * cancelled here.
     */
    public final void startRewardTimer(int times) {
        this.remainSec = times;
        this.closeText.setVisibility(VISIBLE);
        this.isTimeDown = false;
        FlatAdSDK.INSTANCE.getMainHandler().post(runnable);
    }

    @Override
    public void onImageReady(Drawable drawable) {
        // Only bitmap drawables can supply the blurred background.
        if (drawable instanceof BitmapDrawable)
            adMedia.setBgFuzzy(((BitmapDrawable) drawable).getBitmap());
    }

    @Override
    public void onLoadError(String message) {
        EventTrack.INSTANCE.trackAdResPullHtml(
                "fail",
                "html",
                System.currentTimeMillis() - loadStartTime,
                message,
                html,
                AdUtils.buildEventParams("reward", mAdContent, getId()));
        EventTrack.INSTANCE.trackAdDrawHtml(
                "fail",
                "html",
                System.currentTimeMillis() - loadStartTime,
                message,
                html,
                AdUtils.buildEventParams("reward", mAdContent, getId()));
        if (materialType.equals("html")) {
            EventTrack.INSTANCE.trackAdResPull(
                    "fail",
                    "html",
                    System.currentTimeMillis() - loadStartTime,
                    message,
                    AdUtils.buildEventParams("reward", mAdContent, getId()));
            EventTrack.INSTANCE.trackAdDraw(
                    "fail",
                    "html",
                    System.currentTimeMillis() - loadStartTime,
                    message,
                    AdUtils.buildEventParams("reward", mAdContent, getId()));
        }
        // A failed load makes the ad closable at once, and the "error" material makes the close
        // button simply close.
        this.isTimeDown = true;
        this.isFinalPage = true;
        this.curMaterial = "error";
        this.closeImage.setVisibility(VISIBLE);
        this.closeText.setVisibility(GONE);
    }

    @Override
    public void onVideoComplete() {
        // The reward is granted on completion even if the countdown has not finished yet.
        this.adMedia.getMediaView().release();
        rewardUser();
        this.isPlayed = true;
        // A close-confirmation dialog still open is dismissed, since closing is no longer in
        // question.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(runnable);
        this.isFirstMaterial = false;
        // With no follow-on HTML or h5Link, the view becomes a static end page with the
        // EndPageSkipTime countdown. Otherwise the web layout is built and loadHtml takes over,
        // using h5Link when it is set.
        if (TextUtils.isEmpty(mAdContent.htmlVastCode) && TextUtils.isEmpty(mAdContent.h5Link)) {
            timeDescribe = " seconds";
            closeImage.setVisibility(GONE);
            startRewardTimer(EndPageSkipTime);
            this.curMaterial = "static";
            this.isFinalPage = true;
            return;
        }
        setupLayout(this.mAdContent.isLandscape, true);
        loadHtml(this.mAdContent.htmlVastCode);
    }

    @Override
    public void onVideoError() {
        // Closing is allowed at once, and isVideoError both blocks the reward and makes the close
        // button close.
        this.isTimeDown = true;
        this.isVideoError = true;
        FlatAdSDK.INSTANCE.getMainHandler().removeCallbacks(runnable);
        if (mListener != null) mListener.onAdFailedToShow();
        else {
            EventTrack.INSTANCE.trackWithoutListener("onAdFailedToShow", "reward");
        }

        if (closeText != null) closeText.setVisibility(View.GONE);
        closeImage.setVisibility(View.VISIBLE);
        this.adMedia.getMediaView().release();
    }

    @Override
    public void onAdExpose(long expose) {
        // The countdown and exposure report need the activity to be on top; otherwise isBackground
        // defers them to the next resume.
        if (AdUtils.isActivityOnTop(getContext(), ((Activity) this.getContext()).getLocalClassName())) {
            startCountdown();
            if (mListener != null) mListener.onAdExposure();
            else {
                EventTrack.INSTANCE.trackWithoutListener("onAdExposure", "reward");
            }
        } else {
            this.isBackground = true;
        }
        handleExposure();
        if (omAction != null) {
            omAction.doAdEventLoad();
            omAction.setPlay(true);
        }
        // Marks playback as started, which lets resume restore the countdown on later resumes.
        this.isPlayer = true;
    }

    @Override
    public void onRenderFail(int errCode, String desc) {
    }

    public final void playVideo(AdContent content) {
        // curMaterial is set before the null check, so the close logic treats the ad as video even
        // when there is no media view.
        this.curMaterial = "video";

        if (adMedia == null) return;

        this.isShowVast = true;
        MediaView mediaView = this.adMedia.getMediaView();
        mainImage = mediaView.getCenterImage();

        if (omAction != null) {
            // The OM video event hands its action to the media view through this callback.
            omAction.createOmVideoEvent(
                    omSDKInfo,
                    action -> {
                        mediaView.setMediaAction(action);
                        return null;
                    });
        }

        loadAdImage();
        // This view receives the media view's callbacks, such as onVideoComplete, onVideoError and
        // onAdExpose.
        mediaView.setAdStateListener(this);
        mediaView.play(content, "reward", false);
    }
}
