/*
 * Checks what the login screen shows under different stored settings and LoginActivity flags, and
 * how picking a country sets its dialing code, flag and number length limits. Tests set SharedPref
 * values or flags before startLoginScreen so they are in place when the screen starts, and
 * LoginTest's @After resets the flags and the country list. The country list and flag images
 * arrive after the screen opens, so tests wait for them with idleMainUntil before asserting.
 */
package app.taltavan

import android.text.InputFilter
import android.view.Gravity
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.CountryModel
import app.taltavan.ui.bottomsheet.CountrySelectionBottomSheet
import app.taltavan.ui.login.LoginActivity
import app.taltavan.ui.login.PhoneVerificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import unnamed.showCustomToast

class LoginScreenTest : LoginTest() {
  @Test
  fun opensWithTheShippedLoginMethods() {
    val b = startLoginScreen().get().binding
    assertTrue(b.countryCodeView.root.isShown)
    assertEquals("+91", b.countryCodeView.tvCode.text.toString())
    assertTrue(b.customerId.isShown)
    assertEquals("Phone number", b.phoneHint.hint.toString())
    assertTrue(b.loginBtn.isShown && b.fastLoginBtn.isShown && b.googleLoginBtn.isShown)
    assertTrue(b.termsCheckbox.isShown)
    // createAgentBtn is checked with isVisible, which looks only at the view's own visibility,
    // whereas isShown also needs every parent to be visible.
    assertFalse(b.trueCallerLoginBtn.isShown || b.streamerLoginBtn.isShown || b.agentLoginBtn.isShown)
    assertFalse(b.createAgentBtn.isVisible)
  }

  @Test
  fun nonLiveBuildShowsTheNumberInputOnly() {
    SharedPref.setBoolean(app, "IS_LIVE", true)
    val b = startLoginScreen().get().binding
    assertTrue(b.customerId.isShown && b.loginBtn.isShown)
    assertFalse(b.fastLoginBtn.isShown || b.countryCodeView.root.isShown)
  }

  @Test
  fun newUiStyling() {
    // Set before startLoginScreen so the screen is built with it; resetBuildFlags clears it after
    // the test.
    LoginActivity.isNewUIApp = true
    val b = startLoginScreen().get().binding
    assertTrue(b.appNameTv.isShown && b.newAppFooterView.root.isShown)
    assertEquals(app.getColor(R.color.black), b.loginBtn.currentTextColor)
    assertEquals(app.getColor(R.color.white), b.orTv.currentTextColor)
  }

  @Test
  fun leavingTheScreen() {
    val controller = startLoginScreen()
    // Waiting for the list first means the final emptiness check shows that ending the screen
    // emptied it, not that it was never loaded.
    idleMainUntil { App.countryList.isNotEmpty() }
    controller.get().onBackPressed()
    assertTrue(controller.get().isFinishing)
    controller.pause().stop().destroy()
    assertTrue(App.countryList.isEmpty())
  }

  @Test
  fun customToast() {
    val activity = startLoginScreen().get()
    Toast(activity).showCustomToast("Saved", activity)
    val toast = ShadowToast.getLatestToast()
    assertEquals("Saved", toast.view!!.findViewById<TextView>(R.id.toast_text).text.toString())
    assertEquals(Toast.LENGTH_LONG, toast.duration)
    assertEquals(Gravity.BOTTOM, toast.gravity)
  }

  @Test
  fun countryFromSavedIpDetails() {
    // IP_DETAILS holds JSON; the lowercase code "us" is matched and gives +1, and the flag image
    // is loaded after the screen appears.
    SharedPref.setString(app, "IP_DETAILS", """{"countryCode":"us"}""")
    val code = startLoginScreen().get().binding.countryCodeView
    idleMainUntil { code.tvCode.text.toString() == "+1" && code.ivFlag.drawable != null }
    SharedPref.setString(app, "IP_DETAILS", """{"countryCode":"zz"}""")
    // Emptied so the second screen loads the list again; a code that matches no country leaves the
    // default +91.
    App.countryList.clear()
    val other = startLoginScreen().get()
    idleMainUntil { App.countryList.isNotEmpty() }
    assertEquals("+91", other.binding.countryCodeView.tvCode.text.toString())
  }

  @Test
  fun pickACountrySetsCodeFlagAndLength() {
    // With WhatsApp codes off, the login tap at the end goes straight to verification instead of
    // opening the channel sheet.
    SharedPref.setBoolean(app, "WHATS_APP_OTP", false)
    val activity = startLoginScreen().get()
    val b = activity.binding
    idleMainUntil { App.countryList.isNotEmpty() }
    // A stored minimum above the maximum falls back to 4.
    App.countryList.add(CountryModel("XX", "Test", "+99", "file:///android_asset/flags/de.png", 12, 15))
    val min = LoginActivity::class.java.getDeclaredField("minMobileNumberLength")
    min.isAccessible = true
    // Each country maps to its expected LengthFilter maximum and its minimum length; for example,
    // picking DE must give a 17-character field and a minimum of 4.
    val limits = mapOf("IN" to (10 to 10), "GB" to (11 to 10), "DE" to (17 to 4), "XX" to (12 to 4))
    for ((country, lengths) in limits) {
      b.countryCodeView.root.performClick()
      // One looper pass commits the bottom sheet's fragment transaction so it can be found by tag.
      idleMainUntil { true }
      val sheet = activity.supportFragmentManager.findFragmentByTag("CountrySelectionBottomSheet")
      val list = (sheet as CountrySelectionBottomSheet).requireView().findViewById<ListView>(R.id.countryList)
      // Six rows: the countries loaded by the app plus the added XX, shown as "name (+code)" with
      // India first.
      assertEquals(6, list.adapter.count)
      assertEquals("India (+91)", list.adapter.getItem(0))
      // Cleared so the wait below sees the flag of the country just picked rather than the
      // previous one.
      b.countryCodeView.ivFlag.setImageDrawable(null)
      list.performItemClick(null, App.countryList.indexOfFirst { it.code2Digit == country }, 0)
      idleMainUntil { b.countryCodeView.ivFlag.drawable != null && !sheet.isAdded }
      val model = App.countryList.first { it.code2Digit == country }
      assertEquals(model.dialingCode, b.countryCodeView.tvCode.text.toString())
      assertEquals(lengths.first, (b.customerId.filters.single() as InputFilter.LengthFilter).max)
      assertEquals(lengths.second, min.getInt(activity))
    }
    // XX is picked last, so 12 digits fit its maximum, and the verification screen gets its
    // dialing code without the plus sign.
    b.customerId.setText("123456789012")
    b.termsCheckbox.isChecked = true
    b.loginBtn.performClick()
    idleFor(300)
    val verification = nextStarted()!!
    assertEquals(PhoneVerificationActivity::class.java.name, verification.component!!.className)
    assertEquals("99", verification.getStringExtra("countryCode"))
  }
}
