/*
 * Lets the user pick WhatsApp, SMS or a call for the code, and passes the choice to the
 * constructor lambda.
 */
package app.taltavan.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.taltavan.R
import app.taltavan.common.utils.Constants
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Asks which channel the code goes by: one button each; a tap calls [onSelect] and closes. */
class OtpConfirmationSheet(private val onSelect: (Constants.SMS_TYPE) -> Unit) :
  BottomSheetDialogFragment() {
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
    val view = inflater.inflate(R.layout.sheet_otp_confirmation, container, false)
    // One loop wires all three buttons, so a new channel needs only a map entry and a button with
    // that id.
    mapOf(
      R.id.whatsAppBtn to Constants.SMS_TYPE.WHATSAPP,
      R.id.smsBtn to Constants.SMS_TYPE.SMS,
      R.id.callBtn to Constants.SMS_TYPE.CALL
    ).forEach { (id, type) ->
      view.findViewById<View>(id).setOnClickListener {
        onSelect(type)
        // dismiss comes after the callback, so onSelect runs while the sheet is still attached.
        dismiss()
      }
    }
    return view
  }
}
