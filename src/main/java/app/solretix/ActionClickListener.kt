/*
 * Handles clicks for LogDetailsAdapter. Kind 0 delegates to the adapter's message dialog, and any
 * other kind builds a cancelable themed alert with a title, a message and one positive button.
 */
package app.solretix

import android.view.View

import app.ui.listeners.DialogCancelListener
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder

class ActionClickListener(val owner: LogDetailsAdapter, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                owner.showMessageDialog()
            }
            else -> {
                val context = owner.context
                var str1 = context.getString(2131886374)
                val str2 = context.getString(2131886375)
                val builder = AlertDialogBuilder(context, 2131952169)
                builder.setTitle(str1)
                builder.setMessage(str2)
                // What the button does on click is left entirely to DialogCancelListener, which is
                // built with 15.
                builder.setPositiveButton(2131886874, DialogCancelListener(15))
                val noticeDialog = builder.create()
                noticeDialog.setCancelable(true)
                noticeDialog.show()
            }
        }
    }
}
