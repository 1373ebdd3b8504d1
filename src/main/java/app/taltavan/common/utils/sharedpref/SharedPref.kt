/*
 * Typed access to the default SharedPreferences. Writes use apply, so they reach disk
 * asynchronously but reads in the same process see them at once.
 */
package app.taltavan.common.utils.sharedpref

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/** The app's settings and session, all in the default preferences file. */
object SharedPref {
  private fun prefs(context: Context): SharedPreferences =
    PreferenceManager.getDefaultSharedPreferences(context)

  /**
   * A missing key reads as null for strings and as false for booleans.
   */
  fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

  fun setString(context: Context, key: String, value: String?) =
    prefs(context).edit().putString(key, value).apply()

  fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

  fun setBoolean(context: Context, key: String, value: Boolean) =
    prefs(context).edit().putBoolean(key, value).apply()
}
