/*
 * Shows a message on this Toast through an inflated custom layout, placed near the screen bottom
 * for the long duration.
 */
package unnamed

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import app.wclbr.R

fun Toast.showCustomToast(message: String, activity: Activity){
    val layout = activity.layoutInflater.inflate(R.layout.custom_toast_layout,
        activity.findViewById<ViewGroup>(R.id.toast_container))

    val text = layout.findViewById<TextView>(R.id.toast_text)
    text.text = message

    // The y offset of 100 pixels lifts the toast above the bottom edge.
    this.setGravity(Gravity.BOTTOM, 0, 100)
    this.duration = Toast.LENGTH_LONG
    this.view = layout
    this.show()
}
