/*
 * Bridges page JavaScript to two attribution SDKs. The page calls postMessage with an event name
 * and JSON text, which is parsed leniently and passed to the AppsFlyer reporter and then to the
 * Adjust reporter. Each reporter reads its keys from App.config and does nothing when its key is
 * missing or empty; for Adjust, the same applies to the matching event token. Only register,
 * recharge and firstRecharge are handled specially: recharge events report the amount as IDR
 * revenue and use order_sn as the Adjust deduplication ID, while register uses the uid.
 */
package com.example.webviewshell

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.appsflyer.AppsFlyerLib

import org.json.JSONObject

class JsInterface(private val context: Context) {

    /**
     * The page calls this for every event. Because data goes through safeJson, malformed text
     * never throws here, and each field read below falls back to its default.
     */
    @JavascriptInterface
    fun postMessage(name: String, data: String) {
        Log.e("jsBridge", "postMessage name=$name")
        Log.e("jsBridge", "postMessage data=$data")

        val payload = safeJson(data)
        reportAppsFlyerEvent(name, payload)
        reportAdjustEvent(name, payload)
    }

    private fun reportAppsFlyerEvent(eventName: String, data: JSONObject) {
        // A null config and a missing key both become an empty string, which skips AppsFlyer
        // entirely.
        val appsFlyerKey = App.config?.optString("appsflyer_key") ?: ""
        if (appsFlyerKey.isEmpty()) return

        try {
            // Events without extra parameters are still logged, with null params
            val eventParams = buildAppsFlyerParams(eventName, data)
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventParams)
            Log.e("AppsFlyer", "logEvent: $eventName , params=$eventParams")
        } catch (e: Exception) {
            Log.e("AppsFlyer", "Error sending event: $eventName", e)
        }
    }

    private fun buildAppsFlyerParams(
        eventName: String,
        data: JSONObject
    ): Map<String, Any>? {
        // For recharge with data {"amount":50000,"order_sn":"A1"}, this returns af_revenue
        // 50000.0, af_currency IDR and order_sn A1; a missing amount gives 0.0.
        return when (eventName) {

            "recharge" -> mutableMapOf(
                "af_revenue" to data.optDouble("amount", 0.0),
                "af_currency" to "IDR",
                "order_sn" to data.optString("order_sn", "")
            )

            "firstRecharge" -> mutableMapOf(
                "af_revenue" to data.optDouble("amount", 0.0),
                "af_currency" to "IDR",
                "order_sn" to data.optString("order_sn", ""),
                "is_first_pay" to true
            )

            "register" -> null

            else -> null
        }
    }

    private fun reportAdjustEvent(eventName: String, data: JSONObject) {
        val appToken = App.config?.optString("adjust_app_token") ?: ""
        if (appToken.isEmpty()) return

        val registerToken = App.config?.optString("adjust_event_token_register") ?: ""
        val rechargeToken = App.config?.optString("adjust_event_token_recharge") ?: ""
        val firstRechargeToken = App.config?.optString("adjust_event_token_first_recharge") ?: ""

        val event: AdjustEvent? = when (eventName) {

            "register" -> {
                // This return exits reportAdjustEvent itself, so an unset token means no Adjust
                // call for this event.
                if (registerToken.isEmpty()) return
                val uid = data.optString("uid", "")
                Log.e("Adjust", "trackEvent: uid=$uid")
                AdjustEvent(registerToken).apply {
                    // A missing uid gives the ID user_, which every such registration then shares.
                    deduplicationId = "user_$uid"
                }
            }

            "recharge" -> {
                if (rechargeToken.isEmpty()) return
                buildAdjustRevenueEvent(rechargeToken, data)
            }

            "firstRecharge" -> {
                if (firstRechargeToken.isEmpty()) return
                buildAdjustRevenueEvent(firstRechargeToken, data)
            }

            else -> null
        }

        // Names other than the three handled ones arrive here as null and are not tracked.
        if (event != null) {
            Adjust.trackEvent(event)
            Log.e("Adjust", "trackEvent: $eventName")
        }
    }

    private fun buildAdjustRevenueEvent(
        token: String,
        data: JSONObject
    ): AdjustEvent {
        val amount = data.optDouble("amount", 0.0)
        val orderSn = data.optString("order_sn", "")

        Log.e(
            "Adjust",
            "trackEvent: orderSn=$orderSn，amount=$amount，deduplicationId=$orderSn"
        )

        return AdjustEvent(token).apply {
            setRevenue(amount, "IDR")
            // order_sn doubles as the deduplication ID, so repeated posts for the same order share
            // one ID.
            deduplicationId = orderSn
        }
    }

    /**
     * Any text that is not a JSON object, such as an array or broken syntax, yields an empty
     * object instead of an exception.
     */
    private fun safeJson(text: String): JSONObject {
        return try {
            JSONObject(text)
        } catch (e: Exception) {
            JSONObject()
        }
    }
}
