/*
 * Shows one day's duty-status log from Realm as a chart, a header of driver, carrier, vehicle and
 * time-zone details, and a list of rows. onCreate opens the Realm instance and the settings store
 * that loadLog needs, and onViewCreated then calls loadLog. loadLog reads the LogBase chosen by
 * the fragment arguments and fills the header. It then selects and orders the day's event records,
 * sets their ends and minutes, and passes chart segments to c_2. Finally it merges records into
 * TimedRecord rows in items and hands each one to addLogRow, which inflates and inserts a row
 * view. The chart lists, minute totals and row list are fields shared by these steps, and binding
 * must stay non-null while they run.
 */
package app.belrovan

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.binding.ChartScreenBinding
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.eld.util.EldUtils
import app.event.Event
import app.event.LogBase
import app.event.LogEntry
import app.logs.EventLogUtils
import app.registration.net.RealmHelper
import java.util.Collections as ListSorter
import app.record.EventRecord as LogSegment
import com.github.mikephil.charting.data.Entry as ChartEntry
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.EditedLogsActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.c_2
import com.bumptech.glide.request.RequestOptions
import io.realm.Realm
import model.TimedRecord
import java.util.ArrayList

/**
 * Expects arguments holding a log id and, optionally, an edited-log flag; without arguments
 * loadLog throws at requireArguments.
 */
class EditedLogFragment : Fragment() {
    /**
     * Set in onCreate from getActivity() and used as the Context for inflating rows, reading
     * resources and loading images with Glide; a host that is not an AppCompatActivity fails the
     * cast there.
     */
    lateinit var appCompatActivity: AppCompatActivity
    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! in loadLog and
     * addLogRow relies on running inside that window.
     */
    var binding: ChartScreenBinding? = null
    /**
     * When isEditedLog is set, onViewCreated casts this to EditedLogsActivity, so any other
     * implementation assigned here makes that cast throw.
     */
    var editedLogListener: EditedLogListener? = null
    /**
     * Opened in onCreate and closed in onDestroy; loadLog queries LogBase and Event through it.
     */
    lateinit var realmDB: Realm
    lateinit var prefs: DriverSettingsStore
    /**
     * Rows built by loadLog after merging same-status records; each one is passed to addLogRow and
     * may be summed into the footer total.
     */
    val items = ArrayList<TimedRecord>()
    /**
     * Read from the fragment arguments in loadLog; it selects the branch that includes edited
     * events and flags their chart segments.
     */
    var isEditedLog = false
    /**
     * Set to true in loadLog when the log date is a DST start or end day; loadLog never sets it
     * back to false, so it stays true on later calls of the same instance.
     */
    var isDaylightSaving = false
    /**
     * Each matching edited event overwrites this value, so the last one in sorted order decides
     * it; onViewCreated passes it to the activity as hasPendingSync.
     */
    var isEditedDriverLog = false
    /**
     * Passed with chartLabels to every c_2.a call.
     */
    val chartEntries = ArrayList<ChartEntry>()

    /**
     * Copied from log.timeZone in loadLog and read with !! afterwards, so loadLog requires the log
     * to carry a non-null time zone.
     */
    var timeZoneId: String? = null
    /**
     * Collects the data sets produced for each segment by c_2.a; c_2.k0 receives this list to draw
     * the chart.
     */
    val chartLabels = ArrayList<ILineDataSet>()

    /**
     * loadLog resets these totals and items, chartEntries and chartLabels at its start, so a call
     * does not add to what earlier calls left.
     */
    var offDutyMinutes = 0
    /**
     * Each total gains the rowValue of every chart segment whose code falls in its group; c_2.k0
     * receives all four.
     */
    var drivingMinutes = 0
    var onDutyMinutes = 0
    var sleeperMinutes = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ChartScreenBinding.inflate(inflater, container)
        // binding was assigned on the line above, so the !! cannot fail here.
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the instance opened in onCreate; onDestroyView runs before this, so no
        // view-driven loadLog call can follow it.
        realmDB.close()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets the view hierarchy be collected; loadLog and addLogRow must
        // not run after this, because they dereference binding with !!.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after onCreateView, so binding exists, and after onCreate, so realmDB, prefs and
        // appCompatActivity are already set.
        loadLog()
        // isEditedDriverLog is only computed inside loadLog, so this block must follow that call.
        if (isEditedLog) {
            val h = editedLogListener
            // The cast to EditedLogsActivity throws ClassCastException if the listener is of
            // another type.
            if (h != null) (h as EditedLogsActivity).hasPendingSync = isEditedDriverLog
        }
    }

    /**
     * Builds one row view from a TimedRecord and inserts it into binding.rowThree. The row uses
     * rowThree only for its layout params because attach is false, and it is added by hand further
     * down. Nothing happens when the fragment has no activity.
     */
    fun addLogRow(inspectionLogItem: TimedRecord) {
        if (activity != null) {
            val inflater = this.appCompatActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val newRow = inflater.inflate(
                R.layout.row_pre_trip_event,
                binding!!.rowThree,
                false
            ) as LinearLayout
            val dutyStatusView = newRow.findViewById<TextView>(R.id.status)
            // The label comes from the record's id together with its enabled flag.
            dutyStatusView.text =
                EventLogUtils.getDutyStatusLabel(inspectionLogItem.id, this.appCompatActivity, inspectionLogItem.enabled)

            val dateView = newRow.findViewById<TextView>(R.id.timeZone)
            // The start time is shown in the log's zone, so timeZoneId must already be set by
            // loadLog.
            dateView.text = TimeZoneUtils.formatDate(
                inspectionLogItem.timestamp,
                getString(R.string.time_date_format), timeZoneId!!
            )
            val durationView = newRow.findViewById<TextView>(R.id.offset)
            // The same formatted duration is computed up to four times. When its text contains 23
            // together with 58 or 59, the row shows the end-of-day label instead of the number.
            // Any other text, including one that holds only 23, is shown as formatted.
            if (TimeZoneUtils.formatMinutesOfDay(inspectionLogItem.durationMinutes, isDaylightSaving).contains("23") && (TimeZoneUtils.formatMinutesOfDay(inspectionLogItem.durationMinutes, isDaylightSaving).contains("58") || TimeZoneUtils.formatMinutesOfDay(inspectionLogItem.durationMinutes, isDaylightSaving).contains("59"))) {
                durationView.text = getString(R.string.label_until_end_of_day)
            } else {
                durationView.text = TimeZoneUtils.formatMinutesOfDay(inspectionLogItem.durationMinutes, isDaylightSaving)
            }
            val locationView = newRow.findViewById<TextView>(R.id.location)
            // A null name and an empty name both fall back to not_specified.
            locationView.text = if (inspectionLogItem.name != null && inspectionLogItem.name.isNotEmpty()) inspectionLogItem.name else getString(R.string.not_specified)
            val annotationView = newRow.findViewById<TextView>(R.id.annotation)
            val speedView = newRow.findViewById<TextView>(R.id.speed)
            val sourceView = newRow.findViewById<TextView>(R.id.odometer)
            val noteView = newRow.findViewById<TextView>(R.id.note)
            // The annotation and odometer views get fixed labels, while noteView shows speed and
            // speedView shows elapsedMillis, as assigned here.
            annotationView.text = getString(R.string.lbl_engine)
            sourceView.text = getString(R.string.records_of_duty_status)
            noteView.text = inspectionLogItem.speed.toString()
            speedView.text = inspectionLogItem.elapsedMillis.toString()

            val originView = newRow.findViewById<TextView>(R.id.origin)
            // stopCount selects the origin label: the values 1 to 4 map to the four texts below,
            // and any other value, including 0, shows an empty string.
            originView.text = when (inspectionLogItem.stopCount) {
                1 -> {
                    "Auto"
                }
                2 -> {
                    "Driver"
                }
                3 -> {
                    "Fleet manager"
                }
                4 -> {
                    "Assumed from Unidentified driver"
                }
                else -> {
                    ""
                }
            }
            val commentView = newRow.findViewById<TextView>(R.id.comment)
            // With a null or empty note, the comment view keeps whatever text the layout gives it.
            if ((inspectionLogItem.note ?: "").isNotEmpty()) {
                commentView.text = inspectionLogItem.note ?: ""
            }
            // Inserting at childCount - 1 keeps the container's last child at the end; for
            // example, with 3 children the new row goes to index 2. When rowThree has no children,
            // the row is dropped.
            if (this.binding!!.rowThree.childCount > 0) this.binding!!.rowThree.addView(
                newRow,
                this.binding!!.rowThree.childCount - 1
            )
        }
    }

    /**
     * Rebuilds the whole screen from the LogBase whose idLog matches the LOG_ID argument. It runs
     * in this order: header fields, event selection, end and minute fixes, trimming to the log
     * day, carry-over from an earlier day, chart segments and totals, row merging, rows and
     * footer. It needs binding, realmDB, prefs and appCompatActivity to be set.
     */
    fun loadLog() {
        items.clear()
        chartEntries.clear()
        chartLabels.clear()
        offDutyMinutes = 0
        drivingMinutes = 0
        onDutyMinutes = 0
        sleeperMinutes = 0
        // isEditedLog changes only when arguments exist; a missing key reads as false, which is
        // the Bundle default.
        if (this.arguments != null) this.isEditedLog =
            requireArguments().getBoolean("com.braneto.gooddeal.gps.EDITED_LOG")

        val realmQuery = realmDB.where(
            LogBase::class.java
        )
        // requireArguments throws IllegalStateException when the fragment has no arguments, and a
        // missing LOG_ID key reads as 0.
        realmQuery.equalTo("idLog", requireArguments().getLong("com.braneto.gooddeal.gps.LOG_ID"))

        // findFirst returns null when no row matches, which leads to the no-data branch at the
        // end.
        val log = realmQuery.findFirst() as LogBase?

        if (log != null) {
            // Every later timeZoneId!! in this method relies on this assignment.
            this.timeZoneId = log.timeZone
            // Both DST checks use the log date formatted as yyyy-MM-dd in the log's own zone. A
            // match on either sets isDaylightSaving, and c_2.x0 gets false on a start day and true
            // on an end day.
            if (TimeZoneUtils.isDstStartDate(
                    TimeZoneUtils.formatDate(
                        log.date,
                        "yyyy-MM-dd",
                        timeZoneId!!
                    )
                )
            ) {
                this.isDaylightSaving = true
                c_2.x0(this.binding!!.chartDay, this.appCompatActivity, false)
            } else if (TimeZoneUtils.isDstEndDate(
                    TimeZoneUtils.formatDate(
                        log.date,
                        "yyyy-MM-dd",
                        timeZoneId!!
                    )
                )
            ) {
                this.isDaylightSaving = true
                c_2.x0(this.binding!!.chartDay, this.appCompatActivity, true)
            }

            // The title is set only when the host has a support action bar.
            if (appCompatActivity.supportActionBar != null) {
                val actionBar =
                    appCompatActivity.supportActionBar
                actionBar!!.title = log.dateString
            }

            c_2.w0(
                log.cycleRule, log.cargoType,
                0, binding!!.txtCycleAndCargoType, this.appCompatActivity
            )

            // Driver data

            if (prefs.getCoDriverToken().length > 0 && prefs.getCoDriverUserId().length > 0 && !prefs.isDriverViewPerspective()) {
                // Co-driver fields are shown only when a co-driver token and a co-driver user id
                // are both stored and the settings are not in driver-view perspective; otherwise
                // the driver's own fields fill the same views.
                binding!!.zipText.text = String.format(
                    getString(R.string.string_comma_string),
                    prefs.getCoDriverLastName(), prefs.getCoDriverName()
                )
                binding!!.subtitleText.text = prefs.getCoDriverId()
                binding!!.priceText.text = prefs.getCoDriverLicenseNumber()
                var licenseState = prefs.getCoDriverLicenseState()
                // A state longer than two characters is looked up in usa_states and replaced by
                // the usa_country_codes entry at the same index. Both arrays must therefore keep
                // the same order, and the codes array must be at least as long. For example, the
                // name at index 4 becomes the code at index 4. A name that is not found stays as
                // written, and a value of two characters or fewer, including an empty one, is
                // shown blank.
                if (licenseState.length > 2) {
                    val fullStates = appCompatActivity.resources
                        .getStringArray(R.array.usa_states)
                    val shortStates = appCompatActivity.resources
                        .getStringArray(R.array.usa_country_codes)
                    for (i in fullStates.indices) {
                        if (licenseState == fullStates[i]) {
                            licenseState = shortStates[i]
                            break
                        }
                    }
                } else {
                    licenseState = ""
                }
                binding!!.taxText.text = licenseState
            } else {
                binding!!.zipText.text = String.format(
                    getString(R.string.string_comma_string),
                    prefs.getDriverLastName(), prefs.getDriverName()
                )
                binding!!.subtitleText.text = prefs.getDriverId()
                binding!!.priceText.text = prefs.getDriverLicenseNumber()
                var licenseState = prefs.getDriverLicenseState()
                // Same lookup as in the co-driver branch, applied to the driver's stored license
                // state.
                if (licenseState.length > 2) {
                    val fullStates = appCompatActivity.resources
                        .getStringArray(R.array.usa_states)
                    val shortStates = appCompatActivity.resources
                        .getStringArray(R.array.usa_country_codes)
                    for (i in fullStates.indices) {
                        if (licenseState == fullStates[i]) {
                            licenseState = shortStates[i]
                            break
                        }
                    }
                } else {
                    licenseState = ""
                }
                binding!!.taxText.text = licenseState
            }

            // Trailer data

            if (log.trailers.length == 0) binding!!.countText.text =
                getString(R.string.not_specified) else binding!!.countText.text = log
                .trailers

            // Shipping documents data

            if (log.shippingDocuments.length == 0) binding!!.endText.text =
                getString(R.string.not_specified) else binding!!.endText.text = log.shippingDocuments
            // Distance is shown as the plain toString of log.distance, with no unit or rounding.
            binding!!.stateText.text = log.distance.toString()

            // Assign data source (carrier) data

            binding!!.titleText.text = String.format(
                getString(R.string.string_comma_string),
                log.usDotNumber.toString(), log.carrierName
            )

            // Carrier street, city and state are read directly from the SharedPreferences behind
            // prefs.store with empty-string defaults, while the zip code comes from a prefs
            // getter.
            val carrierStreet = (prefs.store as SharedPreferences).getString("carrier_street", "")
            val carrierCity = (prefs.store as SharedPreferences).getString("carrier_city", "")
            var carrierState = (prefs.store as SharedPreferences).getString("carrier_state", "")
            // Replaces a null result with an empty string so that the length check below can run.
            if (carrierState == null) {
                carrierState = ""
            }
            var carrierStateCode = ""
            // Unlike the driver lookup, an unmatched long name is kept as written because
            // carrierStateCode starts as that name. A state of two characters or fewer leaves
            // carrierStateCode empty.
            if (carrierState.length > 2) {
                val fullStates = appCompatActivity.resources
                    .getStringArray(R.array.usa_states)
                val shortStates = appCompatActivity.resources
                    .getStringArray(R.array.usa_country_codes)
                carrierStateCode = carrierState
                for (i in fullStates.indices) {
                    if (carrierState == fullStates[i]) {
                        carrierStateCode = shortStates[i]
                        break
                    }
                }
            }
            // string_comma_string_twice receives four arguments in this order: street, city, state
            // code and zip.
            binding!!.inspectionAddressLine.text = String.format(
                getString(R.string.string_comma_string_twice),
                carrierStreet,
                carrierCity,
                carrierStateCode,
                prefs.getCarrierZipCode()
            )

            // With no co-driver name, dateText shows unidentified_2 and timeText is left
            // unchanged. Otherwise timeText gets the co-driver id, or unidentified_2 when the id
            // is null or empty.
            if (log.coDriverLastName.length == 0 && log.coDriverName.length == 0) binding!!.dateText.text =
                getString(R.string.unidentified_2) else {
                binding!!.dateText.text = String.format(
                    getString(R.string.string_comma_string),
                    log.coDriverLastName, log.coDriverName
                )
                if (log.coDriverId != null && log.coDriverId.length > 0) binding!!.timeText.text =
                    log.coDriverId else binding!!.timeText.text = getString(R.string.unidentified_2)
            }

            // Assign time zone offset data

            val zoneId = timeZoneId!!
            // The zone id is shown with its UTC offset from getTimeZoneOffsetHours.
            binding!!.minText.text = String.format(
                getString(R.string.s_utc),
                zoneId,
                TimeZoneUtils.getTimeZoneOffsetHours(zoneId)
            )

            // Assign vehicle data

            if (log.vehicles != null && log.vehicles.size > 0) {
                // Index 0 sets the vehicle number and VIN texts, and later indexes append theirs
                // after a comma, so vehicles A and B read "A, B". A null entry is skipped, and a
                // vehicle with an empty VIN adds nothing to vinText. Values are read through
                // RealmHelper.getVehicleAt, while the null and VIN checks read log.vehicles
                // directly.
                for (i in 0..<log.vehicles.size) {
                    if (log.vehicles[i] != null) if (i
                        == 0
                    ) {
                        binding!!.noteText.text =
                            (RealmHelper.getVehicleAt(log, i) as LogEntry).vehicleNumber
                        if (log.vehicles[i]!!.vin.isNotEmpty()) binding!!.vinText.text =
                            (RealmHelper.getVehicleAt(log, i) as LogEntry).vin
                    } else {
                        binding!!.noteText.append(
                            (
                                ", " + (RealmHelper.getVehicleAt(log, i) as LogEntry).vehicleNumber
                            )
                        )
                        if (log.vehicles[i]!!.vin.isNotEmpty()) binding!!.vinText.append(
                            (
                                ", " + (RealmHelper.getVehicleAt(log, i) as LogEntry).vin
                            )
                        )
                    }
                }
            } else {
                // A null or empty vehicle list shows not_specified, and vinText is not touched.
                binding!!.noteText.text = getString(R.string.not_specified)
            }

            // rowTwo and the separator are hidden on every load.
            binding!!.rowTwo.visibility = View.GONE
            binding!!.separatorView.visibility = View.GONE
            // With a signature present, Glide loads log.signature into iconView under default
            // request options; without one, the whole signature row is hidden.
            if (log.signature != null && log.signature.isNotEmpty()) {
                binding!!.rowOne.visibility = View.VISIBLE
                val requestManager = Glide.with(appCompatActivity)
                requestManager.setDefaultRequestOptions(RequestOptions())
                requestManager.load(log.signature)
                    .into(binding!!.iconView)
            } else binding!!.rowOne.visibility = View.GONE


            // REGISTRO GRAFICO
            val logEvents = EventLogUtils.getEventsToSyncIncludingEdits(log)
            // Events are sorted by their Comparable order before the selection passes. That order
            // decides which edited event sets isEditedDriverLog last.
            ListSorter.sort(logEvents)

            // eventLogs collects the records to draw and list. eventIds holds the ids of edited
            // events so that their segments can be flagged isGreen later.
            val eventLogs = ArrayList<LogSegment>()
            val eventIds = ArrayList<Long?>()

            if (isEditedLog) {
                // The first pass collects readReferenceId from every event whose status equals
                // codeOf(35), whose origin equals codeOf(31) or codeOf(30), and whose reference id
                // is non-zero.
                val editedEventIds = ArrayList<Long?>()
                for (i in logEvents.indices) {
                    if (((logEvents[i] as Event).readStatusCode() == RealmHelper.codeOf(35)) &&
                        ((logEvents[i] as Event).readOriginCode() == RealmHelper.codeOf(31) || (logEvents[i] as Event).readOriginCode() == RealmHelper.codeOf(30))
                        && (logEvents[i] as Event).readReferenceId() != 0L
                    ) {
                        editedEventIds.add((logEvents[i] as Event).readReferenceId())
                        if (isEditedLog) {
                            // Overwritten on each match, so the last such event in sorted order
                            // decides the value.
                            isEditedDriverLog = (logEvents[i] as Event).readOriginCode() == RealmHelper.codeOf(30)
                        }
                    }
                }

                // The second pass keeps every event that passes the same status and origin test,
                // and adds its id to eventIds even when toEventRecord returns null. It also keeps
                // codeOf(33) events with origin codeOf(30), codeOf(29) or codeOf(31), unless an
                // edit references their id.
                for (i in logEvents.indices) {
                    if (((logEvents[i] as Event).readStatusCode() == RealmHelper.codeOf(35)) &&
                        ((logEvents[i] as Event).readOriginCode() == RealmHelper.codeOf(31) || (logEvents[i] as Event).readOriginCode() == RealmHelper.codeOf(30))
                    ) {
                        // Edited event
                        val record = EventLogUtils.toEventRecord(
                            logEvents[i] as Event
                        )
                        if (record != null) eventLogs.add(record)
                        eventIds.add((logEvents[i] as Event).readIdEvent())
                    } else if ((logEvents[i] as Event).readStatusCode() == RealmHelper.codeOf(33)
                        && ((logEvents[i] as Event).readOriginCode() == RealmHelper.codeOf(30) || (logEvents[i] as Event).readOriginCode() == RealmHelper.codeOf(29) || (logEvents[i] as Event).readOriginCode() == RealmHelper.codeOf(31))
                    ) {
                        // Skip events that were replaced by an edit
                        if (editedEventIds.any { it == (logEvents[i] as Event).readIdEvent() }) {
                            continue
                        }
                        val record = EventLogUtils.toEventRecord(
                            logEvents[i] as Event
                        )
                        if (record != null) eventLogs.add(record)
                    }
                }
            } else {
                // Without the edited flag, only codeOf(33) events with origin codeOf(30),
                // codeOf(29) or codeOf(31) are kept, and codeOf(35) events are left out.
                for (i in logEvents.indices) {
                    if ((logEvents[i] as Event).readStatusCode() == RealmHelper.codeOf(33)
                        && ((logEvents[i] as Event).readOriginCode() == RealmHelper.codeOf(30) || (logEvents[i] as Event).readOriginCode() == RealmHelper.codeOf(29) || (logEvents[i] as Event).readOriginCode() == RealmHelper.codeOf(31))
                    ) {
                        val record = EventLogUtils.toEventRecord(
                            logEvents[i] as Event
                        )
                        if (record != null) eventLogs.add(record)
                    }
                }
            }
            // Recomputed as local flags because the loop below clears them once it has applied the
            // hour shift.
            var dstStartDate = false
            var dstEndDate = false
            if (TimeZoneUtils.isDstStartDate(
                    TimeZoneUtils.formatDate(
                        log.date, "yyyy-MM-dd", timeZoneId!!
                    )
                )
            ) {
                dstStartDate = true
            } else if (TimeZoneUtils.isDstEndDate(
                    TimeZoneUtils.formatDate(
                        log.date, "yyyy-MM-dd", timeZoneId!!
                    )
                )
            ) {
                dstEndDate = true
            }
            // Each record except the last ends where the next one begins, and its minutes come
            // from getMinuteDifference in the log's zone. On a DST day, the first segment that
            // covers the instant from getDstStartMillis is shifted by one hour and the flag is
            // cleared, so no later segment is shifted again. On a start day a difference of 240
            // becomes 180, but a difference of 60 or less is left alone and the flag stays set. On
            // an end day, 240 becomes 300.
            for (i in eventLogs.indices) {
                if ((i != eventLogs.size - 1)) {
                    eventLogs[i].endMillis = eventLogs[i + 1].startMillis
                    var minutes = TimeZoneUtils.getMinuteDifference(
                        eventLogs[i].startMillis, eventLogs[i + 1].startMillis, timeZoneId!!
                    )
                    // Remove or add the hour of a daylight saving change once
                    if (dstStartDate || dstEndDate) {
                        if ((eventLogs[i].startMillis <= TimeZoneUtils.getDstStartMillis(
                                log.date, timeZoneId!!
                            ))
                            && (eventLogs[i + 1].startMillis >= TimeZoneUtils.getDstStartMillis(
                                log.date, timeZoneId!!
                            ))
                        ) {
                            if (dstStartDate && minutes > 60) {
                                minutes -= 60
                                dstStartDate = false
                            } else if (dstEndDate) {
                                minutes += 60
                                dstEndDate = false
                            }
                        }
                    }
                    eventLogs[i].minutes = minutes
                } else {
                    // The last record of today's log stays open: its event type is saved to prefs,
                    // and endMillis and minutes are set to zero. Later steps read that as the
                    // current status, measured up to now.
                    if ((log.dateString == TimeZoneUtils.formatDate(
                            System.currentTimeMillis(), "E, MMM d", timeZoneId!!
                        ))
                    ) {
                        // Log is the current day
                        prefs.setDriverEventType(eventLogs[i].code)
                        eventLogs[i].endMillis = 0
                        eventLogs[i].minutes = 0
                    } else {
                        // For a past day, the last record ends at getEndOfDay of the previous
                        // record's start, or of log.date when it is the only record. It then gets
                        // the same one-time DST shift as the records above.
                        eventLogs[i].endMillis = if (i > 0) TimeZoneUtils.getEndOfDay(
                            eventLogs[i - 1].startMillis,
                            timeZoneId!!
                        ) else TimeZoneUtils.getEndOfDay(
                            log.date, timeZoneId!!
                        )
                        var minutes = TimeZoneUtils.getMinuteDifference(
                            eventLogs[i].startMillis, eventLogs[i].endMillis, timeZoneId!!
                        )
                        if (dstStartDate || dstEndDate) {
                            if ((eventLogs[i].startMillis <= TimeZoneUtils.getDstStartMillis(
                                    log.date, timeZoneId!!
                                ))
                                && (eventLogs[i].endMillis >= TimeZoneUtils.getDstStartMillis(
                                    log.date, timeZoneId!!
                                ))
                            ) {
                                if (dstStartDate && minutes > 60) {
                                    minutes -= 60
                                    dstStartDate = false
                                } else if (dstEndDate) {
                                    minutes += 60
                                    dstEndDate = false
                                }
                            }
                        }
                        eventLogs[i].minutes = minutes
                    }
                }
            }

            // Sorts again now that ends are set; the removal loop below relies on this order to
            // decide which other-day record is kept.
            ListSorter.sort(eventLogs)

            // Drop events of other days, keeping the latest of them
            var lastEvent: LogSegment? = null
            if (eventLogs.size > 0) {
                // Walking from the end lets removeAt run without skipping any index. lastEvent
                // takes the first other-day record met, which is the one at the highest index, and
                // every record whose start formats to a day other than log.dateString is removed.
                var i = eventLogs.size - 1
                while (i >= 0) {
                    if (log.dateString != TimeZoneUtils.formatDate(
                            eventLogs[i].startMillis,
                            "E, MMM d",
                            timeZoneId!!
                        )
                    ) {
                        if (lastEvent == null) {
                            lastEvent = eventLogs[i]
                        }
                        eventLogs.removeAt(i)
                    }
                    i--
                }
            }
            // dayChange marks that index 0 holds a record carried over from an earlier day;
            // drawing and row building then start that record at midnight.
            var dayChange = false

            // Carry the status of the previous day over to midnight
            if (log.lastIdEvent != 0L && (eventLogs.size == 0 || eventLogs.size > 0 && !RealmHelper.isSameDayLogTime(
                    log, "log.timeZone", eventLogs[0].startMillis, "12:00 AM"
                ))
            ) {
                // Carry-over runs only when the log names a lastIdEvent and either there are no
                // records or the first one is not at 12:00 AM. A record dropped above is
                // preferred; otherwise the Event with idEvent equal to lastIdEvent is read from
                // Realm. If neither yields a record, dayChange stays false.
                if (lastEvent == null) {
                    val eventQuery = realmDB.where(
                        Event::class.java
                    )
                    eventQuery.equalTo("idEvent", log.lastIdEvent)
                    lastEvent = EventLogUtils.toEventRecord(eventQuery.findFirst())
                }
                if (lastEvent != null) {
                    // Inserted at index 0 so it comes before the day's records; the list is not
                    // sorted again after this.
                    eventLogs.add(0, lastEvent)
                    dayChange = true
                }
            }
            // With no previous event but at least one record, two lead-in segments are drawn. The
            // first runs flat along y 0 from x 0 to the first record's x. The second rises from
            // there to the first record's y from c_2.Z, using the first record's enabled flag.
            if (log.lastIdEvent == 0L && eventLogs.size != 0) {
                val xstart: Float
                xstart = if (eventLogs.size == 0) {
                    c_2.Y(
                        System.currentTimeMillis(),
                        log.timeZone
                    )
                } else {
                    c_2.Y(eventLogs[0].startMillis, log.timeZone)
                }
                val ystart = c_2.Z(eventLogs[0].code)
                val entrystart1 = ChartEntry(0f, 0f)
                val entrystart2 = ChartEntry(xstart, 0f)
                val entry2 = ChartEntry(xstart, ystart)
                c_2.a(
                    appCompatActivity,
                    chartEntries,
                    chartLabels,
                    entrystart1,
                    entrystart2,
                    0,
                    0,
                    false,
                    false,
                    false,
                    false
                )
                c_2.a(
                    appCompatActivity,
                    chartEntries,
                    chartLabels,
                    entrystart2,
                    entry2,
                    0,
                    0,
                    eventLogs[0].isEnabled(),
                    false,
                    false,
                    false
                )
            } else if (log.lastIdEvent == 0L && eventLogs.size == 0) {
                // With no previous event and no records, the list container is hidden and the
                // empty-state text is shown.
                binding!!.rowThree.visibility = View.GONE
                binding!!.quantityText.visibility = View.VISIBLE
            }

            // Draw each of the dump records and any connecting lines

            for (i in eventLogs.indices) {
                // Zero-minute records are skipped in the chart unless they are last, because an
                // open current record also has zero minutes and must still be drawn.
                if (eventLogs[i].getDurationMinutes() == 0 && i != (eventLogs.size - 1)) {
                    continue
                }
                // A carried-over record starts at x 0 so that its line begins at midnight.
                val x: Float = if ((i == 0) && dayChange) {
                    0f
                } else {
                    c_2.Y(eventLogs[i].startMillis, log.timeZone)
                }
                var xend: Float
                // An open last record ends at now. A carried-over record ends at the next record's
                // start, at now when it is alone on today's log, or at 24 when it is alone on a
                // past day. Any other record ends at its endMillis.
                if ((i == eventLogs.size - 1) && eventLogs[i].endMillis == 0L) {
                    // current status
                    xend = c_2.Y(
                        System.currentTimeMillis(),
                        log.timeZone
                    )
                } else if ((i == 0) && dayChange) {
                    if (eventLogs.size > 1) {
                        xend = c_2.Y(
                            eventLogs[1].startMillis, log.timeZone
                        )
                    } else if (log.dateString
                        == RealmHelper.formatLogDate(
                            log, "log.timeZone", System.currentTimeMillis(), "E, MMM d"
                        )
                    ) {
                        xend = c_2.Y(
                            System.currentTimeMillis(),
                            log.timeZone
                        )
                    } else {
                        xend = 24f
                    }
                } else {
                    xend = c_2.Y(eventLogs[i].endMillis, log.timeZone)
                }
                // Codes with no listed row fall to 0, the same height as the flat lead-in line
                // drawn above.
                val y = when (eventLogs[i].code) {
                    11, 31 -> {
                        4.toFloat()
                    }

                    12 -> {
                        3.toFloat()
                    }

                    13 -> {
                        2.toFloat()
                    }

                    14, 32 -> {
                        1.toFloat()
                    }

                    else -> 0f
                }

                val entry1 = ChartEntry(x, y)
                val entry2 = ChartEntry(xend, y)
                // isGreen is set when the record's event id appears in eventIds. Only the
                // edited-log branch fills that list, so segments are never flagged on other logs.
                var isGreen = false

                if (eventIds.size > 0) {
                    for (x1 in eventIds.indices) {
                        if (eventIds[x1] == eventLogs[i].getEventId()) isGreen = true
                    }
                }
                // After the first segment, c_2.a also receives the previous record's code and
                // enabled flag; the first segment gets 0 as the previous code and its own enabled
                // flag.
                if ((i > 0)) {
                    c_2.a(
                        appCompatActivity, chartEntries, chartLabels, entry1, entry2,
                        eventLogs[i].code, eventLogs[i - 1].code, eventLogs[i - 1].isEnabled(),
                        false, false, isGreen
                    )
                } else {
                    c_2.a(
                        appCompatActivity, chartEntries, chartLabels, entry1, entry2, eventLogs[i].code, 0,
                        eventLogs[i].isEnabled(), false, false, isGreen
                    )
                }

                // rowValue is the number of minutes added to the totals. For the carried-over
                // record it counts from the start of the log day, so a next record at 06:30 gives
                // 390. When that record is alone, it counts to now on today's log and is 1440 on a
                // past day.
                var rowValue = eventLogs[i].getDurationMinutes()
                if ((i == 0) && dayChange) {
                    if (eventLogs.size > 1) {
                        rowValue = TimeZoneUtils.getMinuteDifference(
                            TimeZoneUtils.getStartOfDay(
                                log.date, timeZoneId!!
                            ), eventLogs[i + 1].startMillis,
                            timeZoneId!!
                        )
                    } else {
                        if (log.dateString
                            == RealmHelper.formatLogDate(
                                log, "log.timeZone", System.currentTimeMillis(), "E, MMM d"
                            )
                        ) {
                            rowValue = TimeZoneUtils.getMinuteDifference(
                                TimeZoneUtils.getStartOfDay(
                                    log.date, timeZoneId!!
                                ),
                                System.currentTimeMillis(), timeZoneId!!
                            )
                        } else {
                            rowValue = 1440
                        }
                    }
                }
                // An open current record has zero stored minutes, so its time from start until now
                // is added instead.
                if ((rowValue == 0) && (eventLogs[i].endMillis == 0L)) {
                    // current status
                    rowValue += TimeZoneUtils.getMinuteDifference(
                        eventLogs[i].startMillis,
                        System.currentTimeMillis(), timeZoneId!!
                    )
                }

                // A record whose code matches none of the four tests is drawn but counted in no
                // total. The tests run in this order, so a code that fits two groups goes to the
                // first one.
                if (eventLogs[i].code == 14 || eventLogs[i].code == 32
                ) offDutyMinutes += rowValue
                else if (eventLogs[i].code == 11 || eventLogs[i].code == 31
                ) drivingMinutes += rowValue
                else if (eventLogs[i].code == RealmHelper.codeOf(3)
                ) sleeperMinutes += rowValue
                else if (eventLogs[i].code == RealmHelper.codeOf(2)
                ) onDutyMinutes += rowValue
            }

            // Runs after all segments are added, so chartLabels and the four totals are complete
            // when they are handed to c_2.k0.
            c_2.k0(
                this.appCompatActivity, chartLabels, this.binding!!.chartDay,
                offDutyMinutes, drivingMinutes, onDutyMinutes, sleeperMinutes, isDaylightSaving
            )

            // Builds list rows from eventLogs, merging runs of the same code into one row. The
            // loop stops before the last index, so the last record gets a row only through a merge
            // run, through the branch that sets dayXStart, or through the tail step after the
            // loop.
            if (eventLogs.size > 1) {
                // Set when a row for the last record was added inside the loop, so the tail step
                // does not add it a second time.
                var dayXStart = false

                var i = 0
                while (i < eventLogs.size - 1) {
                    // Zero-minute records do not start a row.
                    if (eventLogs[i].getDurationMinutes() != 0 || i == (eventLogs.size - 1)) {
                        var date = eventLogs[i].startMillis
                        // A carried-over first record is listed from the start of the log day,
                        // with its minutes counted up to the next record's start.
                        if ((i == 0) && dayChange) {
                            date = TimeZoneUtils.getStartOfDay(
                                log.date,
                                timeZoneId!!
                            )
                        }
                        var minutes = eventLogs[i].getDurationMinutes()
                        if ((i == 0) && dayChange) {
                            if (eventLogs.size > 1) {
                                minutes = TimeZoneUtils.getMinuteDifference(
                                    TimeZoneUtils.getStartOfDay(
                                        log.date, timeZoneId!!
                                    ), eventLogs[i + 1].startMillis,
                                    timeZoneId!!
                                )
                            }
                        }
                        // With exactly two records, a shared code gives one row with both
                        // durations summed; otherwise there is a row for the first record only.
                        // Either way the loop ends, and the tail step adds the second record when
                        // the codes differ. For example, codes 14 and 14 with 30 and 45 minutes
                        // give one row of 75.
                        if (eventLogs.size == 2) {
                            if (eventLogs[i].code == eventLogs[i + 1].code) {
                                minutes += eventLogs[i + 1].getDurationMinutes()
                                items.add(
                                    TimedRecord(
                                        eventLogs[i].code,
                                        date,
                                        minutes,
                                        eventLogs[i].isEnabled(),
                                        eventLogs[i].label,
                                        eventLogs[i].elapsedMillis,
                                        eventLogs[i].speed,
                                        eventLogs[i].stopCount,
                                        eventLogs[i].note
                                    )
                                )
                            } else {
                                items.add(
                                    TimedRecord(
                                        eventLogs[i].code,
                                        date,
                                        minutes,
                                        eventLogs[i].isEnabled(),
                                        eventLogs[i].label,
                                        eventLogs[i].elapsedMillis,
                                        eventLogs[i].speed,
                                        eventLogs[i].stopCount,
                                        eventLogs[i].note
                                    )
                                )
                            }
                            break
                        }
                        // Merge consecutive records with the same status into one row
                        var sameCode = false
                        // Scans j forward from iStart while the codes match, summing minutes into
                        // the row that starts at date.
                        var iStart = i
                        var j = i + 1
                        while (true) {
                            if (j < eventLogs.size) {
                                if (eventLogs[iStart].code == eventLogs[j].code) {
                                    var minutes2: Int
                                    // A zero-minute record counts until the end of the log day for
                                    // a past log, or until now for today. The millisecond
                                    // difference is divided by 60000, so 5400000 ms gives 90, and
                                    // negative results become 0.
                                    if (eventLogs[j].getDurationMinutes() == 0) {
                                        minutes2 = ((
                                                if ((log.dateString
                                                        != TimeZoneUtils.formatDate(
                                                        System.currentTimeMillis(), "E, MMM d",
                                                        timeZoneId!!
                                                    ))
                                                ) TimeZoneUtils.getEndOfDay(
                                                    log.date, timeZoneId!!
                                                )
                                                else System.currentTimeMillis()) - eventLogs[j].startMillis).toInt() / 60000
                                    } else {
                                        minutes2 = eventLogs[j].getDurationMinutes()
                                    }
                                    if (minutes2 < 0) {
                                        minutes2 = 0
                                    }
                                    minutes += minutes2

                                    // When the run reaches the last record, its merged row is
                                    // added and the scan ends, which also ends the outer loop.
                                    if (j == (eventLogs.size - 1)) {
                                        items.add(
                                            TimedRecord(
                                                eventLogs[iStart].code,
                                                date,
                                                minutes,
                                                eventLogs[iStart].isEnabled(),
                                                eventLogs[iStart].label,
                                                eventLogs[iStart].elapsedMillis,
                                                eventLogs[iStart].speed,
                                                eventLogs[iStart].stopCount,
                                                eventLogs[iStart].note
                                            )
                                        )
                                        break
                                    }
                                    sameCode = true
                                    j++
                                    continue
                                }
                                // On a code change after a run, the merged row is added, and a new
                                // run starts at j with j's start time.
                                if (sameCode) {
                                    items.add(
                                        TimedRecord(
                                            eventLogs[iStart].code,
                                            date,
                                            minutes,
                                            eventLogs[iStart].isEnabled(),
                                            eventLogs[iStart].label,
                                            eventLogs[iStart].elapsedMillis,
                                            eventLogs[iStart].speed,
                                            eventLogs[iStart].stopCount,
                                            eventLogs[iStart].note
                                        )
                                    )
                                    // The new run starts from j's stored duration, not the
                                    // zero-duration rule used for merged records.
                                    minutes = eventLogs[j].getDurationMinutes()
                                    date = eventLogs[j].startMillis
                                    iStart = j
                                    sameCode = false
                                    j++
                                    continue
                                }
                                // When iStart and j are not neighbours, a row for j alone is
                                // added, with the rule above for its minutes. It is dated at j's
                                // start unless it follows a carried-over first record, and
                                // dayXStart is set if j is the last record.
                                if (iStart + 1 != j) {
                                    var minutes2: Int
                                    if (eventLogs[j].getDurationMinutes() == 0) {
                                        minutes2 = ((
                                                if ((log.dateString
                                                        != TimeZoneUtils.formatDate(
                                                        System.currentTimeMillis(), "E, MMM d",
                                                        timeZoneId!!
                                                    ))
                                                )
                                                    TimeZoneUtils.getEndOfDay(
                                                        log.date,
                                                        timeZoneId!!
                                                    )
                                                else System.currentTimeMillis()) - eventLogs[j].startMillis).toInt() / 60000
                                    } else {
                                        minutes2 = eventLogs[j].getDurationMinutes()
                                    }
                                    if (minutes2 < 0) {
                                        minutes2 = 0
                                    }
                                    if (((iStart != 0) || !dayChange)) {
                                        date = eventLogs[j].startMillis
                                    }
                                    items.add(
                                        TimedRecord(
                                            eventLogs[j].code,
                                            date,
                                            minutes2,
                                            eventLogs[j].isEnabled(),
                                            eventLogs[j].label,
                                            eventLogs[j].elapsedMillis,
                                            eventLogs[j].speed,
                                            eventLogs[j].stopCount,
                                            eventLogs[j].note,
                                            false,
                                            false
                                        )
                                    )
                                    if (j == eventLogs.size - 1) dayXStart = true
                                    break
                                }
                                // A record whose successor has a different code gets a row of its
                                // own, unless its minutes are 0.
                                if (minutes != 0) {
                                    items.add(
                                        TimedRecord(
                                            eventLogs[iStart].code,
                                            eventLogs[iStart].startMillis,
                                            minutes,
                                            eventLogs[iStart].isEnabled(),
                                            eventLogs[iStart].label,
                                            eventLogs[iStart].elapsedMillis,
                                            eventLogs[iStart].speed,
                                            eventLogs[iStart].stopCount,
                                            eventLogs[iStart].note
                                        )
                                    )
                                }
                            }
                            // Resets j so that i = j followed by i++ resumes at the record after
                            // iStart.
                            j = iStart
                            break
                        }
                        i = j
                    }
                    i++
                }
                // Adds a row for the last record when the loop left it out and its code differs
                // from the one before, using the same past-day or now rule for zero minutes. When
                // the last two codes match, the merge run has already covered it.
                if (!dayXStart) {
                    if ((eventLogs.size > 1) && (eventLogs[eventLogs.size - 1].code != eventLogs[eventLogs.size - 2].code)) {
                        val start = eventLogs.size - 1
                        val minutes: Int
                        if (eventLogs[start].getDurationMinutes() == 0) {
                            minutes = ((
                                    if ((log.dateString
                                            != TimeZoneUtils.formatDate(
                                            System.currentTimeMillis(), "E, MMM d",
                                            timeZoneId!!
                                        ))
                                    )
                                        TimeZoneUtils.getEndOfDay(
                                            log.date, timeZoneId!!
                                        )
                                    else System.currentTimeMillis()) - eventLogs[start].startMillis).toInt() / 60000
                        } else {
                            minutes = eventLogs[start].getDurationMinutes()
                        }
                        items.add(
                            TimedRecord(
                                eventLogs[start].code,
                                eventLogs[start].startMillis,
                                minutes,
                                eventLogs[start].isEnabled(),
                                eventLogs[start].label,
                                eventLogs[start].elapsedMillis,
                                eventLogs[start].speed,
                                eventLogs[start].stopCount,
                                eventLogs[start].note
                            )
                        )
                    }
                }
            } else if (eventLogs.size == 1) {
                // A single record starts at midnight when it was carried over. Zero stored minutes
                // count from its start to now. Otherwise a carried-over record counts from
                // midnight to now on today's log, or a full 1440 minutes on a past one, and any
                // other record uses its stored minutes. Negative results become 0.
                val date = if (dayChange) TimeZoneUtils.getStartOfDay(
                    log.date, timeZoneId!!
                ) else eventLogs[0].startMillis
                var minutes: Int
                if (eventLogs[0].getDurationMinutes() == 0) {
                    minutes = ((
                            System.currentTimeMillis()) - eventLogs[0].startMillis).toInt() / 60000
                } else if (dayChange) {
                    if ((log.dateString
                            == TimeZoneUtils.formatDate(
                            System.currentTimeMillis(), "E, MMM d",
                            timeZoneId!!
                        ))
                    ) {
                        val date2: Long = System.currentTimeMillis()
                        minutes =
                            (date2 - TimeZoneUtils.getStartOfDay(log.date, timeZoneId!!)).toInt() / 60000
                    } else {
                        minutes = 1440
                    }
                } else {
                    minutes = eventLogs[0].getDurationMinutes()
                }
                if (minutes < 0) {
                    minutes = 0
                }
                items.add(
                    TimedRecord(
                        eventLogs[0].code,
                        date,
                        minutes,
                        eventLogs[0].isEnabled(),
                        eventLogs[0].label,
                        eventLogs[0].elapsedMillis,
                        eventLogs[0].speed,
                        eventLogs[0].stopCount,
                        eventLogs[0].note
                    )
                )
            }


            // Rows are added in items order, and each one lands before rowThree's last child.
            for (i in 0..<items.size) {
                val ldr = items[i]
                addLogRow(ldr)
            }

            // For today's log, or when no other-day record was dropped or loaded, the footer shows
            // the to-midnight label with the summed minutes of rows whose id is one of the six
            // listed codes. Rows with any other id are left out of the sum.
            if (log.dateString == RealmHelper.formatLogDate(
                    log, "log.timeZone", System.currentTimeMillis(), "E, MMM d"
                ) || lastEvent == null
            ) {
                var stat = 0
                for (i in items.indices) {
                    if (items[i].id == 14 || items[i].id == 13 ||
                        items[i].id == 11 || items[i].id == 12 ||
                        items[i].id == 31 || items[i].id == 32
                    ) stat += items[i].durationMinutes
                }
                binding!!.maxText.text = String.format(
                    getString(R.string.s_s), getString(R.string.label_to_midnight),
                    TimeZoneUtils.formatMinutesOfDay(stat, isDaylightSaving)
                )
            } else {
                // Otherwise the footer shows a daylight-saving label: the gain text on a DST start
                // day, the loss text on any other day with isDaylightSaving set, and the no-change
                // text when the flag is false.
                if (isDaylightSaving) {
                    if (TimeZoneUtils.isDstStartDate(
                            TimeZoneUtils.formatDate(
                                log.date, "yyyy-MM-dd", log.timeZone
                            )
                        )
                    ) {
                        binding!!.maxText.text =
                            getString(R.string.label_daylight_saving_gain)
                    } else {
                        binding!!.maxText.text =
                            getString(R.string.label_daylight_saving_loss)
                    }
                } else {
                    binding!!.maxText.text =
                        getString(R.string.label_no_daylight_saving_change)
                }
            }
        } else {
            // No LogBase matched the id, so none of the header, chart or rows are filled.
            binding!!.rowThree.visibility = View.GONE

            // Show no data message
            binding!!.quantityText.visibility = View.VISIBLE
        }
    }

    /**
     * Sets up everything loadLog uses before any view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Declares that this fragment takes part in the host's options menu.
        setHasOptionsMenu(true)

        // The activity is attached by the time onCreate runs, but a host that is not an
        // AppCompatActivity fails this cast.
        appCompatActivity = getActivity() as AppCompatActivity

        // getDefaultInstance throws IllegalStateException when Realm has no default configuration
        // yet. The catch lets EldUtils.initRealm set one up and retries once; a second failure
        // propagates.
        try {
            realmDB = Realm.getDefaultInstance()
        } catch (ex: IllegalStateException) {
            EldUtils.initRealm(appCompatActivity)
            realmDB = Realm.getDefaultInstance()
        }
        // loadLog reads driver, co-driver and carrier fields through prefs and writes the current
        // event type back to it.
        prefs = DriverSettingsStore(appCompatActivity)
    }
}
