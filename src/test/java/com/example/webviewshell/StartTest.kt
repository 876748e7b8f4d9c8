/*
 * Holds the shared launch() helper and a start-up test that checks what App and MainActivity set
 * up. launch grants INTERNET, then builds and resumes MainActivity, which creates App from the
 * manifest first, and returns the activity's WebView. The test then checks the loaded config,
 * traces left by AppsFlyer and Adjust, the loaded URL and the bridge names.
 */
package com.example.webviewshell

import android.Manifest
import android.view.ViewGroup
import android.webkit.WebView
import androidx.test.platform.app.InstrumentationRegistry
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustInstance
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/**
 * Starts the app as Android does: INTERNET granted as on install (Adjust checks it), then App
 * created from the manifest, then the launcher activity. Returns MainActivity's WebView.
 */
fun launch(): WebView {
    InstrumentationRegistry.getInstrumentation().uiAutomation
        .grantRuntimePermission("com.example.webviewshell", Manifest.permission.INTERNET)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // setContentView put the WebView directly under android.R.id.content, so it is the first
    // child.
    return activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
}

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartTest {
    @Test
    fun startLoadsConfigInitsSdksAndJoinsBridges() {
        val webView = launch()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        // Both sides are parsed and reserialized, so only content counts, not file formatting.
        assertEquals(JSONObject(File("src/main/assets/config.json").readText()).toString(), App.config.toString())
        // The "first_launch" entry in AppsFlyer's own preferences shows that its SDK started.
        assertTrue(app.getSharedPreferences("appsflyer-data", 0).contains("first_launch"))
        // Adjust's private activityHandler field is read by reflection; non-null means Adjust was
        // initialized.
        val adjustHandler = AdjustInstance::class.java.getDeclaredField("activityHandler")
        adjustHandler.isAccessible = true
        assertNotNull(adjustHandler.get(Adjust.getDefaultInstance()))

        val url = shadowOf(webView).lastLoadedUrl
        val bridges = listOf("jsBridge", "Android")
            .associateWith { shadowOf(webView).getJavascriptInterface(it)?.javaClass?.simpleName }
        println("loaded $url")
        println("bridges $bridges")
        // This URL must be the config's "web_url" value.
        assertEquals("https://example.com/", url)
        assertEquals(mapOf("jsBridge" to "JsInterface", "Android" to "WebAppInterface"), bridges)
    }
}
