/*
 * Stateless helpers for the login flow: the device id, a network-failure toast, sign-out, keyboard
 * hiding and a phone number check.
 */
package app.taltavan.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.taltavan.R
import app.taltavan.common.utils.sharedpref.SharedPref
import timber.log.Timber

object Helper {
  @SuppressLint("HardwareIds")
  fun getDeviceId(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

  /**
   * Logs the throwable and shows the same not_connected toast whatever the failure was.
   */
  fun noNetworkToast(context: Context, t: Throwable) {
    Timber.e(t)
    Toast.makeText(context, context.getString(R.string.not_connected), Toast.LENGTH_SHORT).show()
  }

  /** Clears the stored session and starts [cls] as a new task. */
  fun signOut(context: Context, cls: Class<*>) {
    // Empty strings, not removed keys, mark a cleared session; SplashActivity treats an empty
    // AUTH_TOKEN as signed out.
    for (key in listOf("ACCOUNT_ID", "AUTH_TOKEN", "USER_ROLE", "LOGIN_RESPONSE")) {
      SharedPref.setString(context, key, "")
    }
    SharedPref.setBoolean(context, "USER_DETAILS_AVAILABLE", false)
    val intent = Intent(context, cls)
    // CLEAR_TASK with NEW_TASK drops every activity of the current task, so Back cannot return to
    // a signed-in screen.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(intent)
  }

  fun hideSoftKeyboard(activity: Activity) {
    val view = activity.currentFocus ?: View(activity)
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
  }

  /** Digits only, 4 to 17 of them. */
  fun isValidPhoneNumber(number: String): Boolean = number.matches(Regex("[0-9]{4,17}"))
}
