/*
 * Handles a button press on an alert dialog. What it does depends on an integer action code fixed
 * at construction, and the boolean finishOnClick changes the outcome of every branch. Codes 2 and
 * 1 close the hosting screen or log out from it. Code 0 rewrites the edited log's events in a
 * Realm transaction, can add a new certification event, and posts request bodies on the default
 * EventBus. Any other code opens one of two diagnostic screens. Each branch casts context to the
 * activity type it needs, so a listener built with a different activity throws ClassCastException.
 */
package app.ui.listeners

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.checksum.EventChecksum
import app.dialogs2.TimeZoneUtils
import app.event.Event
import app.event.RankedItem
import app.event.LogEntry
import app.event2.ChangeEventsEvent
import app.logs.EventLogUtils
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.ApproveEditedLogBody
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.ui.activities.DataDiagnosticActivity
import com.braneto.gooddealgps.ui.activities.EditedLogsActivity
import com.braneto.gooddealgps.ui.activities.InspectionLogsActivity
import com.braneto.gooddealgps.ui.activities.MalfunctionsActivity
import io.realm.RealmList

/**
 * One instance serves any button of a dialog: onClick switches only on action, and which is just
 * passed along to dismissActivity.
 */
class DialogClickListener(
    @JvmField val action: Int,
    @JvmField val context: Context,
    @JvmField val finishOnClick: Boolean
) : DialogInterface.OnClickListener {
    /**
     * Secondary form for tracking screens: checkOutLogAllowed becomes finishOnClick and the
     * activity serves as the Context, so the argument order differs from the primary constructor.
     */
    constructor(
        activity: BaseTrackingActivity,
        checkOutLogAllowed: Boolean,
        action: Int
    ) :
            this(action, activity, checkOutLogAllowed)

    /**
     * Runs on the main thread like any dialog click, so code 0 performs its Realm queries and its
     * write transaction synchronously here.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            // Code 2 either finishes the activity or only cancels the dialog; see dismissActivity.
            2 -> dismissActivity(dialog, which)

            1 -> {
                // Code 1 requires an InspectionLogsActivity. The dialog is cancelled first, then a
                // non-cancelable progress dialog replaces whatever the activity's dialog field
                // held and is shown while the logout runs.
                with(context as InspectionLogsActivity) {
                    dialog.cancel()
                    val builder = AlertDialog.Builder(this)
                    builder.setView(View.inflate(this, R.layout.progress_bar_layout, null))
                    builder.setCancelable(false)
                    val progressDialog = builder.create()
                    this.dialog = progressDialog
                    progressDialog.show()
                    // Logout starts immediately, and a DelayedLogoutTask is also scheduled on the
                    // main looper 3000 ms later; both receive finishOnClick, and nothing here
                    // removes the scheduled task.
                    logoutFromServer(finishOnClick)
                    Handler(Looper.getMainLooper()).postDelayed(
                        DelayedLogoutTask(0, finishOnClick),
                        3000
                    )
                }
            }

            0 -> {
                // Code 0 requires an EditedLogsActivity, whose log, realmDB, prefs, lastSavedTime
                // and logId fields are read and written below.
                with(context as EditedLogsActivity) {
                    // A log that is null or no longer valid in Realm, for example deleted or from
                    // a closed instance, goes through loadLog before its events are read.
                    if (log == null || !io.realm.RealmObject.isValid(log)) {
                        loadLog()
                    }
                    // Later steps index into this snapshot, which includes edited events, rather
                    // than into the log itself.
                    val syncEvents: ArrayList<Event> =
                        EventLogUtils.getEventsToSyncIncludingEdits(log)
                    val events = RealmList<Event>()
                    val inactiveEvents = RealmList<Event>()
                    // Collects the referenceId of each event whose status and origin codes match
                    // and whose referenceId is non-zero; these ids are later compared with
                    // idEvent.
                    val intOriginalIdList = ArrayList<Long?>()
                    for (i in syncEvents.indices) {
                        if (syncEvents[i].statusCode == RealmHelper.codeOf(35)
                            && (syncEvents[i].originCode == RealmHelper.codeOf(31) || syncEvents[i].originCode == RealmHelper.codeOf(
                                30
                            ))
                            && syncEvents[i].referenceId != 0L
                        ) {
                            intOriginalIdList.add(syncEvents[i].referenceId)
                            // Only the first qualifying event with origin codeOf(30) sets
                            // lastSavedTime, and only while it is still 0, so a non-zero value
                            // left from an earlier click is kept. Example: referenceIds 500
                            // (origin codeOf(31)), then 600 and 700 (origin codeOf(30)) give
                            // lastSavedTime 600.
                            if (lastSavedTime == 0L && syncEvents[i].originCode == RealmHelper.codeOf(
                                    30
                                )
                            ) {
                                lastSavedTime = syncEvents[i].referenceId
                            }
                        }
                    }
                    // If anything in this block throws, realmDB.commitTransaction() is skipped and realmDB.cancelTransaction()
                    // runs instead. This includes a null cert_event below. The approve request
                    // after the block is sent either way.
                    try {
                        // For each collected id, the first RankedItem matching all of these
                        // filters is handed to a RealmChangeListener with 1.
                        for (v in intOriginalIdList.indices) {
                            // A fresh query is built for each id, and the eventType filter accepts
                            // only the six listed values.
                            val rankedItemRealmQuery =
                                realmDB.where(RankedItem::class.java)
                            rankedItemRealmQuery.equalTo("idEvent", intOriginalIdList[v])
                            rankedItemRealmQuery.equalTo("rejected", false)
                            rankedItemRealmQuery.equalTo(
                                "statusCode",
                                RealmHelper.codeOf(33)
                            )
                            rankedItemRealmQuery.equalTo("assignByFleet", true)
                            rankedItemRealmQuery.`in`("eventType",
                                arrayOf<Int>(13, 12, 11, 14, 31, 32)
                            )
                            val fetchRankedItem: RankedItem? = rankedItemRealmQuery.findFirst() as RankedItem?
                            if (fetchRankedItem != null) {
                                // executeTransaction opens and commits its own transaction, so it
                                // has to finish before beginTransaction below; Realm rejects a
                                // transaction begun inside another.
                                realmDB.executeTransaction(RealmChangeListener(fetchRankedItem, 1))
                            }
                        }
                        // From here until commitTransaction, every change to managed objects
                        // belongs to one transaction, which the catch block cancels as a whole.
                        realmDB.beginTransaction()
                        for (i in syncEvents.indices) {
                            // For each synced event, every position in intOriginalIdList holding
                            // its idEvent is recorded. The event is marked codeOf(34) and added to
                            // inactiveEvents once per matching position, so a duplicated id adds
                            // it more than once.
                            val removeIndices = ArrayList<Int>()
                            var markedToDelete = false
                            for (v in intOriginalIdList.indices) {
                                var deleteEvt: Event? = null
                                if (syncEvents[i].idEvent == intOriginalIdList[v]) {
                                    deleteEvt = syncEvents[i]
                                }
                                if (deleteEvt != null) {
                                    deleteEvt!!.sequenceNumber =
                                        RealmHelper.codeOf(34)
                                    inactiveEvents.add(syncEvents[i])
                                    removeIndices.add(v)
                                    markedToDelete = true
                                }
                            }
                            // Removing from the highest index down keeps the remaining recorded
                            // positions valid. Example: list [7, 9, 7] with idEvent 7 records [0,
                            // 2]; removing 2 and then 0 leaves [9], so a later event with id 7 is
                            // not made inactive.
                            for (j in removeIndices.indices.reversed()) {
                                intOriginalIdList.removeAt(removeIndices[j])
                            }
                            // Every event not marked inactive goes into events. Those that pass
                            // the same status and origin test as the collecting loop also get
                            // sequenceNumber codeOf(33).
                            if (!markedToDelete) {
                                if (syncEvents[i].statusCode == RealmHelper.codeOf(35) && (syncEvents[i].originCode == RealmHelper.codeOf(
                                        31
                                    ) || syncEvents[i].originCode == RealmHelper.codeOf(
                                        30
                                    ))
                                ) {
                                    syncEvents[i].sequenceNumber = RealmHelper.codeOf(33)
                                    events.add(syncEvents[i])
                                } else {
                                    events.add(syncEvents[i])
                                }
                            }
                        }
                        var selectedEventToDelete: Event? = null
                        // Here lastSavedTime is used as an event id. If an event with that idEvent
                        // is found, it is also marked codeOf(34) inside this transaction, whether
                        // or not it is in events.
                        if (lastSavedTime != 0L) {
                            val selectedEventToDeleteRealmQuery =
                                realmDB.where(
                                    Event::class.java
                                )
                            selectedEventToDeleteRealmQuery.equalTo("idEvent", lastSavedTime)
                            selectedEventToDelete = selectedEventToDeleteRealmQuery.findFirst() as Event?
                        }
                        if(selectedEventToDelete != null) {
                            (selectedEventToDelete as Event).sequenceNumber =
                                RealmHelper.codeOf(34)
                        }
                        // finishOnClick decides whether a new certification event is built and
                        // sent; without it, only the list rewrite and the approval happen.
                        if (finishOnClick) {
                            val lastSignEvent: Event? =
                                EventLogUtils.findLastEventOfType(log)
                            if (lastSignEvent != null) {
                                // The next type comes from the second digit of the found event's
                                // type and is raised by one unless that digit is 9. Example: type
                                // 13 gives digit 3, newType "4" and newTypeInt 14; type 19 stays
                                // "9" and 19. A type with fewer than two digits throws here, and
                                // the catch below then cancels the transaction.
                                var newType = lastSignEvent.eventType.toString().substring(1, 2)
                                var newTypeInt = lastSignEvent.eventType
                                if (newType != "9") {
                                    newType = newType.toInt()
                                        .plus(1).toString()
                                    newTypeInt = newTypeInt.plus(1)
                                }
                                var vehicle_position = ""
                                // vehicle_position becomes the 1-based index of the last non-null
                                // vehicle entry whose idVehicle equals the found event's, and
                                // stays empty if none match.
                                val vehicles: List<LogEntry?> =
                                    log?.getVehiclesOrNew() as List<LogEntry?>?
                                        ?: mutableListOf<LogEntry>()
                                if (vehicles.isNotEmpty()) {
                                    for (j in vehicles.indices) {
                                        if (vehicles[j] != null && lastSignEvent.idVehicle == vehicles[j]?.idVehicle!!) {
                                            vehicle_position = (j + 1).toString()
                                        }
                                    }
                                }
                                // The co-driver's ids are used only when the co-driver token and
                                // user id are both non-empty and the view is not the driver
                                // perspective. The same test picks the credentials for both
                                // request bodies below.
                                var intUserId = ""
                                intUserId =
                                    if (prefs.coDriverToken.length > 0
                                            && prefs.coDriverUserId.length > 0
                                            && !prefs.isDriverViewPerspective
                                    ) {
                                        prefs.coDriverUserId
                                    } else {
                                        prefs.driverUserId
                                    }
                                var driver_id = ""

                                if (prefs.coDriverToken.length > 0 && prefs.coDriverUserId.length > 0 && (!prefs.isDriverViewPerspective)
                                ) {
                                    driver_id = prefs.coDriverId
                                } else {
                                    driver_id = prefs.driverId

                                }
                                var intVehicleNumber: Long = 0
                                var intOdometer: Long = 0
                                var intVehicleMiles = 0
                                var floatEngineHours = 0f
                                var floatElapsedEngineHours = 0f
                                var latitude = "X"
                                var longitude = "X"
                                var location = ""
                                // Vehicle readings come from prefs when a current vehicle id is
                                // set and otherwise from the event returned by findOpenLog. If
                                // that is null too, the zero and "X" defaults stay.
                                if (prefs.currentVehicleId != 0L) {
                                    intVehicleNumber = prefs.currentVehicleId
                                    intOdometer = prefs.currentOdometer.toLong()
                                    intVehicleMiles =
                                        prefs.currentAccumulatedVehicleMiles
                                    floatEngineHours = prefs.currentTotalEngineHours
                                    floatElapsedEngineHours =
                                        prefs.currentElapsedEngineHours
                                    latitude = prefs.currentLatitude
                                    longitude = prefs.currentLongitude
                                    location = prefs.currentLocation
                                } else {
                                    val lastDutyStatusEvent: Event? =
                                        EventLogUtils.findOpenLog(this, realmDB)
                                    if (lastDutyStatusEvent != null) {
                                        intVehicleNumber = lastDutyStatusEvent.idVehicle
                                        intOdometer = lastDutyStatusEvent.readOdometer()
                                        intVehicleMiles =
                                            lastDutyStatusEvent.readAccumulatedVehicleMiles()
                                        floatEngineHours =
                                            lastDutyStatusEvent.readTotalEngineHours()
                                        floatElapsedEngineHours =
                                            lastDutyStatusEvent.readElapsedEngineHours()
                                        // Coordinates and text location are copied only when
                                        // neither coordinate equals "M"; otherwise the defaults
                                        // set above remain.
                                        if (lastDutyStatusEvent.latitude != "M" && lastDutyStatusEvent.longitude != "M") {
                                            latitude = lastDutyStatusEvent.latitude
                                            longitude = lastDutyStatusEvent.longitude
                                            location =
                                                lastDutyStatusEvent.textLocation
                                        }
                                    }
                                }
                                // The checksum input gets these fields in a fixed order: syntax,
                                // type digit, MMddyy date and HHmmss time in the log's time zone,
                                // odometer, total engine hours, coordinates, vehicle position and
                                // driver id.
                                val eventCheckBuilder = StringBuilder()
                                val syntax = "4"
                                val eventType: String = newType
                                val date: String = TimeZoneUtils.formatDate(
                                    System.currentTimeMillis(),
                                    "MMddyy",
                                    log!!.timeZone
                                )
                                val time: String = TimeZoneUtils.formatDate(
                                    System.currentTimeMillis(),
                                    "HHmmss",
                                    log!!.timeZone
                                )
                                val odometer: Long = intOdometer
                                val latitude2: String = latitude
                                val longitude2: String = longitude
                                val vehicle_position_2: String = vehicle_position
                                val dnumber: String = driver_id
                                EventChecksum.appendFields(
                                    eventCheckBuilder,
                                    syntax,
                                    eventType,
                                    date,
                                    time,
                                    odometer,
                                    floatEngineHours,
                                    latitude2,
                                    longitude2,
                                    vehicle_position_2,
                                    dnumber
                                )
                                // The sequence number is advanced and stored in prefs before the
                                // event is created, and that same value is passed to createEvent.
                                val nextSequenceNumber = prefs.sequenceNumber + 1
                                prefs.setSequenceNumber(nextSequenceNumber)


                                // The new event copies the found event's note and uses newTypeInt,
                                // the identity and location values chosen above, and the checksum
                                // of the built string.
                                val cert_event: Event? = EventLogUtils.createEvent(
                                    realmDB,
                                    log!!.idLog,
                                    0,
                                    0,
                                    intUserId,
                                    driver_id,
                                    intVehicleNumber,
                                    nextSequenceNumber,
                                    newTypeInt, false,
                                    System.currentTimeMillis(),
                                    System.currentTimeMillis(),
                                    0,
                                    lastSignEvent.note,
                                    location,
                                    longitude,
                                    latitude,
                                    RealmHelper.codeOf(30), RealmHelper.codeOf(
                                        33),
                                    RealmHelper.stringCode(1),
                                    0,
                                    0,
                                    EventChecksum.compute(eventCheckBuilder.toString()),
                                    intOdometer,
                                    intVehicleMiles,
                                    prefs.currentDistanceSinceLastCoordinate,
                                    floatEngineHours,
                                    floatElapsedEngineHours,
                                    com.bumptech.glide.d_2.L(this),
                                    "Android_re_certify_accept_fleet", log!!.timeZone, false, false
                                )

                                // The builder is emptied once its checksum has been taken.
                                eventCheckBuilder.delete(0, eventCheckBuilder.length - 0)
                                val certevent: EventModel? =
                                    EventLogUtils.toEventModel(cert_event)

                                //save log locally

                                events.add(cert_event!!)
                                // The only entry this list can hold is the converted certification
                                // event, added when the conversion is not null.
                                val deleteslist = java.util.ArrayList<EventModel>()

                                if (certevent != null) {
                                    deleteslist.add(certevent)
                                }

                                var editbody: ChangeEventsBody?
                                editbody = if (prefs.coDriverToken.length > 0 && prefs.coDriverUserId.length > 0 && (!prefs.isDriverViewPerspective)) {
                                    ChangeEventsBody(
                                        prefs.coDriverToken,
                                        prefs.coDriverUserId, false,
                                        deleteslist
                                    )
                                } else {
                                    ChangeEventsBody(
                                        prefs.driverToken,
                                        prefs.driverUserId,
                                        false,
                                        deleteslist
                                    )
                                }

                                // The change request carries the activity's logId. It is posted
                                // while the Realm transaction is still open, before
                                // commitTransaction.
                                val bus =
                                    org.greenrobot.eventbus.EventBus.getDefault()
                                bus.post(
                                    ChangeEventsEvent(
                                        editbody,
                                        logId
                                    )
                                )
                            }
                        }
                        // The log's event lists are replaced wholesale. With a null log these
                        // calls are skipped, but realmDB.commitTransaction() still runs.
                        log?.setEvents(events)
                        log?.setInactiveEvents(inactiveEvents)
                        log?.setReassignAllowed(false)
                        realmDB.commitTransaction()
                    } catch (e: Exception) {
                        realmDB.cancelTransaction()
                    }
                    // Approval uses the same credential choice as the change request and is sent
                    // with the activity's logId and true.
                    var approveBody: ApproveEditedLogBody
                    approveBody =
                        if (prefs.coDriverToken.length > 0 && prefs.coDriverUserId.length > 0 && (!prefs.isDriverViewPerspective)) {
                            ApproveEditedLogBody(
                                prefs.coDriverToken,
                                prefs.coDriverUserId,
                                logId,
                                true
                            )
                        } else {
                            ApproveEditedLogBody(
                                prefs.driverToken,
                                prefs.driverUserId,
                                logId,
                                true
                            )
                        }
                    val bus = org.greenrobot.eventbus.EventBus.getDefault()
                    bus.post(approveBody)
                    // After the approval is posted, a non-cancelable progress dialog replaces the
                    // activity's dialog field and is shown.
                    val builder = AlertDialog.Builder(this)
                    builder.setView(View.inflate(this, R.layout.progress_bar_layout, null))
                    builder.setCancelable(false)
                    val progressDialog = builder.create()
                    this.dialog = progressDialog
                    progressDialog.show()
                }
            }
            else -> {
                // Any other action code opens a new screen without closing the dialog or the
                // current activity: Malfunctions when finishOnClick is true, Data diagnostic
                // otherwise.
                if(finishOnClick){
                    context.startActivity(Intent(context, MalfunctionsActivity::class.java))
                }
                else {
                    context.startActivity(Intent(context, DataDiagnosticActivity::class.java))
                }
            }
        }
    }
    /**
     * Casts context to AppCompatActivity. With finishOnClick the whole activity finishes;
     * otherwise only the dialog is cancelled and the activity stays. The which argument is not
     * read.
     */
    private fun dismissActivity(dialog: DialogInterface, which: Int) {
        with(context as AppCompatActivity) {
            if (finishOnClick) {
                finish()
            } else {
                dialog.cancel()
            }
        }
    }
}
