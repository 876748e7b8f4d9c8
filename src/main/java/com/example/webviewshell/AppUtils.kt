/*
 * Stateless helpers that need only a Context. One builds a SHA-256 hex digest of screen size,
 * density, locale and time zone. Another pulls a code out of clipboard text tagged with "[otp]",
 * and a third keeps a one-time first-launch flag in SharedPreferences.
 */
package com.example.webviewshell

import android.content.ClipboardManager
import android.content.Context
import java.security.MessageDigest
import java.util.Locale
import java.util.TimeZone

object AppUtils {

    /**
     * Builds a device fingerprint from screen metrics, locale and time zone,
     * hashed with SHA-256.
     */
    fun getStableFingerprint(context: Context): String {
        val dm = context.resources.displayMetrics
        val w = dm.widthPixels
        val h = dm.heightPixels
        val den = dm.density
        val locale = Locale.getDefault().toLanguageTag()
        val tz = TimeZone.getDefault().id
        // Width and height follow the current orientation, so rotating the device swaps them and
        // changes the hash.
        val raw = "$w|$h|$den|$locale|$tz"
        return sha256Hex(raw)
    }

    private fun sha256Hex(input: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        // Each byte becomes two lowercase hex digits, giving 64 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    fun getOtpFromClipboard(context: Context): String {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip ?: return ""
        if (clip.itemCount == 0) return ""
        
        // coerceToText also turns URI or intent clip items into text.
        val textCandidate = clip.getItemAt(0).coerceToText(context) ?: return ""
        val text = textCandidate.toString().trim()
        
        // Match [otp]XXXXXX at the beginning of the clipboard
        val regex = "^\\s*\\[otp\\]\\s*(.+)$".toRegex(RegexOption.IGNORE_CASE)
        val match = regex.find(text)
        // "[OTP] 123456" yields "123456". Text spanning several lines fails the match because .+
        // cannot cross a newline, and that case returns "".
        return match?.groupValues?.getOrNull(1)?.trim() ?: ""
    }

    fun isFirstOpen(context: Context): Boolean {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val isFirst = prefs.getBoolean("is_first_open", true)
        if (isFirst) {
            // Only the first call on a fresh preferences file returns true; later calls see the
            // stored false.
            prefs.edit().putBoolean("is_first_open", false).apply()
        }
        return isFirst
    }
}
