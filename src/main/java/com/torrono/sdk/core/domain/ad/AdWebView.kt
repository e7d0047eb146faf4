/*
 * A WebView subclass that shows one ad page at a time, tracks that page's lifecycle in five flags,
 * and turns navigation away from the ad's own content into click callbacks. loadAd stores the
 * tracking parameters and installs a WebViewClient that reports start, finish and error to the
 * listener at most once per load. Each load method resets the flags, so a later load reports
 * afresh. On destroy, a load that neither finished nor failed is sent to EventTrack with the
 * stored parameters.
 */
package com.torrono.sdk.core.domain.ad

import adsdk.internal.core.util.AdUtils
import adsdk.internal.core.ui.web.ad.callback.AdEventListener
import adsdk.internal.core.ui.web.ad.callback.ClickCallback
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.model.old.AdContent

class AdWebView : WebView {
    /**
     * The listener callbacks read and write these flags, and every load method clears them.
     * pageLoaded and pageFinished are always set together, as are failed and hasError.
     */
    var pageStarted = false
    var pageLoaded = false
    var pageFinished = false
    var failed = false
    var hasError = false

    /**
     * Stays empty until loadAd runs, so destroy before loadAd tracks with no parameters.
     */
    var trackParams: Map<String, String> = emptyMap()

    init {
        with(settings) {
            // Mixed-content mode is only set on API 21 and up, where the setting exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            javaScriptEnabled = true
            domStorageEnabled = true
            blockNetworkImage = false
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * Replaces any earlier WebViewClient. Flags are not reset here, so the load call that follows
     * must do it.
     */
    fun loadAd(adType: String, adContent: AdContent?, listener: AdEventListener?, clickCallback: ClickCallback?) {
        this.trackParams = AdUtils.getTrackAdParamsBasic(adType, adContent)
        this.webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
                super.onPageStarted(webView, url, bitmap);
                // Only the first start per load reaches the listener. Later starts are ignored
                // until a load method clears the flag.
                if (!pageStarted) {
                    pageStarted = true
                    listener?.onPageStarted()
                }
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                // A finish counts only at full progress with no error. For example, a finish at
                // progress 80 is ignored, and a later finish at 100 can still report.
                if (hasError || this@AdWebView.progress != 100) return
                if (!pageLoaded && pageStarted) {
                    pageLoaded = true
                    pageFinished = true
                    listener?.onPageFinished()
                }
            }

            override fun onReceivedError(
                webView: WebView?,
                webResourceRequest: WebResourceRequest?,
                webResourceError: WebResourceError?
            ) {
                super.onReceivedError(
                    webView,
                    webResourceRequest,
                    webResourceError
                )
                // Only errors on subresources that are flagged as not main-frame are ignored. A
                // null request still counts as a page error.
                if (pageFinished || failed || webResourceRequest?.isForMainFrame == false) return
                hasError = true
                failed = true
                listener?.onError(webResourceError?.description?.toString())
            }

            @Suppress("DeprecatedCallableAddReplaceWith")
            @Deprecated("Deprecated in Java")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // This older overload carries no frame information, so any error before finish
                // fails the page.
                if (pageFinished || failed) return
                hasError = true
                failed = true
                listener?.onError(description.toString())
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
                if (pageFinished || failed) return
                hasError = true
                failed = true
                // The listener gets the failing URL, or an empty string when the error is null.
                listener?.onError(error?.url ?: "")
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return when(url) {
                    "blarg://ignored" -> {
                        return true
                    }
                    // If adContent is null, both values are null, so only a null url is loaded in
                    // place.
                    adContent?.html, adContent?.h5Link -> {
                        return false
                    }
                    else -> {
                        // any other link is treated as an ad click
                        if (adType == "banner") {
                            adContent?.clickAd = true
                        }
                        clickCallback?.onClick(url ?: "")
                        return true
                    }
                }
            }
        }
    }

    override fun destroy() {
        // report pages that neither finished loading nor failed
        if (!(pageStarted && (pageLoaded || failed))) {
            EventTrack.trackWebNotSucOrFail(this.url, this.trackParams)
        }
        super.destroy()
    }

    override fun loadDataWithBaseURL(
        baseUrl: String?,
        data: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        pageStarted = false
        pageLoaded = false
        failed = false
        pageFinished = false
        hasError = false
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    override fun loadData(data: String, mimeType: String?, encoding: String?) {
        pageStarted = false
        pageLoaded = false
        failed = false
        pageFinished = false
        hasError = false
        super.loadData(data, mimeType, encoding)
    }

    override fun loadUrl(url: String) {
        pageStarted = false
        pageLoaded = false
        failed = false
        pageFinished = false
        hasError = false
        // An empty url is logged and not loaded, but the flags above are still reset.
        if (url.isEmpty()) {
            FLog.openLog("webview load url is null")
        } else {
            super.loadUrl(url)
        }
    }
}
