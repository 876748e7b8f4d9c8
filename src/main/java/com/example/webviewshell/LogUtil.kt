/*
 * Wraps Log.i and Log.e behind the VERBOSE constant. That constant is false, so both methods
 * currently drop every message.
 */
package com.example.webviewshell

import android.util.Log

object LogUtil {
    private const val VERBOSE = false
    private const val TAG = "HostCheck"

    fun i(tag: String = TAG, msg: String) {
        if (VERBOSE) Log.i(tag, msg)
    }

    fun e(tag: String = TAG, msg: String, tr: Throwable? = null) {
        if (VERBOSE) {
            if (tr != null) Log.e(tag, msg, tr) else Log.e(tag, msg)
        }
    }
}
