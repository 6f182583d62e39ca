/*
 * Watches the trailer (mode 0) and shipping-document (mode 1) inputs as the user types. Any entry
 * containing a comma becomes a chip and the field is cleared. When the driver is ELD compliant, a
 * length limit is enforced with a red snackbar at the top. Any other mode only recolours the
 * activity's hint label by whether the field is empty. Changing the Editable here runs
 * afterTextChanged again, so each branch must leave text that ends that next pass.
 */
package app.ui.listeners

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.androidadvance.topsnackbar.TSnackbar
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.EditFormActivity
import java.util.regex.Pattern

class FormTextWatcher(private val activity: EditFormActivity, private val mode: Int) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        when (mode) {
            0 -> if (s != null) {
                if (s.isNotEmpty()) {
                    val text = s.toString().trim()
                    if (text.isNotEmpty()) {
                        // A comma acts as the separator. Typing "T12," strips the comma and adds
                        // the chip "T12", and the clear that follows runs the watcher again on an
                        // empty field, which does nothing.
                        if (text.contains(",")) {
                            // When the trimmed text is only a comma, the character at index 0 is
                            // deleted instead of adding an empty chip.
                            if (text.length == 1) {
                                s.delete(text.length - 1, text.length)
                            } else {
                                val pat = Pattern.compile(",")
                                val matcher = pat.matcher(text)
                                val str = matcher.replaceAll("")
                                activity.addTrailerChip(str, true)
                                s.clear()
                            }
                        } else {
                            // The session must be non-null here, since a null session throws.
                            val settings = activity.session!!
                            if (settings.isDriverEldCompliant) {
                                if (text.length > 10) {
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
                                    // Deleting the last non-space character runs the watcher
                                    // again, so pasted text loses one character per pass until it
                                    // fits the limit. For example, 12 characters shrink to 11,
                                    // then to 10, with a snackbar shown on each pass.
                                    s.delete(s.trimEnd().length - 1, s.trimEnd().length)
                                }
                            }
                        }
                    }
                }
            }
            1 -> if (s != null) {
                if (s.isNotEmpty()) {
                    val text = s.toString().trim()
                    if (text.isNotEmpty()) {
                        // Same comma handling as the trailer branch, but the result goes to
                        // addShippingDocumentChip.
                        if (text.contains(",")) {
                            if (text.length == 1) {
                                s.delete(text.length - 1, text.length)
                            } else {
                                val pat = Pattern.compile(",")
                                val matcher = pat.matcher(text)
                                val str = matcher.replaceAll("")
                                activity.addShippingDocumentChip(str, true)
                                s.clear()
                            }
                        } else {
                            val settings = activity.session!!
                            if (settings.isDriverEldCompliant) {
                                // The shipping-document limit is 40 characters, so a 41-character
                                // entry is cut back to 40.
                                if (text.length > 40) {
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
                                    s.delete(s.trimEnd().length - 1, s.trimEnd().length)
                                }
                            }
                        }
                    }
                }
            }
            else -> if (s != null && s.toString().isNotEmpty()) {
                // Any non-empty text turns the hint blue, even text of only spaces, because
                // nothing is trimmed in this branch.
                val color = ContextCompat.getColor(activity, R.color.material_blue_900)
                (activity.binding.hintLabel as TextView).setTextColor(color)
            } else {
                // An empty or null buffer restores the grey hint colour.
                val color = ContextCompat.getColor(activity, R.color.material_dark_grey)
                (activity.binding.hintLabel as TextView).setTextColor(color)
            }
        }
    }

    /**
     * Only afterTextChanged acts. TextWatcher requires these two callbacks, and they do nothing.
     */
    override fun beforeTextChanged(paramCharSequence: CharSequence?, paramInt1: Int, paramInt2: Int, paramInt3: Int) {}
    override fun onTextChanged(paramCharSequence: CharSequence?, paramInt1: Int, paramInt2: Int, paramInt3: Int) {}
}
