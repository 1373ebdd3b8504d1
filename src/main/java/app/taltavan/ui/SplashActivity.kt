/*
 * Routes at launch from stored preferences alone, then finishes so that Back does not return to
 * it.
 */
package app.taltavan.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.home.StreamerHomeActivity
import app.taltavan.ui.login.LoginActivity

/** The launcher: opens login without a stored session, else the home screen of the user's role. */
class SplashActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val next = when {
      // An empty token, which is what signOut leaves, counts as no session just as a missing one
      // does.
      SharedPref.getString(this, "AUTH_TOKEN").isNullOrEmpty() -> LoginActivity::class.java
      // Any role other than STREAMER, including no role at all, opens HomeActivity.
      SharedPref.getString(this, "USER_ROLE") == "STREAMER" -> StreamerHomeActivity::class.java
      else -> HomeActivity::class.java
    }
    startActivity(Intent(this, next))
    finish()
  }
}
