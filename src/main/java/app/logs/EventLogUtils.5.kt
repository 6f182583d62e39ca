package app.logs

import app.debug.DebugLog
import app.driver.DriverSettingsStore
import app.event.LogBase
import app.registration.net.RealmHelper
import app.time.DateUtils
import android.content.Context
import android.content.SharedPreferences
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import io.realm.Realm
import io.realm.RealmResults
import java.lang.reflect.Method

/**
 * Holds the four results of computeRemainingTime, all in minutes. Each call rewrites alertTimerB,
 * alertTimerC and alertTimerD, but alertTimerA only when a shift is found or when the final
 * capping lowers it.
 */
object EventLogUtils {
    @JvmField
    var alertTimerA = 0

    @JvmField
    var alertTimerB = 0

    @JvmField
    var alertTimerC = 0

    @JvmField
    var alertTimerD = 0

    @JvmField
    var reflectMethod: Method? = null

    @JvmStatic
    fun computeRemainingTime(context: Context, realm: Realm, allLogsInCycle: RealmResults<LogBase>, driverId: String) {
        val driverSettingsHelper = DriverSettingsStore(context)
        var timeZoneToUse = driverSettingsHelper.driverLogTimeZone
        val cycleUsed: Int
        // The co-driver's settings apply only when both the co-driver token and user id are set
        // and the driver perspective is off. The same test is repeated before every setting below,
        // so all copies must stay identical.
        if (driverSettingsHelper.coDriverToken.isNotEmpty() && driverSettingsHelper.coDriverUserId.isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective) {
            cycleUsed = driverSettingsHelper.coDriverEventType
        } else {
            cycleUsed = driverSettingsHelper.driverEventType
        }

        //  Hours of driving after which a break is required (0 when none is)
        val detectTime: Int
        if (driverSettingsHelper.coDriverToken.isNotEmpty() && driverSettingsHelper.coDriverUserId.isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective) {
            val cycle = driverSettingsHelper.coDriverLogCycleRule
            val orientationType = driverSettingsHelper.coDriverLogCargoType
            val statusDutyBreak = driverSettingsHelper.coDriverLogRestBreak

            // Rules 1, 2, 8 and 9 need no break with cargo type 2 or rest-break setting 2. Rules 3
            // to 7 and 10 never need one, and any other value needs one after 8 hours.
            val usesCargoBreakRule = cycle == 1 || cycle == 2 || cycle == 8 || cycle == 9

            detectTime = if (usesCargoBreakRule) {
                if (orientationType == 2 || statusDutyBreak == 2) 0 else 8
            } else if (cycle == 3 || cycle == 4 || cycle == 5 || cycle == 6 || cycle == 10 || cycle == 7) {
                0
            } else {
                8
            }
        } else {
            val cycle = driverSettingsHelper.driverLogCycleRule
            val orientationType = driverSettingsHelper.driverLogCargoType
            val statusDutyBreak = driverSettingsHelper.driverLogRestBreak

            val usesCargoBreakRule = cycle == 1 || cycle == 2 || cycle == 8 || cycle == 9

            detectTime = if (usesCargoBreakRule) {
                if (orientationType == 2 || statusDutyBreak == 2) 0 else 8
            } else if (cycle == 3 || cycle == 4 || cycle == 5 || cycle == 6 || cycle == 10 || cycle == 7) {
                0
            } else {
                8
            }
        }

        var maxDrivingTime: Int

        //  Time allows driving
        if (driverSettingsHelper.coDriverToken.isNotEmpty() && driverSettingsHelper.coDriverUserId.isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective) {
            var logCycleRule = driverSettingsHelper.coDriverLogCycleRule
            val logCargoType = driverSettingsHelper.coDriverLogCargoType

            // Driving limit in hours. Rule 10 gives 10 with cargo type 2 and 12 otherwise, and
            // unknown rules give 11. These are turned into minutes once the extension is added.
            maxDrivingTime = if (logCycleRule == 1
                || logCycleRule == 2
            ) {
                if (logCargoType == 2) 10 else 11
            } else if (logCycleRule == 3
                || logCycleRule == 4
            ) {
                13
            } else if (logCycleRule == 5
                || logCycleRule == 6
            ) {
                15
            } else if (logCycleRule == 7) {
                12
            } else if (logCycleRule == 8
                || logCycleRule == 9
            ) {
                15
            } else {
                if (logCycleRule != 10) 11 else if (logCargoType == 2) 10 else 12
            }
        } else {
            var logCycleRule = driverSettingsHelper.driverLogCycleRule
            val logCargoType = driverSettingsHelper.driverLogCargoType

            maxDrivingTime =
                if (logCycleRule == 1 || logCycleRule == 2) {
                    if (logCargoType == 2) 10 else 11
                } else if (logCycleRule == 3 || logCycleRule == 4) {
                    13
                } else if (logCycleRule == 5 || logCycleRule == 6) {
                    15
                } else if (logCycleRule == 7) {
                    12
                } else if (logCycleRule == 8
                    || logCycleRule == 9
                ) {
                    15
                } else {
                    if (logCycleRule != 10) 11 else if (logCargoType == 2) 10 else 12
                }
        }

        var maxHoursOn: Int

        //  Time allows on duty
        if (driverSettingsHelper.coDriverToken.isNotEmpty() && driverSettingsHelper.coDriverUserId.isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective) {
            var logCycleRule = driverSettingsHelper.coDriverLogCycleRule
            val logCargoType = driverSettingsHelper.coDriverLogCargoType

            // On-duty window in hours. Unknown rules give 14, and the exceptions below add to it.
            if (logCycleRule == 1 || logCycleRule == 2) {
                maxHoursOn = if (logCargoType == 2) 15 else 14
            } else if (logCycleRule == 3 || logCycleRule == 4) {
                maxHoursOn = 14
            } else if (logCycleRule == 5 || logCycleRule == 6) {
                maxHoursOn = 18
            } else if (logCycleRule == 7) {
                maxHoursOn = 15
            } else if (logCycleRule == 8) {
                maxHoursOn = 20
            } else if (logCycleRule == 9) {
                maxHoursOn = 30
            } else if (logCycleRule == 10) {
                maxHoursOn = if (logCargoType == 2) 15 else 16
            } else {
                maxHoursOn = 14
            }
        } else {
            var logCycleRule = driverSettingsHelper.driverLogCycleRule
            val logCargoType = driverSettingsHelper.driverLogCargoType

            maxHoursOn = if (logCycleRule == 1 || logCycleRule == 2) {
                if (logCargoType == 2) 15 else 14
            } else if (logCycleRule == 3 || logCycleRule == 4) {
                14
            } else if (logCycleRule == 5 || logCycleRule == 6) {
                18
            } else if (logCycleRule == 7) {
                15
            } else if (logCycleRule == 8) {
                20
            } else if (logCycleRule == 9) {
                30
            } else if (logCycleRule == 10) {
                if (logCargoType == 2) 15 else 16
            } else {
                14
            }
        }

        val cycleAvailable: Int
        var logCycleRule: Int

        //  Cycle limit in hours
        if (driverSettingsHelper.coDriverToken.isNotEmpty() && driverSettingsHelper.coDriverUserId.isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective) {
            logCycleRule = driverSettingsHelper.coDriverLogCycleRule
            // Because && binds tighter than ||, only rules 9 and 10 reach 80 hours. Every other
            // unlisted value, including 0, gets 70.
            cycleAvailable = if (logCycleRule == 1) {
                60
            } else if (logCycleRule == 2
                || logCycleRule == 3
            ) {
                70
            } else if (logCycleRule == 4) {
                120
            } else if (logCycleRule == 5) {
                80
            } else if (logCycleRule == 6) {
                120
            } else if (logCycleRule == 7 || logCycleRule == 8
                || logCycleRule != 9 && logCycleRule != 10
            ) {
                70
            } else {
                80
            }
        } else {
            logCycleRule = driverSettingsHelper.driverLogCycleRule
            cycleAvailable = if (logCycleRule == 1) {
                60
            } else if (logCycleRule == 2 || logCycleRule == 3) {
                70
            } else if (logCycleRule == 4) {
                120
            } else if (logCycleRule == 5) {
                80
            } else if (logCycleRule == 6) {
                120
            } else if (logCycleRule == 7 || logCycleRule == 8
                || logCycleRule != 9 && logCycleRule != 10
            ) {
                70
            } else {
                80
            }
        }

        //  Start of the current cycle
        val startTimeOfCycle: Long
        if (driverSettingsHelper.coDriverToken.isNotEmpty() && driverSettingsHelper.coDriverUserId.isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective) {
            startTimeOfCycle = driverSettingsHelper.coDriverStartCycleTime
        } else {
            startTimeOfCycle = driverSettingsHelper.driverStartCycleTime
        }

        //  Cargo type
        var orientationType: Int
        if (driverSettingsHelper.coDriverToken.isNotEmpty() && driverSettingsHelper.coDriverUserId.isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective) {
            orientationType = driverSettingsHelper.coDriverLogCargoType
        } else {
            orientationType = driverSettingsHelper.driverLogCargoType
        }

        //  Cycle rule
        if (driverSettingsHelper.coDriverToken.isNotEmpty() && driverSettingsHelper.coDriverUserId.isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective) {
            logCycleRule = driverSettingsHelper.coDriverLogCycleRule
        } else {
            logCycleRule = driverSettingsHelper.driverLogCycleRule
        }

        if (driverSettingsHelper.coDriverToken.isNotEmpty() && driverSettingsHelper.coDriverUserId.isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective) {
            // The co-driver short-haul flag is read straight from preferences, defaulting to
            // false. store must be a SharedPreferences, or the cast throws.
            val coDriverLogUseShortHaulException = (driverSettingsHelper.store as SharedPreferences).getBoolean("co_driver_log_use_short_haul_exception", false)
            if (coDriverLogUseShortHaulException) {
                // Short haul (+2 hours) takes precedence over the school exception (+1); they
                // never stack. For example, rule 1 with cargo 2 gives 15 + 2 = 17 hours, or 1020
                // minutes.
                maxHoursOn += 2
            } else {
                if (driverSettingsHelper.isCoDriverLogSchoolExceptionEnabled) {
                    maxHoursOn++
                }
            }
        } else {
            if (driverSettingsHelper.isDriverLogUseShortHaulException) {
                maxHoursOn += 2
            } else {
                if (driverSettingsHelper.isDriverLogSchoolExceptionEnabled) {
                    maxHoursOn++
                }
            }
        }
        // From here on, maxHoursOn is in minutes.
        maxHoursOn *= 60

        // Only log 0 decides the 2-hour driving extension. For example, 11 hours with the
        // extension becomes 13, or 780 minutes.
        if (!allLogsInCycle.isEmpty() && allLogsInCycle.get(0) != null) {
            if (allLogsInCycle.get(0)!!.hasDrivingExtension()) {
                maxDrivingTime += 2
            }
        }
        maxDrivingTime *= 60

        var nrOfLimitSevenDays = 0
        val tripDrivingTimeWithoutBreak: Int

        var drivingTime = 0
        var onDutyTime = 0
        var shiftDrivingTime = 0
        var shiftOnDutyTime = 0

        if (allLogsInCycle.size != 0) {
            // At most c_2.O(logCycleRule) logs are summed toward the cycle, even when more are
            // passed.
            val nrOfCurrentDay = Math.min(allLogsInCycle.size, c_2.O(logCycleRule))

            var temporaryLastEvent: Long

            for (i in 0..(nrOfCurrentDay - 1)) {
                if (allLogsInCycle.get(i) != null) {
                    // After this loop, timeZoneToUse holds the zone of the last non-null log
                    // processed, the oldest one. All later minutes-since-midnight figures in the
                    // shift code use that zone. The driver setting applies only when no log is
                    // processed.
                    timeZoneToUse = allLogsInCycle.get(i)!!.timeZone

                    val pendingEvents = getPendingEvents(allLogsInCycle.get(i)!!.eventsOrNew)
                    temporaryLastEvent = 0L
                    if (pendingEvents.size > 0) {
                        temporaryLastEvent = pendingEvents.get(0).readStartTime()
                        for (j in 0..(pendingEvents.size - 1)) {
                            if (pendingEvents.get(j).readEndTime() == 0L) {
                                // Open event: walk back to where the current period began
                                var lastStartTimeOrNew = pendingEvents.get(j).readStartTime()
                                var sleeperAndDrivingTemp = 0
                                var drivingTemp = 0
                                if (j > 0) {
                                    // This walks back from the event before the open one until a
                                    // primary duty event, and the start time moves back with each
                                    // step. The event at j - 1 is never added as driving.
                                    for (z in j - 1 downTo -1 + 1) {
                                        if (isPrimaryDutyCode(pendingEvents.get(z).readEventType())) {
                                            break
                                        }
                                        lastStartTimeOrNew = pendingEvents.get(z).readStartTime()
                                        if (z != j - 1 && (pendingEvents.get(z).readEventType() == RealmHelper.getEventTypeCode(2))) {
                                            drivingTemp += pendingEvents.get(z).readDuration()
                                        } else {
                                            // A driving run shorter than 420 minutes (7 hours) is
                                            // dropped when a non-driving event interrupts it. A
                                            // run of 450 minutes is kept and subtracted later.
                                            if (drivingTemp < 420) {
                                                drivingTemp = 0
                                            }
                                        }
                                        if (z == 0) {
                                            if (i + 1 < allLogsInCycle.size) {
                                                // Continuing from the first event of log i into the
                                                // end of log i + 1 means the list runs newest first.
                                                // Index 0 is the current log and i + 1 is the day
                                                // before.
                                                val sevenDaysPendingEvents = getPendingEvents(allLogsInCycle.get(i + 1)!!.eventsOrNew)
                                                if (sevenDaysPendingEvents.size > 0) {
                                                    // This walks the previous day from its last event
                                                    // and stops at types 13, 14 or 32. Every duration
                                                    // passed, including driving, is added to the tail.
                                                    for (v in sevenDaysPendingEvents.size - 1 downTo -1 + 1) {
                                                        val modeAndStatus = sevenDaysPendingEvents.get(v).readEventType()
                                                        if (modeAndStatus == 13 || modeAndStatus == 14 || modeAndStatus == 32) {
                                                            break
                                                        }
                                                        if ((sevenDaysPendingEvents.get(v).readEventType() == RealmHelper.getEventTypeCode(2))) {
                                                            drivingTemp += sevenDaysPendingEvents.get(v).readDuration()
                                                        } else {
                                                            if (drivingTemp < 420) {
                                                                drivingTemp = 0
                                                            }
                                                        }
                                                        sleeperAndDrivingTemp += sevenDaysPendingEvents.get(v).readDuration()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // The open event is the first of the day, so the walk starts
                                    // directly in the previous log.
                                    if (i + 1 < allLogsInCycle.size) {
                                        val sevenDaysPendingEvents = getPendingEvents(allLogsInCycle.get(i + 1)!!.eventsOrNew)
                                        if (sevenDaysPendingEvents.size > 0) {
                                            for (v in sevenDaysPendingEvents.size - 1 downTo -1 + 1) {
                                                val modeAndStatus = sevenDaysPendingEvents.get(v).readEventType()
                                                if (modeAndStatus == 13 || modeAndStatus == 14 || modeAndStatus == 32) {
                                                    break
                                                }

                                                if ((sevenDaysPendingEvents.get(v).readEventType() == RealmHelper.getEventTypeCode(2))) {
                                                    drivingTemp += sevenDaysPendingEvents.get(v).readDuration()
                                                } else {
                                                    if (drivingTemp < 420) {
                                                        drivingTemp = 0
                                                    }
                                                }
                                                sleeperAndDrivingTemp += sevenDaysPendingEvents.get(v).readDuration()
                                            }
                                        }
                                    }
                                }
                                // This is the minutes since the current period began, plus the
                                // previous day's tail, minus any driving run of 7 hours or more.
                                // For example, an open event 90 minutes old with a 30-minute tail
                                // gives 120. The millisecond span is narrowed to Int before
                                // dividing, so it must stay under about 24.8 days. When several
                                // events are open, the last one processed sets the value.
                                nrOfLimitSevenDays = (System.currentTimeMillis() - lastStartTimeOrNew).toInt() / (60 * 1000) + sleeperAndDrivingTemp
                                if (drivingTemp >= 420) {
                                    nrOfLimitSevenDays -= drivingTemp
                                }
                            }

                            val eventType = pendingEvents.get(j).readEventType()
                            if (eventType == 14 || eventType == 32) {
                                var duration = 0
                                duration = if (pendingEvents.get(j).readEndTime() == 0L) {
                                    (System.currentTimeMillis() - pendingEvents.get(j).readStartTime()).toInt() / (60 * 1000)
                                } else {
                                    // A closed event that started before the cycle start is left
                                    // out, and continue moves to the next event. Open events are
                                    // always counted up to now.
                                    if (pendingEvents.get(j).readStartTime() < startTimeOfCycle) {
                                        continue
                                    }
                                    pendingEvents.get(j).readDuration()
                                }
                                onDutyTime += duration
                            } else {
                                if ((pendingEvents.get(j).readEventType() == RealmHelper.getEventTypeCode(3))) {
                                    var duration = 0
                                    duration = if (pendingEvents.get(j).readEndTime() == 0L) {
                                        (System.currentTimeMillis() - pendingEvents.get(j).readStartTime()).toInt() / (60 * 1000)
                                    } else {
                                        if (pendingEvents.get(j).readStartTime() < startTimeOfCycle) {
                                            continue
                                        }
                                        pendingEvents.get(j).readDuration()
                                    }
                                    drivingTime += duration
                                }
                            }
                        }
                    }

                    if (pendingEvents.size > 0) {
                        // When the day's first event starts at 12:00 AM in the log's zone, nothing
                        // carried over is added and the next log follows.
                        if (DateUtils.formatTime12h(pendingEvents.get(0).readStartTime(), timeZoneToUse) == "12:00 AM") {
                            continue
                        }
                    }

                    // The status carried over from the previous day counts up to the first event of this day
                    if (allLogsInCycle.get(i)!!.getLastIdEventOrNew() != 0L) {
                        val pendingEvent = d_2.W(
                            allLogsInCycle.get(i)!!.getLastIdEventOrNew(),
                            realm
                        )

                        if (pendingEvent != null) {
                            if (pendingEvent.readEventType() == RealmHelper.getEventTypeCode(3)) {
                                val tempDrivingTime: Int
                                // temporaryLastEvent 0 means log i has no events. An earlier log
                                // then counts a full 1440 minutes under the carried status.
                                // Otherwise the carried status counts from midnight to the first
                                // event, for example 390 minutes for a first event at 06:30.
                                tempDrivingTime = if (temporaryLastEvent == 0L) {
                                    if (i != 0) {
                                        // 24 * 60 = 1440 minutes for a whole day spent in the
                                        // carried status.
                                        drivingTime += 24 * 60
                                        continue
                                    } else {
                                        DateUtils.getMinutesSinceMidnight(0L, timeZoneToUse)
                                    }
                                } else {
                                    (temporaryLastEvent - DateUtils.getStartOfDay(
                                        temporaryLastEvent,
                                        timeZoneToUse
                                    )).toInt() / (60 * 1000)
                                }
                                drivingTime += tempDrivingTime
                            } else {
                                val pendingEventType = pendingEvent.readEventType()
                                if (pendingEventType == 14 || pendingEventType == 32) {
                                    val tempOnDutyTime: Int
                                    tempOnDutyTime = if (temporaryLastEvent == 0L) {
                                        if (i != 0) {
                                            onDutyTime += 24 * 60
                                            continue
                                        } else {
                                            DateUtils.getMinutesSinceMidnight(0L, timeZoneToUse)
                                        }
                                    } else {
                                        (temporaryLastEvent
                                                - DateUtils.getStartOfDay(temporaryLastEvent, timeZoneToUse)).toInt() / (60 * 1000)
                                    }
                                    onDutyTime += tempOnDutyTime
                                }
                            }
                        }
                    }
                }
            }

            // A nonzero trip flag turns on the split-break pairing below.
            if (orientationType == DebugLog.getDutyCode(12) || orientationType == DebugLog.getDutyCode(11)) {
                tripDrivingTimeWithoutBreak = 1
            } else {
                tripDrivingTimeWithoutBreak = 0
            }

            //  Events of the last 60 hours
            var storeTypeForCurrentCycleDate = d_2.X(realm, driverId, System.currentTimeMillis() - 216000000)
            var breakEnabled: Int
            var shiftStartTime: Long
            if (storeTypeForCurrentCycleDate.size > 0) {
                var splitBreakTaken = false
                breakEnabled = 0
                var counterDrivingBreakReference = 0
                var nonDrivingBreak = 0
                var drivingBreak = 0
                var permittedDrivingReferenceTime = 0
                var shortBreakPending = false
                var shortBreakDuration = 0
                var breakPairComplete = false
                var longBreakFirst = false
                var lastShortBreakDuration = 0
                var lastLongBreakDuration = 0
                var pendingShortBreakDuration = 0
                shiftStartTime = 0L
                var idCurrentDrivingBreak = 0L
                var endOfLongBreak = 0L
                var endOfShortBreak = 0L

                for (j in 0..(storeTypeForCurrentCycleDate.size - 1)) {
                    if (storeTypeForCurrentCycleDate.get(j) == null) continue
                    var duration = storeTypeForCurrentCycleDate.get(j)!!.readDuration()
                    // An open event counts from its start to now.
                    if (storeTypeForCurrentCycleDate.get(j)!!.readEndTime() == 0L) {
                        duration =
                            (System.currentTimeMillis() - storeTypeForCurrentCycleDate.get(j)!!
                                .readStartTime()).toInt() / (60 * 1000)
                    }

                    val eventType = storeTypeForCurrentCycleDate.get(j)!!.readEventType()
                    // Before a shift starts, off-duty types 11, 12 and 31 go to this branch and
                    // are skipped. They only build up break time once breakEnabled is 1.
                    if (eventType != 11 && eventType != 12 && eventType != 31 || breakEnabled == 0) {
                        // Only driving and on-duty events start the shift and end a running break
                        val workType = storeTypeForCurrentCycleDate.get(j)!!.readEventType()
                        if (workType != 14 && workType != 32) {
                            if (storeTypeForCurrentCycleDate.get(j)!!
                                    .readEventType() != RealmHelper.getEventTypeCode(3)
                            ) {
                                continue
                            }
                        }
                        if (breakEnabled == 0) {
                            shiftStartTime = storeTypeForCurrentCycleDate.get(j)!!.readStartTime()
                            breakEnabled = 1
                        }
                        nonDrivingBreak = 0
                        drivingBreak = 0
                        permittedDrivingReferenceTime = 0
                    } else {
                        nonDrivingBreak += duration
                        drivingBreak += duration
                        if (storeTypeForCurrentCycleDate.get(j)!!
                                .readEventType() == RealmHelper.getEventTypeCode(2)
                        ) {
                            permittedDrivingReferenceTime += duration
                            // j is at least 1 here. breakEnabled starts at 0, so index 0 always
                            // takes the first branch. Because of that, reading j - 1 cannot go
                            // below the list.
                            if ((storeTypeForCurrentCycleDate.get(j)!!
                                    .readEventType() == storeTypeForCurrentCycleDate.get(j - 1)!!
                                    .readEventType())
                            ) {
                                if (permittedDrivingReferenceTime >= 420) {
                                    // Once a run of code-2 breaks reaches 420 minutes, its running
                                    // total is added on each further event. At the last event of
                                    // the run, with the trip flag set, the counter is overwritten
                                    // by the run total. For example, runs of 450 then 100 add 450
                                    // and then 550, giving 1000, which the overwrite brings back
                                    // to 550.
                                    counterDrivingBreakReference += permittedDrivingReferenceTime
                                    if (!(j < storeTypeForCurrentCycleDate.size - 1
                                                && storeTypeForCurrentCycleDate.get(j)!!
                                            .readEventType() == storeTypeForCurrentCycleDate.get(j + 1)!!
                                            .readEventType())
                                    ) {
                                        if (tripDrivingTimeWithoutBreak != 0
                                            && permittedDrivingReferenceTime >= 420
                                        ) {
                                            counterDrivingBreakReference =
                                                permittedDrivingReferenceTime
                                        }
                                    }
                                }
                            } else {
                                if (duration >= 420) {
                                    counterDrivingBreakReference += duration
                                }
                            }
                            // This remembers the latest code-2 break, so the short-part check can
                            // skip it.
                            idCurrentDrivingBreak =
                                storeTypeForCurrentCycleDate.get(j)!!.readIdEvent()
                        } else {
                            if (storeTypeForCurrentCycleDate.get(j)!!
                                    .readEventType() == RealmHelper.getEventTypeCode(1)
                            ) {
                                if (storeTypeForCurrentCycleDate.get(j - 1)!!
                                        .readEventType() == RealmHelper.getEventTypeCode(2)
                                    && counterDrivingBreakReference != 0
                                    && counterDrivingBreakReference >= 420
                                    && drivingBreak > counterDrivingBreakReference
                                    && drivingBreak < 600
                                ) {
                                    // This stops a qualifying 7-hour code-2 part from also
                                    // counting toward drivingBreak. For example, a counter of 480
                                    // and a drivingBreak of 540 leave 60.
                                    drivingBreak -= counterDrivingBreakReference
                                }
                            }

                            // Any break event that is not code 2 ends the code-2 run.
                            permittedDrivingReferenceTime = 0
                        }

                        // Split sleeper pairing, checked at the last event of a run of equal types
                        run splitCheck@{
                            if (j < storeTypeForCurrentCycleDate.size - 1) {
                                if (storeTypeForCurrentCycleDate.get(j)!!
                                        .readEventType() == storeTypeForCurrentCycleDate.get(j + 1)!!
                                        .readEventType()
                                ) {
                                    return@splitCheck
                                }
                            }
                            // The long part of a split needs the trip flag and at least 420
                            // minutes of code-2 break. If a split part is already taken, this
                            // event completes the pair. Otherwise splitBreakTaken is set, except
                            // when a short part is pending and the counter plus that short part
                            // stays under 600.
                            if (tripDrivingTimeWithoutBreak != 0 && permittedDrivingReferenceTime >= 420) {
                                if (splitBreakTaken) {
                                    endOfShortBreak = storeTypeForCurrentCycleDate.get(j)!!
                                        .readEndTime()
                                    counterDrivingBreakReference = permittedDrivingReferenceTime
                                    lastLongBreakDuration = counterDrivingBreakReference
                                    breakPairComplete = true
                                    longBreakFirst = true
                                } else {
                                    if (shortBreakPending && (counterDrivingBreakReference == 0 || counterDrivingBreakReference + shortBreakDuration < 600)) {
                                        if (counterDrivingBreakReference + shortBreakDuration < 600 && breakPairComplete && !splitBreakTaken && shortBreakDuration != 0) {
                                            if (counterDrivingBreakReference >= 420) {
                                                splitBreakTaken = true
                                            }
                                            shortBreakPending = false
                                            breakPairComplete = false
                                        }
                                    } else {
                                        splitBreakTaken = true
                                    }
                                    endOfLongBreak =
                                        storeTypeForCurrentCycleDate.get(j)!!.readEndTime()
                                    lastLongBreakDuration = permittedDrivingReferenceTime
                                }
                            } else if (tripDrivingTimeWithoutBreak != 0 && drivingBreak >= 120) {
                                if (j > 0) {
                                    val previousIndex = j - 1
                                    if (storeTypeForCurrentCycleDate.get(previousIndex)!!
                                            .readEventType() == RealmHelper.getEventTypeCode(2)
                                    ) {
                                        if ((storeTypeForCurrentCycleDate.get(previousIndex)!!
                                                .readEventType() == storeTypeForCurrentCycleDate.get(j)!!
                                                .readEventType()) && splitBreakTaken
                                        ) {
                                            if (idCurrentDrivingBreak == storeTypeForCurrentCycleDate.get(
                                                    previousIndex
                                                )!!.readIdEvent()
                                            ) {
                                                return@splitCheck
                                            }
                                        }
                                    }
                                }

                                // While the next event is code 2 or code 1, the short part is left
                                // open and is judged at a later event.
                                if (j < storeTypeForCurrentCycleDate.size - 1) {
                                    val nextIndex = j + 1
                                    if (storeTypeForCurrentCycleDate.get(nextIndex)!!
                                            .readEventType() == RealmHelper.getEventTypeCode(2)
                                    ) {
                                        return@splitCheck
                                    }
                                    if (storeTypeForCurrentCycleDate.get(nextIndex)!!
                                            .readEventType() == RealmHelper.getEventTypeCode(1)
                                    ) {
                                        return@splitCheck
                                    }
                                }

                                if (!splitBreakTaken) {
                                    if (breakPairComplete) {
                                        if (!splitBreakTaken && lastShortBreakDuration != 0 && pendingShortBreakDuration != 0) {
                                            pendingShortBreakDuration = 0
                                        }
                                    } else if (lastLongBreakDuration == 0 && counterDrivingBreakReference + drivingBreak <= 600) {
                                        shortBreakPending = true
                                    }
                                }

                                // Without a pending short part, reaching 600 minutes together
                                // closes the pair. For example, a counter of 480 plus a break of
                                // 120 clears the counter.
                                if (!shortBreakPending) {
                                    if (counterDrivingBreakReference + drivingBreak >= 600) {
                                        counterDrivingBreakReference = 0
                                        breakPairComplete = true
                                    }
                                } else {
                                    pendingShortBreakDuration = drivingBreak
                                    shortBreakPending = true
                                    breakPairComplete = true
                                }
                                endOfShortBreak = storeTypeForCurrentCycleDate.get(j)!!
                                    .readEndTime()
                                shortBreakDuration = drivingBreak
                                lastShortBreakDuration = shortBreakDuration
                            }
                        }

                        // When the uninterrupted break reaches the limit from c_2.M for this rule
                        // and cargo type, all shift and split-break state clears. breakEnabled 0
                        // lets the next work event start a new shift.
                        if (nonDrivingBreak >= c_2.M(logCycleRule, orientationType)) {
                            splitBreakTaken = false
                            breakEnabled = 0
                            counterDrivingBreakReference = 0
                            nonDrivingBreak = 0
                            drivingBreak = 0
                            permittedDrivingReferenceTime = 0
                            shortBreakPending = false
                            shortBreakDuration = 0
                            breakPairComplete = false
                            lastShortBreakDuration = 0
                            lastLongBreakDuration = 0
                            pendingShortBreakDuration = 0
                            endOfLongBreak = 0L
                            endOfShortBreak = 0L
                        } else if (breakPairComplete && splitBreakTaken) {
                            // Both parts of a split break are done: the shift restarts at the end of one of them
                            val newLongBreakEnd: Long
                            if (!shortBreakPending) {
                                if (longBreakFirst) {
                                    newLongBreakEnd = endOfShortBreak
                                    shortBreakPending = false
                                    splitBreakTaken = true
                                    shortBreakDuration = 0
                                    breakPairComplete = false
                                    longBreakFirst = false
                                } else {
                                    newLongBreakEnd = endOfLongBreak
                                    shortBreakPending = true
                                    splitBreakTaken = false
                                    lastLongBreakDuration = 0
                                }
                            } else {
                                newLongBreakEnd = endOfLongBreak
                                endOfLongBreak = endOfShortBreak
                                shortBreakPending = false
                                breakPairComplete = false
                            }
                            // shiftStartTime must take endOfLongBreak before the next line
                            // overwrites it. In the pending branch, endOfShortBreak was moved into
                            // endOfLongBreak first, so the shift then starts at that end.
                            shiftStartTime = endOfLongBreak
                            endOfLongBreak = newLongBreakEnd
                        } else if (j < storeTypeForCurrentCycleDate.size - 1) {
                            val idEvent = storeTypeForCurrentCycleDate.get(j)!!.readIdEvent()
                            // This handles the previous day's last event when
                            // RealmHelper.isSameDayLogTime reports false for the next event's
                            // start. If the next event is not off duty, the break counters clear,
                            // and the split counters are kept while a split part is taken.
                            // Otherwise, the minutes from midnight to the next event are added to
                            // the break, for example 300 plus 120 to reach 420. That total may
                            // then end the shift.
                            if (idEvent == allLogsInCycle.get(0)!!.getLastIdEventOrNew()
                                && j < storeTypeForCurrentCycleDate.size - 1
                            ) {
                                val nextIndex = j + 1
                                val nextStartTime = storeTypeForCurrentCycleDate.get(nextIndex)!!
                                    .readStartTime()
                                if ((!(RealmHelper.isSameDayLogTime(
                                        (allLogsInCycle.get(0))!!,
                                        "allLogsInCycle[0]!!.timeZone",
                                        nextStartTime,
                                        "12:00 AM"
                                    )))
                                ) {
                                    val nextEventType = storeTypeForCurrentCycleDate.get(nextIndex)!!
                                        .readEventType()
                                    if (nextEventType != 11 && nextEventType != 12 && nextEventType != 31) {
                                        if (!splitBreakTaken) {
                                            permittedDrivingReferenceTime = 0
                                        }

                                        if (!splitBreakTaken) {
                                            counterDrivingBreakReference = 0
                                        }

                                        drivingBreak = 0
                                    } else {
                                        drivingBreak = DateUtils.getMinutesSinceMidnight(
                                            storeTypeForCurrentCycleDate.get(nextIndex)!!
                                                .readStartTime(), timeZoneToUse
                                        ) + drivingBreak
                                        if (breakPairComplete && splitBreakTaken || drivingBreak >= c_2.M(
                                                logCycleRule,
                                                orientationType
                                            )
                                        ) {
                                            splitBreakTaken = false
                                            breakEnabled = 0
                                            drivingBreak = 0
                                            permittedDrivingReferenceTime = 0
                                            shortBreakDuration = 0
                                            breakPairComplete = false
                                            lastLongBreakDuration = 0
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                breakEnabled = 0
                shiftStartTime = 0L
            }

            if (breakEnabled != 0) {
                // A stored last shift start takes precedence over the one derived from the 60-hour
                // scan.
                val dataForMovementLastSavedUpdate = if (driverSettingsHelper.lastStartShiftTime != 0L) driverSettingsHelper.lastStartShiftTime else shiftStartTime

                storeTypeForCurrentCycleDate =
                    d_2.X(realm, driverId, dataForMovementLastSavedUpdate)
                if ((storeTypeForCurrentCycleDate.size > 0)) {
                    shiftDrivingTime = 0
                    shiftOnDutyTime = 0
                    var onDutyTimeSmall = 0
                    for (y in 0..(storeTypeForCurrentCycleDate.size - 1)) {
                        if (storeTypeForCurrentCycleDate.get(y) == null) continue
                        var duration = 0
                        duration = if ((storeTypeForCurrentCycleDate.get(y)!!.readEndTime() == 0L)) {
                            (System.currentTimeMillis() - storeTypeForCurrentCycleDate.get(y)!!
                                .readStartTime()).toInt() / (60 * 1000)
                        } else {
                            storeTypeForCurrentCycleDate.get(y)!!.readDuration()
                        }

                        val eventType = storeTypeForCurrentCycleDate.get(y)!!.readEventType()
                        if (eventType == 14 || eventType == 32) {
                            shiftOnDutyTime += duration
                            onDutyTimeSmall += duration
                            // For the previous day's last event, the gap from midnight to the next
                            // event's start is added on top of its duration. When it is the last
                            // event, the DateUtils value for 0L is added instead.
                            if (storeTypeForCurrentCycleDate.get(y)!!.readIdEvent()
                                == allLogsInCycle.get(0)!!.getLastIdEventOrNew()
                            ) {
                                if (y < storeTypeForCurrentCycleDate.size - 1) {
                                    if ((RealmHelper.isSameDayLogTime(
                                            allLogsInCycle.get(0)!!,
                                            "allLogsInCycle[0]!!.timeZone",
                                            storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                            "12:00 AM"
                                        ))
                                    ) {
                                    } else {
                                        shiftOnDutyTime += DateUtils.getMinutesSinceMidnight(
                                            storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                            timeZoneToUse
                                        )
                                    }
                                } else {
                                    shiftOnDutyTime += DateUtils.getMinutesSinceMidnight(
                                        0L,
                                        timeZoneToUse
                                    )
                                }
                            }

                            // After 30 minutes of on-duty or off-duty time since the last driving
                            // event, the break countdown restarts at detectTime hours. For
                            // example, detectTime 8 gives 480, and 200 minutes of later driving
                            // leaves 280.
                            if (onDutyTimeSmall >= 30) {
                                alertTimerA = detectTime * 60
                            }
                        } else {
                            if (storeTypeForCurrentCycleDate.get(y)!!
                                    .readEventType() == RealmHelper.getEventTypeCode(3)
                            ) {
                                shiftDrivingTime += duration
                                shiftOnDutyTime += duration
                                // alertTimerA is never set at the start of the method. If the
                                // shift has no non-driving stretch of 30 minutes, driving keeps
                                // lowering the value left over from the previous call.
                                alertTimerA -= duration
                                if (storeTypeForCurrentCycleDate.get(y)!!.readIdEvent()
                                    == allLogsInCycle.get(0)!!.getLastIdEventOrNew()
                                ) {
                                    if (y < storeTypeForCurrentCycleDate.size - 1) {
                                        if ((RealmHelper.isSameDayLogTime(
                                                allLogsInCycle.get(0)!!,
                                                "allLogsInCycle[0]!!.timeZone",
                                                storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                                "12:00 AM"
                                            ))
                                        ) {
                                        } else {
                                            shiftDrivingTime += DateUtils.getMinutesSinceMidnight(
                                                storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                                timeZoneToUse
                                            )
                                            shiftOnDutyTime += DateUtils.getMinutesSinceMidnight(
                                                storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                                timeZoneToUse
                                            )
                                            alertTimerA -= DateUtils.getMinutesSinceMidnight(
                                                storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                                timeZoneToUse
                                            )
                                        }
                                    } else {
                                        shiftDrivingTime += DateUtils.getMinutesSinceMidnight(0L, timeZoneToUse)
                                        shiftOnDutyTime += DateUtils.getMinutesSinceMidnight(0L, timeZoneToUse)
                                        alertTimerA -= DateUtils.getMinutesSinceMidnight(0L, timeZoneToUse)
                                    }
                                }
                                onDutyTimeSmall = 0
                            } else {
                                val offDutyType = storeTypeForCurrentCycleDate.get(y)!!.readEventType()
                                if (offDutyType == 11 || offDutyType == 12 || offDutyType == 31) {
                                    // Off-duty time inside the shift also uses up the on-duty
                                    // window.
                                    shiftOnDutyTime += duration
                                    onDutyTimeSmall += duration
                                    if (storeTypeForCurrentCycleDate.get(y)!!.readIdEvent()
                                        == allLogsInCycle.get(0)!!.getLastIdEventOrNew()
                                    ) {
                                        if (y < storeTypeForCurrentCycleDate.size - 1) {
                                            if ((RealmHelper.isSameDayLogTime(
                                                    allLogsInCycle.get(0)!!,
                                                    "allLogsInCycle[0]!!.timeZone",
                                                    storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                                    "12:00 AM"
                                                ))
                                            ) {
                                            } else {
                                                shiftOnDutyTime += DateUtils.getMinutesSinceMidnight(
                                                    storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                                    timeZoneToUse
                                                )
                                            }
                                        } else {
                                            shiftOnDutyTime += DateUtils.getMinutesSinceMidnight(
                                                0L,
                                                timeZoneToUse
                                            )
                                        }
                                    }

                                    if ((onDutyTimeSmall >= 30)) {
                                        alertTimerA = detectTime * 60
                                    }
                                }
                            }
                        }
                    }
                } else {
                    shiftDrivingTime = 0
                    shiftOnDutyTime = 0
                }
            } else {
                shiftDrivingTime = 0
                shiftOnDutyTime = 0
            }
        } else {
            shiftDrivingTime = 0
            shiftOnDutyTime = 0
            drivingTime = 0
            onDutyTime = 0
            nrOfLimitSevenDays = 0
        }

        // This is the cycle minutes left. For example, a 70-hour cycle with 3000 minutes used
        // leaves 4200 - 3000 = 1200.
        alertTimerB = cycleAvailable * 60 - (onDutyTime + drivingTime)
        var isTypeOffOn = false

        if (cycleUsed == 11
            || cycleUsed == 12
            || cycleUsed == 31
        ) {
            isTypeOffOn = true
        }

        val minutesInBreak = if (isTypeOffOn) nrOfLimitSevenDays else 0
        // isTypeOffOn changes meaning here. It becomes true when the current off-duty stretch is
        // under 120 minutes, which also holds when the status is not off duty, because
        // minutesInBreak is then 0.
        isTypeOffOn = minutesInBreak < 120

        // A nonzero d_2.h0 result for log 0's vehicles marks a reset in the current log.
        val resetInCurrentLog: Boolean = if (allLogsInCycle.size > 0) {
            (d_2.h0(allLogsInCycle[0]!!.vehicles, realm) != 0L)
        } else {
            false
        }

        var resetTimeInPreviousLog = 0L
        var resetInPreviousLog = false
        if (!resetInCurrentLog && allLogsInCycle.size > 1) {
            resetTimeInPreviousLog = d_2.h0(allLogsInCycle[1]!!.vehicles, realm)
            resetInPreviousLog = (resetTimeInPreviousLog != 0L)
        }

        // A reset in the previous log only counts when no 10 hours off duty followed it
        if (resetInPreviousLog && resetTimeInPreviousLog != 0L) {
            if (allLogsInCycle.size > 1) {
                val storeThatArrive = d_2.X(realm, driverId, resetTimeInPreviousLog)
                if (storeThatArrive.isNotEmpty()) {
                    var temporaryDrivingBreak = 0
                    var duration = 0
                    for (y in 0..(storeThatArrive.size - 1)) {
                        // Only consecutive types 11, 12 and 31 build the stretch, and any other
                        // type restarts it. Once any stretch reaches 600 minutes, the flag stays
                        // cleared.
                        val eventType = storeThatArrive.get(y)!!.readEventType()
                        if (eventType == 11
                            || eventType == 12
                            || eventType == 31
                        ) {
                            if (storeThatArrive.get(y)!!.readEndTime() == 0L) {
                                duration =
                                    (System.currentTimeMillis() - storeThatArrive.get(y)!!
                                        .readStartTime()).toInt() / (60 * 1000)
                            } else {
                                duration = storeThatArrive.get(y)!!.readDuration()
                            }
                            temporaryDrivingBreak += duration

                            if (temporaryDrivingBreak >= 600) {
                                resetInPreviousLog = false
                            }
                        } else {
                            temporaryDrivingBreak = 0
                        }
                    }
                }
            }
        }

        val maximumElapsedTimeOfDrivingLeft: Int
        // A reset leaves no on-duty window. A stored extension adds to the window, and so does a
        // stored two-hour value when the break is short or that value exceeds it. Otherwise the
        // break is taken off the shift time. For example, 840 - (600 - 150) = 390.
        if (resetInCurrentLog || resetInPreviousLog) {
            maximumElapsedTimeOfDrivingLeft = 0
        } else {
            if (driverSettingsHelper.oldTimeFromSevenHours > 0) {
                maximumElapsedTimeOfDrivingLeft =
                    driverSettingsHelper.oldTimeFromSevenHours + maxHoursOn - shiftOnDutyTime
            } else {
                if (driverSettingsHelper.oldTimeFromTwoHours != 0) {
                    if (isTypeOffOn) {
                        maximumElapsedTimeOfDrivingLeft =
                            driverSettingsHelper.oldTimeFromTwoHours + maxHoursOn - shiftOnDutyTime
                    } else {
                        if (driverSettingsHelper.oldTimeFromTwoHours > minutesInBreak) {
                            maximumElapsedTimeOfDrivingLeft =
                                driverSettingsHelper.oldTimeFromTwoHours + maxHoursOn - shiftOnDutyTime
                        } else {
                            shiftOnDutyTime -= minutesInBreak
                            // shiftOnDutyTime itself is lowered by the break, not only this
                            // result.
                            maximumElapsedTimeOfDrivingLeft = maxHoursOn - shiftOnDutyTime
                        }
                    }
                } else {
                    if (!isTypeOffOn) {
                        shiftOnDutyTime -= minutesInBreak
                    }
                    maximumElapsedTimeOfDrivingLeft = maxHoursOn - shiftOnDutyTime
                }
            }
        }
        alertTimerC = maximumElapsedTimeOfDrivingLeft

        val maximumTimeDriverToHaveLeft: Int
        if (allLogsInCycle.size > 0) {
            // A nonzero d_2.f0 result for log 0's vehicles leaves no driving time.
            if (d_2.f0(allLogsInCycle[0]!!.vehicles, realm) != 0L) {
                maximumTimeDriverToHaveLeft = 0
            } else {
                maximumTimeDriverToHaveLeft = maxDrivingTime - shiftDrivingTime
            }
        } else {
            maximumTimeDriverToHaveLeft = maxDrivingTime - shiftDrivingTime
        }

        alertTimerD = maximumTimeDriverToHaveLeft

        // After these caps, every timer is at most alertTimerB, D is at most C, and alertTimerA
        // ends as the smallest of the four. For example, A 480, B 300, C 500 and D 400 all end at
        // 300.
        if (alertTimerB < alertTimerA) {
            alertTimerA = alertTimerB
        }
        if (alertTimerB < alertTimerD) {
            alertTimerD = alertTimerB
        }
        if (alertTimerB < alertTimerC) {
            alertTimerC = alertTimerB
        }
        if (alertTimerC < alertTimerA) {
            alertTimerA = alertTimerC
        }
        if (alertTimerC < alertTimerD) {
            alertTimerD = alertTimerC
        }
        if (alertTimerD < alertTimerA) {
            alertTimerA = alertTimerD
        }
    }

}
