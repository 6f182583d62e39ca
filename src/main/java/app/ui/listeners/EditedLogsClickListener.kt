/*
 * Opens a confirmation dialog for accepting (mode 0) or rejecting (any other mode) the log changes
 * shown by the activity. The dialog text depends on whether the activity reports a pending sync
 * and, when accepting, on whether the log carries a signature. The OK and Cancel buttons are wired
 * to separate listeners, each given its own code for the mode.
 */
package app.ui.listeners

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.EditedLogsActivity
import io.realm.RealmObject

class EditedLogsClickListener(private val activity: EditedLogsActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // The log counts as signed only when it is non-null, still a valid Realm object
                // and has a non-empty signature. A deleted or missing log therefore gets the plain
                // accept wording.
                val hasSignature = if (activity.log == null || !RealmObject.isValid(activity.log)) false else activity.log!!.signature != null && activity.log!!.signature.isNotEmpty()
                val title = if (hasSignature) activity.getString(R.string.accept_changes_title_and_re_certify) else activity.getString(R.string.accept_changes_title)
                // There are four outcomes: a signed log picks the re-certify message and an
                // unsigned one the plain message. Either is then filled by String.format with the
                // pending-sync or synced text.
                val message = if (hasSignature) if (activity.hasPendingSync) String.format(activity.getString(R.string.accept_changes_message_and_re_certify), activity.getString(R.string.text_pending_sync)) else String.format(activity.getString(R.string.accept_changes_message_and_re_certify), activity.getString(R.string.text_synced)) else if (activity.hasPendingSync) String.format(activity.getString(R.string.accept_changes_message), activity.getString(R.string.text_pending_sync)) else String.format(activity.getString(R.string.accept_changes_message), activity.getString(R.string.text_synced))
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.text_ok, DialogClickListener(activity, hasSignature, 0))
                        .setNegativeButton(R.string.text_cancel, DialogCancelListener(4))
                val dialog = builder.create()
                dialog.show()
            }
            else -> {
                // Rejecting uses one message, filled with the pending-sync or synced text the same
                // way as when accepting.
                val message = if (activity.hasPendingSync) String.format(activity.getString(R.string.reject_changes_message), activity.getString(R.string.text_pending_sync)) else String.format(activity.getString(R.string.reject_changes_message), activity.getString(R.string.text_synced))
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.getString(R.string.reject_changes_title))
                        .setMessage(message)
                        .setPositiveButton(R.string.text_ok, DialogClickHandler(0, activity))
                        .setNegativeButton(R.string.text_cancel, DialogCancelListener(3))
                val dialog = builder.create()
                dialog.show()
            }
        }

    }
}
