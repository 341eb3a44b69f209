/*
 * Shows a YouTube embed inside a WebView. onCreate enables JavaScript and DOM storage, then loads
 * a fixed inline HTML iframe instead of a URL. The inner client keeps any navigation inside the
 * same WebView. The back key steps through the WebView's history before leaving the activity.
 */
package com.ixvolia.views

import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.ixvolia.R
import kotlinx.android.synthetic.main.activity_youtube_webview.*

class YoutubeWebviewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_webview)


        // Must be set before loading so that link clicks go through the custom client.
        webView.webViewClient = MyWebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.javaScriptEnabled = true
        webView.settings.defaultFontSize = 18
        webView.settings.allowFileAccess = true
        webView.settings.builtInZoomControls = false
        webView.settings.displayZoomControls = false
        webView.settings.domStorageEnabled = true
        webView.settings.setAppCacheEnabled(true)
        webView.loadData(
            "<iframe width=\"965\" height=\"573\" src=\"https://www.youtube.com/embed/H_xh3ZY_kNQ\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>",
            "text/html; charset=utf-8",
            null
        )

    }

    inner class MyWebViewClient : WebViewClient() {
        /**
         * Returning true after loading the URL itself keeps every link inside this WebView instead
         * of handing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

        }


    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the activity only once the WebView has no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


}
