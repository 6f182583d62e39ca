/*
 * Binds a list of log detail items to rows of three kinds, chosen by each item's type: daylight
 * notices, violation messages and duty events. getView inflates one layout per type, keeps that
 * layout's child views in a LogItemViewHolder stored as the view's tag, and on reuse resets
 * visibility and listeners from the current item. Duty rows get a start time, a duration, an
 * optional location and note, edit or approval icons and a colored status button. Each row's tap
 * goes to SolreTixClickListener, which reads logId, todayLog and appContext back from this adapter
 * and calls showMessageDialog for rows awaiting co-driver approval.
 */
package app.solretix

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.ui.listeners.DialogCancelListener
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import androidx.core.content.ContextCompat as ResourceHelper
import kotlin.jvm.internal.Ref
import com.braneto.gooddealgps.R
import model.LogDetailsItemInSeconds

/**
 * items backs the ArrayAdapter and is also indexed directly by position. editable gates the edit
 * and approval icons, while logId and todayLog are only handed on to the row click handler.
 */
class LogDetailsAdapter(val appContext: Context, private val items: List<LogDetailsItemInSeconds>, val logId: Long, val todayLog: Boolean, private val editable: Boolean) : ArrayAdapter<LogDetailsItemInSeconds?>(appContext, 0, items) {
    /**
     * Starts false for every new adapter, so the any check on items below is what adds seconds to
     * rows bound before a daylight row.
     */
    private var showSeconds = false
    /**
     * Each item's type must be 0, 1 or 2, because ListView keeps one recycle pool per view type
     * and getViewTypeCount reports three.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun getViewTypeCount(): Int {
        return 3
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val type = getItemViewType(position)
        val context = appContext
        // A new settings store is built on every bind. It is read here for the
        // co_driver_eld_compliant flag and handed to the row's click listener.
        val prefs = DriverSettingsStore(context)
        // True only for the final row. It is passed to both the row listener and the reassign
        // listener.
        val editingLastEvent = position == items.size - 1
        Log.d("nextNulti", "editingLastEvent: $editingLastEvent")
        val holderView: View
        val holder: LogItemViewHolder
        // A null convertView means no recycled row of this type exists, so the layout is inflated
        // and its child lookups are done once. A layout that lacks a view leaves that holder field
        // null, which is why every use below is null-checked.
        if (convertView == null) {
            // view types: 0 daylight message, 1 violation message, 2 duty event
            when (type) {
                0 -> holderView = LayoutInflater.from(context).inflate(R.layout.item_daylight_view, parent, false)
                1 -> holderView = LayoutInflater.from(context).inflate(R.layout.item_violation_view, parent, false)
                2 -> holderView = LayoutInflater.from(context).inflate(R.layout.item_log_details_view, parent, false)
                else -> holderView = convertView!!
            }
            holder = LogItemViewHolder()
            holder.statusButton = holderView.findViewById(R.id.buttonLogStatus)
            holder.timeText = holderView.findViewById(R.id.textViewTime)
            holder.durationText = holderView.findViewById(R.id.textViewDuration)
            holder.locationText = holderView.findViewById(R.id.textViewLocation)
            holder.locationIcon = holderView.findViewById(R.id.imageLocationIcon)
            holder.editIcon = holderView.findViewById(R.id.imageEditIcon)
            holder.approvalIcon = holderView.findViewById(R.id.imageApprovalIcon)
            holder.violationIcon = holderView.findViewById(R.id.imageViolationIcon)
            holder.noteText = holderView.findViewById(R.id.textViewNote)
            holder.noteIcon = holderView.findViewById(R.id.imageNoteIcon)
            holder.messageText = holderView.findViewById(R.id.textViewMessage)
            holder.secondsLabel = holderView.findViewById(R.id.labelSeconds)
            holderView.setTag(holder)
        } else {
            holderView = convertView
            // Recycled rows come from the same type's pool, so the tag is the holder built when
            // that layout was inflated.
            holder = convertView.getTag() as LogItemViewHolder
        }
        val item = items[position]
        when (type) {
            // showSeconds is adapter-wide state. Once any daylight row is bound it stays true, and
            // every duration in a list holding a daylight row is formatted with seconds.
            0 -> if (holder.secondsLabel != null) {
                showSeconds = true
            }
            1 -> if (holder.messageText != null) {
                holder.messageText!!.text = item.violationMessage
            }
            else -> {
                if (holder.timeText != null) {
                    holder.timeText!!.text = TimeZoneUtils.formatTimeWithSeconds(item.startTime, item.timeZone) + context.getString(R.string.text_separator) + TimeZoneUtils.getTimeZoneAbbreviation(item.timeZone)
                }
                var tooltipText = ""
                if (holder.durationText != null) {
                    // Seconds are included if a daylight row has already been bound or if any item
                    // in the list is a daylight row.
                    val duration = TimeZoneUtils.formatSecondsOfDay(item.duration.toLong(), showSeconds || items.any { it.type == 0 })
                    val durationValue: String
                    // a duration just short of a full day is shown as 24 hours
                    if (duration.contains("23 hr") && (duration.contains("58 min") || duration.contains("59 min"))) {
                        // For example, 86,340 seconds (23 h 59 min) takes this branch, provided
                        // the formatted text contains both "23 hr" and "59 min". The tooltip text
                        // then holds the full-day string as well.
                        tooltipText += getContext().getString(R.string._24_hour_0_min_0_sec)
                        durationValue = getContext().getString(R.string._24_hour_0_min_0_sec)
                    } else {
                        tooltipText += duration
                        durationValue = duration
                    }
                    // count equals the size of items here, so only the last row gets the asterisk
                    // prefix.
                    if (position == count - 1) {
                        holder.durationText!!.text = "* " + durationValue
                    } else {
                        holder.durationText!!.text = durationValue
                    }
                }
                if (holder.locationText != null) {
                    // A null or empty location hides both the text and its icon. Visibility is set
                    // in both branches because a recycled row may still carry the previous item's
                    // state.
                    val location = if (item.txtLocation == null) "" else item.txtLocation
                    if (location.length == 0) {
                        holder.locationText!!.visibility = View.GONE
                        if (holder.locationIcon != null) {
                            holder.locationIcon!!.visibility = View.GONE
                        }
                    } else {
                        holder.locationText!!.visibility = View.VISIBLE
                        if (holder.locationIcon != null) {
                            holder.locationIcon!!.visibility = View.VISIBLE
                        }
                        // The text is trimmed only after the length check, so a location of only
                        // spaces shows as a visible but empty line.
                        holder.locationText!!.text = (if (item.txtLocation == null) "" else item.txtLocation).trim().toString()
                    }
                }
                if (holder.noteText != null) {
                    // Notes follow the same hide-or-show rule as the location, but the text is set
                    // untrimmed.
                    val note = if (item.note == null) "" else item.note
                    if (note.length == 0) {
                        holder.noteText!!.visibility = View.GONE
                        if (holder.noteIcon != null) {
                            holder.noteIcon!!.visibility = View.GONE
                        }
                    } else {
                        holder.noteText!!.visibility = View.VISIBLE
                        if (holder.noteIcon != null) {
                            holder.noteIcon!!.visibility = View.VISIBLE
                        }
                        holder.noteText!!.text = if (item.note == null) "" else item.note
                    }
                }
                // Both icons stay hidden unless the adapter is editable, the event type is 13, 31
                // or 32, and co_driver_eld_compliant is true. Then exactly one shows: the approval
                // icon while co-driver approval is pending, the edit icon otherwise.
                if (holder.editIcon != null && holder.approvalIcon != null) {
                    if (editable) {
                        val eventType = item.eventType
                        if (eventType == 13 || eventType == 31 || eventType == 32) {
                            if ((prefs.sharedPreferences as SharedPreferences).getBoolean("co_driver_eld_compliant", false)) {
                                if (item.waitingCoDriverApproval) {
                                    holder.editIcon!!.visibility = View.GONE
                                    holder.approvalIcon!!.visibility = View.VISIBLE
                                    holder.approvalIcon!!.setOnClickListener(ActionClickListener())
                                } else {
                                    holder.editIcon!!.visibility = View.VISIBLE
                                    holder.approvalIcon!!.visibility = View.GONE
                                    // The listener captures tooltipText, which holds the duration
                                    // as displayed, with the full-day string in place of 23 hr 58
                                    // or 59 min.
                                    holder.editIcon!!.setOnClickListener(ReassignClickListener(item, editingLastEvent, tooltipText))
                                }
                            } else {
                                holder.editIcon!!.visibility = View.GONE
                                holder.approvalIcon!!.visibility = View.GONE
                            }
                        } else {
                            holder.editIcon!!.visibility = View.GONE
                            holder.approvalIcon!!.visibility = View.GONE
                        }
                    } else {
                        holder.editIcon!!.visibility = View.GONE
                        holder.approvalIcon!!.visibility = View.GONE
                    }
                }
                if (holder.violationIcon != null) {
                    // Shown only for items from the unidentified account with type 13, 31 or 32.
                    // Tapping it opens the same approval dialog as the approval icon.
                    if (item.fromUnidentifiedAccount) {
                        val unidentified = item.eventType
                        if (unidentified == 13 || unidentified == 31 || unidentified == 32) {
                            holder.violationIcon!!.visibility = View.VISIBLE
                            holder.violationIcon!!.setOnClickListener(ActionClickListener())
                        } else {
                            holder.violationIcon!!.visibility = View.GONE
                        }
                    } else {
                        holder.violationIcon!!.visibility = View.GONE
                    }
                }
                val eventType = item.eventType
                // 31 shares the off-duty label but has its own background, and 32 shares the
                // on-duty label the same way. Any other type leaves the button's previous
                // background and text in place.
                when (eventType) {
                    11 -> {
                        // Off duty marked as waiting time is drawn black instead of blue.
                        if (item.useWaitingTime) {
                            holder.statusButton?.background = ResourceHelper.getDrawable(context, R.drawable.logs_black_rounded_button_bg)
                        } else {
                            holder.statusButton?.background = ResourceHelper.getDrawable(context, R.drawable.logs_blue_rounded_button_bg)
                        }
                        holder.statusButton!!.setText(context.getString(R.string.duty_off_duty))
                    }
                    12 -> {
                        holder.statusButton?.background = ResourceHelper.getDrawable(context, R.drawable.logs_purple_rounded_button_bg)
                        holder.statusButton!!.setText(context.getString(R.string.duty_sb))
                    }
                    13 -> {
                        holder.statusButton?.background = ResourceHelper.getDrawable(context, R.drawable.logs_orange_rounded_button_bg)
                        holder.statusButton!!.setText(context.getString(R.string.duty_driving))
                    }
                    14 -> {
                        holder.statusButton?.background = ResourceHelper.getDrawable(context, R.drawable.logs_green_rounded_button_bg)
                        holder.statusButton!!.setText(context.getString(R.string.duty_on_duty))
                    }
                    31 -> {
                        holder.statusButton?.background = ResourceHelper.getDrawable(context, R.drawable.logs_yard_move_rounded_button_bg)
                        holder.statusButton!!.setText(context.getString(R.string.duty_off_duty))
                    }
                    32 -> {
                        holder.statusButton?.background = ResourceHelper.getDrawable(context, R.drawable.logs_personal_conveyance_rounded_button_bg)
                        holder.statusButton!!.setText(context.getString(R.string.duty_on_duty))
                    }
                }
            }
        }
        // A new listener is set on every bind, for all three row types. It keeps a reference to
        // this adapter so it can read logId, todayLog and appContext when tapped.
        holderView.setOnClickListener(SolreTixClickListener(type, prefs, item, this, editingLastEvent))
        return holderView
    }

    /**
     * Called by SolreTixClickListener when a tapped duty row is waiting for co-driver approval.
     * appContext must be able to host a dialog, as an activity can.
     */
    fun showMessageDialog() {
        val context = appContext
        val builder = AlertDialogBuilder(context)
        builder.setTitle(context.getString(R.string.log_approval))
        builder.setMessage(context.getString(R.string.log_approval_mgs))
        builder.setPositiveButton(android.R.string.ok, DialogCancelListener(0))
        builder.setIcon(R.drawable.ic_verified)
        builder.show()
    }

    /**
     * Wraps the top-level ReassignClickListener, whose constructor takes the duration as a
     * Ref.ObjectRef, so the captured tooltip text is boxed at tap time.
     */
    private inner class ReassignClickListener constructor(private val item: LogDetailsItemInSeconds, private val editingLastEvent: Boolean, private val tooltipText: String) : View.OnClickListener {
        override fun onClick(view: View) {
            // The extras are the ones ReassignDrivingActivity reads, as the top-level
            // ReassignClickListener writes them; the duration shown is the row's tooltip text.
            val duration = Ref.ObjectRef<String?>()
            duration.element = tooltipText
            app.solretix.ReassignClickListener(this@LogDetailsAdapter, item, editingLastEvent, duration).onClick(view)
        }
    }

    private inner class ActionClickListener : View.OnClickListener {
        /**
         * context here is the adapter's getContext, which is appContext. The dialog is the same
         * one showMessageDialog builds.
         */
        override fun onClick(v: View) {
            val builder = AlertDialogBuilder(context)
            builder.setTitle(context.getString(R.string.log_approval))
            builder.setMessage(context.getString(R.string.log_approval_mgs))
            builder.setPositiveButton(android.R.string.ok, DialogCancelListener(0))
            builder.setIcon(R.drawable.ic_verified)
            builder.show()
        }
    }
}
