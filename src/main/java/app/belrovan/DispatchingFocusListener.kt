package app.belrovan

import android.view.View
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity

/**
 * One shared focus listener: caseIndex decides how owner is cast, so a mismatched pair throws
 * ClassCastException.
 */
class DispatchingFocusListener(val caseIndex: Int, val owner: Any) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (caseIndex) {
            0 -> {
                val owner = owner as DefectsFragment
                // Copies the comment on both gaining and losing focus.
                owner.trailers = owner.binding!!.trailersInput.text.toString()
                val listener = owner.listener
                if (listener != null) {
                    (listener as NewOrEditDVIRActivity).notes = owner.trailers ?: ""
                }

            }
            else -> {
                // Material's own text-field end-icon handling (library role; no caller in the app
                // passes these cases): the end-icon delegates and their fields are not public, and
                // TextInputLayout runs its own focus handling for them.
            }
        }
    }


}
