/*
 * Tests of Google login: a tap starts sign-in, the test answers it with a result intent, and the
 * token goes to the backend. The cases cover a repeat login, cancel and network errors, the
 * onboarding route and phone number hints.
 */
package app.taltavan

import android.app.Activity
import android.content.Intent
import android.app.PendingIntent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.service.FirebaseNotificationService
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.login.LoginActivity
import app.taltavan.ui.onboarding.OnboardActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.Backend

class GoogleLoginTest : LoginTest() {
  /** Taps Google and answers the sign-in screen as Play services would. */
  private fun LoginActivity.googleSignIn(result: Intent) {
    // The click is what starts the sign-in activity that the next line reads.
    binding.googleLoginBtn.performClick()
    val signIn = shadowOf(this).nextStartedActivityForResult
    // receiveResult delivers the answer as if the sign-in screen had returned it with RESULT_OK.
    shadowOf(this).receiveResult(signIn.intent, Activity.RESULT_OK, result)
    idleMainUntil { true }
  }

  /** A signed-in account with [idToken], stored where Play services' sign-in stores it. */
  private fun signedIn(idToken: String): Intent {
    val account = GoogleSignInAccount.zaa(
      "id-$idToken", idToken, "user@example.com", null, null, null, null, 0L, "obfuscated-$idToken", emptySet())
    zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account)
    // The result carries the account and a success status under the extras that the sign-in result
    // is read from.
    return Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
  }

  private fun loggedIn() = SharedPref.getString(app, "AUTH_TOKEN").orEmpty().isNotEmpty()

  private fun login(idToken: String): JSONObject {
    // Clearing the token first makes loggedIn wait for this login, not an earlier one.
    SharedPref.setString(app, "AUTH_TOKEN", "")
    val activity = startLoginScreen().get()
    val b = activity.binding
    b.termsCheckbox.isChecked = true
    b.googleLoginBtn.performClick()
    // While sign-in is open the button is disabled and its spinner shown, which blocks a second
    // tap.
    assertTrue(!b.googleLoginBtn.isEnabled && b.googleLoginProgress.isShown)
    shadowOf(activity).nextStartedActivityForResult.let {
      shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, signedIn(idToken))
    }
    idleMainUntil(done = ::loggedIn)
    assertTrue(b.googleLoginBtn.isEnabled)
    return JSONObject(SharedPref.getString(app, "LOGIN_RESPONSE")!!)
  }

  @Test
  fun googleLogin() {
    val first = login("tok-1")
    // received pairs a request path with its JSON body; the last pair is the Google login.
    val (path, body) = Backend.received.last()
    assertEquals("/login/google", path)
    assertEquals("tok-1", body.get("payload").asString)
    assertEquals(FirebaseNotificationService.getToken(app), body.get("gcmId").asString)
    assertEquals(SplashActivity::class.java.name, nextStarted()!!.component!!.className)
    val again = login("tok-1")
    // The same token logs into the same account, and the second login is not a new user.
    assertEquals(first.getLong("id"), again.getLong("id"))
    assertFalse(again.getBoolean("newUser"))
  }

  @Test
  fun googleLoginFailures() {
    val activity = startLoginScreen().get()
    val b = activity.binding
    b.googleLoginBtn.performClick()
    assertEquals("Please accept terms and conditions.", latestToast())
    b.termsCheckbox.isChecked = true
    // A cancelled sign-in restores the button and spinner, and the latest toast text is still the
    // terms message.
    activity.googleSignIn(Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
    assertTrue(b.googleLoginBtn.isEnabled && !b.googleLoginProgress.isShown)
    assertEquals("Please accept terms and conditions.", latestToast())
    activity.googleSignIn(Intent().putExtra("googleSignInStatus", Status(CommonStatusCodes.NETWORK_ERROR)))
    assertTrue(b.googleLoginBtn.isEnabled)
    // Other failures toast the name of the status code.
    assertEquals("NETWORK_ERROR", latestToast())
  }

  @Test
  fun emptyVitokProfileGoesToOnboarding() {
    // isVitok switches the login screen onto the path whose empty profile is expected to open
    // OnboardActivity.
    LoginActivity.isVitok = true
    val activity = startLoginScreen().get()
    activity.binding.termsCheckbox.isChecked = true
    activity.googleSignIn(signedIn("tok-vitok"))
    idleMainUntil(done = ::loggedIn)
    // Idles 100 ms more, because the onboarding start comes after the login is stored.
    idleFor(100)
    assertEquals(OnboardActivity::class.java.name, nextStarted()!!.component!!.className)
    assertTrue(SharedPref.getBoolean(app, "SHOW_BONUS"))
    assertFalse(SharedPref.getBoolean(app, "APP_ACCESS"))
  }

  @Test
  fun phoneNumberHintFillsTheNumber() {
    val activity = startLoginScreen().get()
    // Waits for the countries to load from the database, since hint looks one up by code.
    idleMainUntil { App.countryList.isNotEmpty() }
    // Play services hands the hint's PendingIntent to this launcher, then the picked number.
    val launcher = LoginActivity::class.java.getDeclaredField("phoneNumberHintIntentResultLauncher")
    launcher.isAccessible = true
    val hintScreen = PendingIntent.getActivity(app, 0, Intent("hint"), PendingIntent.FLAG_IMMUTABLE)
    fun hint(country: String, number: String): String {
      // Selects the country through the sheet's callback, so the hint is read against it: with IN,
      // +919876543210 fills 9876543210.
      activity.onBottomSheetDismissed(App.countryList.first { it.code2Digit == country })
      (launcher.get(activity) as ActivityResultLauncher<IntentSenderRequest>).launch(IntentSenderRequest.Builder(hintScreen).build())
      val result = Intent().putExtra("phone_number_hint_result", number)
      SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, result, "status")
      shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
      return activity.binding.customerId.text.toString()
    }
    assertEquals("9876543210", hint("IN", "+919876543210"))
    assertEquals("7911123456", hint("GB", "+447911123456"))
    // With GB, +4412 leaves two digits after the country code, which is expected to end in the
    // manual-entry toast.
    hint("GB", "+4412")
    assertEquals("Autofill not working, Please enter your number manually.", latestToast())
  }
}
