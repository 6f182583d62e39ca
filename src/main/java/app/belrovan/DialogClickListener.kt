/*
 * Shows one of three non-cancellable dialogs from a driver info screen when a view is clicked. The
 * constructor id picks the branch, and with id 0 the owner's stored driver event type then picks
 * between a warning and a driver-switch prompt. A "yes" that switches goes to
 * SwitchDriverClickListener with the owner and a mode of 0 or 1. Answers that only dismiss go to
 * DialogCancelListener with a different code for each dialog.
 */
package app.belrovan

import android.view.View
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.ui.listeners.DialogCancelListener
import com.braneto.gooddealgps.R

/**
 * With id 0 this starts a driver switch. Any other id offers switching the view. No dialog here
 * can be cancelled, so back or an outside tap won't close it and a button must be chosen.
 */
class DialogClickListener(private val owner: DriverInfoFragment, private val id: Int) : View.OnClickListener {
  override fun onClick(v: View?) {
    when (id) {
      0 -> {
        val owner = owner
        // Event types 13, 31 and 32 block the switch: only a warning with an OK button is shown,
        // and no SwitchDriverClickListener is attached.
        if (owner.prefs.driverEventType == 13 || owner.prefs.driverEventType == 31 || owner.prefs.driverEventType == 32) {
          val title = owner.getString(R.string.warning)
          val message = owner.getString(R.string.swap_drivers_warning)
          // 2131952169: dialog theme, 2131230977: warning icon
          AlertDialogBuilder(owner.appCompatActivity, 2131952169).apply {
            setIcon(2131230977)
            setTitle(title)
            setMessage(message)
            setPositiveButton(R.string.ok, DialogCancelListener(19))
          }.create().apply {
            setCancelable(false)
            show()
          }
        } else {
          AlertDialogBuilder(owner.appCompatActivity).apply {
            setTitle(owner.getString(R.string.select_driver))
            setMessage(owner.getString(R.string.select_driver_message))
            setPositiveButton(R.string.yes, SwitchDriverClickListener(owner, 0))
            setNegativeButton(R.string.no, DialogCancelListener(9))
          }.create().apply {
            setCancelable(false)
            show()
          }
        }
      }

      else -> {
        AlertDialogBuilder(owner.appCompatActivity).apply {
          setTitle(owner.getString(R.string.log_into_link))
          setMessage(owner.getString(R.string.log_into_link_message))
          // Mode 1 here, against 0 in the switch prompt, tells SwitchDriverClickListener which
          // action was confirmed.
          setPositiveButton(R.string.yes, SwitchDriverClickListener(owner, 1))
          setNegativeButton(R.string.no, DialogCancelListener(10))
        }.create().apply {
          setCancelable(false)
          show()
        }
      }
    }
  }
}
