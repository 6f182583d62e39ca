@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.belrovan

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity

/**
 * Mode 0 needs target to be a DefectsFragment; any other mode casts it to SearchView, so a
 * mismatched target throws ClassCastException.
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
                target as SearchView
                // private SearchView members (mUserQuery, mVoiceButtonEnabled, mIconified, mOnQueryChangeListener, mOldQueryText, updateSubmitButton/updateCloseButton/updateSubmitArea) and package-private mSearchSrcTextView/mGoButton/mVoiceButton prevent compiling
                /*
                target.mUserQuery = target.mSearchSrcTextView.text
                val isEmpty = TextUtils.isEmpty(target.mUserQuery)
                target.updateSubmitButton(!isEmpty)
                if (target.mVoiceButtonEnabled && !target.mIconified && isEmpty) {
                    target.mGoButton.setVisibility(View.GONE)
                    target.mVoiceButton.setVisibility(View.VISIBLE)
                } else {
                    target.mVoiceButton.setVisibility(View.GONE)
                }
                target.updateCloseButton()
                target.updateSubmitArea()
                // mOldQueryText is set only after this check, so identical consecutive text skips
                // onQueryTextChange.
                if (target.mOnQueryChangeListener != null && !TextUtils.equals(s, target.mOldQueryText)) {
                    target.mOnQueryChangeListener!!.onQueryTextChange(s.toString())
                }
                target.mOldQueryText = s.toString()
                */
            }
        }
    }
}
