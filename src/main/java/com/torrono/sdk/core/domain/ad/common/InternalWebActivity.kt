/*
 * Shows an InternalWebView in its own screen, loads the "url" intent extra into it and passes the
 * "file_name" extra to the view. Back presses walk the web history first; only when no history is
 * left does the callback destroy the view and finish. One AdClickListener sits in the companion,
 * set through ListenerHolder and cleared in onDestroy.
 */
package com.torrono.sdk.core.domain.ad.common

import ads.sdk.impl.core.domain.ad.web.AdClickListener
import ads.sdk.impl.core.domain.ad.web.CloseClickListener
import android.os.Bundle
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.torrono.sdk.R

internal class InternalWebActivity : AppCompatActivity() {

    var url: String? = null
    var fileName : String? = null
    var webView: InternalWebView? = null

    private val backPressCallback = BackPressCallback()

    inner class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // If the view went back a page, the activity stays open.
            if (goBackIfPossible(this@InternalWebActivity)) {
                return
            }
            webView?.apply {
                clearHistory()
                destroy()
            }
            // Nulling it here makes onDestroy skip destroying the same view again.
            webView = null
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.flat_layout_internal_web)
        // Bound to this activity's lifecycle, so the dispatcher drops the callback once the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressCallback)
        url = intent?.getStringExtra("url")
        fileName = intent?.getStringExtra("file_name")

        webView = findViewById(R.id.flat_content_web)
        webView?.let {
            it.fileName = fileName
        }
        val webCloseIv = findViewById<ImageView>(R.id.flat_web_close)
        webCloseIv.setOnClickListener(CloseClickListener(this))
        // Runs after fileName is set on the view; with no "url" extra nothing is loaded.
        url?.let { webView?.loadUrl(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.let {
            it.clearHistory()
            it.destroy()
        }
        webView = null
        // The listener is shared by every instance, so destroying any one of them clears it.
        listener = null
    }

    companion object {

        var listener: AdClickListener? = null

        val listenerHolder = ListenerHolder()

        /**
         * True only when a view exists and has history to go back to; a null view gives false.
         */
        fun goBackIfPossible(activity: InternalWebActivity): Boolean {
            return activity.webView?.let { webView ->
                webView.canGoBack().also { if (it) webView.goBack() }
            } ?: false
        }
    }

    class ListenerHolder {
        fun setListener(clickListener: AdClickListener) {
            listener = clickListener
        }
    }
}
