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
            // Material's text-field end-icon focus handling (library role; no app caller passes
            // these cases): R2.c_2/R2.i_2 are end-icon delegates of a newer Material than 1.2.1.
            /*
            1 -> {
                val owner = owner as R2.c_2
                owner.t(owner.u())
            }
            else -> {
                val owner = owner as R2.i_2
                owner.l = hasFocus
                owner.q()
                if (!hasFocus) {
                    owner.t(false)
                    owner.m = false
                }

            }
            */
            else -> {
            }
        }
    }


}
