/*
 * Forwards edits from a defect comment field. After each change that leaves non-empty text, it
 * reports the text to the adapter's listener and stores it in texts at the holder's current
 * position.
 */
package app.solretix

import android.text.Editable
import android.text.TextWatcher

class ItemTextWatcher(val adapter: CheckableItemAdapter, val viewHolder: SelectableHolder) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // Clearing the field is ignored, so texts keeps the last non-empty comment.
        if (editable?.toString()?.isNotEmpty() == true) {
            adapter.listener.onCommentChanged(viewHolder.adapterPosition, editable.toString())
            adapter.texts[viewHolder.adapterPosition] = editable.toString()
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
    }
}
