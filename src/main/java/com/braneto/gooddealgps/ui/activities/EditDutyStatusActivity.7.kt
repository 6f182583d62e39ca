package com.braneto.gooddealgps.ui.activities

import app.ui.listeners.BaseTrackingActivity

import dialogs.AlertDialogBuilder

import alert.AlertParams

import app.driver.DriverSettingsStore

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Build
import android.view.Gravity
import android.widget.TimePicker
import android.widget.Toast
import com.braneto.gooddealgps.R
import io.realm.Realm
import io.realm.RealmObject

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import app.binding.ActivityEditDutyStatusBinding

import app.event.Event
import app.event.LogBase

import app.event2.ErrorResultEvent
import events.DutyStatusEditEvent

import app.dialogs2.TimeZoneUtils

import eventbus.Subscribe

class EditDutyStatusActivity : BaseTrackingActivity(), TimePickerDialog.OnTimeSetListener {
    private var dutyStatusIndex: Int = 0
    private lateinit var binding: ActivityEditDutyStatusBinding
    private var isDirty: Boolean = false
    private var editingEnd: Boolean = false
    /**
     * Flat list of driving boundaries read in pairs: index 0 is a start, index 1 its end, and so
     * on. For [1000, 2000, 5000, 6000], the intervals are 1000..2000 and 5000..6000. An odd
     * trailing element is never read.
     */
    private val drivingIntervals = ArrayList<Number>()
    private lateinit var prefs: DriverSettingsStore
    private var lastSavedTime: Long = 0
    private var driverEditLogsAllowed: Boolean = false
    private lateinit var realmDB: Realm

    private var selectedStartTime: Long = 0L
    private var endTime: Long = 0L
    /**
     * Both branches restore the previous value on each rejection. A later check therefore tests
     * the restored value, not the picked one. The text field always shows whatever survives all
     * checks.
     */
    override fun onTimeSet(timePicker: TimePicker, hour: Int, min: Int) {
        // Reloads the log before reading dutyStatusLog, so the checks below see a current Realm
        // object.
        loadLog()
        if (timePicker.isShown) {
            if (dutyStatusLog != null && RealmObject.isValid(dutyStatusLog!!)) {
                val record = Calendar.getInstance()
                record.time = Date(dutyStatusLog!!.startTime)
                // The zone is applied after the instant is set, so Calendar recomputes the fields
                // in the driver's zone. The hour and minute below are then local to that zone, and
                // the day stays the day of the log's start.
                record.timeZone = TimeZone.getTimeZone(TimeZoneUtils.toJavaTimeZone(timeZone))
                record[Calendar.HOUR_OF_DAY] = hour
                record[Calendar.MINUTE] = min
                record[Calendar.SECOND] = 0
                // isDirty marks a pending start-time edit and editingEnd a pending end-time edit.
                // Each is cleared as soon as it is handled, so a later callback does not reapply
                // it.
                if (isDirty) {
                    isDirty = false
                    val prevValue = selectedStartTime
                    selectedStartTime = record.getTimeInMillis()
                    // Reduces to "not ELD compliant and log editing allowed". Only then are the
                    // driving-overlap checks skipped; everyone else is held to them.
                    if (!prefs.isDriverEldCompliant && (prefs.isDriverEldCompliant || driverEditLogsAllowed)) {
                    } else if (drivingIntervals.size > 1) {
                        var c_position = 0
                        // Stopping below size - 1 keeps c_position + 1 in range when the list has
                        // an odd length.
                        while (c_position < drivingIntervals.size - 1) {
                            // Both bounds are inclusive. With the list above, a start of 1500 or
                            // 2000 is put back to its previous value; a start of 3000 passes.
                            if (selectedStartTime >= drivingIntervals[c_position]
                                    .toLong() && selectedStartTime <= drivingIntervals[c_position + 1]
                                    .toLong()
                            ) {
                                selectedStartTime = prevValue
                                val title3 = getString(R.string.warning)
                                val message2 = getString(2131886378)
                                val alertDialog = AlertDialogBuilder(
                                    this,
                                    R.style.CustomAlert
                                )
                                val params = alertDialog.params as AlertParams
                                params.iconId = R.drawable.ic_warning_icon
                                params.title = title3
                                params.message = message2
                                alertDialog.setPositiveButton(
                                    R.string.PositiveButton,
                                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                                )
                                val dialogLogsEditingUnsaved = alertDialog.create()
                                dialogLogsEditingUnsaved.setCancelable(true)
                                dialogLogsEditingUnsaved.show()
                                // The save action is hidden after any driving-overlap rejection.
                                hideSaveMenuItem()
                            }
                            c_position += 2
                        }
                    }
                    // An end time that displays as "11:59 PM" is exempt, so a start after it is
                    // not rejected here.
                    if (!TimeZoneUtils.getCurrentTime12h(
                            endTime,
                            timeZone
                        ).equals("11:59 PM") && selectedStartTime > endTime
                    ) {
                        selectedStartTime = prevValue
                        val message = getString(R.string.start_time_warning1)
                        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                        // From Android R on, setGravity has no effect on text toasts, so it is
                        // only applied below that level.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        toast.show()
                    }
                    // A future start is rejected only when it falls on today's date in the
                    // driver's zone. The comparison is on "MM dd yy" strings.
                    if (TimeZoneUtils.getCurrentTime(
                            selectedStartTime,
                            "MM dd yy",
                            timeZone
                        ) == TimeZoneUtils.getDayDate(
                            0,
                            timeZone
                        ) && selectedStartTime > System.currentTimeMillis()
                    ) {
                        selectedStartTime = prevValue
                        val message = getString(R.string.start_time_warning2)
                        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        toast.show()
                    }
                    // Times are compared as displayed, to the minute. A start within the same
                    // minute as the end counts as equal and is rejected.
                    if (TimeZoneUtils.getCurrentTime12h(
                            selectedStartTime,
                            timeZone
                        ) == TimeZoneUtils.getCurrentTime12h(endTime, timeZone)
                    ) {
                        selectedStartTime = prevValue
                        val message = getString(R.string.start_time_warning3)
                        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        toast.show()
                    }
                    binding.startTimeText.setText(
                        TimeZoneUtils.getCurrentTime12h(
                            selectedStartTime,
                            timeZone
                        )
                    )
                    if (!prefs.isDriverEldCompliant && (prefs.isDriverEldCompliant || driverEditLogsAllowed)) {
                    } else if (drivingIntervals.size > 1) {
                        // Every clause reduces to start <= interval start <= end. A driving
                        // interval that begins inside the new span triggers the warning.
                        for (c_position in 0 until drivingIntervals.size - 1 step 2) {
                            if (selectedStartTime <= drivingIntervals[c_position]
                                    .toLong() && drivingIntervals[c_position]
                                    .toLong() <= endTime ||
                                endTime >= drivingIntervals[c_position]
                                    .toLong() && drivingIntervals[c_position]
                                    .toLong() >= selectedStartTime ||
                                selectedStartTime <= drivingIntervals[c_position]
                                    .toLong() && drivingIntervals[c_position]
                                    .toLong() <= endTime
                            ) {
                                endTime = prevValue
                                val alertDialog = AlertDialogBuilder(
                                    this,
                                    R.style.CustomAlert
                                )
                                val title = getString(R.string.warning)
                                val message = getString(2131886378)
                                val params = alertDialog.params as AlertParams
                                params.iconId = R.drawable.ic_warning_icon
                                params.title = title
                                params.message = message
                                alertDialog.setPositiveButton(
                                    R.string.PositiveButton,
                                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                                )
                                val dialogLogsEditingUnsaved = alertDialog.create()
                                dialogLogsEditingUnsaved.setCancelable(true)
                                dialogLogsEditingUnsaved.show()
                                hideSaveMenuItem()
                            }
                        }
                    }
                } else if (editingEnd) {
                    editingEnd = false
                    val previousValue = endTime
                    endTime = record.getTimeInMillis()
                    if (!prefs.isDriverEldCompliant && (prefs.isDriverEldCompliant || driverEditLogsAllowed)) {
                    } else if (drivingIntervals.size > 1) {
                        for (c_position in 0 until drivingIntervals.size - 1 step 2) {
                            // Same inclusive pair test as for the start, applied to the new end
                            // time.
                            if (endTime >= drivingIntervals[c_position]
                                    .toLong() && endTime <= drivingIntervals[c_position + 1]
                                    .toLong()
                            ) {
                                endTime = previousValue
                                val title = getString(R.string.warning)
                                val message = getString(2131886378)
                                val alertDialog = AlertDialogBuilder(
                                    this,
                                    R.style.CustomAlert
                                )
                                val params = alertDialog.params as AlertParams
                                params.iconId = R.drawable.ic_warning_icon
                                params.title = title
                                params.message = message
                                alertDialog.setPositiveButton(
                                    R.string.PositiveButton,
                                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                                )
                                val dialogLogsEditingUnsaved = alertDialog.create()
                                dialogLogsEditingUnsaved.setCancelable(true)
                                dialogLogsEditingUnsaved.show()
                                hideSaveMenuItem()
                            }
                        }
                    }
                    if (!prefs.isDriverEldCompliant && (prefs.isDriverEldCompliant || driverEditLogsAllowed)) {
                    } else if (drivingIntervals.size > 1) {
                        for (c_position in 0 until drivingIntervals.size - 1 step 2) {
                            // Rejects a span that would contain the start of any driving interval,
                            // even when neither edge lies inside one.
                            if (selectedStartTime <= drivingIntervals[c_position]
                                    .toLong() && drivingIntervals[c_position]
                                    .toLong() <= endTime ||
                                endTime >= drivingIntervals[c_position]
                                    .toLong() && drivingIntervals[c_position]
                                    .toLong() >= selectedStartTime ||
                                selectedStartTime <= drivingIntervals[c_position]
                                    .toLong() && drivingIntervals[c_position]
                                    .toLong() <= endTime
                            ) {
                                endTime = previousValue
                                val title = getString(R.string.warning)
                                val message = getString(2131886378)
                                val alertDialog = AlertDialogBuilder(
                                    this,
                                    R.style.CustomAlert
                                )
                                val params = alertDialog.params as AlertParams
                                params.iconId = R.drawable.ic_warning_icon
                                params.title = title
                                params.message = message
                                alertDialog.setPositiveButton(
                                    R.string.PositiveButton,
                                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                                )
                                val dialogLogsEditingUnsaved = alertDialog.create()
                                dialogLogsEditingUnsaved.setCancelable(true)
                                dialogLogsEditingUnsaved.show()
                                hideSaveMenuItem()
                            }
                        }
                    }
                    // Equal millisecond values pass here, but they reach the same-minute check
                    // below.
                    if (endTime < selectedStartTime) {
                        endTime = previousValue
                        val message = getString(R.string.emd_time_warning1)
                        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        toast.show()
                    }
                    // The future-end check applies only when the activity was opened with the
                    // today-log extra.
                    if (intent.getBooleanExtra("com.braneto.gooddeal.gps.TODAY_LOG", false) && endTime > System.currentTimeMillis()) {
                        endTime = previousValue
                        val message = getString(R.string.end_time_warning2)
                        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        toast.show()
                    }

                    if (TimeZoneUtils.getCurrentTime12h(
                            selectedStartTime,
                            timeZone
                        ) == TimeZoneUtils.getCurrentTime12h(endTime, timeZone)
                    ) {
                        endTime = previousValue
                        val message = getString(R.string.end_time_warning3)
                        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        toast.show()
                    }
                    binding.endTimeText.setText(
                        TimeZoneUtils.getCurrentTime12h(
                            endTime,
                            timeZone
                        )
                    )
                }
                // Runs after either branch, and also when neither edit flag was set.
                refreshTimes()
            }
        }
    }

    private var dutyStatusLog: LogBase? = null
    private var loadingDialog: AlertDialog? = null
    private var eventEntry: Event? = null
    private var currentLogId: Long = 0
    private var note: String = ""
    private var locationText: String = ""
    /**
     * Passed to TimeZoneUtils, which maps it to a Java zone ID for Calendar; it is not used as a
     * Java ID directly.
     */
    private lateinit var timeZone: String
    /**
     * A null result is treated as a failure. Success sets hosAlarmsSync to true. A failure that is
     * not a 401 or 404 with error 1 sets it to false. The activity finishes in every case.
     */
    @Subscribe
    fun onEvent(event: ErrorResultEvent) {
        // The loading dialog is dismissed first, so it never outlives the finished activity.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
        if (event.errorResult == null || !event.errorResult!!.isSuccess()) {
            if (event.errorResult != null &&
                event.errorResult!!.statusCode == 401 &&
                event.errorResult!!.error == 1
            ) {
                com.bumptech.glide.d_2.z0(this, getString(R.string.error_user_unauthorized))
                com.bumptech.glide.d_2.O(this, prefs)
            } else if (event.errorResult != null &&
                event.errorResult!!.statusCode == 404 &&
                event.errorResult!!.error == 1
            ) {
                com.bumptech.glide.d_2.z0(this, getString(R.string.error_user_id_not_found))
                com.bumptech.glide.d_2.O(this, prefs)
            } else prefs.hosAlarmsSync = (false)
        } else prefs.hosAlarmsSync = (true)
        finish()
    }

    /**
     * Only a success or an unrecognised failure finishes the activity. A 401 or 404 with error 1
     * leaves it open after the two d_2 calls.
     */
    @Subscribe
    fun onEvent(event: DutyStatusEditEvent) {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
        val result = event.result
        if (result != null && result.isSuccess()) {
            // The edited flags and the note are written in a single Realm transaction. Any
            // exception cancels it, and finally still closes the screen.
            try {
                loadLog()
                updateDutyStatus()
                realmDB.beginTransaction()
                dutyStatusLog?.setEdited(true)
                eventEntry?.setEdited(true)
                // The note is stored on the event entry, not on the duty status log.
                eventEntry?.setNote(note)
                realmDB.commitTransaction()
            } catch (e: Exception) {
                realmDB.cancelTransaction()
            } finally {
                finish()
            }
        } else if (result != null && result.statusCode == 401 && result.error == 1) {
            com.bumptech.glide.d_2.z0(this, getString(R.string.error_user_unauthorized))
            com.bumptech.glide.d_2.O(this, prefs)
        } else if (result != null && result.statusCode == 404 && result.error == 1) {
            com.bumptech.glide.d_2.z0(this, getString(R.string.error_user_id_not_found))
            com.bumptech.glide.d_2.O(this, prefs)
        } else {
            finish()
        }
    }
}
