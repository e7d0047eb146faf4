/*
 * Shows an interactive ad as a floating icon with a close button, backed by a WebView page that
 * loads off-screen. loadAd first checks that WebView works and, while
 * InteractivePresenter.downloadsInitialized is false, restores saved download tasks. It then
 * reuses or replaces the presenter's loader for the current unit id, and either hands a cached
 * AdContent straight to the presenter or asks the loader to fetch one. bindAd takes that content,
 * sizes the exit area, sets or rotates the icon, and loads the ad link into a WebView kept in
 * AdCacheManager2 under the request id. The view stays hidden until that page finishes, and
 * destroy releases the cached WebView and the icon timer.
 */
package com.torrono.sdk.ui.view;

import ads.internal.core.loader.AdLoader2;
import ads.internal.core.common.AdUtils;
import ads.internal.core.common.cache.AdCacheCleaner;
import ads.internal.core.common.cache.AdCacheManager2;
import ads.internal.core.common.cache.listener.WebLoadListener;
import ads.internal.core.platform.device.id.DeviceIdProvider;
import ads.internal.core.download.DownloadItemMapper;
import ads.internal.core.download.task.DownloadTask;
import ads.internal.core.base.store.ContentStore;
import ads.internal.core.base.http.HttpRequest;
import ads.internal.core.base.log.Logger;
import ads.internal.core.presenter.InteractivePresenter;
import ads.internal.core.api.ApiConfig;
import ads.internal.core.api.RequestCallback;
import ads.internal.core.ui.widget.BaseAdView2;
import ads.internal.core.ui.widget.IconRotateTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.R;
import com.torrono.sdk.builder.BaseAd;
import com.torrono.sdk.callback.InteractiveAdListener;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.core.data.model.old.Image;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;

/**
 * Each constructor builds its own InteractivePresenter before calling initViews, so the presenter
 * already exists when the click listeners are wired up.
 */
public class InteractiveView extends BaseAdView2 {

    /**
     * Holds the unit id, loader, listener and fromCache flag that this view reads and writes; it
     * is created once per instance.
     */
    private InteractivePresenter interactivePresenter;

    private View view;
    private ImageView iconView;
    private ImageView closeView;
    /**
     * Icons queued for rotation when the ad supplies more than one; bindAd fills it before
     * starting the rotation timer.
     */
    private LinkedList<Image> iconList;
    /**
     * Set to null once an icon click or destroy cancels it, and every use checks for null first,
     * because a cancelled Timer throws on schedule.
     */
    private Timer iconTimer;
    /**
     * Stamped on the first page start so that finish and fail events can report elapsed
     * milliseconds; a start at 1000 and a finish at 1450 report 450.
     */
    private long loadStartTime;

    /**
     * True once the caller sets its own icon through any setIconView overload; bindAd then leaves
     * the icon as it is.
     */
    private boolean customize;

    public InteractiveView(Context context) {
        super(context);
        this.interactivePresenter = new InteractivePresenter(context, this);
        initViews();
    }

    public InteractiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.interactivePresenter = new InteractivePresenter(context, this);
        initViews();
    }

    public InteractiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.interactivePresenter = new InteractivePresenter(context, this);
        initViews();
    }

    /**
     * Inflates the layout into this view and keeps it GONE until the page finishes loading. An
     * icon click cancels the rotation timer before forwarding the click, so the icon stops
     * changing once it is tapped.
     */
    public final void initViews() {

        iconTimer = new Timer();
        iconList = new LinkedList<>();

        logAdType = "interactive";


        view = LayoutInflater.from(getContext()).inflate(R.layout.interactive_layout, this, true);
        iconView = view.findViewById(R.id.flat_ad_iv_icon);
        closeView = view.findViewById(R.id.flat_ad_iv_close);
        view.setVisibility(GONE);

        iconView.setOnClickListener(v -> {
            if (iconTimer != null) {
                iconTimer.purge();
                iconTimer.cancel();
                iconTimer = null;
            }

            // The click goes through the base class handleClick, which is given a callback that
            // notifies the presenter.
            handleClick(s -> interactivePresenter.onAdClick());

        });

        closeView.setOnClickListener(this::onCloseClick);
    }

    @Override
    public void onAdStart() {

    }

    /**
     * Notifies the listener first, then records an impression only if content has already been
     * bound.
     */
    @Override
    public void onAdRendered() {

        if (interactivePresenter.adListener != null) {
            interactivePresenter.adListener.onRenderSuccess();
        }

        if (mAdContent != null) {
            trackImpression();
        }
    }

    @Override
    public void onAdHidden() {

    }

    /**
     * Forwards failures to the caller's listener; bindAd and the web listener send their 4002 and
     * 60001 codes through here.
     */
    @Override
    public void onRenderFail(int code, String msg) {

        if (interactivePresenter.adListener != null) {
            interactivePresenter.adListener.onRenderFail(code, msg);
        }
    }

    /**
     * Both the loader and the cache lookup are keyed on the presenter's unit id, so setAdUnitId
     * needs to be called first.
     */
    public void loadAd() {

        // Calling a static WebView method acts as a probe: if it throws, the method shows a toast
        // and returns without loading anything.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(false);
            }
        } catch (Exception e) {
            Toast.makeText(interactivePresenter.context, "No install webview", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }

        // Restores persisted download tasks into the shared DownloadItemMapper, with a limit of
        // three threads and a download folder under the app's files directory, and then starts
        // them.
        if (!InteractivePresenter.downloadsInitialized) {
            DownloadItemMapper downloads = DownloadItemMapper.Holder.INSTANCE;
            downloads.folder = FlatAdSDK.appContext.getFilesDir().getAbsolutePath() + "/download";
            downloads.config.maxThreadCount = 3;
            DownloadItemMapper.restore(ContentStore.Holder.INSTANCE.getDownloadList());
            // Resume saved download tasks: those not in status 2 first, then those in status 2.
            for (Map.Entry<String, DownloadTask> entry : downloads.taskMap.entrySet()) {
                DownloadTask task = entry.getValue();
                // A restored tag can map to a null task; such a tag is logged and skipped instead
                // of started.
                if (task == null) {
                    Logger.log("can't find task with tag = " + entry.getKey());
                    continue;
                }
                if (task.progress.status != 2) {
                    task.start();
                }
            }
            for (Map.Entry<String, DownloadTask> entry : downloads.taskMap.entrySet()) {
                DownloadTask task = entry.getValue();
                if (task == null) {
                    Logger.log("can't find task with tag = " + entry.getKey());
                    continue;
                }
                if (task.progress.status == 2) {
                    task.start();
                }
            }
            // Set only after the restore finishes, so later loadAd calls from any instance skip
            // this block.
            InteractivePresenter.downloadsInitialized = true;
        }

        BaseAd baseAd = interactivePresenter.baseAd;
        // The loader is replaced when there is none, or when its last content belongs to a
        // different unit id, such as after setAdUnitId switches units; a loader with no content
        // yet is kept.
        if (baseAd == null
                || (baseAd.adContent != null && !baseAd.adContent.unitid.equals(interactivePresenter.unitId))) {
            interactivePresenter.baseAd = new AdLoader2(interactivePresenter.context, interactivePresenter.unitId);
        }
        // The presenter is bound as the listener on every call so that a newly created loader also
        // reports to it.
        interactivePresenter.baseAd.setAdListener(interactivePresenter);

        AdCacheCleaner adCache = AdCacheCleaner.getInstance();
        // A cache hit for this unit id, looked up with the configured cacheTime, skips the
        // network: the presenter is told the load succeeded, with fromCache set.
        AdContent content = adCache.getAd(interactivePresenter.unitId, adCache.cacheTime);
        if (content != null) {
            FLog.INSTANCE.webView("互动广告使用缓存");
            interactivePresenter.baseAd.adContent = content;
            interactivePresenter.fromCache = true;
            interactivePresenter.onAdLoadSuc();
        } else {
            interactivePresenter.baseAd.loadAd();
        }
    }

    /**
     * Writes to the instance returned by AdCacheCleaner.getInstance(), which loadAd also reads,
     * instead of to state on this view.
     */
    public void setCacheTime(long cacheTime) {
        AdCacheCleaner.getInstance().cacheTime = cacheTime;
    }

    public void setAdUnitId(String unitId) {
        interactivePresenter.unitId = unitId;
    }

    public void setAdListener(InteractiveAdListener adListener) {
        interactivePresenter.adListener = adListener;
    }

    /**
     * Receives loaded content; null reports render failure 4002 and binds nothing.
     */
    public void bindAd(AdContent adContent) {

        if (adContent == null) {
            onRenderFail(4002, "No Ads");
            return;
        }

        mAdContent = adContent;
        materialType = adContent.showType;

        // The exit size comes from the width and height parameters of intrExitLink. If either one
        // is empty or "0", both fall back to 1200 by 627, so width 0 with height 500 still gives
        // 1200 and 627.
        String exitWidth = AdUtils.getParam(adContent.intrExitLink, "width");
        String exitHeight = AdUtils.getParam(mAdContent.intrExitLink, "height");
        if (exitWidth.equals("0") || TextUtils.isEmpty(exitWidth) || exitHeight.equals("0") || TextUtils.isEmpty(exitHeight)) {

            exitWidth = "1200";
            exitHeight = "627";
        }
        mAdContent.setExitWidth(exitWidth);
        mAdContent.setExitHeight(exitHeight);

        // Non-closable ads hide the close button.
        if (!mAdContent.isClosable()) {
            closeView.setVisibility(GONE);
        }

        // Ad-supplied icons are used only when the caller has not set one. A single icon is loaded
        // directly, with interactive_error passed to loadImage. Two or more icons are queued and
        // rotated by IconRotateTask, starting at once and repeating every 20,000 ms.
        if (null != mAdContent.moreIcon && !this.customize && mAdContent.moreIcon.size() > 0) {
            if (mAdContent.moreIcon.size() == 1) {
                AdUtils.loadImage(getContext(), iconView, mAdContent.moreIcon.get(0).url, R.drawable.interactive_error);
            } else {
                iconList.addAll(mAdContent.moreIcon);
                if (iconTimer != null) {
                    iconTimer.schedule(new IconRotateTask(this), 0, 20 * 1000);
                }
            }
        }
        AdCacheManager2 cacheManager = AdCacheManager2.getInstance();
        Context context = this.getContext();

        // Each flag lets its callback report at most once per bind, since a WebView can signal
        // page start, full progress and errors more than once.
        WebLoadListener webLoadListener = new WebLoadListener() {

            public boolean pageFinishReported;

            public boolean pageStartReported;

            public boolean errorReported;

            @Override
            public void onPageStart() {
                FLog.INSTANCE.webView("互动广告：onPageStart");
                if (!pageStartReported) {
                    loadStartTime = System.currentTimeMillis();
                    if (mAdContent != null) {
                        EventTrack track = EventTrack.INSTANCE;
                        // Each stage sends four events: the HTML pull and draw events, which also
                        // carry the ad link, and the plain pull and draw events; start events
                        // report 0 ms.
                        track.trackAdResPullHtml("start", "html", 0L, "", adContent.getLink(),
                                AdUtils.buildTrackParams("interactive", mAdContent, getId()));
                        track.trackAdDrawHtml("start", "html", 0L, "", adContent.getLink(),
                                AdUtils.buildTrackParams("interactive", mAdContent, getId()));
                        track.trackAdResPull("start", "html", 0L, "",
                                AdUtils.buildTrackParams("interactive", mAdContent, getId()));
                        track.trackAdDraw("start", "html", 0L, "",
                                AdUtils.buildTrackParams("interactive", mAdContent, getId()));
                    }
                    pageStartReported = true;
                }
            }

            @Override
            public void onPageFinish() {
                FLog log = FLog.INSTANCE;
                log.webView("互动广告：onPageFinish");
                if (!pageFinishReported) {
                    if (mAdContent != null) {
                        EventTrack track = EventTrack.INSTANCE;
                        track.trackAdResPullHtml("suc", "html", System.currentTimeMillis() - loadStartTime, "", adContent.getLink(),
                                AdUtils.buildTrackParams("interactive", mAdContent, getId()));
                        track.trackAdDrawHtml("suc", "html", System.currentTimeMillis() - loadStartTime, "", adContent.getLink(),
                                AdUtils.buildTrackParams("interactive", mAdContent, getId()));
                        track.trackAdResPull("suc", "html", System.currentTimeMillis() - loadStartTime, "",
                                AdUtils.buildTrackParams("interactive", mAdContent, getId()));
                        track.trackAdDraw("suc", "html", System.currentTimeMillis() - loadStartTime, "",
                                AdUtils.buildTrackParams("interactive", mAdContent, getId()));
                    }
                    // The ad becomes visible only here, once the page has fully loaded.
                    view.setVisibility(View.VISIBLE);
                    onContentReady();
                    WebView webView = AdCacheManager2.getInstance().getWebView(mAdContent.reqId);
                    if (webView != null) {
                        // A cached page that is not attached yet is paused until it is shown.
                        if (webView.getParent() == null) {
                            log.webView("互动广告触发了onPause");
                            webView.onPause();
                        } else {
                            log.webView("互动广告已经展示在界面上，不需要onPause");
                        }
                    }
                    pageFinishReported = true;
                }
            }

            @Override
            public void onPageFail(String msg) {
                FLog.INSTANCE.webView("互动广告：onPageFail，msg ：" + msg);
                // A failure also reports render failure 60001 to the listener, once per bind.
                if (!errorReported) {
                    if (mAdContent != null) {
                        EventTrack track = EventTrack.INSTANCE;
                        track.trackAdResPullHtml("fail", "html", System.currentTimeMillis() - loadStartTime, msg, adContent.getLink(),
                                AdUtils.buildTrackParams("interactive", mAdContent, getId()));
                        track.trackAdDrawHtml("fail", "html", System.currentTimeMillis() - loadStartTime, msg, adContent.getLink(),
                                AdUtils.buildTrackParams("interactive", mAdContent, getId()));
                        track.trackAdResPull("fail", "html", System.currentTimeMillis() - loadStartTime, msg,
                                AdUtils.buildTrackParams("interactive", mAdContent, getId()));
                        track.trackAdDraw("fail", "html", System.currentTimeMillis() - loadStartTime, msg,
                                AdUtils.buildTrackParams("interactive", mAdContent, getId()));
                    }
                    errorReported = true;
                    onRenderFail(60001, "Web page load fail");
                }
            }

            @Override
            public void onClick() {
                // Link clicks need no handling here.
            }
        };

        // A WebView already cached under the request id is reused, keeping any page loaded into it
        // earlier. Otherwise a new one is created and cached so that destroy can find it.
        if (adContent != null) {
            try {
                InteractiveWebView webView = cacheManager.getWebView(adContent.reqId);
                if (webView == null) {
                    FLog.INSTANCE.webView("互动广告创建webView");
                    webView = new InteractiveWebView(context, null, adContent);
                    cacheManager.webViews.put(adContent.reqId, webView);
                }
                // The listener is replaced on every bind, so callbacks from a reused WebView reach
                // this bind's tracking.
                webView.setWebLoadListener(webLoadListener);
                // The {GAID} token in the link is replaced with the device advertising id before
                // the page loads.
                String url = adContent.getLink().replace("{GAID}", DeviceIdProvider.getAdvertisingId(context));
                FLog.INSTANCE.webView("互动广告加载的url：" + url);
                webView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
                onRenderFail(60001, "Web page load fail");
            }
        }

    }

    /**
     * Same as destroy, offered for callers that tie cleanup to an onDestroy lifecycle.
     */
    public void onDestroy() {
        this.destroy();
    }

    /**
     * Destroys and uncaches the WebView for the bound request id, then stops the icon timer. A
     * second call finds nothing left to release, because both the map entry and the timer field
     * have been cleared.
     */
    @Override
    public void destroy() {
        super.destroy();

        if (mAdContent != null) {
            AdCacheManager2 cacheManager = AdCacheManager2.getInstance();
            WebView webView = cacheManager.webViews.get(mAdContent.reqId);
            if (webView != null) {
                webView.destroy();
                cacheManager.webViews.remove(mAdContent.reqId);
            }
        }

        if (iconTimer != null) {
            iconTimer.purge();
            iconTimer.cancel();
            iconTimer = null;
        }
    }

    /**
     * Each overload marks the icon as customized before setting it, so a bindAd that comes later
     * keeps the caller's icon.
     */
    public void setIconView(String url) {
        this.customize = true;
        if (iconView != null) {
            // Glide is given the application context, so this request is not tied to this view's
            // lifecycle.
            Glide.with(FlatAdSDK.appContext).load(url).into(iconView);
        }

    }

    public void setIconView(Drawable drawable) {
        this.customize = true;
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    public void setIconView(Bitmap bitmap) {
        this.customize = true;
        if (iconView != null) {
            iconView.setImageBitmap(bitmap);
        }
    }

    /**
     * Hides the ad, tracks the close and tells the presenter. It then sends a signed close_intr
     * event with the unit and website ids, and finally destroys the WebView and timer.
     */
    private void onCloseClick(View ignored) {
        view.setVisibility(View.GONE);
        EventTrack.INSTANCE.trackClose(AdUtils.buildTrackParams("interactive", mAdContent, getId()));
        interactivePresenter.onAdClose();

        Map<String, String> map = new HashMap<>();
        map.put("action", "close_intr");
        map.put("unitid", mAdContent.unitid);
        map.put("website_id", mAdContent.websiteId);

        // The ad-specific keys are added after the common parameters, so they override any common
        // entries with the same name.
        Map<String, String> params = new HashMap<>(AdUtils.getCommonParams());
        params.putAll(map);
        Map signedParams = ApiConfig.signer.sign(params);
        // The callback is a plain RequestCallback, so nothing here acts on the result of the
        // request.
        new HttpRequest<>(ApiConfig.eventUrl).params(signedParams).execute(new RequestCallback());
        destroy();
    }
}
