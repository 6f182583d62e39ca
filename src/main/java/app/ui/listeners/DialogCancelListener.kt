/*
 * Closes the dialog whose button was pressed. Action 12 calls dismiss(), and every other action
 * value, including any outside 0 to 28, calls cancel().
 */
package app.ui.listeners

import android.content.DialogInterface

class DialogCancelListener(private val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> dialog.cancel()
            1 -> dialog.cancel()
            2 -> dialog.cancel()
            3 -> dialog.cancel()
            4 -> dialog.cancel()
            5 -> dialog.cancel()
            6 -> dialog.cancel()
            7 -> dialog.cancel()
            8 -> dialog.cancel()
            9 -> dialog.cancel()
            10 -> dialog.cancel()
            11 -> dialog.cancel()
            // Only action 12 closes the dialog without cancelling it, so an OnCancelListener set
            // on that dialog runs for every other action value but not for this one.
            12 -> dialog.dismiss()
            13 -> dialog.cancel()
            14 -> dialog.cancel()
            15 -> dialog.cancel()
            16 -> dialog.cancel()
            17 -> dialog.cancel()
            18 -> dialog.cancel()
            19 -> dialog.cancel()
            20 -> dialog.cancel()
            21 -> dialog.cancel()
            22 -> dialog.cancel()
            23 -> dialog.cancel()
            24 -> dialog.cancel()
            25 -> dialog.cancel()
            26 -> dialog.cancel()
            27 -> dialog.cancel()
            28 -> dialog.cancel()
            else -> dialog.cancel()
        }
    }
}
