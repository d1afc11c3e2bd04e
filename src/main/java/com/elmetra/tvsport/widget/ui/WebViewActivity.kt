/*
 * Shows a single page in a WebView: start() launches this activity with the URL put in the intent
 * extra, and initViews() reads that extra back, gives the view focus and loads it.
 */
package com.elmetra.tvsport.widget.ui

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.elmetra.tvsport.R

/**
 * Shows one web page (the agreements), given by its URL.
 */
class WebViewActivity : BaseActivity() {
    companion object {
        private const val EXTRA_URL = "url"

        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url))
        }
    }

    override fun layoutId(): Int = R.layout.activity_web_view

    override fun initViews() {
        findViewById<WebView>(R.id.webView).apply {
            requestFocus()
            loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
        }
    }
}
