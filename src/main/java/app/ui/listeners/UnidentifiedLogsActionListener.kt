/*
 * Drives the accept (mode 0) and reject (any other mode) buttons of the unidentified logs screen.
 * Both paths first need d_2.L(activity) to be true and a non-empty selection list:
 * pendingUnAssigns for accept, unAssignQueue for reject. Otherwise they hand a message string to
 * d_2.u0. Accept opens a dialog with a reason field whose OK button is wired to
 * AcceptEventsConfirmClickListener after show. Reject opens a plain confirmation whose OK goes to
 * DialogClickHandler(6, activity).
 */
package app.ui.listeners

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.driver.DriverSettingsStore
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.UnidentifiedLogsActivity
import com.bumptech.glide.d_2

class UnidentifiedLogsActionListener(
    private val activity: UnidentifiedLogsActivity,
    private val mode: Int
) :
    View.OnClickListener {


    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                if (d_2.L(activity)) {
                    if (activity.pendingUnAssigns.size > 0) {
                        var title = ""
                        var message = ""
                        // The title and message switch between singular and plural strings: one
                        // pending event uses the singular pair, two or more the plural pair.
                        if (activity.pendingUnAssigns.size == 1) {
                            title = activity.getString(R.string.accept_unidentified_driving_event)
                            message = activity.getString(R.string.accept_unidentified_driving_event_message)
                        } else {
                            title = activity.getString(R.string.accept_unidentified_driving_events)
                            message = activity.getString(R.string.accept_unidentified_driving_events_message)
                        }
                        // Inflated with a null parent, so the root's XML layout params are not
                        // applied before the view is handed to the dialog.
                        val dialogView =
                            activity.layoutInflater.inflate(R.layout.layout_event_store, null, false)
                        // resolve the dialog's required views, reporting the first one that is missing
                        var missingViewId = R.id.textViewTitle
                        // Each lookup advances missingViewId before the next check. When d_2.s
                        // yields null for an ID, control falls through to the throw below with
                        // that ID; for example, with title and message found but no editTextStore,
                        // the message names editTextStore.
                        if (d_2.s(dialogView, R.id.textViewTitle) as TextView? != null) {
                            missingViewId = R.id.textViewMessage
                            if (d_2.s(dialogView, R.id.textViewMessage) as TextView? != null) {
                                missingViewId = R.id.editTextStore
                                val editTextStore =
                                    d_2.s(dialogView, R.id.editTextStore) as EditText?
                                if (editTextStore != null) {
                                    // The cast requires the root of layout_event_store to be a
                                    // ConstraintLayout.
                                    val layout = dialogView as ConstraintLayout
                                    val acceptEventStoreNoBinding = editTextStore
                                    val alertDialogBuilder = AlertDialog.Builder(activity)
                                    alertDialogBuilder.setTitle(title)
                                    alertDialogBuilder.setMessage(message)
                                    // A null listener still creates the OK button. The real
                                    // handler is attached after show below, so a click with a
                                    // rejected reason does not close the dialog.
                                    alertDialogBuilder.setPositiveButton(
                                        activity.getString(R.string.str_ok),
                                        null
                                    )
                                    alertDialogBuilder.setNegativeButton(
                                        R.string.str_no,
                                        DialogCancelListener(23)
                                    )
                                    alertDialogBuilder.setIcon(R.drawable.launcher_icon)
                                    val acceptEventDialog = alertDialogBuilder.create()
                                    // attach the custom view without extra spacing
                                    acceptEventDialog.setView(layout)
                                    acceptEventDialog.show()
                                    // getButton returns the button only once the dialog is shown,
                                    // which is why this comes after show().
                                    // AcceptEventsConfirmClickListener dismisses the dialog itself
                                    // when the reason is accepted.
                                    acceptEventDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setOnClickListener(
                                            AcceptEventsConfirmClickListener(
                                                acceptEventStoreNoBinding,
                                                activity,
                                                acceptEventDialog
                                            )
                                        )
                                    // Returning here skips the throw and the selection message
                                    // that follow.
                                    return
                                }
                            }
                        }
                        val resourceName = dialogView.resources.getResourceName(missingViewId)
                        // Reached only when one of the three views is absent from the inflated
                        // layout.
                        throw NullPointerException("Missing required view with ID: $resourceName")
                    }
                    // Reached when pendingUnAssigns is empty. Nothing is sent, and the
                    // select-an-event string is passed to d_2.u0.
                    d_2.u0(
                        activity,
                        activity.binding.layoutMain,
                        activity.getString(R.string.select_unidentified_driving_event)
                    )
                } else {
                    d_2.u0(
                        activity,
                        activity.binding.layoutMain,
                        activity.getString(R.string.error_network_not_available)
                    )
                }
            }

            else -> {
                if (d_2.L(activity)) {
                    if (activity.unAssignQueue.size > 0) {
                        var title = ""
                        var message = ""
                        // Same singular/plural choice as the accept path, driven by the size of
                        // unAssignQueue.
                        if (activity.unAssignQueue.size == 1) {
                            title = activity.getString(R.string.reject_unidentified_driving_event)
                            message =
                                activity.getString(R.string.reject_unidentified_driving_event_message)
                        } else {
                            title = activity.getString(R.string.reject_unidentified_driving_events)
                            message =
                                activity.getString(R.string.reject_unidentified_driving_events_message)
                        }
                        // Unlike the accept dialog, this one keeps the builder's standard button
                        // handling, so DialogClickHandler runs on a normal OK click.
                        val builder = AlertDialog.Builder(activity)
                        builder.setTitle(title)
                        builder.setMessage(message)
                        builder.setPositiveButton(
                            R.string.str_ok,
                            DialogClickHandler(
                                6,
                                activity
                            )
                        )
                        builder.setNegativeButton(
                            R.string.str_no,
                            DialogCancelListener(24)
                        )
                        builder.setIcon(R.drawable.launcher_icon)
                        builder.show()
                    } else {
                        d_2.u0(
                            activity,
                            activity.binding.layoutMain,
                            activity.getString(R.string.select_unidentified_driving_event)
                        )
                    }
                } else {
                    d_2.u0(
                        activity,
                        activity.binding.layoutMain,
                        activity.getString(R.string.error_network_not_available)
                    )
                }
            }
        }
    }


}
