/*
 * Realm transaction that records a signature event for the activity's log, then sends it in
 * onSuccess. execute picks the time zone and driver identity, builds the checksum input, and
 * stores the checksum in OUT_dataCheckValue. It then creates an Event, appends it to the log's
 * events, and saves the signature. onSuccess depends on that run: it reads OUT_dataCheckValue and
 * activity.pendingCount as execute left them. One condition, a non-empty co-driver token and user
 * id and no driver view perspective, selects the co-driver's prefs everywhere; otherwise the
 * driver's prefs are used.
 */
package app.ui.listeners

import android.app.AlertDialog
import android.os.Build
import android.view.View
import app.dialogs2.DeviceIdUtils
import app.dialogs2.TimeZoneUtils
import app.checksum.EventChecksum
import app.event.Event
import app.event.LogBase
import app.event.LogEntry
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.SignLogBody
import com.braneto.gooddealgps.ui.activities.SignLogActivity
import com.bumptech.glide.d_2
import io.realm.Realm
import io.realm.RealmList
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus

class SignLogSaveTransaction(
    private val activity: SignLogActivity,
    private val signature: String,
    private val time: Long,
    private val type: Int,
    private val OUT_dataCheckValue: Ref.ObjectRef<String>
) : Realm.Transaction, Realm.Transaction.OnSuccess {

    /**
     * Same fields in a different parameter order; it only forwards to the primary constructor.
     */
    constructor(
        activity: SignLogActivity,
        time: Long,
        OUT_dataCheckValue: Ref.ObjectRef<String>,
        type: Int,
        signature: String
    ) : this(activity, signature, time, type, OUT_dataCheckValue)

    override fun execute(realm: Realm) {
        val prefs = activity.prefs
        val timeZone: String

        val data = StringBuilder()
        // Second character of pendingCount's decimal text, e.g. 43 gives "3". A value with fewer
        // than two characters, such as 7, makes substring throw and aborts the transaction.
        val eventCode = activity.pendingCount.toString().substring(1, 2)

        // Null when no log has this idLog. The time zone then falls back to prefs, the vehicle
        // number stays "1", and the realmLog?. writes at the end are skipped.
        val realmLog = realm.where(LogBase::class.java).equalTo("idLog", activity.logId).findFirst()
        // Order of choice: the log's timeZoneOrCentral, then the co-driver's log time zone under
        // the co-driver condition, then the driver's.
        timeZone =
            when {
                realmLog != null -> realmLog.timeZoneOrCentral
                prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective -> prefs.coDriverLogTimeZone
                else -> prefs.driverLogTimeZone
            }
        // Result is the 1-based index of the vehicle whose id equals vehicleId, or "1" if
        // none match. The loop does not stop, so the last match wins: matches at 0 and 2 give "3".
        var currentVehicleNumber = "1"
        if (realmLog != null && realmLog.vehiclesOrNew != null && realmLog.vehiclesOrNew!!.size > 0) {
            for (i in 0 until realmLog.vehiclesOrNew!!.size) {
                if (realmLog.vehiclesOrNew!![i] != null && activity.vehicleId == (realmLog.vehiclesOrNew!![i] as LogEntry).idVehicle) {
                    currentVehicleNumber = (i + 1).toString()
                }
            }
        }
        // Same co-driver condition as the time zone, so the checksum, the event and the request
        // body all name one person.
        var currentDriverUserId =
            when {
                prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective -> prefs.coDriverUserId
                else -> prefs.driverUserId
            }
        var currentDriverId =
            when {
                prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective -> prefs.coDriverId
                else -> prefs.driverId
            }


        // Fields go in a fixed order: "4", eventCode, date as MMddyy, time as HHmmss in the chosen
        // zone, then sequence, speed, position, vehicle number and driver id. Reordering them
        // changes the string passed to compute.
        EventChecksum.appendFields(
            data, "4", eventCode,
            TimeZoneUtils.formatDate(time,"MMddyy",timeZone),
            TimeZoneUtils.formatDate(time, "HHmmss",timeZone), activity.lastEventSequence, activity.lastEventSpeed, activity.lastEventLatitude, activity.longitude, currentVehicleNumber, currentDriverId
        )
        // Written through the shared Ref so the caller and onSuccess see the value after the
        // transaction.
        OUT_dataCheckValue.element = EventChecksum.compute(data.toString())

        // createObject adds a managed Event inside this write. Where a field below is set twice,
        // the later line decides. startTime ends as time, accumulatedVehicleMiles as
        // lastEventStatus, elapsedEngineHours as 0f and totalEngineHours as lastEventSpeed.
        val realmEvent = realm.createObject(Event::class.java)
        realmEvent?.idLog = activity.logId
        realmEvent?.idEvent = 0L
        realmEvent?.idVehicle = 0L
        realmEvent?.originCode = type
        // Takes pendingCount before the loop below may change it.
        realmEvent?.eventType = activity.pendingCount
        realmEvent?.userId = currentDriverUserId
        realmEvent?.driverId = currentDriverId
        realmEvent?.startTime = activity.vehicleId
        realmEvent?.startTime = time
        realmEvent?.endTime = time
        realmEvent?.malfunctionIndicatorStatus = 0
        realmEvent?.note = ""
        realmEvent?.textLocation = activity.textLocation
        realmEvent?.longitude = activity.longitude
        realmEvent?.latitude = activity.lastEventLatitude
        // statusCode 2 and sequenceNumber 1 are the same constants sent as 2 and 1 in SignLogBody.
        realmEvent?.statusCode = 2
        realmEvent?.sequenceNumber = 1
        realmEvent?.accumulatedVehicleMiles = 0
        realmEvent?.dataDiagnosticIndicatorStatus = 0
        realmEvent?.totalEngineHours = 0f
        realmEvent?.accumulatedVehicleMiles = activity.lastEventStatus
        realmEvent?.elapsedEngineHours = activity.lastEventAccuracy
        realmEvent?.eventDataCheckValue = OUT_dataCheckValue.element
        realmEvent?.odometer = activity.lastEventSequence
        realmEvent?.elapsedEngineHours = 0f
        realmEvent?.totalEngineHours = activity.lastEventSpeed
        realmEvent?.synced = false
        // The log's events are rebuilt as a new list: existing events in their order, then the new
        // one last. With no log, the list is built but never stored.
        val events = RealmList<Event>()
        if (realmLog != null && realmLog.eventsOrNew.isNotEmpty()) {
            for (e in realmLog.eventsOrNew) {
                when (e.eventType) {
                    // The last existing event typed 41 to 49 sets pendingCount. The new event's
                    // type was already set above, and pendingCount is set back to it after the
                    // loop so the request body sends the stored type.
                    41, 42, 43, 44, 45, 46, 47, 48, 49 ->
                        activity.pendingCount = e.eventType
                }
                events.add(e)
            }
        }
        events.add(realmEvent)
        // A null realmEvent leaves pendingCount at whatever the loop last set.
        realmEvent?.eventType?.let { activity.pendingCount = it }
        realmLog?.events = events
        realmLog?.signature = signature
        realmLog?.yardMoveEnabled = false
    }

    /**
     * Runs only after the write commits. It first refreshes the stored last signature and its
     * generated name for whoever is signing.
     */
    override fun onSuccess() {
        val prefs = activity.prefs
        when {
            (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective)->{
                // A new signature is stored, its URL cleared and a fresh name generated. An
                // unchanged signature reuses the stored name and generates one only if that name
                // is empty.
                if (prefs.coDriverLastSignature != signature) {
                    prefs.putString("co_driver_last_signature", signature)
                    prefs.coDriverLastSignatureUrl = ""
                    val coDriverLastInitialName = prefs.coDriverId
                    var coDriverLastCharsOfLastName = prefs.coDriverLastName
                    val time = TimeZoneUtils.formatDate(this.time, activity.getString(R.string.date_format5), prefs.coDriverLogTimeZone)
                    // Last names longer than 4 characters are cut to their first 3, e.g. "Walker"
                    // gives "Wal". A 4-character name stays whole.
                    if (coDriverLastCharsOfLastName.length > 4) {
                        coDriverLastCharsOfLastName = coDriverLastCharsOfLastName.substring(0, 3)
                    }
                    // Name is the id, the last-name part, time formatted with date_format5 in the
                    // co-driver's zone, and a number from 0 to 99. For example, id "D12", "Wal",
                    // the formatted time and 57 are simply concatenated.
                    activity.signatureName = coDriverLastInitialName + coDriverLastCharsOfLastName + time + (100 * Math.random()).toInt()
                    prefs.putString("co_driver_last_signature_name", activity.signatureName ?: "")
                } else {
                    val lastSignatureName = prefs.coDriverLastSignatureName
                    activity.signatureName = lastSignatureName
                    if (lastSignatureName.isEmpty()) {
                        val coDriverLastInitialName = prefs.coDriverId
                        var coDriverLastCharsOfLastName = prefs.coDriverLastName
                        val time = TimeZoneUtils.formatDate(this.time, activity.getString(R.string.date_format5), prefs.coDriverLogTimeZone)
                        if (coDriverLastCharsOfLastName.length > 4) {
                            coDriverLastCharsOfLastName = coDriverLastCharsOfLastName.substring(0, 3)
                        }
                        activity.signatureName = coDriverLastInitialName + coDriverLastCharsOfLastName + time + (Math.random() * 100).toInt()
                        prefs.putString("co_driver_last_signature_name", activity.signatureName ?: "")
                    }
                }

            }
            else->{
                // Driver branch: the same steps as above, but with the driver's keys and time
                // zone.
                if (prefs.driverLastSignature != signature) {
                    prefs.putString("driver_last_signature", signature)
                    prefs.driverLastSignatureUrl = ""
                    val driverLastInitialName = prefs.driverId
                    var driverLastCharsOfLastName = prefs.driverLastName
                    val time = TimeZoneUtils.formatDate(this.time, activity.getString(R.string.date_format5), prefs.driverLogTimeZone)
                    if (driverLastCharsOfLastName.length > 4) {
                        driverLastCharsOfLastName = driverLastCharsOfLastName.substring(0, 3)
                    }
                    // Same name pattern as the co-driver case, formatted in the driver's log time
                    // zone.
                    activity.signatureName = driverLastInitialName + driverLastCharsOfLastName + time + (Math.random() * 100).toInt()
                    prefs.putString("driver_last_signature_name", activity.signatureName ?: "")
                } else {
                    val lastSignatureName = prefs.driverLastSignatureName
                    activity.signatureName = lastSignatureName
                    if (lastSignatureName.isEmpty()) {
                        val driverLastInitialName = prefs.driverId
                        var driverLastCharsOfLastName = prefs.driverLastName
                        val time = TimeZoneUtils.formatDate(this.time, activity.getString(R.string.date_format5), prefs.driverLogTimeZone)
                        if (driverLastCharsOfLastName.length > 4) {
                            driverLastCharsOfLastName = driverLastCharsOfLastName.substring(0, 3)
                        }
                        activity.signatureName = driverLastInitialName + driverLastCharsOfLastName + time + (Math.random() * 100).toInt()
                        prefs.putString("driver_last_signature_name", activity.signatureName ?: "")
                    }
                }
            }
        }
        // When d_2.L(activity) is false, the activity finishes and nothing is posted or shown.
        if (!d_2.L(activity)) {
            activity.finish()
        } else {
            val imei = DeviceIdUtils.getDeviceId()
            val osInfo = "Android v. " + Build.VERSION.RELEASE

            // Chosen by the same co-driver condition, so token, user id and signer match the event
            // written in execute. signatureName is set in every branch above, which the !! relies
            // on. pendingCount and OUT_dataCheckValue come from execute.
            val signLogBody: SignLogBody =
            when {
                (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective)-> SignLogBody(
                    prefs.coDriverToken,
                    prefs.coDriverUserId,
                    activity.logId,
                    signature,
                    activity.signatureName!!,
                    imei,
                    osInfo,
                    0L,
                    0L,
                    activity.pendingCount,
                    activity.vehicleId,
                    prefs.coDriverUserId,
                    time,
                    time,
                    0,
                    type,
                    2,
                    1,
                    "0",
                    0,
                    0,
                    OUT_dataCheckValue.element,
                    activity.lastEventSequence,
                    prefs.currentDistanceSinceLastCoordinate.toLong(),
                    activity.lastEventSpeed,
                    activity.longitude,
                    activity.lastEventLatitude,
                    activity.textLocation,
                    ""

                )

                else->SignLogBody(
                    prefs.driverToken,
                    prefs.driverUserId,
                    activity.logId,
                    signature,
                    activity.signatureName!!,
                    imei,
                    osInfo,
                    0L,
                    0L,
                    activity.pendingCount,
                    activity.vehicleId,
                    prefs.driverUserId,
                    time,
                    time,
                    0,
                    type,
                    2,
                    1,
                    "0",
                    0,
                    0,
                    OUT_dataCheckValue.element,
                    activity.lastEventSequence,
                    prefs.currentDistanceSinceLastCoordinate.toLong(),
                    activity.lastEventSpeed,
                    activity.longitude,
                    activity.lastEventLatitude,
                    activity.textLocation,
                    ""

                )
            }
            // Posted on the default EventBus. The body carries the checksum computed in execute.
            EventBus.getDefault().post(signLogBody)
            // Non-cancelable dialog kept in activity.loadingDialog. Back press or an outside tap
            // does not close it.
            AlertDialog.Builder(activity).apply {
                setView(View.inflate(activity, R.layout.star, null))
                setCancelable(false)
                val dialog = create()
                activity.loadingDialog = dialog
                dialog.show()
            }
        }
    }
}
