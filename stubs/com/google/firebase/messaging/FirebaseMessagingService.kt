// Stand-in for Firebase's FirebaseMessagingService: the service that the MESSAGING_EVENT intent
// filter starts. It hands a new-token intent to onNewToken and any other intent to
// onMessageReceived, with the intent's extras as the data map.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    companion object {
        const val ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"
    }

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        if (intent?.action == ACTION_NEW_TOKEN) {
            onNewToken(intent.getStringExtra("token") ?: "")
        } else if (extras != null) {
            // Every extra enters data, non-string ones as empty text; Firebase's RemoteMessage
            // leaves out its reserved keys.
            onMessageReceived(RemoteMessage(extras.keySet().associateWith { extras.getString(it).orEmpty() }))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
