/*
 * Shows one driver-log day as a header, a duty-status chart and a table of rows. onCreate opens
 * the Realm instance and decides whether the send-logs menu appears. onViewCreated resets the
 * counters and lists, then loadLogs does four things: picks a time zone and user, finds the
 * LogBase, fills the header, and walks the sorted events. That walk feeds the chart through c_2
 * calls, sums minutes per duty type, and folds the events into TimedRecord rows that addLogRow
 * inflates. Realm lives from onCreate to onDestroy, but the binding lives only between
 * onCreateView and onDestroyView. The menu handler reads userId, which loadLogs sets.
 */
package app.belrovan

import android.content.Context
import io.realm.Sort
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.InspectionLogsActivity
import com.braneto.gooddealgps.ui.activities.SendEldOutputFileActivity
import com.braneto.gooddealgps.ui.activities.SendLogsActivity

import java.util.Calendar

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.binding.ChartScreenBinding
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.event2.LongTimeEvent
import app.logs.EventLogUtils
import app.eld.util.EldUtils
import com.github.mikephil.charting.data.Entry as ChartEntry
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.bumptech.glide.Glide
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.bumptech.glide.request.RequestOptions
import io.realm.Realm
import io.realm.RealmResults
import model.TimedRecord
import app.event.Event
import app.event.LogBase
import app.event.LogEntry
import app.event.RankedItem
import org.greenrobot.eventbus.EventBus
import app.registration.net.RealmHelper

class DailyLogFragment : Fragment() {

    /**
     * Minute totals per duty category. The event loop in loadLogs adds to them, then hands them to
     * c_2.k0. onViewCreated zeroes them so that a recreated view does not add onto the totals of
     * the previous one.
     */
    var driveMinutes = 0
    var onDutyMinutes = 0
    var offDutyMinutes = 0
    var sleeperMinutes = 0

    lateinit var prefs: DriverSettingsStore
    lateinit var realmDB: Realm

    /**
     * Set to true by loadLogs when TimeZoneUtils reports the log's date as a DST start or end
     * date. It changes how formatMinutesOfDay renders times, blocks the full-day fallback for
     * single rows, and selects the DST text in the footer.
     */
    var hasDayChart = false
    /**
     * Read and set by addLogRow, so at most one row per view shows the first_event_text marker;
     * onViewCreated clears it.
     */
    var firstEventShown = false

    lateinit var appCompatActivity: AppCompatActivity
    /**
     * timeZone and userId are assigned only in loadLogs. onOptionsItemSelected reads userId, so a
     * menu tap before loadLogs has run throws UninitializedPropertyAccessException.
     */
    lateinit var timeZone: String
    lateinit var userId: String

    var _binding: ChartScreenBinding? = null
    /**
     * Non-null accessor for the view binding; calling it after onDestroyView has nulled _binding
     * throws a NullPointerException.
     */
    val binding: ChartScreenBinding get() = _binding!!

    /**
     * Rows for the log table, then the chart entry and data set lists handed to the c_2 calls.
     * Each list is cleared in onViewCreated before loadLogs refills it.
     */
    val logItems = ArrayList<TimedRecord>()
    val chartEntries = ArrayList<ChartEntry>()
    val chartLabels = ArrayList<ILineDataSet>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ChartScreenBinding.inflate(inflater, container)
        val view: View = binding.root
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance opened in onCreate. onDestroyView always runs first, so no view code
        // reads Realm results after this.
        realmDB.close()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held; the Realm instance stays
        // open until onDestroy.
        _binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_send_logs, menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        appCompatActivity = activity as AppCompatActivity

        // If the default Realm configuration is not set yet, getDefaultInstance throws
        // IllegalStateException. EldUtils.initRealm is then called and the lookup retried once; a
        // second failure propagates out of onCreate.
        realmDB = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            // Realm has not been configured yet
            EldUtils.initRealm(appCompatActivity)
            Realm.getDefaultInstance()
        }

        prefs = DriverSettingsStore(appCompatActivity)

        // Co-driver mode means a non-empty co-driver token and user id while not in the
        // driver-view perspective. In that mode the menu follows isDriverSendLogsAllowed;
        // otherwise it follows isDriverEldCompliant.
        val showSendLogsMenu = if ((prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty()) && !prefs.isDriverViewPerspective()) {
            prefs.isDriverSendLogsAllowed()
        } else {
            prefs.isDriverEldCompliant()
        }

        // Returning before setHasOptionsMenu keeps the send-logs menu hidden. The driver-view
        // perspective always gets the menu, whatever the flag says.
        if (!showSendLogsMenu && !prefs.isDriverViewPerspective()) {
            return
        }

        setHasOptionsMenu(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.send_logs -> {
                // In the driver-view perspective the chosen logs go to SendEldOutputFileActivity;
                // otherwise they go to SendLogsActivity.
                val sendIntent: Intent = if (prefs.isDriverViewPerspective()) {
                    Intent(activity, SendEldOutputFileActivity::class.java)
                } else {
                    Intent(activity, SendLogsActivity::class.java)
                }
                val c = Calendar.getInstance()
                // The cutoff is eight days before now, keeping the current time of day. For
                // example, at 10:00 on the 20th it is 10:00 on the 12th, and only logs whose date
                // is at or after that match.
                c.add(Calendar.DAY_OF_YEAR, -8)
                val query = realmDB.where(LogBase::class.java)
                query.equalTo("userId", userId)
                query.greaterThanOrEqualTo("date", c.time.time)
                val daySnapshot14In = query.findAll()

                // At most eight ids are taken, in the order findAll returns them, since no sort is
                // applied. Eleven matches give eight ids; three matches give three.
                val j = if (daySnapshot14In.size < 8) daySnapshot14In.size else 8
                val selectedLogIds = LongArray(j)
                (0 until j).forEach {
                    // A null result leaves that slot at the array's default of 0.
                    if (daySnapshot14In[it] != null) {
                        selectedLogIds[it] = daySnapshot14In[it]!!.idLog
                    }
                }
                sendIntent.putExtra("com.braneto.gooddeal.gps.SEND_LOGS_IDS", selectedLogIds)
                // A vehicle event goes out on the EventBus only for a non-zero vehicle id, and it
                // is posted before the send activity starts.
                if (prefs.getCurrentVehicleId() != 0L) {
                    EventBus.getDefault().post(LongTimeEvent(prefs.getCurrentVehicleId()))
                }
                startActivity(sendIntent)
                true
            }
            // Logout runs only when the host is InspectionLogsActivity. The item is reported as
            // handled in either case.
            R.id.logout -> {
                (activity as? InspectionLogsActivity)?.startLogout(false)
                true
            }
            else -> false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Resetting every list, total and flag here means a view rebuilt on the same fragment
        // instance renders from scratch instead of appending to old rows and sums.
        logItems.clear()
        chartEntries.clear()
        chartLabels.clear()
        driveMinutes = 0
        onDutyMinutes = 0
        offDutyMinutes = 0
        sleeperMinutes = 0
        firstEventShown = false
        loadLogs()
    }

    /**
     * Inflates one table row from a TimedRecord, fills status, date, time, notes, odometer and
     * origin, and inserts it into rowThree. loadLogs calls it once per row in list order.
     */
    fun addLogRow(item: TimedRecord) {

        // Inflated against rowThree for its layout params but not attached; it is inserted by
        // position further down.
        val inflater = appCompatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val logRow = inflater.inflate(
                R.layout.daily_log_table_row,
                binding.rowThree,
                false
        )
        val logRowLayout = logRow as LinearLayout
        val dutyStatusText = logRowLayout.findViewById<TextView>(R.id.dailyLogStatus)
        dutyStatusText.text = EventLogUtils.getDutyStatusLabel(item.id, appCompatActivity, item.enabled)
        val dutyDate = logRowLayout.findViewById<TextView>(R.id.daily_log_table_edit_date)
        dutyDate.text = TimeZoneUtils.formatDate(item.timestamp, getString(R.string.time_date_format), timeZone)
        val startTime = logRowLayout.findViewById<TextView>(R.id.daily_log_table_edit_from)
        val endTime = logRowLayout.findViewById<TextView>(R.id.daily_log_table_edit_to)
        // When the formatted duration contains "23" together with "58" or "59" (as "23:59" would),
        // the twelve_AM string is shown instead of the raw value.
        if ((TimeZoneUtils.formatMinutesOfDay(item.durationMinutes, hasDayChart).contains("23") && (TimeZoneUtils.formatMinutesOfDay(item.durationMinutes, hasDayChart).contains("58") || TimeZoneUtils.formatMinutesOfDay(item.durationMinutes, hasDayChart).contains("59")))) {
            startTime.text = getString(R.string.twelve_AM)
        } else {
            startTime.text = TimeZoneUtils.formatMinutesOfDay(item.durationMinutes, hasDayChart)
        }
        // Both time fields are hidden for any row whose id EventLogUtils does not report as a
        // driving event code.
        val hide = !EventLogUtils.isDrivingEventCode(item.id)
        if (hide) {
            endTime.visibility = View.GONE
            startTime.visibility = View.GONE
        }
        val dutyNotes = logRowLayout.findViewById<TextView>(R.id.daily_log_row_notes)
        // A null or empty name both fall back to the no_location string.
        if (item.name != null) {
            if (item.name.isNotEmpty()) {
                dutyNotes.text = item.name
            } else {
                dutyNotes.text = getString(R.string.no_location)
            }
        } else {
            dutyNotes.text = getString(R.string.no_location)
        }

        val odometerStart = logRowLayout.findViewById<LinearLayout>(R.id.odometer_start)
        val odometerEnd = logRowLayout.findViewById<LinearLayout>(R.id.odometer_end)

        // Only the driver-view perspective fills location, odometer and origin; every other view
        // hides the two odometer blocks and the location row.
        if (prefs.isDriverViewPerspective()) {
            val location = logRowLayout.findViewById<TextView>(R.id.lbDailyLogRow)
            val odometer = logRowLayout.findViewById<TextView>(R.id.odometerOfVehicle)
            val start = logRowLayout.findViewById<TextView>(R.id.lbDailyLogRowOdometerStart)
            val end = logRowLayout.findViewById<TextView>(R.id.lbDailyLogRowOdometerEnd)

            if (EventLogUtils.isDrivingEventCode(item.id)) {
                location.text = getString(R.string.location_based_on_city)
                start.text = getString(R.string.start_odometer)
            } else {
                location.text = getString(R.string.vehicle_location)
                start.text = getString(R.string.odometer)
            }

            // The end label shows elapsedMillis unconverted. The odometer is speed scaled by
            // 0.62137119 and rounded: 160.9 gives 99.98, shown as 100.
            end.text = item.elapsedMillis.toString()
            odometer.text = Math.round(item.speed * 0.62137119).toString()

            val logOriginText = logRowLayout.findViewById<TextView>(R.id.daily_log_row_log_origin_type)
            // stopCount values 1 to 4 map to fixed origin labels; any other value leaves the label
            // blank.
            logOriginText.text = when (item.stopCount) {
                1 -> "Auto"
                2 -> "Driver"
                3 -> "Fleet manager"
                4 -> "Assumed from Unidentified driver"
                else -> ""
            }
        } else {
            val dutyLocation = logRowLayout.findViewById<LinearLayout>(R.id.location_row)

            odometerStart.visibility = View.GONE
            odometerEnd.visibility = View.GONE
            dutyLocation.visibility = View.GONE

        }

        // A row flagged first hides both odometer blocks, even in the driver-view perspective.
        if (item.first) {
            odometerStart.visibility = View.GONE
            odometerEnd.visibility = View.GONE
        }

        val comment = logRowLayout.findViewById<TextView>(R.id.daily_log_row_edit_comment)
        // With a null or empty note the comment view keeps its layout default.
        if ((item.note ?: "").isNotEmpty()) {
            comment.text = item.note ?: ""
        }

        // Each row goes in before rowThree's current last child, so that last child stays at the
        // bottom. If rowThree has no children, the row is never added.
        if (binding.rowThree.childCount > 0) {
            binding.rowThree.addView(logRowLayout, binding.rowThree.childCount - 1)
        }

        // Only the first row flagged cmvUsedForPC shows the marker during the life of this
        // fragment.
        if (item.last && !firstEventShown) {
            firstEventShown = true
            logRowLayout.findViewById<TextView>(R.id.first_event_text).visibility = View.VISIBLE
        }
    }

    /** The end of an open event: now on today's log, the end of the log's day on a past log. */
    private fun openEventEndMillis(logBase: LogBase): Long =
        if (logBase.dateString != TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", timeZone))
            TimeZoneUtils.getEndOfDay(logBase.date, timeZone)
        else System.currentTimeMillis()

    fun loadLogs() {
        // Same co-driver test as onCreate; the co-driver's zone and user id are used only outside
        // the driver-view perspective.
        if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
            timeZone = prefs.getCoDriverLogTimeZone()
            userId = prefs.getCoDriverUserId()
        } else {
            timeZone = prefs.getDriverLogTimeZone()
            userId = prefs.getDriverUserId()
        }
        val logBase: LogBase?
        if (arguments != null && requireArguments().getLong("com.braneto.gooddeal.gps.LOG_ID") != 0L) {
            val query = realmDB.where(LogBase::class.java)
            query.equalTo("idLog", requireArguments().getLong("com.braneto.gooddeal.gps.LOG_ID"))
            logBase = query.findFirst()
        } else {
            // A missing day argument or missing arguments bundle give 0, which selects today's
            // label.
            val daysBeforeToday = arguments?.getInt("com.braneto.gooddeal.gps.DAYS_BEFORE_TODAY")
                    ?: 0
            val dayLabel = TimeZoneUtils.getDayLabel(daysBeforeToday, timeZone)
            val query = realmDB.where(LogBase::class.java)
            query.equalTo("userId", userId)
            query.equalTo("dateString", dayLabel)
            logBase = query.findFirst()
        }
        if (logBase != null) {
            // From here on all formatting uses the log's own stored zone rather than the
            // preference zone picked above.
            timeZone = logBase.timeZone
            // A DST start date calls c_2.x0 with false and a DST end date with true; both set
            // hasDayChart. Any other date leaves the chart setup untouched.
            if (TimeZoneUtils.isDstStartDate(TimeZoneUtils.formatDate(logBase.date, "yyyy-MM-dd", timeZone))) {
                hasDayChart = true
                c_2.x0(binding.chartDay, appCompatActivity, false)
            } else if (TimeZoneUtils.isDstEndDate(TimeZoneUtils.formatDate(logBase.date, "yyyy-MM-dd", timeZone))) {
                hasDayChart = true
                c_2.x0(binding.chartDay, appCompatActivity, true)
            }
            val cycle = logBase.cycleRule
            val cargoType = logBase.cargoType
            c_2.w0(cycle, cargoType, 0, binding.txtCycleAndCargoType, appCompatActivity)
            val gpsEvents = EventLogUtils.getEventsToSendWithEdits(logBase)
            // Sorted by Event's own ordering; index 0 is then treated as the earliest event in the
            // chart and row logic below.
            java.util.Collections.sort(gpsEvents)
            var logEndDistance = logBase.distance
            if (logEndDistance == 0L) {
                logEndDistance = logBase.distance
            }
            if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
                binding.zipText.text = String.format(getString(R.string.string_comma_string), prefs.getCoDriverLastName(), prefs.getCoDriverName())
                binding.subtitleText.text = prefs.getCoDriverId()
                binding.priceText.text = prefs.getCoDriverLicenseNumber()
                binding.taxText.text = d_2.A(appCompatActivity, prefs.getCoDriverLicenseState())
                // A log stored as exempt always shows yes. A non-exempt log shows yes only when it
                // is today's log and the current exempt configuration equals "E"; past non-exempt
                // logs show no.
                if (!logBase.exemptDriver) {
                    if (logBase.dateString == TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", timeZone)) {
                        if (prefs.getCoDriverExemptDriverConfiguration() == "E") {
                            binding.discountText.text = getString(R.string.yes)
                        } else {
                            binding.discountText.text = getString(R.string.no)
                        }
                    } else {
                        binding.discountText.text = getString(R.string.no)
                    }
                } else {
                    binding.discountText.text = getString(R.string.yes)
                }
                if (prefs.getDriverLogCargoType() == 1) {
                    // Distance is scaled by 0.62137119 and rounded, so 250 becomes 155.
                    binding.stateText.text = Math.round(logEndDistance * 0.62137119).toString()
                } else {
                    binding.stateText.text = Math.round(logEndDistance * 0.62137119).toString()
                }
            } else {
                binding.zipText.text = String.format(getString(R.string.string_comma_string), prefs.getDriverLastName(), prefs.getDriverName())
                binding.subtitleText.text = prefs.getDriverId()
                binding.priceText.text = prefs.getDriverLicenseNumber()
                binding.taxText.text = d_2.A(appCompatActivity, prefs.getDriverLicenseState())
                if (!logBase.exemptDriver) {
                    if (logBase.dateString == TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", timeZone)) {
                        if (prefs.getDriverExemptDriverConfiguration() == "E") {
                            binding.discountText.text = getString(R.string.yes)
                        } else {
                            binding.discountText.text = getString(R.string.no)
                        }
                    } else {
                        binding.discountText.text = getString(R.string.no)
                    }
                } else {

                    binding.discountText.text = getString(R.string.yes)
                }
                if (prefs.getDriverLogOdometerUnits() == 1) {
                    binding.stateText.text = Math.round(logEndDistance * 0.62137119).toString()
                } else {
                    binding.stateText.text = Math.round(logEndDistance * 0.62137119).toString()
                }
            }
            // Empty trailers and empty shipping documents fall back to the no_location string.
            binding.countText.text = if (logBase.trailers.isEmpty()) {
                getString(R.string.no_location)
            } else {
                logBase.trailers
            }
            binding.endText.text = if (logBase.shippingDocuments.isEmpty()) {
                getString(R.string.no_location)
            } else {
                logBase.shippingDocuments
            }

            // The title shows the DOT number and carrier name joined through the
            // string_comma_string format.
            binding.titleText.text = String.format(getString(R.string.string_comma_string), logBase.usDotNumber.toString(), logBase.carrierName)

            val carrierStreet = (prefs.sharedPreferences as SharedPreferences).getString("carrier_street", "")
            val carrierCity = (prefs.sharedPreferences as SharedPreferences).getString("carrier_city", "")
            val carrierState = (prefs.sharedPreferences as SharedPreferences).getString("carrier_state", "") ?: ""
            // Full state names are replaced by their codes; anything else is left out
            var carrierStateCode = ""
            // Values longer than two characters are searched in usa_states, and the code at the
            // same index in usa_country_codes is used. An unmatched long value is kept as written,
            // and a value of two characters or fewer gives an empty code. Both arrays must stay
            // index-aligned.
            if (carrierState.length > 2) {
                val states = appCompatActivity.resources.getStringArray(R.array.usa_states)
                val countryCodes = appCompatActivity.resources.getStringArray(R.array.usa_country_codes)
                carrierStateCode = carrierState
                for (i in states.indices) {
                    if (carrierState == states[i]) {
                        carrierStateCode = countryCodes[i]
                        break
                    }
                }
            }
            binding.inspectionAddressLine.text = String.format(getString(R.string.string_comma_string_twice), carrierStreet, carrierCity, carrierStateCode, prefs.getCarrierZipCode())

            // With no co-driver name the co-driver line shows no_shipping_doc and timeText is not
            // touched; a null or empty co-driver id also falls back to no_shipping_doc.
            if (logBase.coDriverLastName.isEmpty() && logBase.coDriverName.isEmpty()) {
                binding.dateText.text = getString(R.string.no_shipping_doc)
            } else {
                binding.dateText.text = String.format(getString(R.string.string_comma_string), logBase.coDriverLastName, logBase.coDriverName)
                if (logBase.coDriverId != null) {
                    if (logBase.coDriverId.isNotEmpty()) {
                        binding.timeText.text = logBase.coDriverId
                    } else {
                        binding.timeText.text = getString(R.string.no_shipping_doc)
                    }
                } else {
                    binding.timeText.text = getString(R.string.no_shipping_doc)
                }
            }
            // The zone line shows the zone id and TimeZoneUtils' offset hours through the s_utc
            // format.
            binding.minText.text = String.format(getString(R.string.s_utc), timeZone, TimeZoneUtils.getTimeZoneOffsetHours(timeZone))

            // Vehicle names are joined with ", ", so vehicles A and B give "A, B". A VIN is
            // written or appended only when it is non-empty, and null entries are skipped.
            if (logBase.vehicles != null && logBase.vehicles.size > 0) {
                for (i in 0 until logBase.vehicles.size) {
                    if (logBase.vehicles[i] != null) {
                        if (i == 0) {
                            binding.noteText.text = RealmHelper.getVehicleAt(logBase, i).name
                            if ((logBase.vehicles[i] as LogEntry).vin.isNotEmpty()) binding.vinText.text = RealmHelper.getVehicleAt(logBase, i).vin
                        } else {
                            binding.noteText.append(", " + RealmHelper.getVehicleAt(logBase, i).name)
                            if ((logBase.vehicles[i] as LogEntry).vin.isNotEmpty()) binding.vinText.append(", " + RealmHelper.getVehicleAt(logBase, i).vin)
                        }

                    }
                }
            } else {
                binding.noteText.text = getString(R.string.no_location)
            }

            var diagnostics: RealmResults<RankedItem>?

            if (prefs.isDriverViewPerspective()) {
                binding.separatorView.visibility = View.VISIBLE
                binding.cityText.text = "1YMS"
                binding.emailText.text = TimeZoneUtils.formatDate(logBase.date, getString(R.string.date_format), timeZone)
                val query = realmDB.where(RankedItem::class.java)
                query.equalTo("statusCode", RealmHelper.codeOf(33))
                query.`in`("eventType", arrayOf(RealmHelper.codeOf(3), RealmHelper.codeOf(21), RealmHelper.codeOf(22), RealmHelper.codeOf(23),
                        RealmHelper.codeOf(24), RealmHelper.codeOf(5), RealmHelper.codeOf(6), RealmHelper.codeOf(27),
                        RealmHelper.codeOf(28), RealmHelper.codeOf(25), RealmHelper.codeOf(26)))
                diagnostics = query.findAll().sort("startTime", Sort.DESCENDING)
                if (diagnostics.isNotEmpty()) {
                    for (diagnostic in diagnostics) {
                        if (TimeZoneUtils.formatDate(diagnostic.startTime, "E, MMM d", timeZone) == logBase.dateString) {
                            binding.totalText.text = getString(R.string.yes)
                            break
                        } else {
                            binding.totalText.text = getString(R.string.no)
                        }

                    }
                } else {
                    binding.totalText.text = getString(R.string.no)
                }
            } else {
                // Other views hide rowTwo and leave diagnostics null, which skips the diagnostic
                // rows added after sorting.
                binding.rowTwo.visibility = View.GONE
                binding.separatorView.visibility = View.GONE
                diagnostics = null
            }


            // The signature string is handed to Glide as the load source for iconView; rowOne is
            // shown only when it is non-empty.
            if (logBase.signature != null) {
                if (logBase.signature.isNotEmpty()) {
                    binding.rowOne.visibility = View.VISIBLE
                    val requestManager = Glide.with(appCompatActivity)
                    requestManager.setDefaultRequestOptions(RequestOptions())
                    val driverPhotoUrl = logBase.signature
                    requestManager.asDrawable()
                            .load(driverPhotoUrl)
                            .into(binding.iconView)
                } else {
                    binding.rowOne.visibility = View.GONE

                }
            } else {
                binding.rowOne.visibility = View.GONE

            }
            // The current odometer is scaled by 0.62137119 and rounded; engine hours are shown
            // unconverted.
            val startLngToMiles = prefs.currentOdometer
            binding.startText.text = Math.round(startLngToMiles * 0.62137119).toString()
            binding.phoneText.text = prefs.currentTotalEngineHours.toString()
            if (prefs.getDriverName().isEmpty()) {
                binding.unitText.text = getString(R.string.no_multiplelogin_name)

            } else {
                binding.unitText.text = prefs.getDriverName()

            }
            var isPrecheckByReplayEvents = false
            var isPostcheckByReplayEvents = false

            // Pending events set two flags. A non-zero malfunction status sets the precheck flag
            // and a non-zero data diagnostic status sets the postcheck flag. On exempt logs,
            // events with diagnostic code stringCode(5) are ignored for the first flag, and events
            // with stringCode(12) or stringCode(13) for the second.
            val replayEvents = EventLogUtils.getPendingEvents(logBase.eventsOrNew as java.util.AbstractList<Event>)
            if (replayEvents.isNotEmpty()) {
                java.util.Collections.sort(replayEvents)
                for (replayEvent in replayEvents.indices) {
                    if (replayEvents[replayEvent].malfunctionIndicatorStatus != 0 && (!logBase.exemptDriver || replayEvents[replayEvent].diagnosticCode != RealmHelper.stringCode(5))) {
                        isPrecheckByReplayEvents = true
                    }
                    if (replayEvents[replayEvent].dataDiagnosticIndicatorStatus != 0 && (!logBase.exemptDriver || (replayEvents[replayEvent].diagnosticCode != RealmHelper.stringCode(12) && replayEvents[replayEvent].diagnosticCode != RealmHelper.stringCode(13)))) {
                        isPostcheckByReplayEvents = true
                    }
                }
            }

            // Any matching power diagnostic dated on this log's day also sets the precheck flag.
            // The same results are reused further down as zero-minute rows in the driver-view
            // perspective.
            val powerQuery = realmDB.where(RankedItem::class.java)
            powerQuery.equalTo("eventType", RealmHelper.codeOf(27))
            powerQuery.equalTo("statusCode", RealmHelper.codeOf(33))
            powerQuery.equalTo("diagnosticCode", RealmHelper.stringCode(6))
            val powerDiagnostics = powerQuery.findAll()
            if (powerDiagnostics.size > 0) {
                for (diagnostic in powerDiagnostics) {
                    if (diagnostic != null && TimeZoneUtils.formatDate(diagnostic.startTime, "E, MMM d", timeZone) == logBase.dateString) {
                        isPrecheckByReplayEvents = true
                    }
                }

            }

            if (isPrecheckByReplayEvents) {
                binding.nameText.text = getString(R.string.yes)
            } else {
                binding.nameText.text = getString(R.string.no)
            }

            if (isPostcheckByReplayEvents) {
                binding.countryText.text = getString(R.string.yes)
            } else {
                binding.countryText.text = getString(R.string.no)
            }

            // A non-zero lastIdEvent names the event carried over from before the day. It is
            // placed at index 0 unless the first event already starts at exactly "12:00 AM", in
            // which case nothing is added. It is also added when the list is empty. A null lookup
            // adds nothing.
            var hasOverNightEvent = false
            var hasStartEvent = false
            val startEventQuery = realmDB.where(Event::class.java)
            startEventQuery.equalTo("idEvent", logBase.lastIdEvent)
            val daySnapshotStartEvent = startEventQuery.findFirst()
            if (logBase.lastIdEvent != 0L) {
                if (gpsEvents.size != 0 && (gpsEvents.size <= 0 || TimeZoneUtils.formatTime12h(gpsEvents[0].startTime, timeZone) == "12:00 AM")) {
                    hasOverNightEvent = false
                } else {
                    if (daySnapshotStartEvent != null) {
                        gpsEvents.add(0, daySnapshotStartEvent)
                        hasOverNightEvent = true
                    }
                }
            }
            if (logBase.lastIdEvent == 0L && gpsEvents.size != 0) {
                // No carried-over event: the chart starts at midnight and rises at the first event
                val startTime = if (gpsEvents.size == 0) {
                    c_2.Y(System.currentTimeMillis(), timeZone)
                } else {
                    c_2.Y(gpsEvents[0].startTime, timeZone)
                }
                val priorityWeightOfEventWithNoStart = c_2.Z(gpsEvents[0].eventType)
                val dayStartEntry = ChartEntry(0f, 0f)
                val firstEventEntry = ChartEntry(startTime, 0f)
                val firstEventWeightEntry = ChartEntry(startTime, priorityWeightOfEventWithNoStart)
                c_2.a(appCompatActivity, chartEntries, chartLabels, dayStartEntry, firstEventEntry, 0, 0, false, false, false, false)
                c_2.a(appCompatActivity, chartEntries, chartLabels, firstEventEntry, firstEventWeightEntry, 0, 0, gpsEvents[0].useWaitingTimeException, false, false, false)
                hasStartEvent = true
            } else if (logBase.lastIdEvent == 0L && gpsEvents.size == 0) {
                binding.rowThree.visibility = View.GONE
                binding.quantityText.visibility = View.VISIBLE
            }
            // Each event becomes a chart pair. A carried-over event starts at 0f. An open last
            // event (endTime 0) ends at c_2.Y of now on today's log, or at 24f on a past log. A
            // carried-over event ends where the next event starts.
            for (i in gpsEvents.indices) {
                val startHour: Float
                if (i == 0 && hasOverNightEvent) {
                    //handling starting event
                    startHour = 0f
                } else {
                    startHour = c_2.Y(gpsEvents[i].startTime, timeZone)
                }
                val endHour: Float
                if (i == gpsEvents.size - 1 && gpsEvents[i].endTime == 0L) {
                    endHour = if (logBase.dateString == TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", timeZone)) {
                        c_2.Y(System.currentTimeMillis(), timeZone)
                    } else {
                        24f
                    }
                } else if (i == 0 && hasOverNightEvent) {
                    //handling starting event
                    endHour = if (gpsEvents.size > 1) {
                        c_2.Y(gpsEvents[1].startTime, timeZone)
                    } else {
                        if (logBase.dateString == TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", timeZone)) {
                            c_2.Y(System.currentTimeMillis(), timeZone)
                        } else {
                            24f
                        }

                    }
                } else {
                    endHour = c_2.Y(gpsEvents[i].endTime, timeZone, true)
                }
                val priorityWeight = c_2.Z(gpsEvents[i].eventType)
                var fixedFlag = false
                var endHourFull = endHour
                // A reversed pair gets a tiny width instead: start 10.5 with end 9 becomes 10.5 to
                // 10.6. fixedFlag lets the minute count below be clamped.
                if (startHour > endHour) {         //in case start time and end time are wrong order
                    fixedFlag = true
                    endHourFull = startHour + 0.1f
                }
                val startEntry = ChartEntry(startHour, priorityWeight)
                val endEntry = ChartEntry(endHourFull, priorityWeight)
                // After the first event, the previous event's type and useWaitingTimeException go
                // to c_2.a; the first event passes 0 and its own exception flag.
                if (i > 0) {
                    c_2.a(appCompatActivity, chartEntries, chartLabels, startEntry, endEntry, gpsEvents[i].eventType,
                            gpsEvents[i - 1].eventType, gpsEvents[i - 1].useWaitingTimeException, false, false, false)
                } else {
                    c_2.a(appCompatActivity, chartEntries, chartLabels, startEntry, endEntry, gpsEvents[i].eventType,
                            0, gpsEvents[i].useWaitingTimeException, false, false, false)
                }
                // A carried-over event is measured from the start of the log day to the next
                // event's start; a next event at 06:30 gives 390 minutes. Alone, it runs to now on
                // today's log or 1440 minutes on a past one. Every other event uses its stored
                // duration.
                var time = if (i == 0 && hasOverNightEvent) {
                    if (gpsEvents.size > 1) {
                        (gpsEvents[i + 1].startTime - TimeZoneUtils.getStartOfDay(logBase.date, timeZone)).toInt() / 60000
                    } else {
                        if (logBase.dateString == TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", timeZone)) {
                            (System.currentTimeMillis() - TimeZoneUtils.getStartOfDay(logBase.date, timeZone)).toInt() / 60000
                        } else {
                            24 * 60
                        }
                    }
                } else {
                    gpsEvents[i].duration
                }
                // A zero duration on an unfixed pair is measured to openEventEndMillis. A fixed
                // pair with a non-positive count counts as 0.
                if (time == 0 && !fixedFlag) {
                    val endOfPeriod = openEventEndMillis(logBase)
                    time += (endOfPeriod - gpsEvents[i].startTime).toInt() / 60000
                } else if (time <= 0 && fixedFlag) {
                    time = 0
                }
                // Types 14 and 32 add to driving, 11 and 31 to on-duty, codeOf(3) to sleeper and
                // codeOf(2) to off-duty; any other type is counted in none of them.
                if (gpsEvents[i].eventType == 14 || gpsEvents[i].eventType == 32) {
                    driveMinutes += time
                } else if (gpsEvents[i].eventType == 11 || gpsEvents[i].eventType == 31) {
                    onDutyMinutes += time
                } else if ((gpsEvents[i].eventType == RealmHelper.codeOf(3))) {
                    sleeperMinutes += time
                } else if ((gpsEvents[i].eventType == RealmHelper.codeOf(2))) {
                    offDutyMinutes += time
                }
            }
            // Totals and data sets go to c_2.k0 only after every event has been passed through
            // c_2.a.
            c_2.k0(appCompatActivity, chartLabels, binding.chartDay, driveMinutes, onDutyMinutes, offDutyMinutes, sleeperMinutes, hasDayChart)

            // Rows fold runs of equal event types into one row with summed minutes. Two events of
            // different types give only the first row in the loop; the second is added by the tail
            // block below.
            if (gpsEvents.size > 1) {
                var lastEventAdded = false
                var i = 0
                while (i < gpsEvents.size - 1) {
                    var startTime = gpsEvents[i].startTime
                    if (i == 0 && hasOverNightEvent) {
                        startTime = TimeZoneUtils.getStartOfDay(logBase.date, timeZone)
                    }
                    var time = if (i == 0 && hasOverNightEvent && gpsEvents.size > 1) {
                        (gpsEvents[i + 1].startTime - TimeZoneUtils.getStartOfDay(logBase.date, timeZone)).toInt() / 60000
                    } else {
                        gpsEvents[i].duration
                    }

                    //if we have only two events
                    if (gpsEvents.size == 2) {
                        if (gpsEvents[i].eventType == gpsEvents[i + 1].eventType) {
                            // Two events of the same type become one row. An open second event is
                            // measured to openEventEndMillis and clamped at 0 before being added
                            // to the first event's minutes.
                            val endTime = (if (gpsEvents[i + 1].duration == 0) ((openEventEndMillis(logBase) - gpsEvents[i + 1].startTime).toInt() / 60000).coerceAtLeast(0) else gpsEvents[i + 1].duration) + time
                            logItems.add(TimedRecord(gpsEvents[i].eventType, startTime, endTime, gpsEvents[i].useWaitingTimeException, gpsEvents[i].textLocation, gpsEvents[i].totalEngineHours.toLong(), gpsEvents[i].odometer.toFloat(),
                                    gpsEvents[i].originCode, gpsEvents[i].note, false, gpsEvents[i].cmvUsedForPC))
                        } else {
                            logItems.add(TimedRecord(gpsEvents[i].eventType, startTime, time, gpsEvents[i].useWaitingTimeException, gpsEvents[i].textLocation, gpsEvents[i].totalEngineHours.toLong(), gpsEvents[i].odometer.toFloat(),
                                    gpsEvents[i].originCode, gpsEvents[i].note, false, gpsEvents[i].cmvUsedForPC))
                        }
                        break
                    }

                    //Handling not last log events. Checking all events after first one against the current one and merging them if the same.
                    var flag = false
                    // Same-type events after i add their minutes to time. The first differing
                    // event after a run emits the run and restarts from that event; a differing
                    // event straight after i emits i alone. For A30, A20, B10, C5: A50 is emitted
                    // at j=2, B10 at j=3, then C5 by the tail block.
                    for (j in (i + 1) until gpsEvents.size) {
                        if (gpsEvents[i].eventType == gpsEvents[j].eventType) {
                            var temple = if (gpsEvents[j].duration == 0) {
                                val endOfPeriod = openEventEndMillis(logBase)
                                (endOfPeriod - gpsEvents[j].startTime).toInt() / 60000
                            } else {
                                gpsEvents[j].duration
                            }
                            if (temple < 0) {
                                temple = 0
                            }
                            time += temple
                            // A run that reaches the last event emits its row and sets i to the
                            // end, so the outer loop stops.
                            if (j == gpsEvents.size - 1) {
                                logItems.add(TimedRecord(gpsEvents[i].eventType, startTime, time, gpsEvents[i].useWaitingTimeException, gpsEvents[i].textLocation, gpsEvents[i].totalEngineHours.toLong(), gpsEvents[i].odometer.toFloat(),
                                        gpsEvents[i].originCode, gpsEvents[i].note, false, gpsEvents[i].cmvUsedForPC))
                                i = j
                                break
                            }
                            flag = true
                        } else {
                            if (!flag) {
                                if (i + 1 != j) {
                                    var endTime = if (gpsEvents[j].duration == 0) {
                                        val endOfPeriod = openEventEndMillis(logBase)
                                        (endOfPeriod - gpsEvents[j].startTime).toInt() / 60000
                                    } else {
                                        gpsEvents[j].duration
                                    }
                                    if (endTime < 0) {
                                        endTime = 0
                                    }
                                    if (i != 0 || !hasOverNightEvent) {
                                        startTime = gpsEvents[j].startTime
                                    }
                                    logItems.add(TimedRecord(gpsEvents[j].eventType, startTime, endTime, gpsEvents[j].useWaitingTimeException, gpsEvents[j].textLocation, gpsEvents[j].totalEngineHours.toLong(), gpsEvents[j].odometer.toFloat(),
                                            gpsEvents[j].originCode, gpsEvents[j].note, false, gpsEvents[j].cmvUsedForPC))
                                    i = j
                                    if (j == gpsEvents.size - 1) {
                                        lastEventAdded = true
                                    }
                                    break
                                }
                                logItems.add(TimedRecord(gpsEvents[i].eventType, startTime, time, gpsEvents[i].useWaitingTimeException, gpsEvents[i].textLocation, gpsEvents[i].totalEngineHours.toLong(), gpsEvents[i].odometer.toFloat(),
                                        gpsEvents[i].originCode, gpsEvents[i].note, false, gpsEvents[i].cmvUsedForPC))
                                break
                            }
                            logItems.add(TimedRecord(gpsEvents[i].eventType, startTime, time, gpsEvents[i].useWaitingTimeException, gpsEvents[i].textLocation, gpsEvents[i].totalEngineHours.toLong(), gpsEvents[i].odometer.toFloat(),
                                    gpsEvents[i].originCode, gpsEvents[i].note, false, gpsEvents[i].cmvUsedForPC))
                            // The run restarts at j with j's stored duration. An open event's
                            // duration of 0 is not measured to the period end here.
                            time = gpsEvents[j].duration
                            startTime = gpsEvents[j].startTime
                            i = j
                            flag = false
                        }
                    }
                    i++
                }
                // The last event still needs a row when the loop did not emit it and its type
                // differs from the one before; a matching type was already merged. An open last
                // event is measured to openEventEndMillis.
                if (!lastEventAdded && gpsEvents.size > 1 && gpsEvents[gpsEvents.size - 1].eventType != gpsEvents[gpsEvents.size - 2].eventType) {
                    val endTime = if (gpsEvents[gpsEvents.size - 1].duration == 0) {
                        val endOfPeriod = openEventEndMillis(logBase)
                        (endOfPeriod - gpsEvents[gpsEvents.size - 1].startTime).toInt() / 60000
                    } else {
                        gpsEvents[gpsEvents.size - 1].duration
                    }
                    logItems.add(TimedRecord(gpsEvents[gpsEvents.size - 1].eventType, gpsEvents[gpsEvents.size - 1].startTime, endTime, gpsEvents[gpsEvents.size - 1].useWaitingTimeException, gpsEvents[gpsEvents.size - 1].textLocation, gpsEvents[gpsEvents.size - 1].totalEngineHours.toLong(), gpsEvents[gpsEvents.size - 1].odometer.toFloat(),
                            gpsEvents[gpsEvents.size - 1].originCode, gpsEvents[gpsEvents.size - 1].note, false, gpsEvents[gpsEvents.size - 1].cmvUsedForPC))
                }

            } else if (gpsEvents.size == 1) {
                // A single event with duration 0 is measured to now on today's log, or to the end of
                // the log's day on a past log. Negative results are clamped to 0.
                var startTime = gpsEvents[0].startTime
                // With a carried-over single event the row starts at the start of the log day
                // instead of the event's own start time.
                if (hasOverNightEvent) {
                    startTime = TimeZoneUtils.getStartOfDay(logBase.date, timeZone)
                }
                var timeInMinutes = if (gpsEvents[0].duration == 0) {
                    (openEventEndMillis(logBase) - gpsEvents[0].startTime).toInt() / 60000
                } else {
                    if (hasOverNightEvent) {
                        if (logBase.dateString == TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", timeZone)) {
                            (System.currentTimeMillis() - TimeZoneUtils.getStartOfDay(logBase.date, timeZone)).toInt() / 60000
                        } else {
                            24 * 60
                        }
                    } else {
                        gpsEvents[0].duration
                    }
                }
                if (timeInMinutes < 0) {
                    timeInMinutes = 0
                }
                logItems.add(TimedRecord(gpsEvents[0].eventType, startTime, timeInMinutes, gpsEvents[0].useWaitingTimeException, gpsEvents[0].textLocation,
                        gpsEvents[0].totalEngineHours.toLong(), gpsEvents[0].odometer.toFloat(), gpsEvents[0].originCode, gpsEvents[0].note, false, gpsEvents[0].cmvUsedForPC))
            }

            // The driver-view perspective adds zero-minute rows for non-syncable events of the
            // day.
            if (prefs.isDriverViewPerspective()) {
                val dayLogs = EventLogUtils.getNonSyncableEvents(logBase)
                if (dayLogs.isNotEmpty()) {
                    for (e in dayLogs.indices) {
                        // Exempt logs skip rows of event types 71 to 74 when their diagnostic
                        // code matches stringCode 5, 12 or 13.
                        if (logBase.exemptDriver && ((dayLogs[e].eventType == 73 || dayLogs[e].eventType == 74 || dayLogs[e].eventType == 71 || dayLogs[e].eventType == 72) && (dayLogs[e].diagnosticCode == RealmHelper.stringCode(5) || dayLogs[e].diagnosticCode == RealmHelper.stringCode(12) || dayLogs[e].diagnosticCode == RealmHelper.stringCode(13)))) {
                            continue
                        }
                        logItems.add(TimedRecord(
                                dayLogs[e].eventType, dayLogs[e].startTime, 0, false,
                                dayLogs[e].textLocation, dayLogs[e].totalEngineHours.toLong(), dayLogs[e].odometer.toFloat(),
                                dayLogs[e].originCode, dayLogs[e].note, false, dayLogs[e].cmvUsedForPC))
                    }
                }

                // Matching power diagnostics from the earlier query become zero-minute rows, with
                // false passed for both trailing flags.
                if (powerDiagnostics.size > 0) {
                    for (diagnostic in powerDiagnostics) {
                        if (diagnostic != null && TimeZoneUtils.formatDate(diagnostic.startTime, "E, MMM d", timeZone) == logBase.dateString) {
                            logItems.add(TimedRecord(
                                    diagnostic.eventType, diagnostic.startTime, 0, false,
                                    diagnostic.textLoc, diagnostic.totalEngineHours.toLong(),
                                    diagnostic.odometer.toFloat(), diagnostic.originCode, diagnostic.note,
                                    false, false))
                        }
                    }
                }

            }
            if (logItems.size > 1) {
                // Rows are ordered by TimedRecord's own comparison, which interleaves the merged
                // duty rows with the rows just added.
                java.util.Collections.sort(logItems)
            }
            if (prefs.isDriverViewPerspective()) {
                // Diagnostics dated on this log's day are appended after the sort, so they follow
                // all other rows. An open diagnostic (duration and endTime both 0) is measured
                // from its start to now in whole minutes. These rows pass true as the tenth
                // argument.
                if (diagnostics != null && diagnostics.isNotEmpty()) {
                    for (diagnostic in diagnostics) {
                        if (TimeZoneUtils.formatDate(diagnostic.startTime, "E, MMM d", timeZone) == logBase.dateString) {
                            val endTime: Int = if (diagnostic.duration == 0 && diagnostic.endTime == 0L) {
                                (System.currentTimeMillis() - diagnostic.startTime).toInt() / 60000
                            } else {
                                diagnostic.duration
                            }

                            val timeEntry = TimedRecord(
                                    diagnostic.eventType, diagnostic.startTime,
                                    endTime, false,
                                    diagnostic.textLoc, diagnostic.totalEngineHours.toLong(),
                                    diagnostic.odometer.toFloat(), diagnostic.originCode,
                                    diagnostic.note, true, false)
                            logItems.add(logItems.size, timeEntry)
                        }
                    }
                }
            }

            // Only the first row whose id is in this set is removed, searched after sorting and
            // after the diagnostic rows have been appended.
            val historyRecordRemoval = logItems.indexOfFirst { it.id == 14 || it.id == 13 || it.id == 11 || it.id == 12 || it.id == 31 || it.id == 32 }
            // A day without such a row (no events) has nothing to remove: -1 would throw.
            if (historyRecordRemoval != -1) logItems.removeAt(historyRecordRemoval)

            for (item in logItems.indices) {
                // A lone row on a past, non-DST day is switched to a full-day duration before
                // rendering.
                if (logItems.size == 1 && (logBase.dateString != TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", timeZone) && !hasDayChart)) {
                    logItems[item].useFullDayDuration()
                }
                addLogRow(logItems[item])
            }
            // Today's log, or a day whose chart was started from midnight, shows the summed
            // minutes of rows with the driving-set ids. For example, rows of 90 and 45 minutes are
            // formatted from 135. Other days show the DST start, DST end or no_dst text.
            if (logBase.dateString == TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", timeZone) || hasStartEvent) {
                var overNightIconAdded = 0
                for (item in logItems.indices) {
                    if (logItems[item].id == 14 || logItems[item].id == 13 || logItems[item].id == 11 || logItems[item].id == 12 || logItems[item].id == 31 || logItems[item].id == 32) {
                        overNightIconAdded += logItems[item].durationMinutes
                    }
                }
                binding.maxText.text = String.format(getString(R.string.s_s),
                        getString(R.string.total_hrs_driving_for_the_period), TimeZoneUtils.formatMinutesOfDay(overNightIconAdded, hasDayChart)
                )
            } else {
                if (hasDayChart) {
                    if (TimeZoneUtils.isDstStartDate(TimeZoneUtils.formatDate(logBase.date, "yyyy-MM-dd", timeZone))) {
                        binding.maxText.text = getString(R.string.dst_start)
                    } else {
                        binding.maxText.text = getString(R.string.dst_end)
                    }
                } else {
                    binding.maxText.text = getString(R.string.no_dst)
                }
            }
        } else {
            // Without a LogBase for the chosen id or day the header is left as laid out, the table
            // is hidden and quantityText is shown.
            binding.rowThree.visibility = View.GONE
            binding.quantityText.visibility = View.VISIBLE
        }
    }
}
