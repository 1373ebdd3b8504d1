/*
 * Keeps the messaging token in preferences under FCM_TOKEN, whether it was fetched on demand or
 * pushed through onNewToken. A push that carries requestId and gcmCode becomes a
 * LoginCodeReceivedEvent on RxBus.
 */
package app.taltavan.service

import android.content.Context
import app.taltavan.common.utils.RxBus
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.LoginCodeReceivedEvent
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/** The push service: hands a pushed login code to the login screen through RxBus. */
@AndroidEntryPoint(FirebaseMessagingService::class)
class FirebaseNotificationService : Hilt_FirebaseNotificationService() {
  companion object {
    fun fetchFCMToken(context: Context) {
      // Asynchronous: getToken returns an empty string until this listener has stored a token.
      FirebaseMessaging.getInstance().token.addOnCompleteListener {
        if (it.isSuccessful) SharedPref.setString(context, "FCM_TOKEN", it.result)
        else Timber.e(it.exception)
      }
    }

    fun getToken(context: Context): String = SharedPref.getString(context, "FCM_TOKEN").orEmpty()
  }

  /**
   * Hilt injects this field in the service's onCreate, before any message is handled.
   */
  @Inject
  lateinit var rxBus: RxBus

  override fun onNewToken(token: String) {
    SharedPref.setString(this, "FCM_TOKEN", token)
  }

  override fun onMessageReceived(message: RemoteMessage) {
    val requestId = message.data["requestId"]
    val gcmCode = message.data["gcmCode"]
    // A push that lacks either key sends nothing, and the event goes out on whatever thread
    // delivered the message.
    if (requestId != null && gcmCode != null) rxBus.send(LoginCodeReceivedEvent(requestId, gcmCode))
  }
}
