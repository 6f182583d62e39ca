/*
 * Backs a RecyclerView list in one of two modes, fixed by which constructor is used: mode 0 shows
 * maintenance items and sends row clicks to a MaintenanceHost, and mode 1 shows missing-location
 * items with a typed button. onCreateViewHolder inflates the mode's layout and wraps three
 * looked-up children in an ItemRowBinding. onBindViewHolder casts the holder, item and listener
 * back to the mode's types, so a list holding the other item type fails with ClassCastException at
 * bind. Mode 0 dates use the driver time zone stored in shared preferences, while mode 1 times use
 * each item's own zone.
 */
package app.solretix

import com.braneto.gooddealgps.R
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import androidx.core.content.ContextCompat as ResourceHelper
import app.dialogs.ClickHandler
import app.dialogs2.TimeZoneUtils
import app.host.MaintenanceHost
import app.host.MissingLocationsHost
import app.rows.ItemRowBinding
import model.MaintenanceItem
import model.MissingLocationItem

class LogAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private val context: Context
    /**
     * Per-adapter mode, 0 or 1, set only by the constructors. onCreateViewHolder reads this field
     * and ignores its own viewType argument, so every row of one adapter gets the same layout.
     */
    private val viewType: Int
    val items: List<Any>
    /**
     * Typed Any so either host fits. Mode 0 casts it back to MaintenanceHost on each bind, while
     * mode 1 never reads it here and hands its holder this adapter instead.
     */
    val listener: Any

    constructor(items: List<Any>, appContext: Context, listener: MaintenanceHost) {
        this.items = items
        this.context = appContext
        this.viewType = 0
        this.listener = listener
    }

    constructor(appContext: Context,
                items: List<Any>,
                listener: MissingLocationsHost) {
        this.context = appContext
        this.items = items
        this.viewType = 1
        this.listener = listener
    }

    override fun getItemCount(): Int {
        // Both branches yield items.size, because the empty check in mode 0 returns 0, which is
        // the size of an empty list anyway.
        return when (viewType) {
            0 -> {
                val list = items
                if (list.isNotEmpty()) {
                    list.size
                } else {
                    0
                }
            }
            else -> items.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val appContext = context
        val items = items
        if (viewType == 0) {
            val mHolder = holder as UserRecord
            val item = items[position] as MaintenanceItem
            val binding = mHolder.binding
            (binding.first as TextView).text = item.title
            val subtitle = item.subtitle
            (binding.second as TextView).text = subtitle
            // Preferences are read on every bind, and a missing key or a null stored value falls
            // back to "Central Standard Time".
            val prefs = appContext
                .getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
            val timeZoneId = prefs.getString("driver_log_time_zone", "Central Standard Time")
                ?: "Central Standard Time"
            val formattedTime = TimeZoneUtils
                .formatDate(item.time, "MMM dd", timeZoneId)

            (binding.third as TextView).text = formattedTime
            // Each bind attaches a new handler holding this position's item, so a recycled row
            // never reports the item it showed before.
            val clickHandler = ClickHandler(listener as MaintenanceHost, 6, item)
            (binding.root as ConstraintLayout).setOnClickListener(clickHandler)
        } else if (viewType == 1) {
            val mHolder = holder as MissingLocationHolder
            val item = items[position] as MissingLocationItem
            val type = item.type
            val binding = mHolder.binding
            // Only types 11, 12, 13, 14, 31 and 32 set the button. Any other type sets nothing, so
            // the recycled button keeps the drawable and label from its previous bind.
            when (type) {
                11 -> {
                    // Type 11 alone varies by flagged. Type 31 shares the service label with 11
                    // and 32 shares the work label with 14; each pair differs only in drawable.
                    if (item.flagged) {
                        (binding.third as Button).background = ResourceHelper.getDrawable(appContext,
                                R.drawable.location_active)
                    } else {
                        (binding.third as Button).background = ResourceHelper.getDrawable(appContext,
                                R.drawable.location_empty)
                    }
                    (binding.third as Button).text = appContext.getString(R.string.service)
                }
                12 -> {
                    (binding.third as Button).background = ResourceHelper.getDrawable(appContext,
                            R.drawable.location_fuel)
                    val value = appContext.getString(R.string.fuel)
                    (binding.third as Button).text = value
                }
                13 -> {
                    (binding.third as Button).background = ResourceHelper.getDrawable(appContext,
                            R.drawable.location_drop)
                    val value = appContext.getString(R.string.drop)
                    (binding.third as Button).text = value
                }
                14 -> {
                    (binding.third as Button).background = ResourceHelper.getDrawable(appContext,
                            R.drawable.location_work)
                    (binding.third as Button).text = appContext.getString(R.string.work)
                }
                31 -> {
                    (binding.third as Button).background = ResourceHelper.getDrawable(appContext,
                            R.drawable.location_empty_auto)
                    (binding.third as Button).text = appContext.getString(R.string.service)
                }
                32 -> {
                    (binding.third as Button).background = ResourceHelper.getDrawable(appContext,
                            R.drawable.location_work_auto)
                    (binding.third as Button).text = appContext.getString(R.string.work)
                }
            }
            // Builds the details line from the item's own zone rather than the preferences: the
            // autofilled label, a colon, the 12-hour time, a colon, the zone abbreviation, " | ",
            // then the date in the date_format1 pattern.
            val str = (appContext.getString(R.string.autofilled)
                    + appContext.getString(R.string.colon)
                    + TimeZoneUtils.formatTime12h(item.time, item.zone)
                    + appContext.getString(R.string.colon)
                    + TimeZoneUtils.getTimeZoneAbbreviation(item.zone) + " | "
                    + TimeZoneUtils.formatDate(item.time,
                    appContext.getString(R.string.date_format1), item.zone))

            (binding.first as TextView).text = str

            val timeString = TimeZoneUtils.formatMinutesOfDay(item.minutes, false)

            // 23:58 and 23:59 are shown as the end of the day
            if (timeString.contains("23") && (timeString.contains("58") || timeString.contains("59"))) {
                (binding.second as TextView).text = appContext.getString(R.string.end_of_day)
            } else {
                (binding.second as TextView).text = String.format(appContext.getString(R.string.s_s),
                        appContext.getString(R.string.last_updated), timeString)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Children are checked in the order txtDate, txtSubtitle, txtTitle, and missingId moves to
        // each id before its lookup, so the exception names the first one absent. If txtDate and
        // txtSubtitle exist but txtTitle does not, the message names txtTitle.
        if (this.viewType == 0) {
            val mView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.upcoming_reminder, parent, false)
            var missingId = R.id.txtDate
            val dateView = ViewBindings.findChildViewById<TextView>(mView, R.id.txtDate)
            if (dateView != null) {
                missingId = R.id.txtSubtitle
                val subtitleView = ViewBindings.findChildViewById<TextView>(mView, R.id.txtSubtitle)
                if (subtitleView != null) {
                    missingId = R.id.txtTitle
                    val titleView = ViewBindings.findChildViewById<TextView>(mView, R.id.txtTitle)
                    if (titleView != null) {
                        // The upcoming_reminder root must be a ConstraintLayout, or this cast
                        // throws ClassCastException.
                        val binding = ItemRowBinding(mView as ConstraintLayout, dateView,
                                subtitleView, titleView, 21)
                        return UserRecord(binding)
                    }
                }
            }
            // Reached only when a lookup returned null; getResourceName turns the numeric id into
            // its resource name for the message.
            val resourceName = mView.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        } else {
            val mView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.missing_locations, parent, false)
            var missingId = R.id.btnType
            val typeButton = ViewBindings.findChildViewById<Button>(mView, R.id.btnType)
            if (typeButton != null) {
                missingId = R.id.txtTime
                val timeView = ViewBindings.findChildViewById<TextView>(mView, R.id.txtTime)
                if (timeView != null) {
                    missingId = R.id.txtDetails
                    val detailsView = ViewBindings.findChildViewById<TextView>(mView, R.id.txtDetails)
                    if (detailsView != null) {
                        // The missing_locations root must be a RelativeLayout, and the holder also
                        // receives this adapter.
                        val binding = ItemRowBinding(mView as RelativeLayout, typeButton,
                                timeView, detailsView, 22)
                        return MissingLocationHolder(this, binding)
                    }
                }
            }
            val resourceName = mView.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }

}
