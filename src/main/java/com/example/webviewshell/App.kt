/*
 * Reads a JSON config from the app's assets into a process-wide field at startup, then starts the
 * AppsFlyer and Adjust SDKs with keys from it and initializes Firebase. loadConfig must run first
 * because both SDK steps read config. If loading fails, config stays null and those steps fall
 * back to empty keys. Each step except Firebase catches and prints its own exceptions, so one
 * failure does not stop the later ones.
 */
package com.example.webviewshell

import android.app.Application
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.appsflyer.AppsFlyerLib
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import java.nio.charset.Charset

class App : Application() {
    companion object {
        /**
         * Stays null until loadConfig parses the asset successfully.
         */
        var config: JSONObject? = null
    }

    override fun onCreate() {
        super.onCreate()
        loadConfig()
        initAppsFlyer()
        initAdjust()
        initFirebase()
    }

    private fun loadConfig() {
        try {
            val inputStream = assets.open("config.json")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            val jsonString = String(buffer, Charset.forName("UTF-8"))
            config = JSONObject(jsonString)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initAppsFlyer() {
        try {
            // Only a null config yields the empty key; a parsed config missing this key throws
            // JSONException, which is caught below and skips init.
            val afKey = config?.getString("appsflyer_key") ?: ""
            AppsFlyerLib.getInstance().init(afKey, null, this)
            AppsFlyerLib.getInstance().start(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initAdjust() {
        try {
            val adjToken = config?.getString("adjust_app_token") ?: ""
            val adjConfig = AdjustConfig(this, adjToken, AdjustConfig.ENVIRONMENT_PRODUCTION)
            Adjust.initSdk(adjConfig)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initFirebase() {
        FirebaseApp.initializeApp(this)
    }
}
