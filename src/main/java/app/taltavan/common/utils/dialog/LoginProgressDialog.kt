/*
 * A dialog that only shows a spinner and cannot be cancelled; showProgressFastLogin sets its
 * content and shows it on each call.
 */
package app.taltavan.common.utils.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** A progress dialog shown while fast login waits for its code. */
class LoginProgressDialog(context: Context) : Dialog(context) {
  fun showProgressFastLogin() {
    setContentView(ProgressBar(context))
    setCancelable(false)
    show()
  }
}
