/*
 * Handles clicks for several screens through one View.OnClickListener whose behavior is chosen by
 * the integer kind given at construction. Each branch casts target and payload to the types that
 * branch expects, so a ClickHandler built with a kind that does not match its objects throws
 * ClassCastException on click. Kinds 0 to 7 have their own branches, and any other value falls to
 * the item removal branch. Depending on the branch, a click opens a dialog or fragment, starts an
 * activity, shows a confirmation or toast, updates a checklist row, or forwards a position to an
 * adapter listener.
 */
package app.dialogs

import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.ui.listeners.DialogCancelListener
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import app.solretix.CheckableItemAdapter
import app.solretix.ItemArrayAdapter
import app.solretix.ItemRemovalHolder
import app.solretix.LogAdapter
import app.solretix.LogEntryAdapter
import app.solretix.MissingLocationHolder
import app.solretix.SelectableHolder
import app.belrovan.ConfirmDeleteListener
import app.belrovan.DvirListFragment
import app.belrovan.HosRecapFragment
import app.belrovan.LogsFragment
import app.event.Dvir
import app.host.MaintenanceHost
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.FuelCostDetailActivity
import com.braneto.gooddealgps.ui.activities.LogDetailsActivity
import com.braneto.gooddealgps.ui.activities.MaintenanceMessageActivity
import com.braneto.gooddealgps.ui.activities.MaintenanceMessageDetailsActivity
import com.braneto.gooddealgps.ui.activities.MissingLocationsActivity
import com.bumptech.glide.d_2
import app.dialogs2.TimeZoneUtils
import io.realm.RealmObject
import model.HosListItem
import model.MaintenanceItem
import model.MissingLocationItem
import model.TripEvent
import model.TripSample
import app.registration.net.RealmHelper as ToastHelper
import androidx.core.content.ContextCompat as ColorUtils

/**
 * Holds no state beyond its three constructor values. The roles of target and payload differ per
 * kind, and in kinds 1, 3 and 6 the host object is the payload rather than the target.
 */
class ClickHandler(
    val target: Any?,
    val kind: Int,
    val payload: Any?
) : View.OnClickListener {
    /**
     * The clicked view is ignored; only kind, target and payload decide what happens.
     */
    override fun onClick(view: View?) {
        when (kind) {
            // Kind 0 passes eleven fields of the HosListItem to d_2.Q in a fixed order and shows
            // the result on the dialog's activity under the tag "HosRecapDialog".
            0 -> (target as HosRecapDialog).let {
                val hosItem = (payload as HosListItem)

                val logFragment = d_2.Q(hosItem.currentStatusCode,
                                        hosItem.timeTillBreak,
                                        hosItem.breakTimerMinutes,
                                        hosItem.driveLimitMinutes,
                                        hosItem.shiftLimitMinutes,
                                        hosItem.cycleLimitMinutes,
                                        hosItem.allowedBreakHours,
                                        hosItem.hasSpecialDrivingExemption,
                                        hosItem
                                            .cycleType,
                                        hosItem.cycleStartTime,
                                        hosItem.timeZone)
                logFragment.show(it.appCompatActivity.supportFragmentManager, "HosRecapDialog")
            }
            // Kind 1 swaps roles: the hosting DvirListFragment is the payload and the Dvir is the
            // target.
            1 -> (payload as DvirListFragment).let {
                val dvir = target as Dvir
                // The confirmation appears only when RealmObject.isValid(dvir) is true; otherwise the click does
                // nothing.
                if (RealmObject.isValid(dvir)) {
                    // The positive button's ConfirmDeleteListener receives the fragment and this
                    // id, not the Dvir object itself.
                    val id = dvir.id
                    val builder = AlertDialogBuilder(it.appCompatActivity)
                    val title = it.getString(R.string.warning)
                    builder.run {
                        setTitle(title)
                        setMessage(it.getString(R.string.delete_dvir_confirm_message))
                        setPositiveButton(
                            R.string.delete,
                            ConfirmDeleteListener(
                                it,
                                id
                            )
                        )
                        setNegativeButton(R.string.cancel, DialogCancelListener(7))
                        setIcon(R.drawable.ic_dvir_warning)
                        show()
                    }
                }

            }

            // Kind 2 does the same as kind 0, but from a HosRecapFragment and under the tag
            // "HOSFragment".
            2 -> (target as HosRecapFragment).let {
                val item = payload as HosListItem
                val logFragment = d_2.Q(item.currentStatusCode,
                                        item.timeTillBreak,
                                        item.breakTimerMinutes,
                                        item.driveLimitMinutes,
                                        item.shiftLimitMinutes,
                                        item.cycleLimitMinutes,
                                        item.allowedBreakHours,
                                        item.hasSpecialDrivingExemption,
                                        item.cycleType,
                                        item.cycleStartTime,
                                        item.timeZone)
                logFragment.show(it.appCompatActivity.supportFragmentManager, "HOSFragment")
            }

            // Kind 3 opens the details of a TripEvent from a LogsFragment, unless the event is
            // blocked below.
            3 -> (payload as LogsFragment).let {

                // When the event is flagged and the driver is ELD compliant, only a long toast is
                // shown and the early return keeps the details screen from opening.
                if ((target as TripEvent).flagged &&
                    it.prefs.isDriverEldCompliant
                ) {
                    val toast: Toast = ToastHelper.makeToast(
                        it,
                        R.string.events_changed_by_other,
                        "getString(R.string.events_changed_by_other)",
                        it.appCompatActivity,
                        Toast.LENGTH_LONG
                    )

                    // Gravity is set only on SDK levels below Build.VERSION_CODES.R; on newer
                    // levels the toast keeps its default position.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        toast.setGravity(Gravity.CENTER_VERTICAL,
                                         0,
                                         0)
                    }
                    toast.show()
                    return
                }

                val loIntent =
                    Intent(
                        it.appCompatActivity,
                        LogDetailsActivity::class.java
                    )
                // The date extra is text built by TimeZoneUtils.formatDate from the event's
                // endTime, the pattern "E, MMM d" and the event's tag.
                loIntent.putExtra(
                    "com.braneto.gooddeal.gps.DATE",
                    TimeZoneUtils.formatDate(
                        target.endTime,
                        "E, MMM d",
                        target.tag
                    )
                )

                // Logs opened from this list are always marked as not being today's log.
                loIntent.putExtra(
                    "com.braneto.gooddeal.gps.TODAY_LOG",
                    false
                )

                loIntent.putExtra(
                    "com.braneto.gooddeal.gps.LOG_ID",
                    target.eventId
                )

                // The recertify flag is copied from the event's confirmed value.
                loIntent.putExtra(
                    "com.braneto.gooddeal.gps.RE_CERTIFY",
                    target.confirmed
                )

                it.startActivity(loIntent)

            }

            // Kind 4 syncs a checklist row with the current state of its checkbox. The listener
            // calls, the comment field's visibility, the row color and the adapter's checked entry
            // all change together.
            4 -> (target as SelectableHolder).let {
                val holder = it
                val adapter = payload as CheckableItemAdapter

                val isChecked =
                    holder.binding.checkBox.isChecked
                val relativeLayout =
                    it.binding.rootLayout
                val editText =
                    it.binding.commentEdit
                val checkedItems =
                    adapter.checked
                val context =
                    adapter.appContext
                val listener =
                    adapter.listener

                // On check, the listener first gets the check and then an empty comment for the
                // same position, so a newly checked item starts with a blank comment.
                if (isChecked) {
                    listener.onItemChecked(it.adapterPosition)
                    listener.onCommentChanged(it.adapterPosition, "")

                    editText.visibility = View.VISIBLE
                    relativeLayout.setBackgroundColor(
                        ColorUtils.getColor(
                            context,
                            R.color.cerise_4
                        )
                    )
                    // The checked entry is keyed by the holder's adapterPosition at click time,
                    // the same position the listener was given.
                    checkedItems[it.adapterPosition] =
                        true
                } else {
                    // On uncheck, the comment field is only hidden with GONE; no comment change is
                    // sent to the listener here.
                    listener.onItemUnchecked(it.adapterPosition)
                    editText.visibility = View.GONE
                    relativeLayout.setBackgroundColor(
                        ColorUtils.getColor(
                            context,
                            R.color.colorWhite
                        )
                    )
                    checkedItems[it.adapterPosition] =
                        false
                }

            }

            // Kind 5 opens fuel cost details for a TripSample. Its startTime is sent as the id
            // extra, active as the unsent flag and count as the unsent index.
            5 -> (target as ItemArrayAdapter).let {
                val intent = Intent(
                    it.context,
                    FuelCostDetailActivity::class.java
                )
                intent.putExtra(
                    "com.braneto.gooddeal.gps.EXTRA_FUEL_COST_ID",
                    (payload as TripSample).startTime
                )
                // Payload is used without a second cast because the cast above already smart-casts
                // it to TripSample.
                intent.putExtra(
                    "com.braneto.gooddeal.gps.EXTRA_FUEL_UNSENT",
                    payload.active
                )
                intent.putExtra(
                    "com.braneto.gooddeal.gps.EXTRA_FUEL_UNSENT_INDEX",
                    payload.count
                )
                it.context.startActivity(intent)
            }

            // Kind 6 does nothing when the target is null. A non-null host must be a
            // MaintenanceMessageActivity, because both the Intent and startActivity cast it to
            // that type.
            6 -> (payload as MaintenanceItem).let { item ->
                val aHost: MaintenanceHost? = target as MaintenanceHost?
                aHost?.let {
                    val intent = Intent(
                        it as MaintenanceMessageActivity,
                        MaintenanceMessageDetailsActivity::class.java
                    )
                    intent.putExtra(
                        "com.braneto.gooddeal.gps.EXTRA_MAINTENANCE_MESSAGE_ITEM",
                        item
                    )
                    (it as MaintenanceMessageActivity).startActivity(intent)
                }
            }

            // Kind 7 opens the missing location dialog for the row whose holder was clicked,
            // reading the item from the adapter's items at the holder's adapterPosition.
            7 -> (target as LogAdapter).let {
                val holder = payload as MissingLocationHolder
                val item = it.items[holder.adapterPosition] as MissingLocationItem

                // The fragment manager is searched first by tag. A new fragment is built only when
                // no fragment is found under that tag or the one found is not a
                // MissingLocationDialogFragment, since as? yields null in both cases.
                var missingLocationDialogFragment = it.listener.let {
                    val tag = "tag_missing_location_dialog"
                    val hostActivity = it as MissingLocationsActivity
                    hostActivity.supportFragmentManager
                        .findFragmentByTag(
                            tag
                        ) as? MissingLocationDialogFragment
                } ?: run {
                    val listActivity = it.listener as MissingLocationsActivity
                    // The position argument comes from the activity's own items list, not from the
                    // adapter position. indexOf matches by equals and gives -1 when the item is
                    // absent.
                    val position = listActivity.items.indexOf(item)
                    MissingLocationDialogFragment().apply {
                        val args = Bundle()
                        args.putLong(
                            "com.braneto.gooddeal.gps.EXTRA_MISSING_INFORMATION_EVENT_ID",
                            item.eventId
                        )
                        args.putInt(
                            "com.braneto.gooddeal.gps.EXTRA_MISSING_INFORMATION_ITEM_POSITION",
                            position
                        )
                        arguments = args
                    }
                }
                // The fragment is shown only when isAdded is false. It uses the same tag as the lookup
                // above, so a later click finds this instance.
                if (!missingLocationDialogFragment.isAdded) {
                    missingLocationDialogFragment.show(
                        (it.listener as MissingLocationsActivity).supportFragmentManager,
                        "tag_missing_location_dialog"
                    )
                }

            }

            else -> (target as LogEntryAdapter).run {
                (payload as ItemRemovalHolder).let {
                    // Any kind other than 0 to 7 lands here. The holder's adapterPosition is
                    // forwarded to the LogEntryAdapter's listener, and the adapter's data is not
                    // changed in this class.
                    val position = it.adapterPosition
                    listener.onItemRemoved(position)
                }
            }
        }
    }
}
