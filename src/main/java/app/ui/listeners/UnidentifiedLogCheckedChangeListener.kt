/*
 * Keeps the activity's two selection lists in step with one checkbox row of unidentified logs.
 * Checking adds the row's accept events to pendingUnAssigns and its reject events to
 * unAssignQueue, and marks the layout selected; unchecking removes them again.
 * UnidentifiedLogsActionListener and AcceptEventsConfirmClickListener later read these lists to
 * build their dialogs and request body. When the row has no LogBase, the check is refused with a
 * toast and the box is reset.
 */
package app.ui.listeners

import android.os.Build
import android.view.Gravity
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.event.LogBase
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.model.UnAssignEventModel
import com.braneto.gooddealgps.ui.activities.UnidentifiedLogsActivity

/**
 * Each of the four single events may be null and is then skipped. The two consecutive lists may be
 * empty.
 */
class UnidentifiedLogCheckedChangeListener(
    private val selectedDate: LogBase?,
    private val firstAcceptEvent: UnAssignEventModel?,
    private val activity: UnidentifiedLogsActivity,
    private val secondAcceptEvent: UnAssignEventModel?,
    private val firstRejectEvent: UnAssignEventModel?,
    private val secondRejectEvent: UnAssignEventModel?,
    private val consecutiveAcceptEvents: ArrayList<UnAssignEventModel>,
    private val consecutiveRejectEvents: ArrayList<UnAssignEventModel>,
    private val layout: ConstraintLayout,
    private val checkBox: CheckBox
) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

        if (selectedDate != null) {
            val unAssignQueue = activity.unAssignQueue
            val pendingUnAssigns = activity.pendingUnAssigns
            // Accept-type events always go to pendingUnAssigns and reject-type events to
            // unAssignQueue, never the other way round.
            if (isChecked) {

                firstAcceptEvent?.let {
                    pendingUnAssigns.add(it)
                }

                secondAcceptEvent?.let {
                    pendingUnAssigns.add(it)
                }

                firstRejectEvent?.let {
                    unAssignQueue.add(it)
                }

                secondRejectEvent?.let {
                    unAssignQueue.add(it)
                }

                if (consecutiveAcceptEvents.size > 0) {
                    pendingUnAssigns.addAll(consecutiveAcceptEvents)
                }

                if (consecutiveRejectEvents.size > 0) {
                    unAssignQueue.addAll(consecutiveRejectEvents)
                }
                layout.isSelected = true
            } else {
                // A null or absent event is not found, so its removal is skipped. A remove drops
                // one matching element, which undoes one earlier add of that event.
                if (pendingUnAssigns.contains(firstAcceptEvent)) {
                    pendingUnAssigns.remove(firstAcceptEvent)
                }

                if (pendingUnAssigns.contains(secondAcceptEvent)) {
                    pendingUnAssigns.remove(secondAcceptEvent)
                }


                if (unAssignQueue.contains(firstRejectEvent)) {
                    unAssignQueue.remove(firstRejectEvent)
                }


                if (unAssignQueue.contains(secondRejectEvent)) {
                    unAssignQueue.remove(secondRejectEvent)
                }


                if (consecutiveAcceptEvents.size > 0) {
                    for (event in consecutiveAcceptEvents) {
                        if (pendingUnAssigns.contains(event)) {
                            pendingUnAssigns.remove(event)
                        }
                    }
                }

                if (consecutiveRejectEvents.size > 0) {
                    for (event in consecutiveRejectEvents) {
                        if (unAssignQueue.contains(event)) {
                            unAssignQueue.remove(event)
                        }
                    }
                }

                layout.isSelected = false
            }
        } else {
            val toast = Toast.makeText(
                activity,
                activity.getString(R.string.unavailable_logs_for_selected_date),
                Toast.LENGTH_LONG
            )
            // setGravity is applied only below Android 11 (API 30). From that level on, text
            // toasts ignore it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
            // The listener is detached while unchecking so that resetting the box does not
            // re-enter this method and show the toast a second time.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = false
            checkBox.setOnCheckedChangeListener(this)
        }

    }

}
