/*
 * Sets up a WebView for ad pages and sends each non-empty URL it is asked to load through a chain
 * of checks. The client's shouldOverrideUrlLoading passes the URL to handleUrlOverride. That
 * method either hands the URL to AdUtils, tries Google Play through AppsLauncher, or returns the
 * default answer so the WebView loads the page itself. Google Play results go to the listener kept
 * on InternalWebActivity.
 */
package com.torrono.sdk.core.domain.ad.common

import ads.sdk.impl.util.AdUtils
import ads.sdk.impl.core.domain.ad.web.OpenRequest
import ads.sdk.impl.core.domain.ad.web.RedirectRequest
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.domain.ad.AppsLauncher

internal class InternalWebView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = defaultStyleAttr
) : WebView(context, attributeSet, defStyleAttr) {

    var fileName: String? = null

    init {
        // Runs in init so every constructor path gets the same settings and client.
        configureSettings()
    }

    private fun configureSettings() {
        settings.apply {
            javaScriptEnabled = true
            blockNetworkImage = false
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // mixedContentMode exists only from Lollipop on, so older devices keep the
                // platform default.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }

        webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(
                view: WebView?, url: String?
            ): Boolean {
                return if (!url.isNullOrEmpty()) {
                    // The default decision from super is computed first and passed along, so plain
                    // http links can fall back to it; false lets the WebView load the URL itself.
                    handleUrlOverride(url = url, block = super.shouldOverrideUrlLoading(view, url))
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
    }

    private fun handleUrlOverride(url: String, block: Boolean): Boolean {
        FLog.adClicker("======================")
        FLog.adClicker("内部浏览器点击开始，并且触发重定向，url：$url")

        return when {
            // The dispatch result is discarded, and true stops the WebView from loading the URL.
            // This check runs before the Play check, so a URL matching both is treated as a
            // redirect.
            AdUtils.isRedirectUrl(url) -> AdUtils.dispatchRedirect(this, RedirectRequest(url, null)).let { true }
            AdUtils.isGooglePlayUrl(url) -> handleGooglePlay(url = url, block = block)
            AdUtils.isHttpUrl(url) -> {
                FLog.adClicker("普通链接交给webView自身处理")
                block.also {
                    FLog.adClicker("内部浏览器点击结束")
                    FLog.adClicker("=============================")
                }
            }
            else -> AdUtils.dispatchOpen(this, OpenRequest(url, null)).let { true }
        }
    }

    private fun handleGooglePlay(url: String, block: Boolean): Boolean {
        // The Boolean from synLaunchGP decides the branch, and a successful launch is reported as
        // onOpenGpSuccess and consumed.
        return if (AppsLauncher.synLaunchGP(context, url)) {
            InternalWebActivity.listenerHolder.run { InternalWebActivity.listener?.onOpenGpSuccess() }
            FLog.adClicker("打开GP成功")
            true
        } else {
            FLog.adClicker("打开GP失败")
            // After a failed launch, an http Play link still loads in the WebView. Any other Play
            // link reports onOpenGpFailed and is consumed, so the WebView never tries to load it.
            if (AdUtils.isHttpUrl(url)) {
                FLog.adClicker("http开头的GP链接，交给webView自身处理")
                block
            } else {
                InternalWebActivity.listenerHolder.run { InternalWebActivity.listener?.onOpenGpFailed() }
                true
            }
        }.also {
            FLog.adClicker("内部浏览器点击结束")
            FLog.adClicker("=============================")
        }
    }

    companion object {
        private const val defaultStyleAttr = 0
    }
}
