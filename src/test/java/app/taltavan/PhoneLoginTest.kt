/*
 * Taps the phone login buttons and checks what follows: a toast, the OtpConfirmationSheet that
 * asks which channel carries the code, or the extras of the activity started next. Each helper
 * does one step: login fills the number, sets the terms box, taps and advances 300 ms; pickChannel
 * taps a button on the open sheet; verification takes the next started intent and reads its
 * extras. Where a later tap on the same screen must be handled, the test first advances
 * OnDelayClickListener.DELAY_MS.
 */
package app.taltavan

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Button
import app.taltavan.common.utils.OnDelayClickListener
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.databinding.ActivityLoginBinding
import app.taltavan.ui.bottomsheet.OtpConfirmationSheet
import app.taltavan.ui.login.AgentRegistrationActivity
import app.taltavan.ui.login.LoginActivity
import app.taltavan.ui.login.PhoneVerificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.Backend

class PhoneLoginTest : LoginTest() {
  private fun ActivityLoginBinding.login(number: String, terms: Boolean = true, button: Button = loginBtn) {
    customerId.setText(number)
    termsCheckbox.isChecked = terms
    button.performClick()
    idleFor(300)
  }

  private fun LoginActivity.pickChannel(buttonId: Int) {
    // The cast fails unless the sheet is showing, so call this only after a tap that opens it.
    val sheet = supportFragmentManager.findFragmentByTag("OtpConfirmationSheet") as OtpConfirmationSheet
    sheet.requireView().findViewById<Button>(buttonId).performClick()
    idleMainUntil { true }
  }

  private fun verification(): Map<String, String?> {
    // Each started intent is taken once, so every call needs a new start since the last one; with
    // none, !! throws.
    val intent = nextStarted()!!
    assertEquals(PhoneVerificationActivity::class.java.name, intent.component!!.className)
    return listOf("mobile", "loginAs", "medium", "countryCode").associateWith { intent.getStringExtra(it) }
  }

  @Test
  fun liveLoginAsksTheChannelThenOpensVerification() {
    val activity = startLoginScreen().get()
    activity.binding.login("9876543210")
    activity.pickChannel(R.id.whatsAppBtn)
    assertEquals("Otp sent on whatsApp.", latestToast())
    // countryCode is the +91 dialing code without its plus sign.
    val expected = mapOf("mobile" to "9876543210", "loginAs" to "USER", "medium" to "WHATSAPP", "countryCode" to "91")
    assertEquals(expected, verification())
    idleFor(OnDelayClickListener.DELAY_MS)
    activity.binding.login("9876543210")
    activity.pickChannel(R.id.callBtn)
    assertEquals("SMS", verification()["medium"])

    // With WhatsApp codes off, no sheet opens and the login tap starts SMS verification at once.
    SharedPref.setBoolean(app, "WHATS_APP_OTP", false)
    val smsOnly = startLoginScreen().get()
    smsOnly.binding.login("9876543210")
    assertEquals("SMS", verification()["medium"])
  }

  @Test
  fun liveLoginInputChecks() {
    val activity = startLoginScreen().get()
    val b = activity.binding
    // The number is valid, so the only thing this tap is refused for is the unticked terms box.
    b.login("9876543210", terms = false)
    assertEquals("Please accept terms and conditions.", latestToast())
    idleFor(OnDelayClickListener.DELAY_MS)
    b.login("")
    assertEquals(app.getString(R.string.toast_number_required), latestToast())
    // A second tap right after the first is dropped.
    b.login("9876543210")
    assertNull(activity.supportFragmentManager.findFragmentByTag("OtpConfirmationSheet"))
    idleFor(OnDelayClickListener.DELAY_MS)
    val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network, the screen reports not_connected and starts nothing.
    shadowOf(connectivity).setActiveNetworkInfo(null)
    b.login("9876543210")
    assertEquals(app.getString(R.string.not_connected), latestToast())
    assertNull(nextStarted())
  }

  @Test
  fun nonLiveLoginChecksTheNumberAndStartsFastLoginOnItsResult() {
    SharedPref.setBoolean(app, "IS_LIVE", true)
    val activity = startLoginScreen().get()
    // Letters and an 11-digit number are both refused; each try is followed by DELAY_MS so the
    // next tap counts.
    for (number in listOf("98765abcde", "98765432101")) {
      activity.binding.login(number)
      assertEquals(app.getString(R.string.toast_invalid_number), latestToast())
      idleFor(OnDelayClickListener.DELAY_MS)
    }
    activity.binding.login("9876543210")
    // Here the login starts verification for a result, by SMS and with no channel sheet.
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals("SMS", started.intent.getStringExtra("medium"))
    assertEquals(PhoneVerificationActivity::class.java.name, started.intent.component!!.className)
    // Handing back a result under this request code with an empty intent makes the screen ask the
    // backend for a login code, which shows up as a /login/code call in Backend.received.
    shadowOf(activity).receiveResult(started.intent, 22012024, Intent())
    idleMainUntil { Backend.received.any { it.first == "/login/code" } }
  }

  @Test
  fun streamerAndAgentLogin() {
    // isVitok swaps loginBtn for the streamer and agent buttons, which by default go straight to
    // SMS verification and differ only in loginAs.
    LoginActivity.isVitok = true
    val b = startLoginScreen().get().binding
    assertTrue(b.streamerLoginBtn.isShown && b.agentLoginBtn.isShown)
    assertFalse(b.loginBtn.isShown)
    b.login("9876543210", button = b.streamerLoginBtn)
    assertEquals(mapOf("mobile" to "9876543210", "loginAs" to "STREAMER", "medium" to "SMS", "countryCode" to "91"), verification())
    b.login("9876543210", button = b.agentLoginBtn)
    assertEquals("AGENT", verification()["loginAs"])

    // With international streamers enabled, streamer login asks for a channel as the normal login
    // does.
    SharedPref.setBoolean(app, "INTERNATIONAL_STREAMERS_ENABLED", true)
    val international = startLoginScreen().get()
    international.binding.login("9876543210", button = international.binding.streamerLoginBtn)
    international.pickChannel(R.id.whatsAppBtn)
    assertEquals("WHATSAPP", verification()["medium"])
  }

  @Test
  fun createAgent() {
    // isKandy shows createAgentBtn, which passes the typed number, and the dialing code without
    // its plus, to AgentRegistrationActivity.
    LoginActivity.isKandy = true
    val b = startLoginScreen().get().binding
    b.customerId.setText("9876543210")
    b.createAgentBtn.performClick()
    val intent = nextStarted()!!
    assertEquals(AgentRegistrationActivity::class.java.name, intent.component!!.className)
    assertEquals("9876543210", intent.getStringExtra("number"))
    assertEquals("91", intent.getStringExtra("countryCode"))
  }
}
