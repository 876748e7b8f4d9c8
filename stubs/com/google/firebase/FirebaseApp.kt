// Stand-in for Firebase's FirebaseApp: no Google services are reachable here, so initializeApp
// only keeps the one instance of the application.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(private val context: Context) {
    companion object {
        private var instance: FirebaseApp? = null

        /**
         * Reads no options from resources, unlike Firebase.
         */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp =
            instance ?: FirebaseApp(context.applicationContext).also { instance = it }
    }
}
