/*
 * Hand-written view bindings for the login layout. inflate builds the root ScrollView, and each
 * property looks up its view once, at construction. A missing id therefore fails while the binding
 * is built, not when the view is first used. The two nested bindings wrap the included country
 * code row and the footer.
 */
package app.taltavan.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.taltavan.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

// View bindings of activity_login.xml and its two includes, written as view binding would make them.

class ActivityLoginBinding private constructor(private val rootView: ScrollView) : ViewBinding {
  val appNameTv: TextView = rootView.findViewById(R.id.appNameTv)
  val loginParent: LinearLayout = rootView.findViewById(R.id.loginParent)
  /**
   * The country code include gets its own binding; its root is found here as a LinearLayout,
   * because that is the type LayoutCountryCodeBinding's constructor takes.
   */
  val countryCodeView = LayoutCountryCodeBinding(rootView.findViewById(R.id.countryCodeView))
  val inputParent: LinearLayout = rootView.findViewById(R.id.inputParent)
  val phoneHint: TextInputLayout = rootView.findViewById(R.id.phoneHint)
  /**
   * customerId is the phone number field, the one that GoogleLoginTest's phone hint fills.
   */
  val customerId: TextInputEditText = rootView.findViewById(R.id.customerId)
  val ccpPhone: TextView = rootView.findViewById(R.id.ccpPhone)
  val loginBtn: Button = rootView.findViewById(R.id.loginBtn)
  val loginProgress: ProgressBar = rootView.findViewById(R.id.loginProgress)
  val lineView: LinearLayout = rootView.findViewById(R.id.lineView)
  val line1: View = rootView.findViewById(R.id.line1)
  val orTv: TextView = rootView.findViewById(R.id.orTv)
  val line2: View = rootView.findViewById(R.id.line2)
  val fastLoginBtn: Button = rootView.findViewById(R.id.fastLoginBtn)
  val fastLoginProgress: ProgressBar = rootView.findViewById(R.id.fastLoginProgress)
  val googleLoginBtn: Button = rootView.findViewById(R.id.googleLoginBtn)
  val googleLoginProgress: ProgressBar = rootView.findViewById(R.id.googleLoginProgress)
  val trueCallerLoginBtn: Button = rootView.findViewById(R.id.trueCallerLoginBtn)
  val vitokLoginParent: LinearLayout = rootView.findViewById(R.id.vitokLoginParent)
  val streamerLoginBtn: Button = rootView.findViewById(R.id.streamerLoginBtn)
  val agentLoginBtn: Button = rootView.findViewById(R.id.agentLoginBtn)
  val createAgentBtn: Button = rootView.findViewById(R.id.createAgentBtn)
  val termsCheckbox: CheckBox = rootView.findViewById(R.id.termsCheckbox)
  val newAppFooterView = LayoutNewAppFooterBinding(rootView.findViewById(R.id.newAppFooterView))

  /**
   * This root is the view that BaseActivity passes to setContentView.
   */
  override fun getRoot(): ScrollView = rootView

  companion object {
    /**
     * Inflates with a null parent and attachToRoot false, so the root's layout params are not
     * applied until setContentView attaches it.
     */
    @JvmStatic
    fun inflate(inflater: LayoutInflater): ActivityLoginBinding =
      ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false) as ScrollView)
  }
}

/**
 * This binding is built from a view that has already been found, so unlike ActivityLoginBinding it
 * has no inflate of its own.
 */
class LayoutCountryCodeBinding(private val rootView: LinearLayout) : ViewBinding {
  val tvCode: TextView = rootView.findViewById(R.id.tvCode)
  val ivFlag: ImageView = rootView.findViewById(R.id.ivFlag)

  override fun getRoot(): LinearLayout = rootView
}

/**
 * The footer include is a single TextView, so its binding holds only the root.
 */
class LayoutNewAppFooterBinding(private val rootView: TextView) : ViewBinding {
  override fun getRoot(): TextView = rootView
}
