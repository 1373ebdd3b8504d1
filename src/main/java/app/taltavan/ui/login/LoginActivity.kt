/*
 * Runs the login screen. On creation it reads stored switches from SharedPref to decide which
 * login paths are shown: phone number with an OTP by SMS or WhatsApp, fast device login, Google
 * sign-in, a Truecaller profile, and streamer or agent login. It also fills in the country and the
 * phone number hint. Phone paths open PhoneVerificationActivity with the number, role, medium and
 * country code. The other paths call the login API directly, and every successful response goes
 * through loginResponse, which stores the session and moves on to the splash, onboarding or
 * registration screen. Fast login takes two steps: sendGcmCode gets a requestId, then a code
 * arrives on rxBus, and the login call is made only when the event's requestId matches.
 */
package app.taltavan.ui.login

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.taltavan.App
import app.taltavan.R
import app.taltavan.common.utils.Constants
import app.taltavan.common.utils.Helper
import app.taltavan.common.utils.OnDelayClickListener
import app.taltavan.common.utils.RxBus
import app.taltavan.common.utils.dialog.LoginProgressDialog
import app.taltavan.common.utils.extensions.isConnected
import app.taltavan.common.utils.extensions.toast
import app.taltavan.common.utils.helper_functions.AnalyticsHelper
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.CountryModel
import app.taltavan.data.model.ErrorHandler
import app.taltavan.data.model.IPModel
import app.taltavan.data.model.LoginCodeReceivedEvent
import app.taltavan.data.model.LoginDeviceIdModel
import app.taltavan.data.model.LoginModel
import app.taltavan.data.model.LoginResponse
import app.taltavan.data.model.OtpModelV1
import app.taltavan.data.model.RefererRequest
import app.taltavan.databinding.ActivityLoginBinding
import app.taltavan.db.LocalDB
import app.taltavan.service.ApiService
import app.taltavan.service.FirebaseNotificationService
import app.taltavan.service.RetrofitInstance
import app.taltavan.ui.BaseActivity
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.bottomsheet.CountrySelectionBottomSheet
import app.taltavan.ui.bottomsheet.OtpConfirmationSheet
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.home.StreamerHomeActivity
import app.taltavan.ui.onboarding.OnboardActivity
import app.taltavan.ui.user.UserRegistrationActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Objects
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Implements the country sheet's listener, so the country the user picks comes back through
 * onBottomSheetDismissed and updates the same country and length state that the IP lookup sets.
 */
@AndroidEntryPoint(BaseActivity::class)
class LoginActivity : Hilt_LoginActivity<ActivityLoginBinding>(),
  CountrySelectionBottomSheet.BottomSheetDialogListener {
  companion object {
    @JvmStatic
    var registrationFrom = false
    /**
     * True when the string contains any of the five substrings. When set, it hides the normal
     * login block, shows the streamer and agent buttons, and makes fetchLoginMethods return before
     * the Google, device and OTP switches are read.
     */
    @JvmStatic
    var isVitok =
      "app.wclbr".contains("vitok") || "app.wclbr".contains("kandy") || "app.wclbr".contains(
        "fixy"
      ) || "app.wclbr".contains("in.odio") || "app.wclbr".contains(
        "in.vlive"
      )
    @JvmStatic
    var showLiveDiscoverTab = false
    /**
     * isKandy, isFixy and isOdio together decide in onCreate whether the agent creation button is
     * visible.
     */
    @JvmStatic
    var isKandy = "app.wclbr".contains("kandy")
    @JvmStatic
    var isOdio = "app.wclbr".contains("in.odio")
    @JvmStatic
    var isVlive = "app.wclbr".contains("in.vlive")
    @JvmStatic
    var isFixy = "app.wclbr".contains("fixy")
    @JvmStatic
    var isTaltavan = "app.wclbr".contains("taltavan")
    /**
     * Turns on the light styling in showNewAppUI and gives the terms checkbox a white tint.
     */
    @JvmStatic
    var isNewUIApp = "weclub".contains("myfriend") ||
      "weclub".contains("onlinefriend") ||
      "weclub".contains("efriend") ||
      "weclub".contains("goodfriend") ||
      "weclub".contains("talkmate") ||
      "weclub".contains("onlinebaat") ||
      "weclub".contains("friendconnect") ||
      "weclub".contains("jive") ||
      "weclub".contains("baatchit") ||
      "weclub".contains("chaty") ||
      "weclub".contains("mybuddy") ||
      "weclub".contains("talkclub") ||
      "weclub".contains("dolu") ||
      "weclub".contains("kimo") ||
      "weclub".contains("dudu") ||
      "weclub".contains("limi")
    /**
     * Also gives the terms checkbox a white tint in manageCheckBoxColorTnC.
     */
    @JvmStatic
    var loginBgImageUsed = "weclub".contains("friendclub")
    @JvmStatic
    var isKandyApps = "weclub".contains("vaya") ||
      "weclub".contains("welo") ||
      "weclub".contains("divo") ||
      "weclub".contains("kamet") ||
      "weclub".contains("biko")
    @JvmStatic
    var isFixyApps = "weclub".contains("miso") ||
      "weclub".contains("kullu") ||
      "weclub".contains("zoomi") ||
      "weclub".contains("liva") ||
      "weclub".contains("realtalk") ||
      "weclub".contains("gupshup")
    @JvmStatic
    var isOdioApps = "weclub".contains("kipo") ||
      "weclub".contains("cimu") ||
      "weclub".contains("funa") ||
      "weclub".contains("jopa") ||
      "weclub".contains("huna")

    @JvmStatic
    var isVliveApps = "weclub".contains("zala") ||
      "weclub".contains("vugo") ||
      "weclub".contains("savi") ||
      "weclub".contains("vino") ||
      "weclub".contains("lovo")

    /**
     * The branches are tested top to bottom and the first match wins, so a string containing both
     * "zala" and "vugo" gets ONE. The value is stored as the enum's name string, so compare it
     * against NonLiveUiType.X.name rather than against the enum.
     */
    @JvmStatic
    var nonLiveUiType = when {
      "weclub".contains("friendclub") ||
        "weclub".contains("onlinefriend") ||
        "weclub".contains("onlinebaat") ||
        "weclub".contains("goodfriend") ||
        "weclub".contains("talkmate") ||
        "weclub".contains("zoomi") ||
        "weclub".contains("kamet") ||
        "weclub".contains("zala") ||
        "weclub".contains("kipo") -> {
        NonLiveUiType.ONE.name
      }

      "weclub".contains("myfriend") ||
        "weclub".contains("friendconnect") ||
        "weclub".contains("miso") ||
        "weclub".contains("kullu") ||
        "weclub".contains("liva") ||
        "weclub".contains("divo") ||
        "weclub".contains("biko") ||
        "weclub".contains("vugo") ||
        "weclub".contains("cimu") -> {
        NonLiveUiType.TWO.name
      }

      "weclub".contains("chaty") ||
        "weclub".contains("mybuddy") ||
        "weclub".contains("realtalk") ||
        "weclub".contains("talkclub") ||
        "weclub".contains("dolu") ||
        "weclub".contains("jive") ||
        "weclub".contains("limi") ||
        "weclub".contains("gupshup") ||
        "weclub".contains("savi") ||
        "weclub".contains("funa") -> {

        NonLiveUiType.THREE.name
      }

      "weclub".contains("kimo") ||
        "weclub".contains("dudu") ||
        "weclub".contains("vaya") ||
        "weclub".contains("welo") ||
        "weclub".contains("baatchit") ||
        "weclub".contains("rilo") ||
        "weclub".contains("efriend") ||
        "weclub".contains("vino") ||
        "weclub".contains("jopa") -> {

        NonLiveUiType.FOUR.name
      }

      else ->
        NonLiveUiType.DEFAULT.name
    }

    /**
     * DEFAULT is the value when no branch of nonLiveUiType matches.
     */
    enum class NonLiveUiType {
      ONE, TWO, THREE, FOUR, DEFAULT
    }
  }

  /**
   * Login method switches. They stay false until fetchLoginMethods reads them, which is why
   * onCreate calls it before loginFlow and manageLoginFlow.
   */
  private var firebaseOtp = false
  private var isWhatsAppLogin = false
  private var isGoogleLogin = false
  private var isDeviceLogin = false
  private var isTrueCallerLogin = false
  private var isOTPLogin = false

  @Inject
  lateinit var localDB: LocalDB
  /**
   * Read in onCreate from the stored "IS_LIVE" value. When true, the screen keeps only the number
   * field and the login button, the number is capped at 10 characters, and the login button goes
   * through startNonLiveFlow.
   */
  var isNotLive = false


  @Inject
  lateinit var apiService: ApiService

  /**
   * The rxBus subscription for login code events. loginCodeObservers replaces it and onDestroy
   * disposes it.
   */
  private var disposable: Disposable? = null
  /**
   * True only when the stored switch is on and isVitok is set. It makes the country picker visible
   * for streamer login, offers the WhatsApp choice there, and removes the 10-character cap.
   */
  private var internationalStreamerEnabled = false

  @Inject
  lateinit var rxBus: RxBus

  /**
   * Dialing code with "+", sent without the "+" as the "countryCode" extra. The IP lookup and the
   * country picker overwrite it.
   */
  private var selectedCountryCode = "+91" //default
  /**
   * Defaults of 17 and 4 hold until setPhoneNumberLength runs. For "IN" both become 10.
   */
  private var maxMobileNumberLength = 17
  private var minMobileNumberLength = 4
  /**
   * Two-letter region used to parse numbers with libphonenumber and to detect India in
   * setPhoneNumberLength.
   */
  private var selectedCountryCode2Digit = "IN" //default
  /**
   * Order matters here. isNotLive must be read before onClicks, fetchLoginMethods and the length
   * filter, which all read it. fetchLoginMethods must run before loginFlow and manageLoginFlow,
   * which read its switches. setCountryCodeFromIP only launches a coroutine, so the IP-based
   * country may be applied after the rest has run.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    isNotLive = SharedPref.getBoolean(this, "IS_LIVE")
    binding.createAgentBtn.isVisible = isKandy || isFixy || isOdio
    setCountryCodeFromIP()
    onClicks()
    manageCheckBoxColorTnC()
    fetchLoginMethods()
    FirebaseNotificationService.fetchFCMToken(this)
    showNewAppUI()
    loginInfo()
    loginFlow()
    manageLoginFlow()
    loginCodeObservers()
  }

  /**
   * Loads the shared country list from the local database when it is empty, then parses the stored
   * IP details and picks the country whose two-letter code matches, ignoring case. If nothing is
   * stored or nothing matches, the India defaults stay. Any exception is logged and leaves the
   * screen as it was.
   */
  private fun setCountryCodeFromIP() {
    lifecycleScope.launch {
      try {
        if (App.countryList.isEmpty()) {
          val countryList = localDB.countryDao().allCountry()
          if (countryList.isNotEmpty()) {
            App.countryList.clear()
            App.countryList.addAll(countryList)
          }
        }

        val ipModelJson = SharedPref.getString(this@LoginActivity, "IP_DETAILS")
        // Gson returns null for a missing stored string, and ipModel?.let then skips the country
        // update.
        val ipModel = Gson().fromJson(ipModelJson, IPModel::class.java)

        ipModel?.let {
          val countryCode = ipModel.countryCode
          val matchingCountryModel =
            App.countryList.firstOrNull { it.code2Digit.equals(countryCode, true) }

          matchingCountryModel?.let {
            binding.countryCodeView.apply {
              tvCode.text = it.dialingCode
              selectedCountryCode = it.dialingCode
              selectedCountryCode2Digit = it.code2Digit
              // Must come after selectedCountryCode2Digit is assigned, because
              // setPhoneNumberLength checks that value for "IN".
              setPhoneNumberLength(it.maxMobileNumberLength, it.minMobileNumberLength)
              Glide.with(this@LoginActivity).load(it.flagUrl)
                .listener(object : RequestListener<Drawable> {
                  override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
                  ): Boolean {
                    Timber.e(e)
                    return false
                  }

                  override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                  ): Boolean {
                    return false
                  }
                }).into(ivFlag)
            }
            // Reapplies the input filter with the new maximum length. The earlier call in
            // fetchLoginMethods may have used the defaults.
            setPhoneNumberLengthFilter()
          }
        }
      } catch (ex: Exception) {
        Timber.e(ex)
      }
    }
  }


  /**
   * Hides the country selector for the non-live and isVitok cases. fetchLoginMethods may show it
   * again for isVitok when international streamers are enabled.
   */
  private fun onClicks() {
    binding.countryCodeView.root.isVisible = !isNotLive && !isVitok
    binding.countryCodeView.root.setOnClickListener { openCountrySelectionBottomSheet() }
  }

  private fun openCountrySelectionBottomSheet() {
    try {
      val bottomSheet = CountrySelectionBottomSheet.newInstance().apply {
        setListener(this@LoginActivity)
      }
      bottomSheet.show(supportFragmentManager, "CountrySelectionBottomSheet")
    } catch (ex: Exception) {
      Timber.e(ex)
    }
  }

  private fun manageCheckBoxColorTnC() {
    // Kotlin's Boolean `or` evaluates both sides but gives the same result as ||.
    val color = if (isNewUIApp or loginBgImageUsed) {
      ContextCompat.getColor(this, R.color.white)
    } else {
      ContextCompat.getColor(this, R.color.colorPrimaryDark)
    }
    binding.termsCheckbox.buttonTintList = ColorStateList.valueOf(color)
  }

  /**
   * requestId comes from the sendGcmCode response and gcmCode from the matching bus event. When
   * both are non-empty, initiateFastLogin sends no new request. Failures of the v1 login call
   * clear gcmCode.
   */
  var requestId = ""
  var gcmCode = ""
  /**
   * Disposes any earlier subscription so only one is active, and receives events on the main
   * thread. If requestId is already known, the event is used only when its id matches. If the
   * event arrives before the sendGcmCode response, the check is deferred to requestIdLiveData. For
   * example, an event for id "a" that arrives early is used once the response posts "a", and is
   * ignored if the response posts "b".
   */
  private fun loginCodeObservers() {
    val deviceId: String = Helper.getDeviceId(this)
    if (disposable != null) {
      disposable!!.dispose()
    }
    disposable = rxBus.toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe({ event ->
      if (event is LoginCodeReceivedEvent) {
        if (requestId.isNotEmpty()) {
          Timber.e("requestId %s", requestId)
          if (requestId == event.requestId) {
            if (event.gcmCode.isNotEmpty()) {
              gcmCode = event.gcmCode
              // Starts the v1 device login with the received code, then closes the fast login
              // progress dialog.
              initiateLoginWithDeviceIdv1(deviceId, requestId, event.gcmCode)
              loginProgressDialog?.dismiss()
            }
          }
        } else {
          Timber.e("requestId empty")
          // Wait for the request id of the pending fast login, and use the received code only when
          // it was sent for that id.
          requestIdLiveData.observe(this@LoginActivity) {
            if (it.isNotEmpty()) {
              if (requestId == it && event.requestId == it) {
                if (event.gcmCode.isNotEmpty()) {
                  gcmCode = event.gcmCode
                  initiateLoginWithDeviceIdv1(deviceId, requestId, event.gcmCode)
                  loginProgressDialog?.dismiss()
                }
              }
            }
          }
        }
      }
    }, { Timber.e(it) })
  }


  /**
   * Has three branches. isVitok sets the country view and hint, then returns. isNotLive hides
   * every alternative login button, then returns. Otherwise the Google, device and OTP switches
   * are read. After that it hides the number input when neither OTP nor WhatsApp is enabled, hides
   * the divider when no alternative method remains, and may request a phone number hint.
   */
  private fun fetchLoginMethods() {
    // Applies the length filter with whatever lengths are current. These are the defaults unless
    // the IP lookup has already finished.
    setPhoneNumberLengthFilter()
    firebaseOtp = SharedPref.getBoolean(this, "FIREBASE_OTP")
    isWhatsAppLogin = SharedPref.getBoolean(this, "WHATS_APP_OTP")
    internationalStreamerEnabled =
      SharedPref.getBoolean(this, "INTERNATIONAL_STREAMERS_ENABLED") && isVitok
    if (isVitok) {
      binding.countryCodeView.root.isVisible = internationalStreamerEnabled
      showHint()
      return
    } else if (isNotLive) {
      binding.countryCodeView.root.isVisible = false
      binding.inputParent.isVisible = true
      binding.fastLoginBtn.isVisible = false
      binding.trueCallerLoginBtn.isVisible = false
      binding.lineView.isVisible = false
      return
    } else {
      isGoogleLogin = SharedPref.getBoolean(this, "GOOGLE_LOGIN") && !isVitok
      isDeviceLogin = SharedPref.getBoolean(this, "DEVICE_LOGIN") && !isVitok
      isOTPLogin = SharedPref.getBoolean(this, "OTP_LOGIN") && !isVitok
      // The ccpPhone view is shown only when Firebase OTP is enabled.
      binding.ccpPhone.isVisible = firebaseOtp && !isVitok && !isNotLive
    }
    showHint()
    if (!isOTPLogin && !isWhatsAppLogin) {
      binding.lineView.isVisible = false
      binding.inputParent.isVisible = false
      binding.loginBtn.isVisible = false
    }
    binding.googleLoginBtn.isVisible = isGoogleLogin
    if (!isDeviceLogin) {
      binding.fastLoginBtn.isVisible = false
    }
    if (!isTrueCallerLogin) {
      binding.trueCallerLoginBtn.isVisible = false
    }
    if (!isGoogleLogin && !isDeviceLogin && !isTrueCallerLogin) {
      binding.lineView.isVisible = false
    }

    // && binds tighter than ||, so this reads as isVitok, or an OTP method is enabled and the
    // screen is not non-live.
    if (isVitok || (isWhatsAppLogin || isOTPLogin) && !isNotLive) {
      requestPhoneNumberHint()
    }
  }

  /**
   * A default phone number hint request, built once and reused by every requestPhoneNumberHint
   * call.
   */
  val request =
    GetPhoneNumberHintIntentRequest.builder().build()

  /**
   * Asks the Google Identity API for a hint intent and launches it through
   * phoneNumberHintIntentResultLauncher. A failure at either step is only logged, and the user
   * types the number by hand.
   */
  private fun requestPhoneNumberHint() {
    Identity.getSignInClient(this).getPhoneNumberHintIntent(request).addOnSuccessListener {
      try {
        phoneNumberHintIntentResultLauncher.launch(IntentSenderRequest.Builder(it).build())
      } catch (e: Exception) {
        Timber.d("Launching the PendingIntent failed")
      }
    }.addOnFailureListener {
      Timber.d("Phone Number Hint failed : ${it.message}")
    }
  }

  /**
   * Registered as a property initializer, so registration happens while the activity is being
   * constructed, before it starts, which the Activity Result API requires. When the minimum and
   * maximum lengths are equal it keeps the last digits: with 10/10, "+919876543210" becomes
   * "9876543210". Otherwise it validates the number for the selected region and writes its
   * national number, or shows a toast if validation fails.
   */
  private val phoneNumberHintIntentResultLauncher = registerForActivityResult(
    ActivityResultContracts.StartIntentSenderForResult()
  ) {
    try {
      if (it.resultCode == RESULT_OK && it.data != null) {
        val phoneNumber = Identity.getSignInClient(this).getPhoneNumberFromIntent(it.data)
        if (maxMobileNumberLength == minMobileNumberLength) {
          val filteredPhoneNumber = phoneNumber.takeLast(minMobileNumberLength)
          Timber.d("PHONE_NUMBER: filteredPhoneNumber: $filteredPhoneNumber")
          binding.customerId.setText(filteredPhoneNumber)
        } else {
          if (validatePhoneNumber(phoneNumber, selectedCountryCode2Digit)) {
            val phoneNumberHint =
              phoneNumberUtil.parse(phoneNumber, selectedCountryCode2Digit).nationalNumber
            binding.customerId.setText(phoneNumberHint.toString())
          } else {
            toast("Autofill not working, Please enter your number manually.")
          }
        }
      }
    } catch (e: Exception) {
      Timber.d("Phone Number Hint failed to launch:: ${e.message}")
    }
  }

  /**
   * A lazily created libphonenumber instance, shared by hint parsing and validation.
   */
  private val phoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }

  /**
   * Parses the number with the region uppercased. It returns false both for numbers that do not
   * parse, whose exception is logged, and for numbers libphonenumber rejects as invalid.
   */
  private fun validatePhoneNumber(phoneNumberString: String, digit: String): Boolean {
    var isValid = false
    try {
      val phoneNumber = phoneNumberUtil.parse(phoneNumberString, digit.uppercase())
      isValid = phoneNumberUtil.isValidNumber(phoneNumber)
    } catch (e: Exception) {
      Timber.e(e, "NumberParseException occurred while validating phone number: $phoneNumberString")
    }
    return isValid
  }

  /**
   * Uses the mobile hint only for isVitok without Firebase OTP or international streamers, and the
   * generic phone number hint in every other case.
   */
  private fun showHint() {
    if (!firebaseOtp && !internationalStreamerEnabled && isVitok) {
      binding.phoneHint.hint = getString(R.string.mobile_hint)
    } else {
      binding.phoneHint.hint = getString(R.string.phone_number)
    }
  }

  /**
   * isNotLive is checked before isVitok. When neither is set nothing changes here, and the login
   * block stays as loginFlow left it.
   */
  private fun manageLoginFlow() {
    if (isNotLive) {
      binding.loginBtn.isVisible = true
      binding.vitokLoginParent.isVisible = false
    } else if (isVitok) {
      binding.loginBtn.isVisible = false
      binding.vitokLoginParent.isVisible = true
      binding.loginParent.isVisible = false
      binding.termsCheckbox.isVisible = false
    }
  }

  /**
   * Shows the normal login block for every build except isVitok, after the Truecaller setup.
   */
  private fun loginFlow() {
    loginWithTrueCaller()
    if (!isVitok) binding.loginParent.isVisible = true
  }

  /**
   * Sets up Truecaller only when isTrueCallerLogin and isNotLive are both true. A shared profile
   * becomes a LoginModel carrying the signature algorithm, payload, signature, FCM token and
   * attribution, which is sent through initiateLoginFlow. The numeric builder options are passed
   * to the SDK unchanged. The button is visible only when the SDK reports itself usable.
   */
  private fun loginWithTrueCaller() {
    if (isTrueCallerLogin && isNotLive) {
      val iTrueCallback = object : ITrueCallback {
        override fun onSuccessProfileShared(profile: TrueProfile) {
          val loginModel = LoginModel()
          val refererRequest = RefererRequest.getAttributionModelFromJson(this@LoginActivity)
          val gcmId = FirebaseNotificationService.getToken(this@LoginActivity)
          loginModel.apply {
            algorithm = profile.signatureAlgorithm
            payload = profile.payload
            signature = profile.signature
            this.gcmId = gcmId
            this.refererRequest = refererRequest
          }
          initiateLoginFlow(loginModel)
        }

        override fun onFailureProfileShared(trueError: TrueError) {
          Timber.e("onFailureProfileShared ${trueError.errorType}")
          toast(getString(R.string.toast_verify_error))
        }

        // Only logs this case. No login call is made, and no message is shown.
        override fun onVerificationRequired(trueError: TrueError?) {
          Timber.e("onVerificationRequired ${trueError?.errorType}")
        }
      }
      val trueCallerSdkScope =
        TruecallerSdkScope.Builder(this, iTrueCallback).consentMode(128)
          .buttonColor(Color.RED).buttonTextColor(Color.WHITE)
          .loginTextPrefix(0).loginTextSuffix(0)
          .ctaTextPrefix(0)
          .buttonShapeOptions(1024)
          .privacyPolicyUrl(SharedPref.getString(this, "PRIVACY_POLICY").orEmpty())
          .termsOfServiceUrl(SharedPref.getString(this, "TERMS_AND_CONDITIONS").orEmpty())
          .footerType(64)
          .consentTitleOption(0).sdkOptions(
            16
          ).build()

      TruecallerSDK.init(trueCallerSdkScope)

      binding.trueCallerLoginBtn.isVisible = TruecallerSDK.getInstance().isUsable
    }
  }

  /**
   * getResult throws ApiException when sign-in failed. On success, the last signed-in account's ID
   * token, or an empty string, becomes the payload for initiateLoginWithGoogleFlow. The button
   * stays disabled on this path until that call's callbacks enable it. On ApiException the button
   * is restored and a status toast is shown, except when the user cancelled.
   */
  private var gsoLauncher: ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
      try {
        task.getResult(ApiException::class.java)
        val account = GoogleSignIn.getLastSignedInAccount(this)
        val refererRequest = RefererRequest.getAttributionModelFromJson(this)
        if (null != account) {
          Timber.e("account %s", account.email)
          Timber.e("account %s", account.id)
          val loginModel = LoginModel()
          val gcmId = FirebaseNotificationService.getToken(this)
          loginModel.payload = account.idToken.orEmpty()
          loginModel.gcmId = gcmId
          loginModel.refererRequest = refererRequest
          initiateLoginWithGoogleFlow(loginModel)
        }
      } catch (e: ApiException) {
        binding.googleLoginBtn.isEnabled = true
        binding.googleLoginProgress.isVisible = false
        Timber.e(e)
        if (e.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) Toast.makeText(
          applicationContext, CommonStatusCodes.getStatusCodeString(e.statusCode), Toast.LENGTH_SHORT
        ).show()
      } catch (ex: Exception) {
        binding.googleLoginBtn.isEnabled = true
        binding.googleLoginProgress.isVisible = false
      }
    }
  /**
   * Only the one result code checked here starts fast login after the phone verification screen
   * closes. Any other result is ignored.
   */
  private var loginOtpLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) { result ->
    if (result.resultCode == 22012024) {
      initiateFastLogin()
    }
  }

  /**
   * Wires every button and creates the Google sign-in client, so gsc is null until this runs. The
   * user, fast login, Truecaller and Google handlers require the terms checkbox. The streamer,
   * agent and agent creation buttons do not check it.
   */
  private fun loginInfo() {
    binding.loginBtn.setOnClickListener(object : OnDelayClickListener() {
      @SuppressLint("StringFormatInvalid")
      override fun onSingleClick(v: View?) {
        // Checks the terms, then connectivity. Non-live screens go through startNonLiveFlow. Every
        // other case checks that the number is present and then picks the OTP medium.
        if (binding.termsCheckbox.isChecked) {
          if (isConnected) {
            if (isNotLive) {
              startNonLiveFlow()
            } else {
              val customerId = Objects.requireNonNull(binding.customerId.text).toString()
              if (TextUtils.isEmpty(customerId)) { // Input Customer
                // Id to log in.
                Toast.makeText(
                  this@LoginActivity, "" + getString(R.string.toast_number_required), Toast.LENGTH_SHORT
                ).show()
              } else {
                Helper.hideSoftKeyboard(this@LoginActivity)
                // Click handlers run on the main thread, so myLooper() is non-null there. The next
                // step is posted 300 ms after hiding the keyboard.
                Handler(Looper.myLooper()!!).postDelayed({
                  // When both OTP and WhatsApp are enabled, a sheet lets the user choose, and CALL
                  // is sent as SMS. When only one is enabled, WhatsApp is used if it is on and SMS
                  // otherwise.
                  if (isOTPLogin && isWhatsAppLogin) {
                    try {
                      val bottomSheet = OtpConfirmationSheet {
                        when (it) {
                          Constants.SMS_TYPE.WHATSAPP -> {
                            gotToLoginScreenForUser(
                              customerId, Constants.SMS_TYPE.WHATSAPP, true
                            )
                          }

                          Constants.SMS_TYPE.CALL, Constants.SMS_TYPE.SMS -> {
                            gotToLoginScreenForUser(customerId, Constants.SMS_TYPE.SMS, true)
                          }

                          else -> {}
                        }
                      }
                      bottomSheet.isCancelable = true
                      if (bottomSheet.isAdded || bottomSheet.isVisible) return@postDelayed
                      bottomSheet.show(supportFragmentManager, "OtpConfirmationSheet")
                    } catch (ex: Exception) {
                      Timber.e(ex)
                    }
                  } else {
                    if (isWhatsAppLogin) {
                      gotToLoginScreenForUser(customerId, Constants.SMS_TYPE.WHATSAPP, true)
                    } else {
                      gotToLoginScreenForUser(customerId, Constants.SMS_TYPE.SMS, true)
                    }
                  }
                }, 300)
              }
            }
          } else {
            Toast.makeText(this@LoginActivity, getString(R.string.not_connected), Toast.LENGTH_SHORT)
              .show()
          }
        } else {
          toast("Please accept terms and conditions.")
        }
      }
    })
    // Starts the two-step fast login. initiateFastLogin shows the progress view and blocks the
    // button until a response arrives.
    binding.fastLoginBtn.setOnClickListener(object : OnDelayClickListener() {
      override fun onSingleClick(v: View?) {
        if (binding.termsCheckbox.isChecked) {
          initiateFastLogin()
        } else {
          toast("Please accept terms and conditions.")
        }
      }
    })

    // getUserProfile starts the Truecaller flow. Its result reaches the SDK through
    // onActivityResult and then the callback built in loginWithTrueCaller. Exceptions are shown as
    // a toast.
    binding.trueCallerLoginBtn.setOnClickListener(object : OnDelayClickListener() {
      override fun onSingleClick(v: View?) {
        if (binding.termsCheckbox.isChecked) {
          if (TruecallerSDK.getInstance().isUsable) {
            try {
              TruecallerSDK.getInstance().getUserProfile(this@LoginActivity)
            } catch (ex: Exception) {
              toast(ex.message.orEmpty())
            }
          }
        } else {
          toast("Please accept terms and conditions.")
        }
      }
    })
    // Requests email, profile and an ID token for the web client id. That token is the payload
    // validateWithGoogle receives.
    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
      .requestProfile().requestIdToken(getString(R.string.default_web_client_id)).build()
    gsc = GoogleSignIn.getClient(this, gso)

    // Disables the button and shows progress before launching sign-in. Both are restored if
    // launching throws or the result is an error.
    binding.googleLoginBtn.setOnClickListener {
      if (binding.termsCheckbox.isChecked) {
        try {
          binding.googleLoginBtn.isEnabled = false
          binding.googleLoginProgress.isVisible = true
          val signInIntent = gsc?.signInIntent
          gsoLauncher.launch(signInIntent)
        } catch (ex: Exception) {
          binding.googleLoginBtn.isEnabled = true
          binding.googleLoginProgress.isVisible = false
          Timber.e(ex)
          toast(getString(R.string.error_unknown))
        }
      } else {
        toast("Please accept terms and conditions.")
      }
    }

    // Streamer and agent buttons go through vitokLogin with the role string, which becomes the
    // "loginAs" extra.
    binding.streamerLoginBtn.setOnClickListener(object : OnDelayClickListener() {
      override fun onSingleClick(v: View?) {
        vitokLogin("STREAMER")
      }
    })

    binding.agentLoginBtn.setOnClickListener(object : OnDelayClickListener() {
      override fun onSingleClick(v: View?) {
        vitokLogin("AGENT")
      }
    })
    // Passes the number exactly as typed, with no validation, and the dialing code without "+":
    // "+91" becomes "91".
    binding.createAgentBtn.setOnClickListener {
      val mobile = binding.customerId.text.toString()
      val intent = Intent(this, AgentRegistrationActivity::class.java)
      intent.putExtra("number", mobile)
      intent.putExtra("countryCode", selectedCountryCode.replace("+", ""))
      startActivity(intent)
    }
  }

  /**
   * Shows progress and blocks the button, then requests a new code only when requestId or gcmCode
   * is missing. When both are already set, no request is sent here.
   */
  private fun initiateFastLogin() {
    binding.fastLoginProgress.isVisible = true
    binding.fastLoginBtn.isClickable = false
    if (gcmCode.isEmpty() || requestId.isEmpty()) {
      sendGcmCode()
    }
  }

  /**
   * Receives each requestId from sendGcmCode, so that code events that arrived before the id was
   * known can be matched later.
   */
  private val requestIdLiveData = MutableLiveData<String>()

  /**
   * Rejects an empty number, a number Helper.isValidPhoneNumber refuses, and anything longer than
   * 10 characters; "12345678901" fails the length check. A valid number opens verification through
   * the launcher, so its result can start fast login.
   */
  private fun startNonLiveFlow() {
    val customerId = Objects.requireNonNull(binding.customerId.text).toString()
    when {
      TextUtils.isEmpty(customerId) -> { // Input Customer Id to log in.
        Toast.makeText(
          this@LoginActivity, "" + getString(R.string.toast_number_required), Toast.LENGTH_SHORT
        ).show()
      }

      !Helper.isValidPhoneNumber(customerId) -> {
        Toast.makeText(this@LoginActivity, "" + getString(R.string.toast_invalid_number), Toast.LENGTH_SHORT)
          .show()
      }

      customerId.length > 10 -> {
        Toast.makeText(this@LoginActivity, "" + getString(R.string.toast_invalid_number), Toast.LENGTH_SHORT)
          .show()
      }

      else -> {
        Helper.hideSoftKeyboard(this@LoginActivity)
        Handler(Looper.myLooper()!!).postDelayed({
          try {
            gotToLoginScreenForUser(customerId, Constants.SMS_TYPE.SMS, false)
          } catch (ex: Exception) {
            Timber.e(ex)
          }
        }, 300)
      }
    }
  }

  /**
   * Always sends "loginAs" as "USER", the medium as its enum name, and the country code without
   * "+". For WhatsApp, a toast is shown before the screen opens.
   */
  internal fun gotToLoginScreenForUser(
    mobile: String, medium: Constants.SMS_TYPE, usingLauncher: Boolean
  ) {
    if (medium == Constants.SMS_TYPE.WHATSAPP) toast("Otp sent on whatsApp.")
    val bundle = Bundle()
    bundle.putString("mobile", mobile)
    bundle.putString("loginAs", "USER")
    bundle.putString("medium", medium.name)
    bundle.putString("countryCode", selectedCountryCode.replace("+", ""))
    val intentNonLiveLogin = Intent(this, PhoneVerificationActivity::class.java)
    intentNonLiveLogin.putExtras(bundle)
    // With usingLauncher true the screen starts with no result callback. Only false goes through
    // loginOtpLauncher, whose result may start fast login. startNonLiveFlow is the only caller
    // here that passes false.
    if (usingLauncher) {
      startActivity(intentNonLiveLogin)
    } else {
      try {
        loginOtpLauncher.launch(intentNonLiveLogin)
      } catch (ex: Exception) {
        Timber.e(ex)
      }
    }
  }

  /**
   * Checks connectivity and that the number is present, but not the terms checkbox. The WhatsApp
   * or SMS sheet appears only when international streamers and WhatsApp are both enabled. Every
   * other case uses SMS.
   */
  private fun vitokLogin(type: String) {
    if (this.isConnected) {
      val customerId = Objects.requireNonNull(binding.customerId.text).toString()
      if (TextUtils.isEmpty(customerId)) {
        Toast.makeText(
          this@LoginActivity, "" + getString(R.string.toast_number_required), Toast.LENGTH_SHORT
        ).show()
      } else {
        Helper.hideSoftKeyboard(this@LoginActivity)
        Handler(Looper.myLooper()!!).postDelayed({
          if (internationalStreamerEnabled) {
            try {
              if (isWhatsAppLogin) {
                try {
                  val bottomSheet = OtpConfirmationSheet {
                    when (it) {
                      Constants.SMS_TYPE.WHATSAPP -> {
                        gotToLoginScreenForStreamer(customerId, type, Constants.SMS_TYPE.WHATSAPP)
                      }

                      Constants.SMS_TYPE.CALL, Constants.SMS_TYPE.SMS -> {
                        gotToLoginScreenForStreamer(customerId, type, Constants.SMS_TYPE.SMS)
                      }

                      else -> {}
                    }
                  }
                  bottomSheet.isCancelable = true
                  if (bottomSheet.isAdded || bottomSheet.isVisible) return@postDelayed
                  bottomSheet.show(supportFragmentManager, "OtpConfirmationSheet")
                } catch (ex: Exception) {
                  Timber.e(ex)
                }
              } else {
                gotToLoginScreenForStreamer(customerId, type, Constants.SMS_TYPE.SMS)
              }
            } catch (ex: Exception) {
              Timber.e(ex)
            }
          } else {
            gotToLoginScreenForStreamer(customerId, type, Constants.SMS_TYPE.SMS)
          }
        }, 300)
      }
    } else Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_SHORT).show()
  }

  /**
   * Same extras as the user path, with the role passed as "loginAs". It always starts the screen
   * without a result callback.
   */
  internal fun gotToLoginScreenForStreamer(
    mobile: String, type: String, medium: Constants.SMS_TYPE
  ) {
    val bundle = Bundle()
    bundle.putString("mobile", mobile)
    bundle.putString("loginAs", type)
    bundle.putString("medium", medium.name)
    bundle.putString("countryCode", selectedCountryCode.replace("+", ""))
    val intentVerify = Intent(this, PhoneVerificationActivity::class.java)
    intentVerify.putExtras(bundle)
    startActivity(intentVerify)
  }

  /**
   * Passes results with request code 100 to the Truecaller SDK. Every other request code is
   * handled only by the superclass.
   */
  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == 100) {
      TruecallerSDK.getInstance().onActivityResultObtained(this, requestCode, resultCode, data)
    }
  }

  /**
   * Validates the Truecaller profile on the server. A successful body goes to loginResponse, with
   * any exception swallowed. A 403 signs the user out through Helper.signOut. Other errors show
   * the parsed reason, and network failures show the no-network toast.
   */
  private fun initiateLoginFlow(loginModel: LoginModel) {
    apiService.validateWithTrueCaller(loginModel).enqueue(object : Callback<LoginResponse?> {
      override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>) {
        Timber.d("onResponse: %s", response.raw())
        if (response.isSuccessful) {
          if (response.body() != null) {
            try {
              loginResponse(response)
            } catch (ignored: Exception) {
            }
          }
        } else if (response.code() == 403) {
          Helper.signOut(this@LoginActivity, LoginActivity::class.java)
        } else {
          val error = ErrorHandler.parseError(response)
          Toast.makeText(
            this@LoginActivity,
            getString(R.string.toast_error_message) + ": " + error.reason,
            Toast.LENGTH_SHORT
          ).show()
        }
      }

      override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
        Helper.noNetworkToast(this@LoginActivity, t)
      }
    })
  }

  /**
   * Created in loginInfo. After every server response in initiateLoginWithGoogleFlow it is signed
   * out through singOutGsc.
   */
  var gsc: GoogleSignInClient? = null
  /**
   * Shows progress and disables the button until the server answers. The attribution model is read
   * again here, overwriting the one the launcher set.
   */
  private fun initiateLoginWithGoogleFlow(loginModel: LoginModel) {
    binding.googleLoginProgress.isVisible = true
    binding.googleLoginBtn.isEnabled = false
    loginModel.refererRequest = RefererRequest.getAttributionModelFromJson(this)
    apiService.validateWithGoogle(loginModel).enqueue(object : Callback<LoginResponse?> {
      override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>) {
        Timber.e("onResponse: %s", response.raw())
        // Signs out of Google, then restores the button before handling the result. The same
        // outcome branches as initiateLoginFlow follow.
        singOutGsc()
        binding.googleLoginProgress.isVisible = false
        binding.googleLoginBtn.isEnabled = true
        if (response.isSuccessful) {
          if (response.body() != null) {
            try {
              loginResponse(response)
            } catch (ignored: Exception) {
            }
          }
        } else if (response.code() == 403) {
          Helper.signOut(this@LoginActivity, LoginActivity::class.java)
        } else {
          val error = ErrorHandler.parseError(response)
          Toast.makeText(
            this@LoginActivity,
            getString(R.string.toast_error_message) + ": " + error.reason,
            Toast.LENGTH_SHORT
          ).show()
        }
      }

      override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
        binding.googleLoginProgress.isVisible = false
        binding.googleLoginBtn.isEnabled = true
        Helper.noNetworkToast(this@LoginActivity, t)
      }
    })
  }

  /**
   * Completion is only logged, and a failed sign-out is not reported.
   */
  private fun singOutGsc() {
    gsc?.signOut()?.addOnCompleteListener { Timber.e("Sign out successfully") }
  }

  /**
   * Sends the device id with an empty code and request id. A successful body goes to loginResponse
   * with withDevice set to true, so the onboarding branch there is skipped.
   */
  private fun initiateLoginWithDeviceId(deviceId: String) {
    val gcmId = FirebaseNotificationService.getToken(this)
    val refererRequest = RefererRequest.getAttributionModelFromJson(this)
    val loginDeviceIdModel =
      LoginDeviceIdModel(deviceId, gcmId, "", "", refererRequest)
    Timber.e("deviceIdModel %s", loginDeviceIdModel)
    apiService.validateWithDeviceId(loginDeviceIdModel).enqueue(object : Callback<LoginResponse?> {
      override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>) {
        Timber.d("onResponse: %s", response.raw())
        if (response.isSuccessful) {
          if (response.body() != null) {
            try {
              loginResponse(response, true)
            } catch (ignored: Exception) {
            }
          }
        } else if (response.code() == 403) {
          Helper.signOut(this@LoginActivity, LoginActivity::class.java)
        } else {
          val error = ErrorHandler.parseError(response)
          Toast.makeText(
            this@LoginActivity,
            getString(R.string.toast_error_message) + ": " + error.reason,
            Toast.LENGTH_SHORT
          ).show()
        }
      }

      override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
        Helper.noNetworkToast(this@LoginActivity, t)
      }
    })
  }

  /**
   * Created anew by each sendGcmCode call, dismissed once a code arrives or the request fails, and
   * dismissed again in onDestroy.
   */
  private var loginProgressDialog: LoginProgressDialog? = null
  /**
   * Clears requestId first, so a code event that arrives before this response takes the LiveData
   * branch in loginCodeObservers. If the stored FCM token is empty, it asks for a token and reads
   * the stored one again before sending it.
   */
  private fun sendGcmCode() {
    requestId = ""
    loginProgressDialog = LoginProgressDialog(this)
    lifecycleScope.launch {
      loginProgressDialog?.showProgressFastLogin()
    }
    var gcmId = FirebaseNotificationService.getToken(this)
    if (gcmId.isEmpty()) {
      FirebaseNotificationService.fetchFCMToken(this)
      gcmId = FirebaseNotificationService.getToken(this)
    }
    val loginService = RetrofitInstance.getLoginService(this)
    loginService.sendGcmCode(gcmId).enqueue(object : Callback<OtpModelV1?> {
      override fun onResponse(call: Call<OtpModelV1?>, response: Response<OtpModelV1?>) {
        Timber.e("onResponse: %s", response.raw())
        if (response.isSuccessful) {
          if (response.body() != null) {
            val otpModel = response.body()
            // body() was checked for null just above, which is why the !! holds here.
            requestId = otpModel!!.requestId
            Timber.e("LOGIN_CODE: b  requestId = $requestId")
            Timber.i("onResponse: %s", requestId)
            // Setting value requires the main thread. Retrofit on Android delivers these callbacks
            // there.
            requestIdLiveData.value = requestId
            binding.fastLoginProgress.isVisible = false
            binding.fastLoginBtn.isClickable = true
          }
        } else {
          // Clears both values, shows the server's reason, and closes this screen with finish().
          try {
            requestId = ""
            gcmCode = ""
            binding.fastLoginProgress.isVisible = true
            binding.fastLoginBtn.isClickable = true
            val error = ErrorHandler.parseError(response)
            Toast.makeText(
              this@LoginActivity,
              getString(R.string.toast_error_message) + ": " + error.reason,
              Toast.LENGTH_SHORT
            ).show()
            finish()
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
      }

      // Restores the button and closes the dialog, so the user can tap fast login again.
      override fun onFailure(call: Call<OtpModelV1?>, t: Throwable) {
        binding.fastLoginProgress.isVisible = false
        binding.fastLoginBtn.isClickable = true
        loginProgressDialog?.dismiss()
        Helper.noNetworkToast(this@LoginActivity, t)
      }
    })
  }


  /**
   * Sends the device id, FCM token, received code, request id and attribution together. On success
   * it hides the progress views and calls loginResponse with withDevice set to true. On an HTTP
   * error or a network failure it re-enables the button and clears gcmCode.
   */
  internal fun initiateLoginWithDeviceIdv1(deviceId: String, requestId: String, gcmCode: String) {
    val gcmId = FirebaseNotificationService.getToken(this)
    val refererRequest = RefererRequest.getAttributionModelFromJson(this)
    val loginDeviceIdModel =
      LoginDeviceIdModel(deviceId, gcmId, gcmCode, requestId, refererRequest)
    Timber.e("LOGIN_CODE: c  requestId = $requestId" + " refererRequest = $refererRequest")
    apiService.validateWithDeviceIdv1(loginDeviceIdModel).enqueue(object : Callback<LoginResponse?> {
      override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>) {
        Timber.d("onResponse: %s", response.raw())
        if (response.isSuccessful) {
          binding.loginProgress.isVisible = false
          if (response.body() != null) {
            binding.fastLoginProgress.isVisible = false
            try {
              loginResponse(response, true)
            } catch (ignored: Exception) {
            }
          }
        } else {
          binding.fastLoginProgress.isVisible = false
          binding.fastLoginBtn.isClickable = true
          // The code was used up, so the next tap asks for a new one.
          this@LoginActivity.gcmCode = ""
          if (response.code() == 403) {
            Helper.signOut(this@LoginActivity, LoginActivity::class.java)
          } else {
            val error = ErrorHandler.parseError(response)
            Toast.makeText(
              this@LoginActivity,
              getString(R.string.toast_error_message) + ": " + error.reason,
              Toast.LENGTH_SHORT
            ).show()
          }
        }
      }

      override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
        binding.fastLoginProgress.isVisible = false
        binding.fastLoginBtn.isClickable = true
        this@LoginActivity.gcmCode = ""
        Helper.noNetworkToast(this@LoginActivity, t)
      }
    })
  }

  /**
   * Stores the account id, auth token, role ("STREAMER" when the streamer flag is set, otherwise
   * "USER"), the full response as JSON, and whether user details exist. For a new user outside
   * isVitok it sends an analytics event, clears the two ad id keys, and, when registrationFrom is
   * set, opens registration and returns without the success toast. Otherwise an empty isVitok
   * profile from a non-device login goes to onboarding after 100 ms, and everything else goes to
   * the splash screen.
   */
  private fun loginResponse(
    response: Response<LoginResponse?>, withDevice: Boolean = false
  ) {
    if (response.isSuccessful) {
      val loginResponse = response.body()
      if (loginResponse != null) {
        val userId: String = loginResponse.id.toString()
        val authToken = loginResponse.authToken
        val role = if (loginResponse.streamer) "STREAMER" else "USER"
        SharedPref.setString(this, "ACCOUNT_ID", userId)
        SharedPref.setString(this, "AUTH_TOKEN", authToken)
        SharedPref.setString(this, "USER_ROLE", role)
        SharedPref.setString(this, "LOGIN_RESPONSE", Gson().toJson(loginResponse))
        SharedPref.setBoolean(this, "USER_DETAILS_AVAILABLE", !loginResponse.isEmpty)
        if (!isVitok && loginResponse.newUser) {
          AnalyticsHelper.sendEvent("new_user", this, true)
          SharedPref.setString(applicationContext, "ADJUST_ADVERTISEMENT_ID", "")
          SharedPref.setString(applicationContext, "ADJUST_ADID", "")
          if (registrationFrom) {
            goRegistrationActivity()
            return
          }
        }
        if (loginResponse.isEmpty && !withDevice && isVitok) {
          Handler(Looper.getMainLooper()).postDelayed({ goToInputUserInfoActivity() }, 100)
        } else {
          goToSplashScreen()
        }
        Toast.makeText(this, getString(R.string.toast_login_success), Toast.LENGTH_SHORT).show()
      }
    } else {
      try {
        val error = ErrorHandler.parseError(response)
        Toast.makeText(
          this,
          getString(R.string.toast_error_message) + ": " + error.reason,
          Toast.LENGTH_SHORT
        ).show()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  /**
   * The flags start Home in a fresh task and clear the existing one, so Back does not return to
   * this screen.
   */
  private fun goToHomeActivity() {
    val intentHome = Intent(this, HomeActivity::class.java)
    intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intentHome)
  }

  /**
   * Same task clearing as goToHomeActivity, with a fade transition.
   */
  private fun goToStreamerHomeActivity() {
    val intentHome = Intent(this, StreamerHomeActivity::class.java)
    intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intentHome)
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
  }

  /**
   * Sets SHOW_BONUS to true and APP_ACCESS to false before opening onboarding in a cleared task.
   */
  private fun goToInputUserInfoActivity() {
    SharedPref.setBoolean(this, "SHOW_BONUS", true)
    SharedPref.setBoolean(this, "APP_ACCESS", false)
    val intent = Intent(this, OnboardActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
  }

  /**
   * Writes the same two SharedPref values as goToInputUserInfoActivity, then opens user
   * registration in a cleared task.
   */
  private fun goRegistrationActivity() {
    SharedPref.setBoolean(this, "SHOW_BONUS", true)
    SharedPref.setBoolean(this, "APP_ACCESS", false)
    val intent = Intent(this, UserRegistrationActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
  }

  /**
   * Opens the splash screen in a cleared task with a fade transition, then finishes this activity.
   */
  private fun goToSplashScreen() {
    val intent = Intent(this, SplashActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    finish()
  }

  /**
   * Does nothing unless isNewUIApp is set. It then shows the app name and footer, and switches the
   * button, the two divider lines and the "or" text to the light colours.
   */
  private fun showNewAppUI() {
    if (!isNewUIApp) return
    binding.apply {
      appNameTv.isVisible = true
      newAppFooterView.root.isVisible = true
      loginBtn.setBackgroundColor(ContextCompat.getColor(this@LoginActivity, R.color.white))
      line1.setBackgroundColor(ContextCompat.getColor(this@LoginActivity, R.color.white_60))
      line2.setBackgroundColor(ContextCompat.getColor(this@LoginActivity, R.color.white_60))
      loginBtn.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.black))
      orTv.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.white))
    }
  }

  /**
   * Clears the shared country list, so the next setCountryCodeFromIP reloads it from the database.
   * It also closes the dialog, ends the bus subscription, and releases the Truecaller SDK.
   */
  override fun onDestroy() {
    super.onDestroy()
    App.countryList.clear()
    loginProgressDialog?.dismiss()
    disposable?.dispose()
    TruecallerSDK.clear()
  }

  /**
   * Calls finish() after the default back handling.
   */
  override fun onBackPressed() {
    super.onBackPressed()
    finish()
  }

  /**
   * Inflates the view binding for this screen's layout.
   */
  override fun inflateLayout(layoutInflater: LayoutInflater): ActivityLoginBinding {
    return ActivityLoginBinding.inflate(layoutInflater)
  }

  /**
   * Applies the picked country the same way as the IP lookup, but without a flag load listener,
   * then reapplies the length filter.
   */
  override fun onBottomSheetDismissed(countryListModel: CountryModel) {
    binding.countryCodeView.apply {
      tvCode.text = countryListModel.dialingCode
      selectedCountryCode = countryListModel.dialingCode
      selectedCountryCode2Digit = countryListModel.code2Digit
      setPhoneNumberLength(countryListModel.maxMobileNumberLength, countryListModel.minMobileNumberLength)
      Glide.with(this@LoginActivity).load(countryListModel.flagUrl).into(ivFlag)
    }
    setPhoneNumberLengthFilter()
  }

  /**
   * && binds tighter than ||. The cap is 10 for isVitok without international streamers, and for
   * non-isVitok non-live screens. Otherwise it is the country maximum: a live user choosing a
   * country with maximum 12 gets 12. The call replaces every filter on the field.
   */
  private fun setPhoneNumberLengthFilter() {
    val maxChars = if (isVitok && !internationalStreamerEnabled || !isVitok && isNotLive) {
      10
    } else {
      maxMobileNumberLength
    }
    binding.customerId.filters = arrayOf(InputFilter.LengthFilter(maxChars))
  }

  /**
   * "IN" forces both lengths to 10. For other regions the maximum is kept only if it is within
   * 4..17, otherwise it becomes 17, and the minimum is kept only if it is within 4..maximum,
   * otherwise it becomes 4. For example, 20 and 3 become 17 and 4, 8 and 9 become 8 and 4, and
   * nulls give 17 and 4.
   */
  private fun setPhoneNumberLength(maxPhoneLength: Int?, minPhoneLength: Int?) {
    if (selectedCountryCode2Digit == "IN") {
      maxMobileNumberLength = 10
      minMobileNumberLength = 10
    } else {
      maxMobileNumberLength = maxPhoneLength?.takeIf { it in 4..17 } ?: 17
      minMobileNumberLength = minPhoneLength?.takeIf { it in 4..maxMobileNumberLength } ?: 4
    }
    Timber.d("MOBILE_NUMBER_LENGTH:  max: $maxMobileNumberLength,  min: $minMobileNumberLength")
  }
}
