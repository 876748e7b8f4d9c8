/*
 * Builds a single WebView as the whole screen, turns on JavaScript, exposes the two bridge objects
 * under the names the page calls, then loads the "web_url" from App.config.
 */
package com.example.webviewshell

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // The page calls window.jsBridge.postMessage(name, json) and window.Android.getAppsFlyerUID()
        webView.addJavascriptInterface(JsInterface(this), "jsBridge")
        webView.addJavascriptInterface(WebAppInterface(this), "Android")
        // A missing config or key loads an empty URL.
        webView.loadUrl(App.config?.optString("web_url") ?: "")
        setContentView(webView)
    }
}
