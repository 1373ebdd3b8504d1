// Stand-in for the Truecaller SDK, which no registry serves. Its sign-in needs the Truecaller app,
// which this host lacks: the SDK is never usable here, and a profile request fails.
package com.truecaller.android.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent

interface ITrueCallback {
  fun onSuccessProfileShared(profile: TrueProfile)
  fun onFailureProfileShared(trueError: TrueError)
  fun onVerificationRequired(trueError: TrueError?)
}

class TrueError(val errorType: Int) {
  companion object {
    const val ERROR_TYPE_TRUECALLER_APP_MISSING = 1
  }
}

class TrueProfile(val payload: String, val signature: String, val signatureAlgorithm: String)

/** The SDK's settings; the stand-in keeps only the callback, as it draws no consent screen. */
class TruecallerSdkScope private constructor(val callback: ITrueCallback) {
  class Builder(context: Context, private val callback: ITrueCallback) {
    fun consentMode(mode: Int) = this
    fun buttonColor(color: Int) = this
    fun buttonTextColor(color: Int) = this
    fun loginTextPrefix(prefix: Int) = this
    fun loginTextSuffix(suffix: Int) = this
    fun ctaTextPrefix(prefix: Int) = this
    fun buttonShapeOptions(options: Int) = this
    fun privacyPolicyUrl(url: String) = this
    fun termsOfServiceUrl(url: String) = this
    fun footerType(type: Int) = this
    fun consentTitleOption(option: Int) = this
    fun sdkOptions(options: Int) = this
    fun build() = TruecallerSdkScope(callback)
  }
}

class TruecallerSDK private constructor(private val scope: TruecallerSdkScope?) {
  val isUsable: Boolean
    get() = false

  fun getUserProfile(activity: Activity) {
    scope?.callback?.onFailureProfileShared(TrueError(TrueError.ERROR_TYPE_TRUECALLER_APP_MISSING))
  }

  /**
   * This always returns false and ignores its arguments, whereas the real SDK passes the consent
   * screen's result to the callback.
   */
  fun onActivityResultObtained(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
    false

  companion object {
    private var instance: TruecallerSDK? = null

    @JvmStatic
    fun init(scope: TruecallerSdkScope) {
      instance = TruecallerSDK(scope)
    }

    @JvmStatic
    fun getInstance(): TruecallerSDK = instance ?: TruecallerSDK(null)

    @JvmStatic
    fun clear() {
      instance = null
    }
  }
}
