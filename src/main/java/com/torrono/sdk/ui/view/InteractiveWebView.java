/*
 * Builds the WebView used for interactive ads. It enables JavaScript and DOM storage, exposes a
 * DownloadBridge to page scripts as sdk_browser, and turns page downloads into bridge tasks. Load
 * progress goes to the WebLoadListener, which has to be set before a page loads because every
 * callback calls it without a null check. Navigation is intercepted so that external, market and
 * deep links are tracked and routed, and the optional WebUiListener is asked to close. Bridge
 * callbacks answer the page by calling JavaScript functions on it.
 */
package com.torrono.sdk.ui.view;

import ads.internal.core.common.AdUtils;
import ads.internal.core.common.cache.DownloadBridge;
import ads.internal.core.common.cache.listener.WebLoadListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.channel.channel.BuildConfig;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.old.AdContent;

@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class InteractiveWebView extends WebView {

    // Set by InteractiveView.bindAd on each bind and called from the page callbacks below.
    public WebLoadListener loadListener;
    public WebUiListener uiListener;

    // Once any load error arrives this stays true, so reaching full progress afterwards no longer
    // reports page finish; nothing in this class resets it.
    public boolean hasError;


    // Uses default style 0; the ad content is needed at construction because the bridge and the
    // link handling capture it.
    public InteractiveWebView(Context context, AttributeSet attrs, AdContent adContent) {
        this(context, attrs, 0, adContent);
    }

    public InteractiveWebView(Context context, AttributeSet attrs, int defStyleAttr, AdContent adContent) {
        super(context, attrs, defStyleAttr);


        setupWebView(adContent);

    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "RequiresFeature"})
    public final void setupWebView(AdContent adContent) {

        DownloadBridge bridge = new DownloadBridge(this, adContent, new DownloadBridge.BridgeCallback() {
            @Override
            public void onCloseAds() {
                // Asks the page to close itself, using evaluateJavascript from KitKat on and a
                // javascript: URL on older versions.
                String call = "javascript:closeInteractiveAds()";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(call, s -> {
                    });
                } else {
                    loadUrl(call);
                }
            }

            @Override
            public void onShowFail() {
                // Posted to the main handler so that the WebView call runs on the UI thread.
                FlatAdSDK.INSTANCE.getMainHandler().post(() -> {
                    String call = "javascript:showInteractiveAdsFail()";

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        evaluateJavascript(call, value -> FLog.INSTANCE.js("value:" + value));
                    } else {
                        loadUrl(call);
                    }
                });
            }

            @Override
            public void onGlobalParam(String jsonString) {
                FLog.INSTANCE.jsBridgeBySDK("onReturnGlobalParam方法");

                FlatAdSDK.INSTANCE.getMainHandler().post(() -> {
                    // The JSON text is placed raw into the call as its argument, so {"a":1}
                    // becomes returnGlobalParam({"a":1}) and must already be a valid JavaScript
                    // literal.
                    String call = "javascript:returnGlobalParam(" + jsonString + ")";

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        evaluateJavascript(call, s -> {
                        });
                    } else {
                        loadUrl(call);
                    }
                });
            }
        });

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, a page loaded over HTTPS may not pull HTTP subresources.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Resumes this WebView and the process-wide WebView timers, undoing any earlier pause.
        onResume();
        resumeTimers();

        // Any download the page starts becomes a bridge task carrying only the URL and a file name
        // derived from it; the other fields are empty or 0.
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            bridge.addTask("", url, AdUtils.getFileName(url), "", 0, "", "");
        });

        // Page scripts reach the bridge as sdk_browser.
        addJavascriptInterface(bridge, "sdk_browser");

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);


                // Full progress, not onPageFinished, is what reports page finish; the listener's
                // own flag stops repeated 100 values from being reported twice.
                if (newProgress == 100 && !hasError) {

                    loadListener.onPageFinish();
                }
            }
        });


        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadListener.onPageStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every intercepted navigation reports a click first; where it goes next depends
                // on the build flag and the URL scheme.
                loadListener.onClick();

                // When BuildConfig.IS_GP is true, no link is followed: the UI listener closes and
                // the load is cancelled.
                if (BuildConfig.IS_GP) {

                    if (null != uiListener) {
                        uiListener.onClose();
                    }
                    return true;
                }

                // URLs that are not a special scheme are tracked, then tried as a deep link. Only
                // an http market link goes on to the default handling, which also closes the UI;
                // any other link is consumed.
                if (!AdUtils.isSpecialScheme(url)) {
                    handleExternalUrl(adContent.platform, url);

                    if (AdUtils.tryOpenDeepLink(view.getContext(), url, false, null)) {
                        return true;
                    }

                    if (url.startsWith("http") && AdUtils.isMarketLink(url)) {
                        if (null != uiListener) {
                            uiListener.onClose();
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    return true;
                } else {

                    // Special-scheme URLs are tracked, close the UI, and fall through to the
                    // default handling.
                    EventTrack.INSTANCE.trackOutMonitor("webview", adContent.platform, url);

                    if (null != uiListener) {
                        uiListener.onClose();
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error is marked before the listener is told, so a later full-progress event
                // cannot report success.
                hasError = true;
                loadListener.onPageFail(description);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // A crash and a system kill are handled the same way: both are tracked, this
                // WebView is destroyed, and true is returned so the app process is not taken down
                // with the renderer.
                boolean isCrashed = detail.didCrash();
                if (!isCrashed) {
                    FLog.INSTANCE.webView("System killed the WebView rendering process to reclaim memory");
                    EventTrack.INSTANCE.trackWebViewFail("system killed");
                    destroy();
                    return true;
                } else {
                    FLog.INSTANCE.webView("The WebView rendering process crashed!");
                    EventTrack.INSTANCE.trackWebViewFail("rendering process crashed");
                    destroy();
                    return true;
                }
            }
        });
    }

    public final void handleExternalUrl(String platform, String url) {
        if (AdUtils.isMarketLink(url)) {
            EventTrack.INSTANCE.trackOutMonitor("market", platform, url);
        } else if (url.startsWith("intent://")) {
            EventTrack.INSTANCE.trackOutMonitor("intent", platform, url);
        }
    }

    public WebLoadListener getWebLoadListener() {
        return loadListener;
    }

    public WebUiListener getWebUiListener() {
        return uiListener;
    }

    public void setWebLoadListener(WebLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setWebUiListener(WebUiListener uiListener) {
        this.uiListener = uiListener;
    }


    // Lets the host close the ad when the page navigates; it is optional, and every call site
    // checks for null.
    public interface WebUiListener {
        void onClose();
    }

}
