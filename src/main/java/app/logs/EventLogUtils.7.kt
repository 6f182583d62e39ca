package app.logs

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.widget.ImageView
import app.checksum.EventChecksum
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.event.Event
import app.event.LogBase
import app.event.LogEntry
import app.event.RankedItem
import app.event2.ChangeEventsEvent
import app.record.EventRecord
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.bumptech.glide.d_2
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults
import okio.Buffer
import okio.ByteString
import okio.Options
import org.greenrobot.eventbus.EventBus
import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.DurationUnit

/**
 * Entry points here read and write through the Realm instance the caller passes in; they do not
 * open or close it.
 */
object EventLogUtils {
  var alertTimerA = 0
  var alertTimerB = 0

  fun clearStaleEvents(context: Context, realmInstance: Realm): ArrayList<EventModel> {
    val eventsToSend = ArrayList<EventModel>()
    val ds = DriverSettingsStore(context)
    val currentDateTime = System.currentTimeMillis()
    var realmUserId = ds.driverUserId
    // When a co-driver token and user id are both set and the view is not the driver's, the
    // co-driver's ids are used instead of the driver's.
    if (ds.coDriverToken.isNotEmpty() && ds.coDriverUserId.isNotEmpty() && !ds.isDriverViewPerspective) realmUserId =
      ds.coDriverUserId
    var realmId = ds.driverId
    if (ds.coDriverToken.isNotEmpty() && ds.coDriverUserId.isNotEmpty() && !ds.isDriverViewPerspective) realmId =
      ds.coDriverId

    // Get all records from REALM where eventType=71 and code == "T"
    val staleRankedItems: RealmResults<Event> =
      realmInstance.where(Event::class.java)
        .e("userId", realmUserId)
        .c("statusCode", 1)
        .c("eventType", 71)
        .e("diagnosticCode", "T")
        .f()
    // One cleared event is built for each open event of type 71 with code "T". All of them share
    // one timestamp taken at the start of the call.
    if (staleRankedItems.size > 0) {

      // Create dataStream for EventChecksum
      val dataStream = StringBuilder()

      // Any exception ends the loop. Events built before it are still returned.
      try {
        for (r in staleRankedItems) {

          // Events whose log cannot be found are skipped without touching the sequence number.
          val log: LogBase = realmInstance.where(LogBase::class.java)
            .d("idLog", r.idLog)
            .g() ?: continue
          val eventsArray: RealmList<Event> = log.getEventsOrNew()
          realmInstance.b()

          r.sequenceNumber = 2
          // The stored sequence number is advanced once per cleared event, before the event is
          // built, so each new event gets a distinct value.
          val newSeq = ds.getSequenceNumber() + 1
          ds.setSequenceNumber(newSeq)
          var vehicleId = 1.toString()
          // This gives the 1-based position of the event's vehicle in the log, or "1" when none
          // matches. There is no break, so the last match wins.
          if (log.getVehiclesOrNew() != null && log.getVehiclesOrNew().size > 0) {
            for (i in 0 until log.getVehiclesOrNew().size) {
              if (log.getVehiclesOrNew().get(i) != null) if (r.idVehicle == log.getVehiclesOrNew()
                  .get(i).id
              ) vehicleId = (i + 1).toString()
            }
          }
          EventChecksum.appendFields(
            dataStream,
            7.toString(),
            2.toString(),
            TimeZoneUtils.formatDate(currentDateTime, "MMddyy", log.getTimeZoneOrCentral()),
            TimeZoneUtils.formatDate(currentDateTime, "HHmmss", log.getTimeZoneOrCentral()),
            ds.currentOdometer,
            ds.currentTotalEngineHours,
            ds.currentLatitude,
            ds.currentLongitude,
            vehicleId,
            realmId
          )

          // Create a new event object and send it to the API
          val eventObj: Event = createEvent(
            realm = realmInstance,
            idLog = r.idLog,
            idReference = 0,
            idEvent = r.idEvent,
            userId = realmUserId,
            createdBy = realmId,
            idVehicle = r.idVehicle,
            logKind = newSeq,
            eventType = 72,
            isEventVisible = false,
            actualModifiedAt = currentDateTime,
            createdAt = currentDateTime,
            updatedAt = 0,
            locationName = "Automatically cleared by system",
            locationTextDescription = ds.currentLocation,
            gpsLongitude = ds.currentLongitude,
            gpsLatitude = ds.currentLatitude,
            totalAccumulatedVehicleTime = 1,
            accumulatedDrivingHours = 1,
            diagnosticCode = r.diagnosticCode,
            originCode = 0,
            statusCode = 0,
            chksm = EventChecksum.computeChecksum(dataStream.toString()),
            odometer = ds.currentOdometer,
            accumulatedVehicleMiles = ds.currentAccumulatedVehicleMiles,
            distanceSinceLastCoord = ds.currentDistanceSinceLastCoordinate,
            totalEngineHours = ds.currentTotalEngineHours,
            elapsedEngineHours = ds.currentElapsedEngineHours,
            coDriving = false,
            note = "Android_auto",
            logTimeZone = log.getTimeZoneOrCentral(),
            alert = false,
            isManual = false
          )

          // Clear StringBuilder data for next use
          dataStream.delete(0, dataStream.length)
          // Only events that convert to a model are returned for sending. The Realm event is added
          // to the log either way.
          val rm: EventModel? = toEventModel(eventObj)
          if (rm != null) eventsToSend.add(rm)
          eventsArray.add(eventObj)
          log.setEvents(eventsArray)
          // REALM : commit transaction
          realmInstance.F()
        }
      } catch (ignore: Exception) {
      }
    }
    return eventsToSend
  }

  // Check if event type is 11, 12 or 31
  fun isSpecialEventType(eventType: Int): Boolean {
    return eventType == 11 || eventType == 12 || eventType == 31
  }

  /**
   * Each matching record is handled and posted on its own, so every ChangeEventsEvent carries at
   * most one event.
   */
  fun clearUnidentifiedEvents(context: Context, realmInstance: Realm) {
    val ds = DriverSettingsStore(context)
    val currentDateTime = System.currentTimeMillis()

    // Get all records from REALM where eventType=73
    val staleRankedItems: RealmResults<RankedItem> =
      realmInstance.where(RankedItem::class.java)
        .c("eventType", 73)
        .c("statusCode", 1).e("diagnosticCode", "5")
        .f()
    if (staleRankedItems.size > 0) {
      var realmUserId = ds.driverUserId
      if (ds.coDriverToken.isNotEmpty() && ds.coDriverUserId.isNotEmpty() && !ds.isDriverViewPerspective) realmUserId =
        ds.coDriverUserId
      var realmId = ds.driverId
      if (ds.coDriverToken.isNotEmpty() && ds.coDriverUserId.isNotEmpty() && !ds.isDriverViewPerspective) realmId =
        ds.coDriverId
      var realmTimeZone = ds.driverLogTimeZone
      if (ds.coDriverToken.isNotEmpty() && ds.coDriverUserId.isNotEmpty() && !ds.isDriverViewPerspective) realmTimeZone =
        ds.coDriverLogTimeZone
      for (r in staleRankedItems) {
        // The log is matched by user and by the record's creation day, formatted as "E, MMM d" in
        // the active driver's log time zone.
        val log: LogBase = realmInstance.where(LogBase::class.java)
          .e("userId", realmUserId)
          .e(
            "dateString",
            TimeZoneUtils.formatDate(r.createdAt, "E, MMM d", realmTimeZone)
          )
          .g() ?: continue

        // Keep track of all events saved on Realm to send them to the API later
        val eventsToSend = ArrayList<EventModel>()

        // Create dataStream for EventChecksum
        val dataStream = StringBuilder()
        val eventsArray: RealmList<Event> = log.getEventsOrNew()
        realmInstance.b()

        r.sequenceNumber = 2
        r.eventType = 74
        var depth: Int
        // When the record's vehicle is the current one, the stored sequence number is advanced.
        // Otherwise the value comes from d_2.t.
        if (r.updatedAt == ds.currentVehicleId) {
          depth = ds.getSequenceNumber() + 1
          ds.setSequenceNumber(depth)
        } else depth = d_2.t(r.updatedAt, realmInstance)
        // Position (1-based) of the record's vehicle in the log, "1" when not found
        var vehicleId = 1.toString()
        if (log.getVehiclesOrNew() != null && log.getVehiclesOrNew().size > 0) {
          for (i in 0 until log.getVehiclesOrNew().size) {
            if (log.getVehiclesOrNew().get(i) != null && r.updatedAt == (RealmHelper.vehicleAt(log, i) as LogEntry).id) {
              vehicleId = (i + 1).toString()
              break
            }
          }
        }
        EventChecksum.appendFields(
          dataStream,
          7.toString(),
          74.toString().substring(1, 2),
          RealmHelper.formatLogDate(log, "log.timeZone", currentDateTime, "MMddyy"),
          RealmHelper.formatLogDate(log, "log.timeZone", currentDateTime, "HHmmss"),
          ds.currentOdometer,
          ds.currentTotalEngineHours,
          ds.currentLatitude,
          ds.currentLongitude,
          vehicleId,
          realmId
        )
        // Create a new event object and send it to the API
        val eventObj: Event = createEvent(
          realm = realmInstance,
          idLog = log.getIdLog(),
          idReference = 0,
          idEvent = r.modifiedAt,
          userId = realmUserId,
          createdBy = realmId,
          idVehicle = r.updatedAt,
          logKind = depth,
          eventType = r.statusCode,
          isEventVisible = false,
          actualModifiedAt = currentDateTime,
          createdAt = currentDateTime,
          updatedAt = 0,
          locationName = "",
          locationTextDescription = ds.currentLocation,
          gpsLongitude = ds.currentLongitude,
          gpsLatitude = ds.currentLatitude,
          totalAccumulatedVehicleTime = 2,
          accumulatedDrivingHours = 1,
          diagnosticCode = "5",
          originCode = 0,
          statusCode = 0,
          chksm = EventChecksum.computeChecksum(dataStream.toString()),
          odometer = ds.currentOdometer,
          accumulatedVehicleMiles = 0,
          distanceSinceLastCoord = 0,
          totalEngineHours = ds.currentTotalEngineHours,
          elapsedEngineHours = 0.0F,
          coDriving = false,
          note = "Android_auto_clear_unidentified_less_15min",
          logTimeZone = log.getTimeZoneOrCentral(),
          alert = false,
          isManual = false
        )

        // Clear StringBuilder data for next use
        dataStream.delete(0, dataStream.length)
        val rm: EventModel? = toEventModel(eventObj)
        if (rm != null) eventsToSend.add(rm)
        eventsArray.add(eventObj)
        log.setEvents(eventsArray)
        // REALM : commit transaction
        realmInstance.F()
        if (eventsToSend.size > 0) {
          // The co-driver's token and user id are sent under the same condition that chose the
          // co-driver's ids above.
          if (ds.coDriverToken.isNotEmpty() && ds.coDriverUserId.isNotEmpty() && !ds.isDriverViewPerspective) EventBus.getDefault()
            .post(
              ChangeEventsEvent(
                true, ChangeEventsBody(
                  ds.coDriverToken,
                  ds.coDriverUserId,
                  d_2.L(context),
                  eventsToSend
                )
              )
            )
          else EventBus.getDefault()
            .post(
              ChangeEventsEvent(
                true, ChangeEventsBody(
                  ds.driverToken,
                  ds.driverUserId,
                  d_2.L(context),
                  eventsToSend
                )
              )
            )
        }
      }
    }
  }

  /**
   * Returns null when there is nothing to adjust. Configuration.fontWeightAdjustment only exists
   * from API 31 (S), which is why older versions return early.
   */
  fun createAdjustedTypeface(
    config: Configuration,
    originalTypeface: Typeface?,
  ): Typeface? {
    // Apply any requested font-weight adjustment if this is running on a device that supports
    // it, and we actually have a specific font to adjust.
    if (
      Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
      config.fontWeightAdjustment == Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED ||
      config.fontWeightAdjustment == 0 ||
      originalTypeface == null
    ) {
      return null
    }
    // Typeface.create with a weight accepts only 1 to 1000, the bounds given here.
    val newWeight = d_2.i(originalTypeface.weight + config.fontWeightAdjustment, 1, 1000)
    return Typeface.create(originalTypeface, newWeight, originalTypeface.isItalic)
  }

  /**
   * With no cause, a failure from close propagates. With a cause, it is attached to that cause
   * instead, so the first error is not replaced.
   */
  fun closeAndAddSuppressed(closeable: Closeable?, cause: Throwable?) {
    if (closeable != null) {
      if (cause == null) {
        closeable.close()
      } else {
        try {
          closeable.close()
        } catch (exception: Throwable) {
          cause.addSuppressedException(exception)
        }
      }
    }
  }

  /**
   * Returns the empty context if the key of [context] is [key]. Otherwise, returns [context].
   */
  fun minusKey(context: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext =
    if (context.key == key) EmptyCoroutineContext else context

  /**
   * TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE or Long.MAX_VALUE on
   * overflow. For example, 1500 ms becomes 1 s.
   */
  fun convertDuration(duration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.toTimeUnit().convert(duration, sourceUnit.toTimeUnit())

  /**
   * Throws an IllegalArgumentException naming [message] when [value] is null.
   */
  fun requireNotNullWithMessage(message: String, value: Any?) {
    if (value == null) {
      throw IllegalArgumentException(message + " can not be null")
    }
  }

  /**
   * Indexes outside 0 to 6 fall back to CENTER, the same as 4.
   */
  fun scaleTypeFromIndex(index: Int): ImageView.ScaleType {
    return when (index) {
      0 -> ImageView.ScaleType.FIT_XY
      1 -> ImageView.ScaleType.FIT_START
      2 -> ImageView.ScaleType.FIT_CENTER
      3 -> ImageView.ScaleType.FIT_END
      4 -> ImageView.ScaleType.CENTER
      5 -> ImageView.ScaleType.CENTER_CROP
      6 -> ImageView.ScaleType.CENTER_INSIDE
      else -> ImageView.ScaleType.CENTER
    }
  }

  /**
   * Matching results are indexes into choices in the caller's order. The trie is built from a
   * sorted copy, and reverseIndex maps each sorted slot back to its original position.
   */
  fun createOptions(vararg choices: ByteString): Options {
    // With no choices there is nothing to match, and the trie holds only the two ints 0 and -1.
    if (choices.isEmpty()) return Options(arrayOf(), intArrayOf(0, -1))

    val byteStrings = choices.toMutableList()
    byteStrings.sort()
    val indexedChoices = Array(choices.size) { -1 }
    val reverseIndex: MutableList<Int> = indexedChoices.toMutableList()

    var index = 0
    for (choice in choices) {
      index++
      val searchResult = byteStrings.binarySearch(choice)
      // reverseIndex[sorted position] is the choice's original index. For example, with choices
      // ["abc", "ab"], the sorted list is ["ab", "abc"] and reverseIndex is [1, 0].
      reverseIndex[searchResult] = index - 1
    }

    // The check runs after sorting because an empty string always sorts first.
    if (byteStrings[0].size <= 0) throw IllegalArgumentException("the empty byte string is not a supported option")

    // Drop options that can never match because a prefix listed before them always wins
    var i = 0
    // Sorting puts every option right after any prefix of it, so the inner loop stops at the first
    // entry that does not start with a.
    while (i < byteStrings.size) {
      val a = byteStrings[i]

      var j = i + 1
      while (j < byteStrings.size) {
        val b = byteStrings[j]

        if (!b.startsWith(a)) break

        if (b.size == a.size) throw IllegalArgumentException("duplicate option: $b")
        // A longer option listed after its prefix can never win, so it is removed. For example,
        // ["ab", "abc"] drops "abc", while ["abc", "ab"] keeps both.
        if (reverseIndex[j] > reverseIndex[i]) {
          byteStrings.removeAt(j)
          reverseIndex.removeAt(j)
        } else {
          // j advances only when nothing was removed, because removeAt shifts the next entry into
          // slot j.
          j++
        }
      }

      i++
    }

    val buffer = Buffer()
    buildTrieRecursive(
      nodeOffset = 0L,
      node = buffer,
      childrenOffset = 0,
      byteStrings = byteStrings,
      fromIndex = 0,
      toIndex = byteStrings.size,
      indexes = reverseIndex
    )

    // The buffer holds only 4-byte ints, so its size divided by 4 is the exact trie length.
    val trie = IntArray((buffer.size / 4).toInt())
    var trieIndex = 0
    while (!buffer.exhausted()) {
      trie[trieIndex] = buffer.readInt()
      trieIndex++
    }

    // A copy is stored so later changes to the caller's array do not alter the options.
    return Options(choices.copyOf(), trie)
  }

  /**
   * A null event gives null. Diagnostic code, check value, longitude, latitude, location text and
   * note must be non-null, or the !! operators throw.
   */
  fun toEventRecord(e: Event?): EventRecord? {
    val event: EventRecord?
    if (e != null) {
      val log = e.idLog
      val idEvent = e.idEvent
      val idReference = e.referenceId
      val eventType = e.eventType
      val useWaitingTimeException = e.useWaitingTimeException
      val idVehicle = e.idVehicle
      // A null user id becomes "".
      val userId: String? = if (e.userId == null) "" else e.userId
      val createdBy: String? = e.readCreatedBy()
      val modifiedAt = e.startTime
      val updatedAt = e.endTime
      val createdAt = e.duration
      val sequenceNumber = e.sequenceNumber
      val originCode = e.originCode
      val statusCode = e.statusCode
      val diagnosticCode = e.readDiagnosticCode()
      val malfunctionIndicatorStatus = e.malfunctionIndicatorStatus
      val dataDiagnosticIndicatorStatus = e.dataDiagnosticIndicatorStatus
      val chksm = e.readEventDataCheckValue()
      val odometer = e.readOdometer()
      val accumulatedVehicleMiles = e.readAccumulatedVehicleMiles()
      val distanceSinceLastCoord = e.readDistanceSinceLastCoord()
      val totalEngineHours = e.readTotalEngineHours()
      val elapsedEngineHours = e.readElapsedEngineHours()
      val gpsLongitude = e.readLongitude()
      val gpsLatitude = e.readLatitude()
      val locationTextDescription = e.readTextLocation()
      val note = e.readNote()
      event = EventRecord(
        idEvent,
        eventType,
        useWaitingTimeException,
        userId ?: "",
        createdBy ?: "",
        modifiedAt,
        updatedAt,
        createdAt,
        originCode,
        statusCode,
        diagnosticCode!!,
        chksm!!,
        accumulatedVehicleMiles,
        elapsedEngineHours,
        gpsLongitude!!,
        gpsLatitude!!,
        locationTextDescription!!,
        note!!
      )
    } else {
      event = null
    }
    return event
  }
}
