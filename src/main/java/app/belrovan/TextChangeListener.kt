package app.belrovan

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity

/**
 * Mode 0 needs target to be a DefectsFragment, or the cast throws ClassCastException; any other
 * mode (SearchView's own text watching) does nothing here.
 */
class TextChangeListener(val mode: Int, val target: Any): TextWatcher{

    /**
     * Mode 0 copies trailers into the activity's notes, with null becoming "". It throws if
     * binding or listener is null.
     */
    override fun afterTextChanged(s: Editable) {
        when(mode){
            0 -> {
                (target as DefectsFragment).trailers = (target.binding!!.trailersInput as EditText).text.toString()
                (target.listener!! as NewOrEditDVIRActivity).notes = target.trailers ?: ""
                return
            }
            else -> {  }
        }

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        when(mode){
            0 -> {
                return
            }
            else -> {  }
        }

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when(mode){
            0 -> {
                return
            }
            else -> {
                // AppCompat's own SearchView text handling (library role; no caller in the app
                // passes it): the query fields, buttons and query listener are private to
                // SearchView, which runs this on its own text field.
            }
        }
    }
}
