/*
 * Gson and Room models of the login API and the country table, plus two JSON readers: one for the
 * stored install attribution and one for the reason in an error answer.
 */
package app.taltavan.data.model

import android.content.Context
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.taltavan.common.utils.sharedpref.SharedPref
import com.google.gson.Gson
import retrofit2.Response
import timber.log.Timber

// Gson models: the field names are the JSON names.

@Entity
data class CountryModel(
  @PrimaryKey val code2Digit: String,
  val name: String,
  val dialingCode: String,
  val flagUrl: String,
  val maxMobileNumberLength: Int?,
  val minMobileNumberLength: Int?
)

data class IPModel(val countryCode: String?)

/**
 * The push service posts this on RxBus only when a push carries both a requestId and a gcmCode.
 */
data class LoginCodeReceivedEvent(val requestId: String, val gcmCode: String)

data class LoginDeviceIdModel(
  val deviceId: String,
  val gcmId: String,
  val gcmCode: String,
  val requestId: String,
  val refererRequest: RefererRequest?
)

class LoginModel {
  var algorithm: String? = null
  var payload: String? = null
  var signature: String? = null
  var gcmId: String? = null
  var refererRequest: RefererRequest? = null
}

data class LoginResponse(
  val id: Long,
  val authToken: String,
  val streamer: Boolean,
  val isEmpty: Boolean,
  val newUser: Boolean
)

data class OtpModelV1(val requestId: String)

/** The install attribution, stored as JSON under "REFERER_REQUEST". */
data class RefererRequest(val source: String?, val medium: String?, val campaign: String?) {
  companion object {
    /**
     * Gson returns null for a null string, so this returns null when no REFERER_REQUEST is stored.
     */
    fun getAttributionModelFromJson(context: Context): RefererRequest? =
      Gson().fromJson(SharedPref.getString(context, "REFERER_REQUEST"), RefererRequest::class.java)
  }
}

/** The reason of an error answer, whose body is {"reason": "..."}. */
class ErrorHandler(val reason: String?) {
  companion object {
    fun parseError(response: Response<*>): ErrorHandler = try {
      // A null errorBody makes the !! throw, which lands in the same catch as bad JSON.
      Gson().fromJson(response.errorBody()!!.charStream(), ErrorHandler::class.java)
    } catch (e: Exception) {
      Timber.e(e)
      // Fallback: the HTTP status message becomes the reason, so parseError always returns an
      // ErrorHandler.
      ErrorHandler(response.message())
    }
  }
}
