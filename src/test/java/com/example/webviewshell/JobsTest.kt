/*
 * Robolectric tests that launch the app's MainActivity and drive its two JavaScript bridges, the
 * AppUtils helpers and the push service. The activity is launched lazily, so a test starts the app
 * only when it first touches webView or app. post() sends each message through the real
 * JsInterface. Meanwhile AppsFlyerLib.getInstance and Adjust's static calls are mocked, and the
 * test reads back what reached AppsFlyer from the per-test mock and what reached Adjust from
 * captured events. Tests that edit App.config must launch first, because the config exists only
 * after App starts.
 */
package com.example.webviewshell

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.atLeastOnce
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.never
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLog
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class JobsTest {
    /**
     * Launching here, and not in a setup method, lets the fingerprint, clipboard and first-open
     * tests run against the launched app while still triggering it only through app.
     */
    private val webView by lazy { launch() }
    /**
     * Reading app goes through webView, so it launches the activity on first use.
     */
    private val app: Context get() = webView.context.applicationContext
    /**
     * JUnit builds a new test instance per method, so each test verifies a fresh mock.
     */
    private val appsFlyer = mock(AppsFlyerLib::class.java)

    /** Posts each message through MainActivity's jsBridge; returns the events that reached Adjust. */
    private fun post(vararg messages: Pair<String, String>): List<List<Any?>> {
        // webView is touched before the static mocks open, so launch and SDK start-up run against
        // the real AppsFlyer and Adjust and only the posted messages see the mocks.
        val bridge = shadowOf(webView).getJavascriptInterface("jsBridge") as JsInterface
        mockStatic(AppsFlyerLib::class.java).use { appsFlyerLib ->
            appsFlyerLib.`when`<AppsFlyerLib> { AppsFlyerLib.getInstance() }.thenReturn(appsFlyer)
            mockStatic(Adjust::class.java).use { adjust ->
                messages.forEach { (name, data) -> bridge.postMessage(name, data) }
                val events = ArgumentCaptor.forClass(AdjustEvent::class.java)
                // atLeastOnce makes post fail when no message reached Adjust, so every call needs
                // at least one tracked event.
                adjust.verify({ Adjust.trackEvent(events.capture()) }, atLeastOnce())
                // Each event becomes a plain list so assertEquals compares token, revenue,
                // currency and deduplication id by value.
                return events.allValues.map { listOf(it.eventToken, it.revenue, it.currency, it.deduplicationId) }
            }
        }
    }

    /**
     * With params null, eq matches only a call that passed a null map, as for register and share.
     */
    private fun loggedToAppsFlyer(name: String, params: Map<String, Any>?) =
        verify(appsFlyer).logEvent(any(), eq(name), eq(params))

    @Test
    fun rechargeReachesAppsFlyerAndAdjust() {
        // The integer amount 150000 comes out as the double 150000.0, with the fixed currency IDR
        // and order_sn reused as Adjust's deduplication id.
        val adjusted = post("recharge" to """{"amount":150000,"order_sn":"SN1"}""")
        loggedToAppsFlyer("recharge", mapOf("af_revenue" to 150000.0, "af_currency" to "IDR", "order_sn" to "SN1"))
        assertEquals(listOf(listOf("rch001", 150000.0, "IDR", "SN1")), adjusted)
    }

    @Test
    fun otherEventsAndMalformedData() {
        // Four messages give three Adjust events: share goes only to AppsFlyer, and register
        // carries "user_" plus the uid with no revenue or currency.
        val adjusted = post(
            "firstRecharge" to """{"amount":20.5,"order_sn":"SN2"}""",
            "register" to """{"uid":42}""",
            "share" to "{}",
            "firstRecharge" to "not json"
        )
        loggedToAppsFlyer("firstRecharge", mapOf("af_revenue" to 20.5, "af_currency" to "IDR", "order_sn" to "SN2", "is_first_pay" to true))
        loggedToAppsFlyer("register", null)
        loggedToAppsFlyer("share", null)
        // Data that is not JSON is still reported, with amount 0.0 and an empty order_sn.
        loggedToAppsFlyer("firstRecharge", mapOf("af_revenue" to 0.0, "af_currency" to "IDR", "order_sn" to "", "is_first_pay" to true))
        assertEquals(
            listOf(
                listOf("frc001", 20.5, "IDR", "SN2"),
                listOf("reg001", null, null, "user_42"),
                listOf("frc001", 0.0, "IDR", "")
            ),
            adjusted
        )
    }

    @Test
    fun absentKeysSkipOnlyTheirOwnReport() {
        // Launching first creates App.config; without it the !! below would throw.
        webView
        App.config!!.remove("appsflyer_key")
        App.config!!.remove("adjust_event_token_register")
        val adjusted = post("register" to """{"uid":7}""", "recharge" to """{"amount":5,"order_sn":"SN3"}""")
        // With appsflyer_key gone nothing reaches AppsFlyer, yet recharge still reaches Adjust
        // while register, lacking only its token, is skipped there alone.
        verify(appsFlyer, never()).logEvent(any(), any(), any())
        assertEquals(listOf(listOf("rch001", 5.0, "IDR", "SN3")), adjusted)
    }

    @Test
    fun appsFlyerUidComesFromTheSdk() {
        val bridge = shadowOf(webView).getJavascriptInterface("Android") as WebAppInterface
        val uid = bridge.getAppsFlyerUID()
        assertTrue(uid.isNotEmpty())
        // Here AppsFlyerLib is not mocked, so the bridge must return the real SDK's UID, and the
        // same value on a second call.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), uid)
        assertEquals(uid, bridge.getAppsFlyerUID())
    }

    @Test
    fun fingerprintChangesWithLocaleTimeZoneAndDisplay() {
        val first = AppUtils.getStableFingerprint(app)
        // The fingerprint is 64 lowercase hex characters.
        assertTrue(first.matches(Regex("[0-9a-f]{64}")))
        Locale.setDefault(Locale.FRANCE)
        val byLocale = AppUtils.getStableFingerprint(app)
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"))
        val byZone = AppUtils.getStableFingerprint(app)
        // The display metrics are changed in place, so the next call sees the wider screen.
        app.resources.displayMetrics.widthPixels += 100
        val bySize = AppUtils.getStableFingerprint(app)
        // Four distinct values show that locale, time zone and screen width each feed the
        // fingerprint.
        assertEquals(4, setOf(first, byLocale, byZone, bySize).size)
    }

    @Test
    fun otpFromClipboard() {
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // An empty clipboard gives an empty string.
        assertEquals("", AppUtils.getOtpFromClipboard(app))
        clipboard.setPrimaryClip(ClipData.newPlainText("otp", " [OTP] 123456"))
        assertEquals("123456", AppUtils.getOtpFromClipboard(app))
        clipboard.setPrimaryClip(ClipData.newPlainText("otp", "code 123456"))
        // Six digits alone are not enough: "code 123456" yields nothing, while " [OTP] 123456"
        // yields the code.
        assertEquals("", AppUtils.getOtpFromClipboard(app))
    }

    @Test
    fun firstOpenOnlyOnce() {
        assertTrue(AppUtils.isFirstOpen(app))
        // The first call records the open, so only it returns true.
        assertFalse(AppUtils.isFirstOpen(app))
    }

    @Test
    fun pushReachesTheMessagingService() {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // The manifest must route the MESSAGING_EVENT action to MyFirebaseMessagingService.
        val service = app.packageManager.resolveService(event, 0)!!.serviceInfo
        assertEquals(MyFirebaseMessagingService::class.java.name, service.name)
        for (intent in listOf(
            Intent(event).putExtra("title", "Hi"),
            Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-1")
        )) {
            // The title extra reaches onMessageReceived as the data map, and the token intent's
            // action sends "tok-1" to onNewToken.
            Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
        }
        val logged = ShadowLog.getLogsForTag("FCM").map { it.msg }
        // Both handlers must log under the tag FCM in start order, with exactly these texts.
        assertEquals(listOf("收到推送: {title=Hi}", "新的推送 Token: tok-1"), logged)
    }
}
