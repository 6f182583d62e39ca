package app.logs

import android.os.Build
import android.text.InputFilter
import android.view.View
import android.widget.EdgeEffect
import builder.BuilderContext
import checksum.EventChecksum
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import editingStart.EdgeEffectApi21
import editingStart.EdgeEffectApi31
import app.event.Event
import app.event.LogBase
import event.Vehicle
import helpers.LogHelper
import io.realm.N_2
import io.realm.P_2
import io.realm.d_2
import io.realm.j_2
import io.realm.o_2
import io.realm.w_2
import io.realm.x_2
import io.realm.y_2
import io.realm.internal.OsObjectStore
import io.realm.internal.Util
import java.io.Serializable

abstract class EventLogUtils {
    companion object {
        @JvmStatic
        fun toEventModel(event: Event?): EventModel? {
            if (event == null) return null

            // A missing userId, signatureName, signature or signaturePathUrl becomes "". Missing
            // flags become false, and a missing createdFrom becomes "android". The literal false
            // is sent for every event.
            return EventModel(
                event.idLog,
                event.idEvent,
                event.referenceId,
                event.eventType,
                event.useWaitingTimeException,
                event.idVehicle,
                event.userId ?: "",
                event.createdBy,
                event.startTime,
                event.endTime,
                event.duration,
                event.sequenceNumber,
                event.originCode,
                event.statusCode,
                event.diagnosticCode,
                event.malfunctionIndicatorStatus,
                event.dataDiagnosticIndicatorStatus,
                event.eventDataCheckValue,
                event.odometer,
                event.accumulatedVehicleMiles,
                event.distanceSinceLastCoord,
                event.totalEngineHours,
                event.elapsedEngineHours,
                event.longitude,
                event.latitude,
                event.textLocation,
                event.note,
                event.fromUnidentifiedAccount ?: false,
                event.waitingCoDriverApproval ?: false,
                event.createdFrom ?: "android",
                event.current,
                false,
                event.signatureName ?: "",
                event.signature ?: "",
                event.signaturePathUrl ?: ""
            )
        }

        @JvmStatic
        fun Serializable?.toLongArray(): LongArray? {
            // An IntArray is widened into a new LongArray, but a LongArray comes back as the same
            // instance, so writes to the result reach the caller's array. Anything else, including
            // null, gives null.
            return when (this) {
                is IntArray -> LongArray(size) { this[it].toLong() }
                is LongArray -> this
                else -> null
            }
        }

        @JvmStatic
        fun copyOrUpdate(handle: d_2, obj: N_2): N_2? {
            val realm = handle as w_2
            val mediator = realm.j.i
            val className = mediator.j(Util.a(obj.javaClass))
            // If the class already has an entry in the object store, the object goes through T;
            // otherwise it goes through S.
            if (OsObjectStore.b(realm.l, className) != null) {
                return realm.T(obj)
            }
            else {
                return realm.S(obj)
            }
        }

        @JvmStatic
        fun copyDynamicObjectToRealm(handle: d_2, obj: y_2): y_2 {
            val value = obj.a
            // Only OBJECT values are copied; every other kind is returned unchanged at the end.
            if (value.b == x_2.OBJECT) {
                val typeName = value.c()

                val realmObject = obj.a.d(typeName) as N_2
                if (realmObject is io.realm.internal.w_2) {
                    if (realmObject is j_2) {
                        val objectRealm = realmObject.h.d as d_2
                        if (objectRealm === handle) {
                            // Just return the object back if it's the same Realm
                            return obj
                        }

                        // Any j_2 object not already in handle is rejected either way; comparing i
                        // only decides which exception and message are thrown.
                        if (handle.i == objectRealm.i) {
                            throw IllegalArgumentException("Cannot copy DynamicRealmObject between Realm instances.")
                        } else {
                            throw IllegalStateException("Cannot copy an object to a Realm instance created in another thread.")
                        }
                    }

                    // Embedded types are rejected before the configuration check, so even an
                    // object from handle's own configuration is refused if its type is embedded.
                    if (handle.N().d(typeName).b.m()) {
                        throw IllegalArgumentException("Embedded objects are not supported by RealmAny.")
                    }

                    // An object whose configuration c equals handle's is accepted only when it
                    // comes from handle itself; otherwise it falls through to the copy below.
                    if (realmObject.a().c != null && (realmObject.a().d as d_2).j.c
                            .equals(handle.j.c)
                    ) {
                        // same RealmConfiguration
                        if (handle !== realmObject.a().d as d_2) {
                            throw IllegalArgumentException("Cannot copy an object from another Realm instance.")
                        }
                        // else the object is in the same Realm. Don't copy but just return the object.
                        return obj
                    }
                }
                val copied = copyOrUpdate(handle, realmObject)
                // A null copy result is wrapped as o_2, never as P_2, so this method never returns
                // null.
                return y_2(if (copied == null) o_2() else P_2(copied))
            }

            return obj
        }


        @JvmStatic
        fun onEdgePull(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            val consumed: Float
            if (Build.VERSION.SDK_INT >= 31) {
                // From API 31 the effect reports how much of the pull it actually consumed, which
                // can be less than deltaDistance.
                consumed = EdgeEffectApi31.onPullDistance(effect, deltaDistance, displacement)
            } else {
                // Older platforms only apply the pull, so the whole delta counts as consumed
                EdgeEffectApi21.onPull(effect, deltaDistance, displacement)
                consumed = deltaDistance
            }
            return consumed
        }

        @JvmStatic
        fun buildEngineEvent(
            realm: w_2,
            log: LogBase,
            userId: String,
            driverId: String,
            prefs: DriverSettingsStore,
            timeMillis: Long
        ): Event? {
            val eventStringBuilder = StringBuilder()

            var unitNumberStr = "1"
            // The unit number is the 1-based position of the current vehicle in the log's list.
            // For example, a match at index 2 gives "3". The last match wins, and it stays "1"
            // when the list is empty or nothing matches.
            if (log.vehiclesOrNew != null && log.getVehiclesOrNew().count() > 0) {
                for (i in 0 until log.getVehiclesOrNew().count()) {
                    if (log.getVehiclesOrNew().elementAt(i) != null && prefs.getCurrentVehicleId() == (LogHelper.vehicleAt(
                            log,
                            i
                        ) as Vehicle).idVehicle
                    ) {
                        unitNumberStr = "${i + 1}"
                    }
                }
            }

            val dstStartDates = TimeZoneUtils.dstStartDates

            val dateFormat = "MMddyy"
            val timeFormat = "HHmmss"
            val eventTimeStampDateStr =
                LogHelper.formatLogTime(log, "log.timeZone", timeMillis, dateFormat)
            val eventTimeStampTimeStr =
                LogHelper.formatLogTime(log, "log.timeZone", timeMillis, timeFormat)

            val originCode = "7"
            val statusCode = "1"
            // The check value is built from these fields in exactly this order, so reordering or
            // reformatting any of them changes checkDigit.
            EventChecksum.appendFields(
                eventStringBuilder,
                originCode,
                statusCode,
                eventTimeStampDateStr,
                eventTimeStampTimeStr,
                prefs.getCurrentOdometer(),
                prefs.getCurrentTotalEngineHours(),
                prefs.getCurrentLatitude(),
                prefs.getCurrentLongitude(),
                unitNumberStr,
                driverId
            )

            // The new sequence number is saved before the event is built, so the counter still
            // advances if a later step throws.
            val sequenceNumber = prefs.getSequenceNumber() + 1

            prefs.setSequenceNumber(sequenceNumber)

            val logId: Long = log.idLog
            val vehicleId = prefs.getCurrentVehicleId()
            val location = prefs.getCurrentLocation()
            val longitude = prefs.getCurrentLongitude()
            val latitude = prefs.getCurrentLatitude()

            val eventDataChkValue = eventStringBuilder.toString()
            // The stored check value is computed from the concatenated fields, not the raw string
            // itself.
            val checkDigit = EventChecksum.calculate(eventDataChkValue)
            val odometerValue = prefs.getCurrentOdometer()
            val latestAccumulatedVehicleMilesValue =
                prefs.getCurrentAccumulatedVehicleMiles()
            val latestDistanceSinceLastCoordValue =
                prefs.getCurrentDistanceSinceLastCoordinate()
            val currentTotalEngineHoursValue = prefs.getCurrentTotalEngineHours()
            val currentElapsedEngineHoursValue =
                prefs.getCurrentElapsedEngineHours()
            val dailyLogId = "Android_auto_engine_sync"
            val eventTimeZoneStr: String = log.timeZone

            // Arguments are positional. driverId lands in createdBy, eventType is 71, and start
            // and end are both timeMillis, so durationInSeconds comes out 0.
            return createEvent(
                realm,
                logId,
                0L,
                0L,
                userId,
                driverId,
                vehicleId,
                sequenceNumber,
                71,
                false,
                timeMillis,
                timeMillis,
                0,
                "",
                location,
                longitude,
                latitude,
                1,
                1,
                "E",
                1,
                0,
                checkDigit,
                odometerValue,
                latestAccumulatedVehicleMilesValue,
                latestDistanceSinceLastCoordValue,
                currentTotalEngineHoursValue,
                currentElapsedEngineHoursValue,
                false,
                dailyLogId,
                eventTimeZoneStr,
                false,
                false
            )
        }

        @JvmStatic
        fun createEvent(
            realm: w_2?,
            idLog: Long,
            idEvent: Long,
            referenceId: Long,
            userId: String,
            createdBy: String,
            idVehicle: Long,
            sequenceNumber: Int,
            eventType: Int,
            useWaitingTimeException: Boolean,
            startTime: Long,
            endTime: Long,
            duration: Int,
            note: String,
            textLocation: String,
            longitude: String,
            latitude: String,
            originCode: Int,
            statusCode: Int,
            diagnosticCode: String,
            malfunctionIndicatorStatus: Int,
            dataDiagnosticIndicatorStatus: Int,
            eventDataCheckValue: String,
            odometer: Long,
            accumulatedVehicleMiles: Int,
            distanceSinceLastCoord: Int,
            totalEngineHours: Float,
            elapsedEngineHours: Float,
            sync: Boolean,
            createdFrom: String?,
            timeZone: String,
            fromUnidentifiedAccount: Boolean,
            waitingCoDriverApproval: Boolean,
        ): Event? {
            // With no realm, nothing is created and the caller gets null.
            if (realm == null)
                return null

            val event = realm.U(
                Event::class.java
            ) as Event
            event.idLog = idLog
            event.idEvent = idEvent
            event.referenceId = referenceId
            event.userId = userId
            event.createdBy = createdBy
            event.idVehicle = idVehicle
            event.sequenceNumber = sequenceNumber
            event.eventType = eventType
            event.useWaitingTimeException = useWaitingTimeException
            event.startTime = startTime
            event.endTime = endTime
            event.duration = duration

            // Whole seconds between start and end, zero when there is no end time
            if (endTime != 0L) {
                val millisPerSecond = 1000L
                // Each timestamp is truncated separately, not the difference. For example, a start
                // of 1999 ms and an end of 3001 ms give 3 - 1 = 2 seconds, although only 1002 ms
                // passed.
                event.durationInSeconds = endTime / millisPerSecond - startTime / millisPerSecond
            } else {
                event.durationInSeconds = 0L
            }

            event.note = note
            event.textLocation = textLocation
            event.longitude = longitude
            event.latitude = latitude
            event.originCode = originCode
            event.statusCode = statusCode
            event.diagnosticCode = diagnosticCode
            event.malfunctionIndicatorStatus = malfunctionIndicatorStatus
            event.dataDiagnosticIndicatorStatus = dataDiagnosticIndicatorStatus
            event.eventDataCheckValue = eventDataCheckValue
            event.odometer = odometer
            event.accumulatedVehicleMiles = accumulatedVehicleMiles
            event.distanceSinceLastCoord = distanceSinceLastCoord
            event.totalEngineHours = totalEngineHours
            event.elapsedEngineHours = elapsedEngineHours
            event.sync = sync
            event.createdFrom = createdFrom
            // New events are never marked current here, whatever the caller passes.
            event.current = false
            event.timeZone = timeZone
            event.fromUnidentifiedAccount = fromUnidentifiedAccount
            event.waitingCoDriverApproval = waitingCoDriverApproval
            return event
        }

        @JvmField
        var alertTimerB = 0
    }

    /**
     * By default every child maps to index 0.
     */
    open fun getViewIndex(child: View?): Int {
        return 0
    }

    /**
     * By default the starting index is 0.
     */
    open fun getDefaultIndex(): Int {
        return 0
    }

    abstract fun onViewPositionChanged(changedView: View?, left: Int, top: Int)

    abstract fun onViewReleased(releasedChild: View?, xVelocity: Float, yVelocity: Float)

    open fun onSizeHint(width: Int, height: Int) {}

    abstract fun setDragEnabled(enabled: Boolean)
    abstract fun setEdgeEnabled(enabled: Boolean)
    open fun onReset() {}
    open fun onViewAttached(view: View?, index: Int) {}
    abstract fun onResult(result: BuilderContext)

    abstract fun onError(error: Throwable)
    abstract fun setMaxCount(size: Int)

    abstract fun filterInputs(filters: Array<InputFilter?>?): Array<InputFilter?>?
    abstract fun canCaptureView(child: View, pointerId: Int): Boolean

    abstract fun clampHorizontal(child: View?, left: Int): Int
    abstract fun clampVertical(child: View?, top: Int): Int
}
