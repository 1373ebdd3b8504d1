/*
 * Sets up the process: it plants one debug log tree and writes the shipped login setting defaults.
 * Its companion holds the country list that the login screen and the country sheet both read.
 */
package app.taltavan

import android.app.Application
import android.preference.PreferenceManager
import app.taltavan.data.model.CountryModel
import dagger.hilt.android.HiltAndroidApp
import timber.log.Timber

@HiltAndroidApp(Application::class)
class App : Hilt_App() {
  companion object {
    /** Countries from LocalDB, shared by LoginActivity and CountrySelectionBottomSheet. */
    val countryList = mutableListOf<CountryModel>()
  }

  override fun onCreate() {
    super.onCreate()
    // The tree count check stops a second onCreate in the same process, as under tests, from
    // logging every line twice.
    if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
    // The login settings this build ships with; values already stored stay.
    PreferenceManager.setDefaultValues(this, R.xml.login_settings, false)
  }
}
