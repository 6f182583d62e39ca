package com.braneto.gooddealgps.ui.activities

import android.app.TimePickerDialog
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ui.listeners.BaseTrackingActivity
import colors.ColorUtils
import com.braneto.gooddealgps.R
import app.binding.ActivityEditDutyStatusBinding
import app.event.Event
import app.event.LogBase
import helpers.SnackbarHelper
import model.SolreTixEntry
import app.dialogs2.TimeZoneUtils

/**
 * Edits one duty status event on a day's chart and previews the result. Each chart entry ends
 * where the next one starts.
 */
class EditDutyStatusActivity : BaseTrackingActivity(), TimePickerDialog.OnTimeSetListener {
    private lateinit var binding: ActivityEditDutyStatusBinding
    private var selectedDutyStatus = 0 // Current selected duty status
    private var eventDutyStatus = 0 // Duty status inside of selected event
    private lateinit var timeZone: String // Time zone

    private var isDirty = false
    private var isEditing = false
    private var selectedStartTime = 0L // Selected start time
    private var lastSavedTime = 0L // Start time outside of selected event
    private var endTime = 0L // inside of selected event
    private var endTime2 = 0L // outside of selected event
    private var dutyStatusLog: LogBase? = null
    private var insertedDutyStatus = false

    private var eventEntry: Event? = null // Edited duty status event

    private var hasInitialPoint = false
    private var note = ""

    /**
     * Chart as loaded. Insert mode rebuilds from it and revertEdits restores it.
     */
    private var originalChartPoints = ArrayList<SolreTixEntry>()
    private var currentChartPoints = ArrayList<SolreTixEntry>()

    fun applyTimeChange() {
        val chartPoints = ArrayList<SolreTixEntry>()

        loadLog()
        loadEvent()

        // With no points or no loaded event, nothing is rebuilt and the chart is not redrawn.
        if (currentChartPoints.size > 0 && eventEntry != null) {
            chartPoints.clear()
            var stackedOnTop = false
            if (insertedDutyStatus) {
                // Inserting is rebuilt from originalChartPoints and is only accepted inside the
                // edited event's saved span. Otherwise the chart and both pickers fall back to the
                // current state.
                if (selectedStartTime >= lastSavedTime && endTime <= endTime2)
                {
                    for (i in originalChartPoints.indices) {
                        // Both ends fall strictly inside one original entry, so it is split into
                        // three: its own head, the selected status from selectedStartTime, and
                        // eventDutyStatus again from endTime. The continue keeps the checks below
                        // from adding this entry a second time.
                        if(selectedStartTime > originalChartPoints[i].startMillis && selectedStartTime < originalChartPoints[i].endMillis &&
                            endTime > originalChartPoints[i].startMillis && endTime < originalChartPoints[i].endMillis &&
                            selectedDutyStatus != eventDutyStatus
                        )
                        {
                            val point1 = SolreTixEntry(
                                originalChartPoints[i].eventId,
                                originalChartPoints[i].dutyStatus,
                                originalChartPoints[i].startMillis,
                            )
                            chartPoints.add(point1)

                            val point2 = SolreTixEntry(
                                eventEntry!!.id,
                                selectedDutyStatus,
                                selectedStartTime
                            )
                            chartPoints.add(point2)

                            val point3 = SolreTixEntry(
                                originalChartPoints[i].eventId,
                                eventDutyStatus,
                                endTime
                            )
                            chartPoints.add(point3)

                            continue
                        }

                        if (
                            selectedStartTime > originalChartPoints[i].startMillis &&
                            selectedStartTime < originalChartPoints[i].endMillis &&
                            selectedDutyStatus != eventDutyStatus
                        ) {
                            val point1 = SolreTixEntry(
                                originalChartPoints[i].eventId,
                                originalChartPoints[i].dutyStatus,
                                originalChartPoints[i].startMillis,
                            )
                            chartPoints.add(point1)

                            val point2 = SolreTixEntry(
                                eventEntry!!.id,
                                selectedDutyStatus,
                                selectedStartTime
                            )
                            chartPoints.add(point2)

                        } else if (endTime > originalChartPoints[i].startMillis &&
                            endTime < originalChartPoints[i].endMillis &&
                            selectedDutyStatus != eventDutyStatus
                        ) {
                            val point1 = SolreTixEntry(
                                eventEntry!!.id,
                                selectedDutyStatus,
                                selectedStartTime,
                            )
                            chartPoints.add(point1)

                            val point2 = SolreTixEntry(
                                originalChartPoints[i].eventId,
                                eventDutyStatus,
                                endTime
                            )
                            chartPoints.add(point2)
                        } else if (selectedStartTime == originalChartPoints[i].startMillis &&
                            endTime == originalChartPoints[i].endMillis &&
                            selectedDutyStatus != eventDutyStatus
                        ) {
                            val point1 = SolreTixEntry(
                                eventEntry!!.id,
                                selectedDutyStatus,
                                selectedStartTime
                            )
                            chartPoints.add(point1)
                        } else {
                            val entry = SolreTixEntry(
                                originalChartPoints[i].eventId,
                                originalChartPoints[i].dutyStatus,
                                originalChartPoints[i].startMillis,
                            )
                            chartPoints.add(entry)
                        }
                    }
                } else {
                    // selectedStartTime and endTime should be inside of lastSavedTime and endTime2
                    val msg = getString(R.string.error_insert_event)
                    SnackbarHelper.make(binding.layoutMain, msg, 0).apply {
                        (view.layoutParams as CoordinatorLayout.LayoutParams).gravity = 55
                        view.setLayoutParams(view.layoutParams)
                        view.setBackgroundColor(ColorUtils.getColor(this@EditDutyStatusActivity, R.color.colorRedButton))
                        view.findViewById<TextView>(R.id.textStart).setTextColor(Color.WHITE)
                        show()
                    }
                    chartPoints.clear()
                    chartPoints.addAll(currentChartPoints)

                    // The pickers go back to the event's saved span so the next change starts from
                    // accepted times.
                    selectedStartTime = lastSavedTime
                    endTime = endTime2

                    var startText = TimeZoneUtils.formatDate(
                        selectedStartTime, "hh:mm a", dutyStatusLog!!.timeZone
                    )
                    binding.startTimeView.text = startText

                    var endText = TimeZoneUtils.formatDate(
                        endTime, "hh:mm a", dutyStatusLog!!.timeZone
                    )
                    binding.endTimeView.text = endText
                }
            } else {
                // This uses a manual index because some branches skip the next entry or jump ahead
                // to a later one.
                var i = 0
                while (i < currentChartPoints.size) {
                    // This is the hole '（ ）' in original chart that we need to fill with an event chart
                    if (currentChartPoints[i].dutyStatus == 0) {
                        val entry = SolreTixEntry()
                        entry.dutyStatus = 0
                        entry.eventId = 0L
                        if (i < currentChartPoints.size - 1) {
                            // This is the hole before an event chart, this is where we insert our mock duty status
                            if (eventEntry!!.id == currentChartPoints[i + 1].eventId) {
                                entry.startMillis = selectedStartTime
                                if (entry.startMillis < eventEntry!!.startDateTime) {
                                    stackedOnTop = true
                                }
                            } else {
                                entry.startMillis = currentChartPoints[i].startMillis
                            }
                        } else  // this is the hole at the end (after all event charts)
                            entry.startMillis = currentChartPoints[i].startMillis
                        chartPoints.add(entry)
                    } else {
                        /*
                          If the selected span equals the current entry's span (both start and end are equal),
                          replace it with the edited event instead of creating a new one
                           */
                        if (selectedStartTime == currentChartPoints[i].startMillis &&
                            endTime == currentChartPoints[i].endMillis
                        ) {
                            val entry = SolreTixEntry(
                                eventEntry!!.id,
                                selectedDutyStatus,
                                selectedStartTime
                            )
                            chartPoints.add(entry)
                        }
                        /*
                              start time is inside of current event time span && end time is at or after its end
                          */
                        else if (selectedStartTime >= currentChartPoints[i].startMillis &&
                            selectedStartTime < currentChartPoints[i].endMillis &&
                            endTime > currentChartPoints[i].startMillis &&
                            endTime >= currentChartPoints[i].endMillis
                        ) {
                            // Here the start is strictly inside this entry and the end strictly
                            // past it. The entry is kept when its status differs or it is the
                            // first. The new entry starts at selectedStartTime, or at this entry's
                            // start when the statuses match so the two merge. Example: A
                            // 08:00-10:00 and B 10:00-11:00 with 09:00-11:00 selected in a new
                            // status give A, then the new status from 09:00, and B is dropped.
                            if (selectedStartTime != currentChartPoints[i].startMillis && endTime != currentChartPoints[i].endMillis) {
                                if (
                                    selectedDutyStatus != currentChartPoints[i].dutyStatus || i == 0
                                ) {
                                    chartPoints.add(currentChartPoints[i])
                                }
                                if (!(
                                            i == 0 && selectedDutyStatus == currentChartPoints[i].dutyStatus
                                            )
                                ) {
                                    val entry = SolreTixEntry()
                                    entry.eventId = eventEntry!!.id
                                    entry.dutyStatus = selectedDutyStatus
                                    if (entry.dutyStatus != currentChartPoints[i].dutyStatus) {
                                        entry.startMillis = selectedStartTime
                                    } else {
                                        entry.startMillis = currentChartPoints[i].startMillis
                                    }
                                    chartPoints.add(entry)
                                }
                                // the next entry is skipped
                                i++
                            } else if (selectedStartTime == currentChartPoints[i].startMillis && endTime != currentChartPoints[i].endMillis) {
                                // With the same status, the entry is kept whole, so it keeps its
                                // original start and id.
                                if (currentChartPoints[i].dutyStatus == selectedDutyStatus) {
                                    chartPoints.add(currentChartPoints[i])
                                } else {
                                    val entry = SolreTixEntry(
                                        eventEntry!!.id,
                                        selectedDutyStatus,
                                        selectedStartTime
                                    )
                                    chartPoints.add(entry)
                                }
                                // without a later entry of another status ending after endTime, the rest is dropped
                                var k = currentChartPoints.size - 1
                                for (j in i + 1 until currentChartPoints.size) {
                                    if (selectedDutyStatus != currentChartPoints[j].dutyStatus && endTime < currentChartPoints[j].endMillis ) {
                                        val entry2 = SolreTixEntry(
                                            currentChartPoints[j].eventId,
                                            currentChartPoints[j].dutyStatus,
                                            endTime,
                                        )
                                        chartPoints.add(entry2)
                                        k = j
                                        break
                                    }
                                }
                                // i lands on the entry resumed at endTime, or on the last index
                                // when none was found. The loop's increment then moves past it.
                                i = k
                            } else if (selectedStartTime != currentChartPoints[i].startMillis && endTime == currentChartPoints[i].endMillis) {
                                val entry = SolreTixEntry(
                                    eventEntry!!.id,
                                    selectedDutyStatus,
                                    selectedStartTime
                                )
                                chartPoints.add(entry)
                            }
                        }
                        /*
                        start time is at or before current event && end time is at or after its end
                        */
                        else if (selectedDutyStatus != currentChartPoints[i].dutyStatus &&
                            selectedStartTime <= currentChartPoints[i].startMillis &&
                            selectedStartTime < currentChartPoints[i].endMillis &&
                            endTime > currentChartPoints[i].startMillis &&
                            endTime >= currentChartPoints[i].endMillis
                        ) {
                            var startDateTime = currentChartPoints[i].startMillis
                            if (i == 0) {
                                startDateTime = selectedStartTime
                            }
                            val entry1 = SolreTixEntry(
                                eventEntry!!.id,
                                selectedDutyStatus,
                                startDateTime
                            )
                            chartPoints.add(entry1)
                        }
                        /*
                        start time is at or before current event && end time is inside of current event
                        */
                        else if (
                            selectedDutyStatus != currentChartPoints[i].dutyStatus &&
                            selectedStartTime <= currentChartPoints[i].startMillis &&
                            selectedStartTime < currentChartPoints[i].endMillis &&
                            endTime > currentChartPoints[i].startMillis &&
                            endTime < currentChartPoints[i].endMillis
                        ) {
                            var startDateTime = currentChartPoints[i].startMillis
                            if (i == 0) {
                                startDateTime = selectedStartTime
                            }
                            val entry1 = SolreTixEntry(
                                eventEntry!!.id,
                                selectedDutyStatus,
                                startDateTime,
                            )
                            chartPoints.add(entry1)
                            // The remainder of this entry resumes at endTime with its original
                            // status and id.
                            val entry2 = SolreTixEntry(
                                currentChartPoints[i].eventId,
                                currentChartPoints[i].dutyStatus,
                                endTime
                            )
                            chartPoints.add(entry2)
                        }
                        /*
                        start time and end time are both inside of current event
                        */
                        else if (selectedStartTime >= currentChartPoints[i].startMillis &&
                            selectedStartTime < currentChartPoints[i].endMillis &&
                            endTime > currentChartPoints[i].startMillis &&
                            endTime < currentChartPoints[i].endMillis
                        ) {
                            // split current entry: one entry for the new event
                            // and one for the rest of time
                            val entry1 = SolreTixEntry(
                                eventEntry!!.id,
                                selectedDutyStatus,
                                selectedStartTime
                            )
                            // This entry's part before selectedStartTime is not added again, so
                            // the previous entry stretches over it when the ends are recomputed.
                            chartPoints.add(entry1)

                            // take the next entry's status and id for the rest of time where there is one
                            var dutyStatus = currentChartPoints[i].dutyStatus
                            var eventId = currentChartPoints[i].eventId
                            if (selectedDutyStatus == currentChartPoints[i].dutyStatus &&
                                i != currentChartPoints.size - 1
                            ) {
                                dutyStatus = currentChartPoints[i + 1].dutyStatus
                                eventId = currentChartPoints[i + 1].eventId
                            } else if (!insertedDutyStatus && i + 1 < currentChartPoints.size) {
                                dutyStatus = currentChartPoints[i + 1].dutyStatus
                                eventId = currentChartPoints[i + 1].eventId
                            }
                            val entry2 = SolreTixEntry(
                                eventId,
                                dutyStatus,
                                endTime
                            )
                            chartPoints.add(entry2)
                            // the next entry is skipped
                            i++
                        } else {
                            chartPoints.add(currentChartPoints[i])
                        }
                    }
                    i++
                }
            }
            // chartPoints is complete at this point. In the error path, it already holds copies of
            // currentChartPoints' references, so clearing here loses nothing.
            currentChartPoints.clear()
            // Entries taken from currentChartPoints are the same objects, so the writes below
            // change them in place. After revertEdits, they are also the objects held in
            // originalChartPoints.
            for (i in chartPoints.indices) {

                // When the hole was moved before the event and there is an initial point, the
                // entry after the first is pinned to selectedStartTime as well.
                if (hasInitialPoint && stackedOnTop && i == 1) {
                    chartPoints[i].startMillis = selectedStartTime
                }

                // adjust end dates for all entries
                if (i != chartPoints.size - 1) {
                    // Entries are built with start times only, and each end is taken from the next
                    // entry's start. A skipped or dropped entry's time is therefore absorbed by
                    // the entry before it. Example: starts at 08:00, 10:00 and 12:00 give ends of
                    // 10:00 and 12:00, and the last end is set below.
                    chartPoints[i].endMillis = chartPoints[i + 1].startMillis

                    chartPoints[i].durationText = TimeZoneUtils.getMinuteDifference(
                        chartPoints[i].startMillis,
                        chartPoints[i + 1].startMillis,
                        timeZone,
                    )
                } else {
                    // set end day for today logs = now time
                    if (intent.getBooleanExtra(
                            "com.braneto.gooddeal.gps.TODAY_LOG", false
                        )
                    ) {
                        // The clock is read twice, so endMillis and the duration can differ by a
                        // few milliseconds.
                        chartPoints[i].endMillis = System.currentTimeMillis()
                        chartPoints[i].durationText = TimeZoneUtils.getMinuteDifference(
                            chartPoints[i].startMillis,
                            System.currentTimeMillis(),
                            timeZone,
                        )
                    } else {
                        // set end day for expired logs
                        chartPoints[i].endMillis = TimeZoneUtils.getEndOfDay(
                            dutyStatusLog!!.date,
                            timeZone,
                        )
                        chartPoints[i].durationText = TimeZoneUtils.getMinuteDifference(
                            chartPoints[i].startMillis,
                            chartPoints[i].endMillis,
                            timeZone,
                        )
                    }
                }
                currentChartPoints.add(chartPoints[i])
            }
            drawChart(true)
        }
    }

    fun revertEdits() {
        // A hidden fab means insert mode. Reverting leaves that mode, shows the fab again and
        // restores the edit title.
        if (!binding.fab.isShown) {
            insertedDutyStatus = false
            binding.fab.visibility = View.VISIBLE
            supportActionBar?.run { title = getString(R.string.edit) }
        }
        currentChartPoints.clear()
        // This copies references only, so both lists share the same entries afterwards.
        currentChartPoints.addAll(originalChartPoints)
        drawChart(false)

        selectedStartTime = lastSavedTime
        endTime = endTime2
        // Time and status go back to the edited event's saved values.
        selectedDutyStatus = eventDutyStatus

        var startText = TimeZoneUtils.formatDate(
            selectedStartTime, "hh:mm a", timeZone
        )
        binding.startTimeView.text = startText

        var endText = TimeZoneUtils.formatDate(
            endTime, "hh:mm a", timeZone
        )
        binding.endTimeView.text = endText

        refreshSelection()

        // This is skipped only if insertedDutyStatus was still set while the fab was showing.
        if (!insertedDutyStatus) {
            updateTimeButtons()
        }
    }

}
