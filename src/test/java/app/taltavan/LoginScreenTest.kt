package app.taltavan

import androidx.core.view.isVisible
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
  @Test
  fun opensWithTheShippedLoginMethods() {
    val b = startLoginScreen().get().binding
    assertTrue(b.countryCodeView.root.isShown)
    assertEquals("+91", b.countryCodeView.tvCode.text.toString())
    assertTrue(b.customerId.isShown)
    assertEquals("Phone number", b.phoneHint.hint.toString())
    assertTrue(b.loginBtn.isShown && b.fastLoginBtn.isShown && b.googleLoginBtn.isShown)
    assertTrue(b.termsCheckbox.isShown)
    assertFalse(b.trueCallerLoginBtn.isShown || b.streamerLoginBtn.isShown || b.agentLoginBtn.isShown)
    assertFalse(b.createAgentBtn.isVisible)
  }
}
