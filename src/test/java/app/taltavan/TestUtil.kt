/*
 * Shared Robolectric helpers that run the main looper, read the activities and toasts the app
 * started, and open the login screen through the splash as the app does. Backend starts once and
 * keeps serving across tests, so LoginTest clears what it recorded after each test, along with
 * LoginActivity's static flags and App.countryList.
 */
package app.taltavan

import android.app.Application
import android.content.Intent
import android.os.Looper
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.login.LoginActivity
import java.time.Duration
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.Backend

/** Runs the main looper until [done] holds; background threads (OkHttp, Room) post to it meanwhile. */
fun idleMainUntil(timeoutMs: Long = 5_000, done: () -> Boolean) {
  val deadline = System.currentTimeMillis() + timeoutMs
  while (true) {
    // idle runs only the tasks that are already due; it does not move the looper's clock.
    shadowOf(Looper.getMainLooper()).idle()
    if (done()) return
    // Throws IllegalStateException once the deadline passes; the short sleep gives background
    // threads time to post.
    check(System.currentTimeMillis() < deadline) { "condition not met within $timeoutMs ms" }
    Thread.sleep(10)
  }
}

/**
 * Moves the looper's clock forward and runs the delayed tasks that come due on the way.
 */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The activity the app started last, or null; each is taken once. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/**
 * Starts the app as a user does: the launcher SplashActivity, then the screen it opens, which
 * with no stored session is LoginActivity. The backend stand-in listens at base_url.
 */
fun startLoginScreen(): ActivityController<LoginActivity> {
  val app = RuntimeEnvironment.getApplication()
  Backend.start(app.getString(R.string.base_url))
  Robolectric.buildActivity(SplashActivity::class.java).setup()
  val intent = nextStarted()!!
  check(intent.component!!.className == LoginActivity::class.java.name) { "opened $intent" }
  // Starting from the splash's own intent keeps any extras the splash put there.
  val controller = Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
  // One looper pass runs what setup posted before a test reads the views.
  idleMainUntil { true }
  return controller
}

/** Each test starts from the build's flags and an empty country list. */
@RunWith(RobolectricTestRunner::class)
abstract class LoginTest {
  val app: Application get() = RuntimeEnvironment.getApplication()

  @After
  fun resetBuildFlags() {
    LoginActivity.isVitok = false
    LoginActivity.isKandy = false
    LoginActivity.isNewUIApp = false
    LoginActivity.registrationFrom = false
    App.countryList.clear()
    Backend.pushes.clear()
    Backend.received.clear()
  }
}
