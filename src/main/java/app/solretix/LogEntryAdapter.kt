/*
 * Lists inspection entries as rows, each with a date, a time, four labels chosen by the entry's
 * code, a selection checkbox, and a pair of expand and collapse links. selectionList is the single
 * record of which entries are checked: each bind sets the checkbox from it and attaches a
 * SelectionCheckedListener for the row's item, and checkAll and uncheckAll change it and then
 * rebind every row. Times are shown in the driver's or the co-driver's zone, read from shared
 * preferences on each bind. onCreateViewHolder inflates detail_screen_row into a
 * DetailScreenBinding and throws when a required child is missing.
 */
package app.solretix

import com.braneto.gooddealgps.R
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.DetailScreenBinding
import app.dialogs2.TimeZoneUtils
import app.belrovan.SelectionCheckedListener
import app.host.DvirRowClickListener
import model.ParcelableItem

class LogEntryAdapter(private val context: Context,
                      private val items: ArrayList<ParcelableItem>,
                      val listener: DvirRowClickListener,
                      private val hideCheckboxes: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Selected entries, matched through ParcelableItem's equals by contains and remove. It is
     * public, so code outside the adapter can read it. checkAll skips entries already present, so
     * it adds no duplicates.
     */
    val selectionList = ArrayList<ParcelableItem>()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as ItemRemovalHolder
        val item = items[position] as ParcelableItem
        val context = context
        // The co-driver zone is used only when the co-driver token and user id are both non-empty
        // and driver_view_perspective is false. That flag defaults to true, so a missing key means
        // the driver view. Example: with token and id set and the flag false, the zone comes from
        // co_driver_log_time_zone; with the flag absent, it comes from driver_log_time_zone. A
        // null from either read becomes "Central Standard Time".
        val prefs = context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
        val coDriverToken = prefs.getString("co_driver_token", "") ?: ""
        val timeZoneId = if (coDriverToken.isNotEmpty() &&
                (prefs.getString("co_driver_user_id", "") ?: "").isNotEmpty() &&
                !prefs.getBoolean("driver_view_perspective", true)) {
            prefs.getString("co_driver_log_time_zone", "Central Standard Time")
        } else {
            prefs.getString("driver_log_time_zone", "Central Standard Time")
        } ?: "Central Standard Time"

        val binding = mHolder.binding
        (binding.closeView as TextView).text = TimeZoneUtils.formatDate(item.time,
                context.getString(R.string.date_format),
                timeZoneId)
        // The same timestamp as the date above, formatted with the time_format pattern and the
        // same zone.
        val formattedTime = TimeZoneUtils.formatDate(item.time,
                context.getString(R.string.time_format), timeZoneId)
        (binding.discountText as TextView).text = formattedTime

        // The entry's name is a one-character code. Each of "1" to "5" and P, E, T, L, R, S, V
        // sets the tractor label with the code appended via s_s, plus its own hours, odometer and
        // title strings. Any other code sets none of the four views, so a recycled row keeps its
        // previous text.
        val code = item.name
        val distanceUnit = code == "1"
        val titleText = binding.titleText
        val distanceText = binding.subtitleText
        val hoursText = binding.priceText
        val odometerText = binding.totalText

        if (distanceUnit) {
            distanceText.text = String.format(context.getString(R.string.s_s),
                    context.getString(R.string.tractor), "1")
            hoursText.text = context.getString(R.string.hours_1)
            odometerText.text = context.getString(R.string.odometer_1)
            titleText.text = context.getString(R.string.pre_trip_inspection)
        } else if (code == "2") {
            distanceText.text = String.format(context.getString(R.string.s_s),
                    context.getString(R.string.tractor), "2")
            hoursText.text = context.getString(R.string.hours_2)
            odometerText.text = context.getString(R.string.odometer_2)
            titleText.text = context.getString(R.string.post_trip_inspection)
        } else if (code == "3") {
            distanceText.text = String.format(context.getString(R.string.s_s),
                    context.getString(R.string.tractor), "3")
            hoursText.text = context.getString(R.string.hours_3)
            odometerText.text = context.getString(R.string.odometer_3)
            titleText.text = context.getString(R.string.in_route_inspection)
        } else if (code == "4") {
            distanceText.text = String.format(context.getString(R.string.s_s),
                    context.getString(R.string.tractor), "4")
            hoursText.text = context.getString(R.string.hours_4)
            odometerText.text = context.getString(R.string.odometer_4)
            titleText.text = context.getString(R.string.pre_idle_log)
        } else if (code == "5") {
            distanceText.text = String.format(context.getString(R.string.s_s),
                    context.getString(R.string.tractor), "5")
            hoursText.text = context.getString(R.string.hours_5)
            odometerText.text = context.getString(R.string.odometer_5)
            titleText.text = context.getString(R.string.in_route_log)
        } else if (code == "P") {
            distanceText.text = String.format(context.getString(R.string.s_s),
                    context.getString(R.string.tractor), "P")
            hoursText.text = context.getString(R.string.engine_hours_p)
            odometerText.text = context.getString(R.string.odometer_p)
            titleText.text = context.getString(R.string.pre_inspection)
        } else if (code == "E") {
            distanceText.text = String.format(context.getString(R.string.s_s),
                    context.getString(R.string.tractor), "E")
            hoursText.text = context.getString(R.string.engine_hours_e)
            odometerText.text = context.getString(R.string.odometer_e)
            titleText.text = context.getString(R.string.post_inspection)
        } else if (code == "T") {
            distanceText.text = String.format(context.getString(R.string.s_s),
                    context.getString(R.string.tractor), "T")
            hoursText.text = context.getString(R.string.engine_hours_t)
            odometerText.text = context.getString(R.string.odometer_t)
            titleText.text = context.getString(R.string.road_inspection)
        } else if (code == "L") {
            distanceText.text = String.format(context.getString(R.string.s_s),
                    context.getString(R.string.tractor), "L")
            hoursText.text = context.getString(R.string.engine_hours_l)
            odometerText.text = context.getString(R.string.odometer_l)
            titleText.text = context.getString(R.string.log_appreciation)
        } else if (code == "R") {
            distanceText.text = String.format(context.getString(R.string.s_s),
                    context.getString(R.string.tractor), "R")
            hoursText.text = context.getString(R.string.engine_hours_r)
            odometerText.text = context.getString(R.string.odometer_r)
            titleText.text = context.getString(R.string.inspection_appreciation)
        } else if (code == "S") {
            distanceText.text = String.format(context.getString(R.string.s_s),
                    context.getString(R.string.tractor), "S")
            hoursText.text = context.getString(R.string.engine_hours_s)
            odometerText.text = context.getString(R.string.odometer_s)
            titleText.text = context.getString(R.string.short_log_1)
        } else if (code == "V") {
            distanceText.text = String.format(context.getString(R.string.s_s),
                    context.getString(R.string.tractor), "V")
            hoursText.text = context.getString(R.string.engine_hours_v)
            odometerText.text = context.getString(R.string.odometer_v)
            titleText.text = context.getString(R.string.short_log_2)
        }

        val confirmButton = binding.confirmButton as CheckBox
        // hideCheckboxes is fixed for the adapter, so hiding without ever setting VISIBLE still
        // leaves every recycled row alike.
        if (hideCheckboxes) {
            confirmButton.visibility = View.GONE
        }
        // Clearing the listener first keeps the next line from firing the listener left by this
        // view's previous bind, which would change the selection for a different item.
        confirmButton.setOnCheckedChangeListener(null)
        confirmButton.isChecked = selectionList.contains(item)
        // The header's selected state mirrors the check, so it also follows the selection on every
        // rebind.
        binding.headerView.isSelected = confirmButton.isChecked
        // A fresh listener per bind ties the checkbox to this holder and this item, never to the
        // one the recycled view showed before.
        confirmButton.setOnCheckedChangeListener(
                SelectionCheckedListener(mHolder, this, item, 1))

        val footerView = binding.footerView as TextView
        // Underline the expand and collapse links
        footerView.paintFlags = footerView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // OR-ing keeps the existing paint flags, and setting a bit that is already set changes
        // nothing, so rebinding the same view adds nothing.
        val noteView = binding.noteText
        noteView.paintFlags = Paint.UNDERLINE_TEXT_FLAG or noteView.paintFlags
        // Add listeners to views
        footerView.setOnClickListener(ExpandClickListener(mHolder, 0))
        // The footer link (mode 0) shows the note and title and hides itself, and the note link
        // (mode 1) reverses that, so each row toggles between the two states.
        noteView.setOnClickListener(ExpandClickListener(mHolder, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mView = LayoutInflater.from(parent.context)
                .inflate(R.layout.detail_screen_row, parent, false)
        // Children are checked in the order confirm_button, title_text, subtitle_text, price_text,
        // txtDate, total_text, discount_text, footer_view, note_text. missingId moves to each id
        // before its lookup, so the exception names the first absent one. The root must be a
        // RelativeLayout, and it is cast only once the checkbox is found.
        var missingId = R.id.confirm_button
        val checkBox = ViewBindings.findChildViewById<CheckBox>(mView, R.id.confirm_button)
        if (checkBox != null) {
            val layout = mView as RelativeLayout
            missingId = R.id.title_text
            val view1 = ViewBindings.findChildViewById<TextView>(mView, R.id.title_text)
            if (view1 != null) {
                missingId = R.id.subtitle_text
                val view2 = ViewBindings.findChildViewById<TextView>(mView, R.id.subtitle_text)
                if (view2 != null) {
                    missingId = R.id.price_text
                    val view3 = ViewBindings.findChildViewById<TextView>(mView, R.id.price_text)
                    if (view3 != null) {
                        missingId = R.id.txtDate
                        val view4 = ViewBindings.findChildViewById<TextView>(mView, R.id.txtDate)
                        if (view4 != null) {
                            missingId = R.id.total_text
                            val view5 = ViewBindings.findChildViewById<TextView>(mView, R.id.total_text)
                            if (view5 != null) {
                                missingId = R.id.discount_text
                                val view6 = ViewBindings.findChildViewById<TextView>(mView, R.id.discount_text)
                                if (view6 != null) {
                                    missingId = R.id.footer_view
                                    val view7 = ViewBindings.findChildViewById<TextView>(mView, R.id.footer_view)
                                    if (view7 != null) {
                                        missingId = R.id.note_text
                                        val view8 = ViewBindings.findChildViewById<TextView>(mView, R.id.note_text)
                                        if (view8 != null) {
                                            // The root layout is passed twice, once as the
                                            // binding's root and once for a second field.
                                            val binding = DetailScreenBinding(layout, checkBox, layout,
                                                    view1, view2, view3, view4, view5, view6, view7, view8)
                                            return ItemRemovalHolder(this, binding)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the resource name makes the message readable.
        val resourceName = mView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Selects every item, bound to a row or not, and rebinds the rows, which take their check from
     * the selection.
     */
    fun checkAll() {
        var i = 0
        val c = items.size
        while (i < c) {
            // Example: with 3 items of which 1 is already selected, 2 are added and the list ends
            // with 3 entries. Calling checkAll again adds none.
            if (!selectionList.contains(items[i])) {
                selectionList.add(items[i])
            }
            i++
        }
        notifyDataSetChanged()
    }

    /**
     * Drops every item from the selection and rebinds the rows, as checkAll does.
     */
    fun uncheckAll() {
        var i = 0
        val c = items.size
        while (i < c) {
            // remove is a no-op for unselected entries. Only entries equal to a listed item leave
            // the list, so anything else in selectionList stays.
            selectionList.remove(items[i])
            i++
        }
        notifyDataSetChanged()
    }

}
