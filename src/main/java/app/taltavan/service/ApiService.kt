/*
 * Retrofit endpoints of the login backend. Each login method posts a JSON body and answers a
 * LoginResponse, and a separate method requests the code that fast login uses.
 */
package app.taltavan.service

import app.taltavan.data.model.LoginDeviceIdModel
import app.taltavan.data.model.LoginModel
import app.taltavan.data.model.LoginResponse
import app.taltavan.data.model.OtpModelV1
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
  /**
   * Each answer type is nullable because a successful response may carry no body.
   */
  @POST("login/google")
  fun validateWithGoogle(@Body loginModel: LoginModel): Call<LoginResponse?>

  @POST("login/truecaller")
  fun validateWithTrueCaller(@Body loginModel: LoginModel): Call<LoginResponse?>

  @POST("login/device")
  fun validateWithDeviceId(@Body loginDeviceIdModel: LoginDeviceIdModel): Call<LoginResponse?>

  @POST("login/device/v1")
  fun validateWithDeviceIdv1(@Body loginDeviceIdModel: LoginDeviceIdModel): Call<LoginResponse?>

  /** Asks the backend to push a login code to [gcmId]; answers the request id. */
  @POST("login/code")
  fun sendGcmCode(@Query("gcmId") gcmId: String): Call<OtpModelV1?>
}
