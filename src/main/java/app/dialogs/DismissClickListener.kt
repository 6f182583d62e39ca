/*
 * Cancels the dialog and tells the issue dialog's listener, if one is set, that the user backed
 * out.
 */
package app.dialogs

import android.content.DialogInterface

class DismissClickListener(
    private val dialogFragment: ClearSystemIssueDialogFragment
) : DialogInterface.OnClickListener {


    override fun onClick(di: DialogInterface?, i: Int) {
        di?.cancel()
        dialogFragment.listener?.onCancel()
    }
}
