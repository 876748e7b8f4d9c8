/*
 * Exposes the AppsFlyer device ID to page JavaScript, returning an empty string instead of null
 * when the SDK has none.
 */
package com.example.webviewshell

import android.content.Context
import android.webkit.JavascriptInterface

import com.appsflyer.AppsFlyerLib

class WebAppInterface(private val context: Context) {

    @JavascriptInterface
    fun getAppsFlyerUID(): String {
        // 返回当前 App 的 Apps Flyer UID（唯一标识符），若为空则返回空字符串
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context) ?: ""
    }

}
