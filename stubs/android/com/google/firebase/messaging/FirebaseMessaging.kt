// Stand-in for Firebase Cloud Messaging's client, which no registry here serves. The token is made
// on the device; a push is delivered, as the push service would, by starting the app's
// FirebaseMessagingService and calling onMessageReceived (stubs/server does so for the backend).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

abstract class FirebaseMessagingService : Service() {
  override fun onBind(intent: Intent?): IBinder? = null

  open fun onMessageReceived(message: RemoteMessage) {}

  open fun onNewToken(token: String) {}
}

class RemoteMessage(val data: Map<String, String>)

class FirebaseMessaging private constructor() {
  private val deviceToken = UUID.randomUUID().toString()

  /**
   * This Task is already complete and holds a random UUID; in real FCM the Task completes later
   * with a Firebase-issued token.
   */
  val token: Task<String>
    get() = Tasks.forResult(deviceToken)

  companion object {
    private val instance = FirebaseMessaging()

    @JvmStatic
    fun getInstance() = instance
  }
}
