/*
 * Turns the text in the trailer field (mode 0) or shipping-document field (any other mode) into a
 * chip when the keyboard's Done action fires. The trimmed text is checked against a length limit
 * only when the session's driver is ELD compliant. Text over the limit shows a red snackbar at the
 * top and has one character cut. Otherwise commas are stripped, the chip is added through the
 * activity and the field is emptied.
 */
package app.ui.listeners

import android.graphics.Color
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.androidadvance.topsnackbar.TSnackbar
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.EditFormActivity
import com.google.android.material.textfield.TextInputEditText
import java.util.regex.Pattern

class EditFormEditorActionListener(private val activity: EditFormActivity, private val mode: Int) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (mode) {
            // Other IME actions fall through untouched, so only Done commits the input.
            0 -> if (actionId == EditorInfo.IME_ACTION_DONE) {
                val editable = (activity.binding.trailerInput as TextInputEditText).editableText
                if (editable != null && editable.isNotEmpty()) {
                    // Because of the trim, surrounding spaces don't count toward the limit and
                    // never reach the chip, and a field holding only spaces adds nothing.
                    val text = editable.toString().trim()
                    if (text.isNotEmpty()) {
                        // The session must be set by the time Done is pressed, since a null
                        // session throws here.
                        val settings = activity.session!!
                        // With an ELD-compliant driver, an 11-character entry such as
                        // "ABCDEFGHIJK" shows the error and leaves "ABCDEFGHIJ" in the field. A
                        // driver who is not compliant has no limit.
                        if (settings.isDriverEldCompliant && text.length > 10) {
                            val snackbarConstraintLayout = activity.binding.layoutMain as CoordinatorLayout
                            val message = activity.getString(R.string.trailer_max_number_error)
                            val snackbar = TSnackbar.make(snackbarConstraintLayout, message, 0)
                            val view = snackbar.view
                            val params = view.layoutParams as CoordinatorLayout.LayoutParams
                            params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                            view.layoutParams = params
                            val background = ContextCompat.getColor(activity, R.color.red)
                            view.setBackgroundColor(background)
                            val textView = view.findViewById<TextView>(R.id.snackbar_text)
                            textView.setTextColor(Color.WHITE)
                            snackbar.show()
                            // Removes the last character before any trailing spaces.
                            editable.delete(editable.trimEnd().length - 1, editable.trimEnd().length)
                            // The early return skips chip creation, so the shortened text stays in
                            // the field for the user to correct.
                            return false
                        }

                        val pat = Pattern.compile(",")
                        val matcher = pat.matcher(text)
                        // Every comma is removed, so "AB,12" becomes the chip "AB12".
                        val str = matcher.replaceAll("")
                        activity.addTrailerChip(str, true)
                        // Clearing after the chip is added leaves the field empty for the next
                        // entry.
                        editable.clear()
                    }
                }
            }
            else -> if (actionId == EditorInfo.IME_ACTION_DONE) {
                val editable = (activity.binding.shippingDocumentInput as TextInputEditText).editableText
                if (editable != null && editable.isNotEmpty()) {
                    val text = editable.toString().trim()
                    if (text.isNotEmpty()) {
                        val settings = activity.session!!
                        // Same flow as for trailers, but the ELD limit here is 40 characters and
                        // the shipping-document error text is shown.
                        if (settings.isDriverEldCompliant && text.length > 40) {
                            val snackbarConstraintLayout = activity.binding.layoutMain as CoordinatorLayout
                            val message = activity.getString(R.string.shipping_document_error)
                            val snackbar = TSnackbar.make(snackbarConstraintLayout, message, 0)
                            val view = snackbar.view
                            val params = view.layoutParams as CoordinatorLayout.LayoutParams
                            params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                            view.layoutParams = params
                            val background = ContextCompat.getColor(activity, R.color.red)
                            view.setBackgroundColor(background)
                            val textView = view.findViewById<TextView>(R.id.snackbar_text)
                            textView.setTextColor(Color.WHITE)
                            snackbar.show()
                            editable.delete(editable.trimEnd().length - 1, editable.trimEnd().length)
                            return false
                        }

                        val pat = Pattern.compile(",")
                        val matcher = pat.matcher(text)
                        val str = matcher.replaceAll("")
                        activity.addShippingDocumentChip(str, true)
                        editable.clear()
                    }
                }
            }
        }
        // false is returned on every path, so the action is never reported as consumed and
        // TextView still applies its default Done handling.
        return false
    }
}
