/*
 * Builds a new Retrofit ApiService on each call, with Gson bodies and enqueue callbacks on the
 * main thread so they can touch views directly; AppModule calls it once and keeps the result.
 */
package app.taltavan.service

import android.content.Context
import androidx.core.content.ContextCompat
import app.taltavan.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
  /** The ApiService at the `base_url` setting; its callbacks run on the main thread. */
  fun getLoginService(context: Context): ApiService = Retrofit.Builder()
    .baseUrl(context.getString(R.string.base_url))
    .addConverterFactory(GsonConverterFactory.create())
    .callbackExecutor(ContextCompat.getMainExecutor(context))
    .build()
    .create(ApiService::class.java)
}
