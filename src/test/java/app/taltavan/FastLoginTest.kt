/*
 * Tests of fast login against the backend and push stubs. A tap asks for a code, the code comes
 * back as a push, and the device login then stores the session. The cases cover success, new-user
 * routing, a wrong code, an early push, a blocked device and a backend that is down.
 */
package app.taltavan

import android.provider.Settings
import app.taltavan.common.utils.OnDelayClickListener
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.service.FirebaseNotificationService
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.login.LoginActivity
import app.taltavan.ui.user.UserRegistrationActivity
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import stubs.Backend
import stubs.PushService
import timber.log.Timber

class FastLoginTest : LoginTest() {
  /** The login screen of a device without a session. */
  private fun startOn(device: String): LoginActivity {
    // Each test device gets its own ANDROID_ID, which Helper.getDeviceId reads and which is sent
    // as deviceId.
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, device)
    SharedPref.setString(app, "AUTH_TOKEN", "")
    return startLoginScreen().get()
  }

  private fun LoginActivity.tapFastLogin() = apply {
    // Terms must be accepted first; GoogleLoginTest shows that a tap without them only toasts.
    binding.termsCheckbox.isChecked = true
    binding.fastLoginBtn.performClick()
  }

  /** Fast login until [done] holds; [edit] changes the push on its way. */
  private fun fastLogin(
    device: String, edit: (Map<String, String>) -> Map<String, String> = { it }, done: () -> Boolean
  ) = startOn(device).apply { pushAndWait(edit, done) }

  private fun LoginActivity.pushAndWait(edit: (Map<String, String>) -> Map<String, String>, done: () -> Boolean) {
    tapFastLogin()
    // Waits for the progress bar to go, taken as the sign that the code request was answered,
    // before the push goes out.
    idleMainUntil { !binding.fastLoginProgress.isShown }
    // deliver returns how many pushes it sent; exactly one code push is expected per tap, after
    // edit has rewritten it.
    assertEquals(1, PushService.deliver(edit))
    idleMainUntil(done = done)
  }

  /**
   * A non-empty AUTH_TOKEN marks a finished login, the same test SplashActivity makes.
   */
  private fun loggedIn() = SharedPref.getString(app, "AUTH_TOKEN").orEmpty().isNotEmpty()

  /**
   * Returns a predicate, so idleMainUntil can poll until the next started activity is cls.
   */
  private fun opens(cls: Class<*>) = { nextStarted()?.component?.className == cls.name }

  @Test
  fun fastLoginStoresTheSessionAndGoesHome() {
    fastLogin("device-1", done = ::loggedIn)
    // The code request carried this device's stored messaging token as gcmId.
    val (_, code) = Backend.received.first { it.first == "/login/code" }
    assertEquals(FirebaseNotificationService.getToken(app), code.get("gcmId").asString)
    val (_, login) = Backend.received.last()
    assertEquals("device-1", login.get("deviceId").asString)
    assertEquals("USER", SharedPref.getString(app, "USER_ROLE"))
    assertTrue(SharedPref.getString(app, "ACCOUNT_ID")!!.isNotEmpty())
    assertTrue(SharedPref.getString(app, "LOGIN_RESPONSE")!!.contains("authToken"))
    assertFalse(SharedPref.getBoolean(app, "USER_DETAILS_AVAILABLE"))
    assertEquals(app.getString(R.string.toast_login_success), latestToast())
    val splash = nextStarted()!!
    assertEquals(SplashActivity::class.java.name, splash.component!!.className)
    // Running the splash with the intent that was started checks that a stored USER role routes to
    // HomeActivity.
    Robolectric.buildActivity(SplashActivity::class.java, splash).setup()
    assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
  }

  @Test
  fun newUserRoutes() {
    val events = mutableListOf<String>()
    // Captures every log message, so the analytics line that AnalyticsHelper writes through Timber
    // can be checked.
    val tree = object : Timber.Tree() {
      override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        events += message
      }
    }
    Timber.plant(tree)
    SharedPref.setString(app, "ADJUST_ADID", "adid")
    fastLogin("device-new", done = ::loggedIn)
    Timber.uproot(tree)
    assertTrue(events.any { it.startsWith("analytics event new_user") })
    assertEquals("", SharedPref.getString(app, "ADJUST_ADID"))
    // The same device again is no new user.
    events.clear()
    Timber.plant(tree)
    fastLogin("device-new", done = ::loggedIn)
    Timber.uproot(tree)
    assertFalse(events.any { it.startsWith("analytics event new_user") })

    LoginActivity.registrationFrom = true
    fastLogin("device-registering", done = opens(UserRegistrationActivity::class.java))
  }

  @Test
  fun fastLoginErrors() {
    // A wrong code: the server's reason, no session.
    val wrongCode = app.getString(R.string.toast_error_message) + ": Wrong login code"
    // edit replaces the pushed code, and done waits for the toast built from toast_error_message
    // and the server's reason.
    val rejected = fastLogin("device-1", { it + ("gcmCode" to "wrong") }) { latestToast() == wrongCode }
    assertTrue(SharedPref.getString(app, "AUTH_TOKEN").isNullOrEmpty())
    // Tapping again asks for a new code.
    idleFor(OnDelayClickListener.DELAY_MS)
    rejected.pushAndWait({ it }, ::loggedIn)

    // A push that comes before the code request's answer waits for its request id.
    val answer = CountDownLatch(1)
    // beforeAnswer holds back the code request's answer until the latch opens, which lets the push
    // arrive first.
    Backend.beforeAnswer = { answer.await() }
    try {
      val activity = startOn("device-1").tapFastLogin()
      idleMainUntil { Backend.pushes.isNotEmpty() }
      // A code for an earlier request comes first and is not used.
      val push = Backend.pushes.take()
      Backend.pushes += listOf(push.copy(data = mapOf("requestId" to "old", "gcmCode" to "1")), push)
      assertEquals(2, PushService.deliver())
      idleMainUntil { true }
      // Clearing here makes the size check below count only what is sent after the answer: one
      // device login, and none for the old code.
      Backend.received.clear()
      answer.countDown()
      idleMainUntil(done = ::loggedIn)
      assertTrue(activity.isFinishing)
      assertEquals(1, Backend.received.size)
    } finally {
      // Resetting in finally stops a failed assertion from leaving later requests blocked.
      Backend.beforeAnswer = {}
    }

    // A blocked device is signed out to the login screen; the session above is cleared.
    Backend.block("device-blocked")
    fastLogin("device-blocked", done = opens(LoginActivity::class.java))
    // signOut writes empty strings, so ACCOUNT_ID reads "" and not null.
    assertEquals("", SharedPref.getString(app, "ACCOUNT_ID"))

    // A backend that is down.
    val activity = startOn("device-1")
    // Stopped after the screen starts, so only the tap's request fails.
    Backend.stop()
    activity.tapFastLogin()
    idleMainUntil { activity.binding.fastLoginBtn.isClickable }
    assertFalse(activity.binding.fastLoginProgress.isShown)
    assertFalse(ShadowDialog.getLatestDialog().isShowing)
    assertEquals(app.getString(R.string.not_connected), latestToast())
    assertNull(Backend.pushes.peek())
  }
}
