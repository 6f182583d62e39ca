/*
 * Synchronizes a driver's data between the server and the local Realm database from a
 * JobIntentService background thread, and passes each queued intent to SyncWorkerTask. The pull
 * methods make blocking ApiService calls, then write the results into DriverSettingsStore and
 * Realm; syncLogs also reports its outcome as a StateFlags event on EventBus. The push methods
 * read unsynced DVIRs, events, notes and log forms from Realm and send them to the server. The api
 * and prefs fields must be set before any sync method runs. syncLogs keeps its Realm in the realm
 * field so that markInvalidLogEvents and applyEventStatus work on the same instance before it is
 * closed. Most requests use the co-driver's credentials when a co-driver token and user id are
 * both stored and the driver view perspective is off, and the driver's credentials otherwise.
 */
package com.braneto.gooddealgps.service

import org.greenrobot.eventbus.EventBus
import io.realm.Sort

import androidx.core.app.JobIntentService as TaskQueueService
import activity.SyncWorkerTask
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import app.currentdata.ApiService
import app.currentdata.DispatchTask
import app.currentdata.MaintenanceMessagesSaver
import app.dialogs2.DeviceIdUtils
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.event2.StateFlags
import app.logs.EventLogUtils
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.network.retrofit.model.AnnotateEventModel
import com.braneto.gooddealgps.network.retrofit.model.DefectsModel
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.AddDVIRBody
import com.braneto.gooddealgps.network.retrofit.request.body.AnnotateEventBody
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.EditDVIRBody
import com.braneto.gooddealgps.network.retrofit.request.body.EditFormBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetEventsInactiveBody
import com.braneto.gooddealgps.network.retrofit.request.body.SignLogBody
import com.braneto.gooddealgps.network.retrofit.results.AddDVIRResults
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.network.retrofit.results.ChangeEventResults
import com.braneto.gooddealgps.network.retrofit.results.EditDVIRResults
import com.braneto.gooddealgps.network.retrofit.results.GetCurrentDataResults
import com.braneto.gooddealgps.network.retrofit.results.LogsResults
import com.braneto.gooddealgps.network.retrofit.results.SignLogResults
import com.braneto.gooddealgps.network.retrofit.results.VehicleResults
import io.realm.Realm
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import app.event.Event
import app.event.LogBase
import retrofit2.Response
import sync.EventUpdateTransaction
import sync.LogSyncer
import app.transactions.ClearLogsTransaction

/**
 * This service synchronizes the local database with the server. Logs list synchronizing is performed in
 * LogSyncer.
 */
class SyncDataService : TaskQueueService() {

    /**
     * Realm opened by syncLogs and syncVehicles. In syncLogs the same instance goes to
     * markInvalidLogEvents and applyEventStatus, and its finally block closes it. syncDvirs,
     * syncEvents and syncEditForms open their own local instances instead.
     */
    @JvmField
    var realm: Realm? = null
    /**
     * When this is null, every api?. call gives a null response and the request is skipped without
     * error. syncVehicles uses api!!, so it needs this field set.
     */
    @JvmField
    var api: ApiService? = null
    /**
     * Read with !! throughout, so it has to be assigned before any sync method is called. It holds
     * both accounts' tokens, user ids and signatures, and it is the target of every stored result.
     */
    @JvmField
    var prefs: DriverSettingsStore? = null

    /**
     * Called on the service's background thread for each queued intent; the actions are handled
     * in SyncWorkerTask.
     */
    override fun onHandleWork(intent: Intent) {
        // Builds a fresh SyncWorkerTask for each intent and hands it this service, so the task can
        // reach the api and prefs fields and the public sync methods.
        SyncWorkerTask(this).handleWork(intent)
    }

    /**
     * Loads the current vehicle data and stores the location, engine hours, odometer and phone time state.
     */
    fun syncCurrentData(driverType: Long) {
        // An IOException from the request is swallowed. Nothing is posted and no preference
        // changes.
        try {
            // Blocking call on the work thread. If api is null the response is null and the method
            // stores nothing.
            val response: Response<GetCurrentDataResults>? =
                api?.getCurrentData(prefs!!.driverToken, prefs!!.driverUserId, driverType)?.execute()
            // Values are stored only when the HTTP call succeeds, a body exists and the body's own
            // isSuccess flag is true.
            if (response != null && response.isSuccessful() && response.body() != null && response.body()!!.isSuccess) {
                val model = response.body()
                if (model != null) {
                    var latString = model.latitude

                    // Coordinates longer than 5 characters are cut to 5, or to 6 when they start
                    // with '-' so the sign does not cost a digit. For example "40.71278" becomes
                    // "40.71" and "-74.00601" becomes "-74.00". Strings of 5 characters or fewer
                    // are kept as they are.
                    if (latString.length > 5) {
                        latString = if (latString.substring(0, 1) == "-") {
                            latString.substring(0, 6)
                        }
                        else {
                            latString.substring(0, 5)
                        }
                    }
                    // A value with no decimal point left after truncation is stored as the marker
                    // "X". For example, "12345678" is cut to "12345" and then becomes "X".
                    if (!latString.contains(".")) {
                        latString = "X"
                    }
                    prefs?.putString("current_latitude", latString)
                    var longString = model.longitude
                    // Same 5/6-character truncation as the latitude. For example "-122.4194"
                    // becomes "-122.4" and "8.6821" becomes "8.682".
                    if (longString.length > 5) {
                        longString = if (longString.substring(0, 1) == "-") {
                            longString.substring(0, 6)
                        }
                        else {
                            longString.substring(0, 5)
                        }
                    }

                    if (!longString.contains(".")) {
                        longString = "X"
                    }
                    prefs?.putString("current_longitude", longString)
                    // If txtLocation is empty, the stored location text is left alone and both
                    // coordinates just written are overwritten with "X". Otherwise the text is
                    // trimmed of spaces and control characters (anything at or below ' ') before
                    // it is saved.
                    if (model.txtLocation.length > 0) {
                        prefs?.setCurrentLocation(model.txtLocation.trim { it <= ' ' })
                    }
                    else {
                        prefs?.putString("current_latitude", "X")
                        prefs?.putString("current_longitude", "X")
                    }
                    // Engine hours, odometer and distance values are copied as-is, whatever the
                    // location outcome.
                    prefs?.setCurrentTotalEngineHours(model.engHours)
                    prefs?.setCurrentElapsedEngineHours(model.elapsedEngineHours)
                    prefs?.setCurrentOdometer(model.odometer)
                    prefs?.setCurrentAccumulatedVehicleMiles(
                        model
                            .accumulatedVehicleMiles
                    )
                    prefs?.setCurrentDistanceSinceLastCoordinate(
                        model
                            .distanceSinceLastCoord
                    )

                    // The phone-time check runs only when the driver is ELD compliant or the
                    // current vehicle allows malfunctions. Otherwise the stored wrong_phone_time
                    // flag keeps its previous value.
                    if (prefs?.isDriverEldCompliant()!! ||
                        prefs?.isCurrentVehicleAllowedMalfunction()!!) {
                        // Converts the absolute gap between server time and device time from
                        // milliseconds to minutes and flags more than 10. A gap of 660000 ms gives
                        // 11, which sets the flag. A gap of exactly 600000 ms gives 10, which
                        // clears it.
                        val isWrongTime: Boolean =
                            Math.abs(model.time - System.currentTimeMillis()) / 60000 > 10
                        prefs?.putBoolean("wrong_phone_time", isWrongTime)
                    }
                }
            }
        }
        catch (io: IOException) {

        }
    }

    /**
     * Loads the logs of the driver or the co-driver, stores them in the local database and posts the
     * result as a StateFlags event.
     * @param statusCode (int) code posted back when needUpdateLogs is true
     * @param needUpdateLogs (boolean) posts statusCode instead of the response code
     * @param isCoDriver (boolean) needs to be true for a second driver
     */
    fun syncLogs(statusCode: Int, needUpdateLogs: Boolean, isCoDriver: Boolean) {
        // Any IOException from the request posts StateFlags(500, false, false).
        try {
            // Both branches request with the same constant 300 and differ only in which account's
            // token and user id are sent.
            val response: Response<LogsResults>? = if (isCoDriver) {
                api?.getLogs(
                    prefs!!.coDriverToken,
                    prefs!!.coDriverUserId,
                    300
                )?.execute()
            }
            else {
                api?.getLogs(
                    prefs!!.driverToken,
                    prefs!!.driverUserId,
                    300
                )?.execute()
            }
            // On success this block posts its own result and returns. Any other response falls
            // through to the failure post after it.
            if (response != null && response.isSuccessful() && response.body() != null && response.body()!!.isSuccess) {
                val model = response.body()
                // Single-element arrays act as out-parameters for LogSyncer. Whatever it writes
                // into logsError, isCoDriverLeft and editEventCode is read back in the finally
                // blocks below.
                val logsError = booleanArrayOf(false)
                val lastLogCount = intArrayOf(0)
                val lastEventSeqNumber =
                    LongArray(
                        1
                    )
                val editedEvents = ArrayList<Long>()
                val isCoDriverLeft = BooleanArray(1)
                val editEventCode = LongArray(1)
                // Log settings are saved to the matching account before Realm is opened, so they
                // persist even if the Realm work later fails.
                if (model?.logSettings != null) {
                    if (!isCoDriver) {
                        EventLogUtils.saveDriverLogSettings(application, model.logSettings)
                    }
                    else {
                        EventLogUtils.saveCoDriverLogSettings(application, model.logSettings)
                    }
                }
                try {
                    // Stored in the field, not a local, so the finally block can pass this same
                    // instance to markInvalidLogEvents and applyEventStatus and then close it.
                    realm = Realm.getDefaultInstance()

                    // The edited-event lookup only runs for the driver, and only while the stored
                    // "status" matches RealmHelper.codeOf(2) or codeOf(3). Otherwise editedEvents
                    // reaches LogSyncer empty.
                    if (!isCoDriver && ((prefs!!.sharedPreferences as SharedPreferences).getInt("status", 0) == RealmHelper.codeOf(2) ||
                                (prefs!!.sharedPreferences as SharedPreferences).getInt("status", 0) == RealmHelper.codeOf(3))
                    ) {
                        // Produces today's label in the same "E, MMM d" US-locale pattern used by
                        // LogBase.dateString, for example "Tue, Mar 5", so the query below can
                        // match it exactly.
                        val simpleDateFormat = SimpleDateFormat("E, MMM d", Locale.US)
                        var timeZoneId = ""
                        // Maps the stored log time-zone name to a Java zone id. Both "US Mountain
                        // Standard Time" and "Mountain Standard Time" are listed, with different
                        // targets, and "UTC" maps to "GMT". An unlisted name leaves timeZoneId at
                        // its initial value.
                        when (
                            if (isCoDriver) prefs!!.getCoDriverLogTimeZone() else prefs!!.getDriverLogTimeZone()
                        ) {
                            "US Eastern Standard Time" -> timeZoneId = "US/Eastern"
                            "US Mountain Standard Time" -> timeZoneId = "US/Mountain"
                            "Central Standard Time" -> timeZoneId = "US/Central"
                            "Mountain Standard Time" -> timeZoneId = "Canada/Mountain"
                            "Pacific Standard Time" -> timeZoneId = "US/Pacific"
                            "Alaskan Standard Time" -> timeZoneId = "US/Alaska"
                            "Atlantic Standard Time" -> timeZoneId = "Canada/Atlantic"
                            "Canada Central Standard Time" -> timeZoneId = "Canada/Central"
                            "Eastern Standard Time" -> timeZoneId = "Canada/Eastern"
                            "UTC" -> timeZoneId = "GMT"
                        }
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId))
                        val today = simpleDateFormat.format(System.currentTimeMillis())
                        val userId = if (isCoDriver) prefs!!.coDriverUserId else prefs!!.driverUserId
                        // Only today's log for this user is looked up. If there is none, no edited
                        // events are collected.
                        val log: LogBase? = this.realm?.let { realmInstance ->
                            val query = realmInstance.where(LogBase::class.java)
                            query.equalTo("userId", userId)
                            query.equalTo("dateString", today)
                            query.findFirst()
                        }

                        if (log != null) {
                            // Gathers the events of today's log that have the given statusCode and
                            // one of the six listed event types. Their createdTime values are what
                            // LogSyncer receives as editedEvents.
                            val events = this.realm?.let { realmInstance ->
                                val query = realmInstance.where(Event::class.java)
                                query.equalTo("idLog", log.idLogValue)
                                query.equalTo("statusCode", RealmHelper.codeOf(33))
                                query.`in`("eventType",
                                    arrayOf(
                                        RealmHelper.codeOf(3),
                                        RealmHelper.codeOf(4),
                                        RealmHelper.codeOf(1),
                                        RealmHelper.codeOf(2),
                                        RealmHelper.codeOf(7),
                                        RealmHelper.codeOf(8)
                                    )
                                )
                                query.findAll()
                            }
                            if (events != null && !events.isEmpty()) {
                                for (event in events) {
                                    editedEvents.add(event.createdTime)
                                }
                            }
                        }
                    }
                    // DispatchTask runs only for the driver, in its own transaction that commits
                    // before LogSyncer starts.
                    if (!isCoDriver) {
                        realm?.executeTransaction(
                            DispatchTask(
                                model,
                                1, this
                            )
                        )
                    }
                    // LogSyncer fills the out-arrays. If it throws, executeTransaction cancels
                    // that transaction, the catch below swallows the exception, and the finally
                    // blocks still run.
                    realm?.executeTransaction(
                        LogSyncer(
                            model, isCoDriver, this, lastLogCount,
                            lastEventSeqNumber, logsError, editedEvents, isCoDriverLeft, editEventCode
                        )
                    )

                }
                catch (e: Exception) {
                }
                finally {
                    try {
                        // Runs whether or not the sync transactions succeeded.
                        // markInvalidLogEvents returns at once if the realm is null or already
                        // closed.
                        markInvalidLogEvents(this.realm, isCoDriver)

                        // The stored sequence number is updated only if LogSyncer did not set
                        // isCoDriverLeft. editEventCode[0] is 0 unless LogSyncer wrote to it.
                        if (!isCoDriverLeft[0]) {
                            applyEventStatus(editEventCode[0], this.realm!!)
                        }
                    }
                    catch (e: Exception) {
                    }
                    finally {
                        // Closed only after both follow-up steps have used it, and before any
                        // event is posted.
                        realm?.close()
                        // A driver call made while a co-driver token and user id are stored posts
                        // nothing here. The co-driver call, or a driver call with no co-driver,
                        // does the posting.
                        if (!(prefs!!.coDriverToken.length > 0 && prefs!!.coDriverUserId.length > 0 && !isCoDriver)) {
                            // With needUpdateLogs set, the caller's statusCode is echoed back.
                            // Otherwise the post carries the HTTP code, LogSyncer's error flag and
                            // true.
                            if (needUpdateLogs) {
                                EventBus.getDefault().post(StateFlags(statusCode))
                            } else if (response.body() != null) {
                                EventBus.getDefault().post(
                                    StateFlags(
                                        response.code(), logsError[0], true
                                    )
                                )
                            }
                            else {
                                EventBus.getDefault().post(
                                    StateFlags(
                                        500, logsError[0],
                                        true
                                    )
                                )
                            }
                        }
                    }
                }
                // Skips the failure post below, which is meant only for responses that failed the
                // success check.
                return
            }
            // Reports a failed HTTP status, a missing body or an isSuccess of false, with the HTTP
            // code and both flags false.
            EventBus.getDefault().post(
                StateFlags(
                    response!!.code(), false,
                    false
                )
            )
        }
        catch (io: IOException) {
            EventBus.getDefault().post(
                StateFlags(
                    500, false,
                    false
                )
            )
        }
    }

    /**
     *  Loads the user vehicles list.
     */
    fun syncVehicles() {
        // An IOException is ignored, and nothing is posted to listeners.
        try {
            // Unlike the other methods, this one dereferences api with !!, so the field must be
            // non-null.
            val response: Response<VehicleResults>? =
                api!!.getVehicles(prefs!!.driverToken, prefs!!.driverUserId).execute()
            if (response != null && response.isSuccessful() && response.body() != null && response.body()!!.isSuccess) {
                val model = response.body()
                try {
                    realm = Realm.getDefaultInstance()
                    // Two separate transactions. The clear commits first, so if the save then
                    // throws, the cleared state stays and the exception is swallowed.
                    realm?.executeTransaction(ClearLogsTransaction(2))
                    realm?.executeTransaction(
                        MaintenanceMessagesSaver(
                            1, model
                        )
                    )
                }
                catch (e: Exception) {
                }
                finally {
                    // Closes the field's instance whether or not the transactions succeeded.
                    if (realm != null) {
                        realm!!.close()
                    }
                }
            }
        }
        catch (io: IOException) {
        }
    }

    /**
     * Posts newly created DVIR reports as well as newly edited ones.
     */
    fun syncDvirs() {
        // An IOException stops all remaining add and edit requests. By that point every body is
        // already built and the Realm is closed.
        try {
            // This Realm is used only for reading. Every body is fully built from plain values
            // before close, because managed Realm objects can no longer be read once their
            // instance is closed.
            val realmDvir: Realm = Realm.getDefaultInstance()
            val logsQuery = realmDvir.where(LogBase::class.java)
            // Only logs with syncDVIR false are scanned, and every DVIR in each such log is sent.
            logsQuery.equalTo("syncDVIR", false)
            val logs = logsQuery.findAll()
            val dvirsNew = ArrayList<AddDVIRBody>()
            val dvirsEdit = ArrayList<EditDVIRBody>()
            if (logs.size > 0) {
                for (log in logs) {
                    for (dvir in log.dvirListOrNew) {
                        val correctedDefectsList = ArrayList<DefectsModel>()
                        val truckDefectsList = ArrayList<DefectsModel>()
                        // Each defect's statusCode, name and comment are copied into a
                        // DefectsModel so the request no longer depends on the Realm objects.
                        for (defects in dvir.correctedDefects) {
                            correctedDefectsList.add(
                                DefectsModel(
                                    defects.statusCode,
                                    defects.name, defects.comment
                                )
                            )
                        }
                        for (defects in dvir.truckDefects) {
                            truckDefectsList.add(
                                DefectsModel(
                                    defects.statusCode,
                                    defects.name, defects.comment
                                )
                            )
                        }
                        // A DVIR with idDvir 0 goes to addDvir, keyed by log.idLog. Any other id
                        // goes to editDvir, which also carries log.idLog as its last argument.
                        if (dvir.idDvir == 0L) {
                            // The account is chosen per DVIR from the current preferences, not
                            // from the log's owner. Co-driver credentials and co-driver signature
                            // name apply when a co-driver token and user id exist and the driver
                            // view perspective is off.
                            dvirsNew.add(
                                if (prefs!!.coDriverToken.length > 0 && prefs!!.coDriverUserId.length > 0 && !prefs!!.isDriverViewPerspective) AddDVIRBody(
                                    prefs!!.coDriverToken,
                                    prefs!!.coDriverUserId, log.idLog, dvir.inspectionType,
                                    dvir.time, dvir.carrierName, dvir.longitude,
                                    dvir.latitude, dvir.textLoc,
                                    dvir.odometer, dvir.engineHours, correctedDefectsList,
                                    dvir.trailers, truckDefectsList,
                                    dvir.isDefectsCorrected, dvir.isCorrectionNotNeeded,
                                    prefs!!.coDriverLastSignatureName, dvir.signatureDriver,
                                    dvir.signatureMechanic
                                )
                                else AddDVIRBody(
                                    prefs!!.driverToken,
                                    prefs!!.driverUserId, log.idLog, dvir.inspectionType,
                                    dvir.time, dvir.carrierName, dvir.longitude,
                                    dvir.latitude, dvir.textLoc,
                                    dvir.odometer, dvir.engineHours, correctedDefectsList,
                                    dvir.trailers, truckDefectsList,
                                    dvir.isDefectsCorrected, dvir.isCorrectionNotNeeded,
                                    prefs!!.getDriverLastSignatureName(), dvir.signatureDriver,
                                    dvir.signatureMechanic
                                )
                            )
                        }
                        else {
                            // Same account choice as for new reports. Here idDvir takes the place
                            // that log.idLog has in AddDVIRBody.
                            dvirsEdit.add(
                                if (prefs!!.coDriverToken.length > 0 && prefs!!.coDriverUserId.length > 0 && !prefs!!.isDriverViewPerspective) EditDVIRBody(
                                    prefs!!.coDriverToken,
                                    prefs!!.coDriverUserId, dvir.idDvir, dvir.inspectionType,
                                    dvir.time, dvir.carrierName, dvir.longitude,
                                    dvir.latitude, dvir.textLoc,
                                    dvir.odometer, dvir.engineHours, correctedDefectsList,
                                    dvir.trailers, truckDefectsList,
                                    dvir.isDefectsCorrected, dvir.isCorrectionNotNeeded,
                                    prefs!!.coDriverLastSignatureName, dvir.signatureDriver,
                                    dvir.signatureMechanic, log.idLog
                                )
                                else EditDVIRBody(
                                    prefs!!.driverToken,
                                    prefs!!.driverUserId, dvir.idDvir, dvir.inspectionType,
                                    dvir.time, dvir.carrierName, dvir.longitude,
                                    dvir.latitude, dvir.textLoc,
                                    dvir.odometer, dvir.engineHours, correctedDefectsList,
                                    dvir.trailers, truckDefectsList,
                                    dvir.isDefectsCorrected, dvir.isCorrectionNotNeeded,
                                    prefs!!.getDriverLastSignatureName(), dvir.signatureDriver,
                                    dvir.signatureMechanic, log.idLog
                                )
                            )
                        }
                    }
                }
            }
            // Closed before any network call so the instance is not held open during the requests.
            realmDvir.close()
            // Adds are sent one at a time, in the order the logs and DVIRs were read, and all of
            // them go before any edit.
            for (addDVIRBody in dvirsNew) {
                val response: Response<AddDVIRResults>? = api?.addDvir(addDVIRBody)?.execute()
                response?.isSuccessful()
            }
            for (editDVIRBody in dvirsEdit) {
                val response: Response<EditDVIRResults>? = api?.editDvir(editDVIRBody)?.execute()
                response?.isSuccessful()
            }
        } catch (io: IOException) {
        }
    }

    /**
     * Posts the events and the event notes that are not synced yet. Events of the sign types are posted
     * one by one and the returned signature is stored.
     */
    fun syncEvents() {
        // Opened outside the try so the finally block closes it on every path, including an
        // IOException.
        val realm: Realm = Realm.getDefaultInstance()
        try {
            // noteEvents holds the events with sync false, which are posted as events.
            // annotateEvents holds those with syncNote false, whose notes are posted separately.
            // An event can appear in both.
            val noteEventsQuery = realm.where(Event::class.java)
            noteEventsQuery.equalTo("sync", false)
            val noteEvents = noteEventsQuery.findAll()
            val annotateEventsQuery = realm.where(Event::class.java)
            annotateEventsQuery.equalTo("syncNote", false)
            val annotateEvents = annotateEventsQuery.findAll()
            if (noteEvents.size > 0) {
                val updated = ArrayList<EventModel>()
                for (event in noteEvents) {
                    // Events that pass isCodeBetween41And49 are sent one by one through signLog.
                    // Every other unsynced event is converted and sent in a single changeEvents
                    // batch.
                    if (EventLogUtils.isCodeBetween41And49(event.eventType)) {
                        var signBody: SignLogBody? = null
                        val deviceId: String = DeviceIdUtils.getDeviceId()
                        // Built from the OS release, for example "Android v. 13".
                        val deviceToken: String =
                            "Android v. " + Build.VERSION.RELEASE
                        // The co-driver signs only with a co-driver session, the driver view off
                        // and a stored co-driver signature. The driver signs only with driver
                        // credentials, the driver view on and a stored driver signature. If
                        // neither holds, signBody stays null and the event is skipped.
                        if (prefs!!.coDriverToken.length > 0 && prefs!!.coDriverUserId.length > 0 && !prefs!!.isDriverViewPerspective && prefs!!.coDriverLastSignature.length > 0) {
                            // The body combines the account's credentials and last signature with
                            // the event's own fields. The account's user id fills two positions.
                            signBody = SignLogBody(
                                prefs!!.coDriverToken,
                                prefs!!.coDriverUserId, event.idLog,
                                prefs!!.coDriverLastSignature,
                                prefs!!.coDriverLastSignatureName, deviceId, deviceToken, 0L, 0L,
                                event.eventType, event.idVehicle,
                                prefs!!.coDriverUserId, event.startTime,
                                event.endTime, 0, event.sequenceNumber,
                                event.originCode, event.statusCode,
                                event.diagnosticCode, event.malfunctionIndicatorStatus,
                                event.dataDiagnosticIndicatorStatus,
                                event.eventDataCheckValue, event.readOdometer(),
                                event.readDistanceSinceLastCoord().toLong(), event.readTotalEngineHours(),
                                event.readLongitude(), event.readLatitude(),
                                event.readTextLocation(), event.note
                            )
                        }
                        else if (prefs!!.driverToken.length > 0 && prefs!!.driverUserId.length > 0 && prefs!!.isDriverViewPerspective && prefs!!.driverLastSignature.length > 0) {
                            signBody = SignLogBody(
                                prefs!!.driverToken,
                                prefs!!.driverUserId, event.idLog,
                                prefs!!.driverLastSignature,
                                prefs!!.driverLastSignatureName, deviceId, deviceToken, 0L, 0L,
                                event.eventType, event.idVehicle,
                                prefs!!.driverUserId, event.startTime,
                                event.endTime, 0, event.sequenceNumber,
                                event.originCode, event.statusCode,
                                event.diagnosticCode, event.malfunctionIndicatorStatus,
                                event.dataDiagnosticIndicatorStatus,
                                event.eventDataCheckValue, event.readOdometer(),
                                event.readDistanceSinceLastCoord().toLong(), event.readTotalEngineHours(),
                                event.readLongitude(), event.readLatitude(),
                                event.readTextLocation(), event.note
                            )
                        }
                        if (signBody != null) {
                            val response: Response<SignLogResults>? = api?.signLog(signBody)?.execute()
                            if (response != null) {
                                if (response.isSuccessful()) {
                                    // The returned signature URL is saved to the account picked by
                                    // the co-driver session and view check, without re-checking
                                    // for a stored signature. A missing body or signature saves
                                    // "".
                                    if (
                                        prefs!!.coDriverToken.length > 0 && prefs!!.coDriverUserId.length > 0 && !prefs!!.isDriverViewPerspective) {
                                        prefs!!.coDriverLastSignatureUrl =
                                            response.body()?.signature ?: ""
                                    } else {
                                        prefs!!.driverLastSignatureUrl =
                                            response.body()?.signature ?: ""
                                    }
                                }
                            }
                        }
                    } else {
                        // Events that toEventModel cannot convert, returning null, are left out of
                        // the batch.
                        val eventModel = EventLogUtils.toEventModel(event)
                        if (eventModel != null) {
                            updated.add(eventModel)
                        }
                    }
                }
                // All converted events go in one request under a single account, chosen by the
                // same co-driver session and view check.
                if (updated.size > 0) {
                    val updateBody: ChangeEventsBody
                    if (prefs!!.coDriverToken.length > 0 && prefs!!.coDriverUserId.length > 0 && !prefs!!.isDriverViewPerspective) {
                        updateBody = ChangeEventsBody(
                            prefs!!.coDriverToken,
                            prefs!!.coDriverUserId, true, updated
                        )
                    } else {
                        updateBody = ChangeEventsBody(
                            prefs!!.driverToken,
                            prefs!!.driverUserId, true, updated
                        )
                    }
                    val response: Response<ChangeEventResults>? =
                        api?.changeEvents(updateBody)?.execute()
                    response?.isSuccessful()
                }
            }
            // Every event with syncNote false is sent in one request as idEvent and note pairs.
            // This runs even when there were no events with sync false.
            if (annotateEvents.isNotEmpty()) {
                val annotated = ArrayList<AnnotateEventModel>()
                for (item in annotateEvents) {
                    annotated.add(AnnotateEventModel(item.idEvent, item.note))
                }
                val annotateBody: AnnotateEventBody
                if (prefs!!.coDriverToken.length > 0 && prefs!!.coDriverUserId.length > 0 && !prefs!!.isDriverViewPerspective) {
                    annotateBody = AnnotateEventBody(
                        prefs!!.coDriverToken, prefs!!.coDriverUserId,
                        annotated
                    )
                } else {
                    annotateBody = AnnotateEventBody(
                        prefs!!.driverToken,
                        prefs!!.driverUserId, annotated
                    )
                }
                val response: Response<BaseResults>? =
                    api?.annotateEvents(annotateBody)?.execute()
                response?.isSuccessful()
            }
        }
        catch (io: IOException) {
        }
        finally {
            // Runs on every exit path, including exceptions that are not IOExceptions.
            realm.close()
        }
    }

    /**
     * Posts the edited log forms that are not synced yet.
     */
    fun syncEditForms() {
        // Opened before the try so the finally block closes it. The logs stay managed objects and
        // are read while requests run.
        val realm: Realm = Realm.getDefaultInstance()
        try {
            val logsQuery = realm.where(LogBase::class.java)
            // Each log with syncForm false is posted in its own request. An IOException stops the
            // requests for the remaining logs.
            logsQuery.equalTo("syncForm", false)
            val logs = logsQuery.findAll()
            if (logs.size > 0) {
                for (log in logs) {
                    val formBody: EditFormBody
                    // The account choice is made per log, from preferences, by the same co-driver
                    // session and view check.
                    if (prefs!!.coDriverToken.length > 0 && prefs!!.coDriverUserId.length > 0 && !prefs!!.isDriverViewPerspective) {
                        formBody = EditFormBody(
                            prefs!!.coDriverToken,
                            prefs!!.coDriverUserId, log.idLog,
                            log.trailers, log.shippingDocuments,
                            log.carrierName, log.coDriverIdOrEmpty,
                            log.coDriverNoteOrEmpty
                        )
                    } else {
                        formBody = EditFormBody(
                            prefs!!.driverToken,
                            prefs!!.driverUserId, log.idLog, log.trailers,
                            log.shippingDocuments, log.carrierName,
                            log.coDriverIdOrEmpty, log.coDriverNoteOrEmpty
                        )
                    }
                    val response: Response<BaseResults>? =
                        api?.editForm(formBody)?.execute()
                    response?.isSuccessful()
                }
            }
        } catch (io: IOException) {
        } finally {
            realm.close()
        }
    }

    /**
     * Recalculates the end time, the minute difference and the duration of the pending events of the
     * user's logs. Events that are not on their log day or last zero minutes are set inactive, stored
     * as invalid events and, when the network is available, posted as a SetEventsInactiveBody.
     * @param realm (Realm)
     * @param isCoDriver (boolean) needs to be true for a second driver
     */
    fun markInvalidLogEvents(realm: Realm?, isCoDriver: Boolean) {
        // Returns when the realm is null or closed, for example when syncLogs passes a realm that
        // could not be used.
        if (realm == null || realm.isClosed) {
            return
        }
        // Only logs belonging to the chosen account's user id are processed.
        val userId =
            (if (isCoDriver) prefs!!.coDriverUserId else prefs!!.driverUserId)

        // No sort is applied to the logs, so index 0 is simply the first result of this query. The
        // i == 0 branches below treat that log as the one holding the current event.
        val logs = realm.where(LogBase::class.java)
        logs.equalTo("userId", userId)
        val allLogs = logs.findAll()
        val invalidEvents = ArrayList<Long>()
        if (allLogs.size > 0) {
            for (i in allLogs.indices) {
                if (allLogs[i] == null) {
                    continue
                }
                // The DST flags are computed from the log's date in the log's own zone. The end
                // flag is checked only when the start flag is false, so at most one is set. Each
                // is cleared after one adjustment, so only one event per log gets the hour
                // correction.
                var dstStartDate: Boolean = TimeZoneUtils.isDstStartDate(
                    TimeZoneUtils.formatDate(
                        allLogs[i]!!.date,
                        "yyyy-MM-dd", allLogs[i]!!.timeZone
                    )
                )
                var dstEndDate: Boolean = !dstStartDate &&
                        TimeZoneUtils.isDstEndDate(
                            TimeZoneUtils.formatDate(
                                allLogs[i]!!.date,
                                "yyyy-MM-dd", allLogs[i]!!.timeZone
                            )
                        )
                // Pending events are sorted by startTime ascending before filtering, so j + 1 is
                // always the next event in time.
                val pendingEvents: MutableList<Event> =
                    EventLogUtils.getPendingEvents(allLogs[i]!!.eventsOrNew.sort("startTime", Sort.ASCENDING))
                if (pendingEvents.size > 0) {
                    // Each log with pending events gets one manual transaction, and all of that
                    // log's updates commit together below.
                    realm.beginTransaction()
                    for (j in pendingEvents.indices) {
                        // An event counts toward this log only if its start time, formatted as "E,
                        // MMM d" in the log's zone, equals the log's dateString. Any other event
                        // is marked invalid.
                        if (RealmHelper.formatLogDate(
                                allLogs[i]!!, allLogs[i]!!.timeZone,
                                pendingEvents[j].startTime, "E, MMM d"
                            ) == allLogs[i]!!.dateString
                        ) {
                            // For every event except the last, the end is the next event's start
                            // if that event falls on the same log day, and the end of the log day
                            // otherwise.
                            if (j != pendingEvents.size - 1) {
                                var endOfDay: Long =
                                    TimeZoneUtils.getEndOfDay(
                                        allLogs[i]!!.date,
                                        allLogs[i]!!.timeZone
                                    )
                                val next = j + 1
                                if (RealmHelper.formatLogDate(
                                        allLogs[i]!!, allLogs[i]!!.timeZone,
                                        pendingEvents[next].startTime, "E, MMM d"
                                    ) == allLogs[i]!!.dateString
                                ) {
                                    endOfDay = pendingEvents[next].startTime
                                }
                                // minuteDiff comes from TimeZoneUtils in the log's zone.
                                // durationInSeconds truncates each time to whole seconds before
                                // subtracting, so a start of 1000500 ms and an end of 1061000 ms
                                // give 1061 − 1000 = 61 seconds.
                                var minuteDiff: Int =
                                    TimeZoneUtils.getMinuteDifference(
                                        pendingEvents[j].startTime,
                                        endOfDay, allLogs[i]!!.timeZone
                                    )
                                val durationInSeconds: Long =
                                    endOfDay / 1000 - pendingEvents[j].startTime / 1000
                                // The hour correction applies only when the event starts at or
                                // before the DST instant and ends at or after it. On a start day a
                                // minuteDiff of 150 becomes 90, but 60 or less is left alone. On
                                // an end day 120 becomes 180.
                                if (dstStartDate || dstEndDate) {
                                    if (pendingEvents[j].startTime <= TimeZoneUtils.getDstStartMillis(
                                            allLogs[i]!!.date,
                                            allLogs[i]!!.timeZone
                                        ) && endOfDay >= TimeZoneUtils.getDstStartMillis(
                                            allLogs[i]!!.date,
                                            allLogs[i]!!.timeZone
                                        )
                                    ) {
                                        if (dstStartDate && minuteDiff > 60) {
                                            // dst start
                                            minuteDiff -= 60
                                            dstStartDate = false
                                        } else if (dstEndDate) {
                                            // dst end
                                            minuteDiff += 60
                                            dstEndDate = false
                                        }
                                    }
                                }
                                // A zero-minute event is marked invalid and its endTime and
                                // duration fields are not written.
                                if (minuteDiff == 0) {
                                    invalidEvents.add(pendingEvents[j].idEvent)
                                    // On the first log in allLogs, when the zero-minute event is
                                    // followed only by the last event, that last event becomes the
                                    // stored current event type, and its endTime, duration and
                                    // durationInSeconds are reset to 0.
                                    if (i == 0 && next == pendingEvents.size - 1) {
                                        if (isCoDriver) {
                                            prefs!!.coDriverEventType =
                                                pendingEvents[next].eventType
                                        } else {
                                            prefs!!.driverEventType =
                                                pendingEvents[next].eventType
                                        }
                                        pendingEvents[next].endTime = 0L
                                        pendingEvents[next].duration = 0
                                        pendingEvents[next].durationInSeconds = 0L
                                    }
                                } else {
                                    // endOfDay, minuteDiff and durationInSeconds are written into
                                    // endTime, duration and durationInSeconds respectively.
                                    pendingEvents[j].endTime = endOfDay
                                    pendingEvents[j].duration = minuteDiff
                                    pendingEvents[j].durationInSeconds = durationInSeconds
                                }
                            } else if (i == 0) {
                                // The last pending event of the first log gets no end. Its type
                                // becomes the stored current event type for the account, and its
                                // endTime, duration and durationInSeconds are set to 0.
                                if (isCoDriver) {
                                    prefs!!.coDriverEventType =
                                        pendingEvents[j].eventType
                                } else {
                                    prefs!!.driverEventType =
                                        pendingEvents[j].eventType
                                }
                                pendingEvents[j].endTime = 0L
                                pendingEvents[j].duration = 0
                                pendingEvents[j].durationInSeconds = 0L
                            } else {
                                // The last pending event of any other log is closed at the end of
                                // its log day, with the same DST correction and zero-minute rule
                                // as earlier events.
                                val endOfDay: Long =
                                    TimeZoneUtils.getEndOfDay(
                                        allLogs[i]!!.date,
                                        allLogs[i]!!.timeZone
                                    )
                                var minuteDiff: Int =
                                    TimeZoneUtils.getMinuteDifference(
                                        pendingEvents[j].startTime,
                                        endOfDay, allLogs[i]!!.timeZone
                                    )
                                val durationInSeconds: Long =
                                    endOfDay / 1000 - pendingEvents[j].startTime / 1000
                                if (dstStartDate || dstEndDate) {
                                    if (pendingEvents[j].startTime <= TimeZoneUtils.getDstStartMillis(
                                            allLogs[i]!!.date,
                                            allLogs[i]!!.timeZone
                                        ) && endOfDay >= TimeZoneUtils.getDstStartMillis(
                                            allLogs[i]!!.date,
                                            allLogs[i]!!.timeZone
                                        )
                                    ) {
                                        if (dstStartDate && minuteDiff > 60) {
                                            // dst start
                                            minuteDiff -= 60
                                            dstStartDate = false
                                        } else if (dstEndDate) {
                                            // dst end
                                            minuteDiff += 60
                                            dstEndDate = false
                                        }
                                    }
                                }
                                if (minuteDiff == 0) {
                                    invalidEvents.add(pendingEvents[j].idEvent)
                                } else {
                                    pendingEvents[j].endTime = endOfDay
                                    pendingEvents[j].duration = minuteDiff
                                    pendingEvents[j].durationInSeconds = durationInSeconds
                                }
                            }
                        } else {
                            // An event outside the log's day keeps its stored times and is only
                            // marked invalid.
                            invalidEvents.add(pendingEvents[j].idEvent)
                        }
                    }
                    // Commits every change for this log, including the zeroed fields of an open
                    // last event.
                    realm.commitTransaction()
                } else if (i == 0) {
                    // When the first log has no pending events, the current event type comes from
                    // the event whose idEvent equals the log's lastIdEvent. If no such event
                    // exists, the stored type is left unchanged.
                    val lastEventQuery = realm.where(Event::class.java)
                    lastEventQuery.equalTo("idEvent", allLogs[i]!!.lastIdEvent)
                    val lastEvent: Event? = lastEventQuery.findFirst()
                    if (lastEvent != null) {
                        if (isCoDriver) {
                            prefs!!.coDriverEventType = lastEvent.eventType
                        } else {
                            prefs!!.driverEventType = lastEvent.eventType
                        }
                    }
                }
            }
        }
        // Each invalid event is updated in its own EventUpdateTransaction, after all per-log
        // transactions have committed.
        if (invalidEvents.size > 0) {
            val invalidEventIds = HashSet<String>()
            for (id in invalidEvents) {
                realm.executeTransaction(EventUpdateTransaction(id, 0))
                invalidEventIds.add(id.toString())
            }
            // The ids are stored as strings. Duplicates collapse in the HashSet, while
            // invalidEvents keeps them all for the posted body.
            prefs!!.putStringSet("invalid_events", invalidEventIds)
            // The inactive body is posted on EventBus for subscribers only when this check returns
            // true. The request goes out under the account given by isCoDriver, not by the view
            // perspective.
            if (com.bumptech.glide.d_2.L(this)) {
                if (isCoDriver) {
                    EventBus.getDefault().post(
                        SetEventsInactiveBody(
                            prefs!!.coDriverToken,
                            prefs!!.coDriverUserId, invalidEvents
                        )
                    )
                } else {
                    EventBus.getDefault().post(
                        SetEventsInactiveBody(
                            prefs!!.driverToken,
                            prefs!!.driverUserId, invalidEvents
                        )
                    )
                }
            }
        }
    }

    /**
     * Stores the sequence number of the event with the given id.
     * @param lastLogEventCode (long) id of the event
     * @param realm (Realm) Realm instance
     */
    fun applyEventStatus(lastLogEventCode: Long, realm: Realm?) {
        // A null realm skips the lookup. Otherwise RealmHelper.findById searches Event by its
        // idEvent field, and the result is cast to Event?.
        val editEvent: Event? = if (realm == null) null else RealmHelper.findById(
            lastLogEventCode,
            realm.where(Event::class.java), "idEvent"
        ) as Event?

        if (editEvent != null) {
            // Only a found event updates the stored sequence number. An unmatched id, such as the
            // default 0 from syncLogs, leaves it unchanged.
            prefs!!.setSequenceNumber(editEvent.sequenceNumber)
        }
    }

    companion object {
        /**
         * Job id for queueing work to this service. JobIntentService expects the same id for every
         * enqueue of one service class.
         */
        @JvmField
        val JOB_ID: Int = 0
    }
}
