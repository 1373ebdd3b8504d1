// Stand-in for the push service behind Firebase Cloud Messaging: it delivers the pushes that
// Backend queued for this device's token, as the push service would, by starting the app's
// messaging service (the one whose intent filter takes MESSAGING_EVENT) and calling onMessageReceived.
package stubs

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

object PushService {
  /** Delivers the queued pushes for this device, each changed by [edit]; returns how many. */
  fun deliver(edit: (Map<String, String>) -> Map<String, String> = { it }): Int {
    val context = RuntimeEnvironment.getApplication()
    val token = FirebaseMessaging.getInstance().token.result
    val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
    val name = context.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(name) as Class<out FirebaseMessagingService>
    val pushes = Backend.pushes.filter { it.token == token }
    Backend.pushes.removeAll(pushes.toSet())
    for (push in pushes) {
      // These run only when a test calls deliver, and edit may change their data; the real push
      // service delivers on its own and leaves the data as it is.
      Robolectric.buildService(cls).create().get().onMessageReceived(RemoteMessage(edit(push.data)))
    }
    return pushes.size
  }
}
