/*
 * Receives Firebase Cloud Messaging callbacks and only logs them: the data map of each incoming
 * message and each newly issued token go to the debug log.
 */
package com.example.webviewshell

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * 当收到远程推送消息时调用
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // 收到推送消息
        Log.d("FCM", "收到推送: ${remoteMessage.data}")
    }

    /**
     * 当需要生成新的 Token 时调用
     */
    override fun onNewToken(token: String) {
        Log.d("FCM", "新的推送 Token: $token")
    }
}
