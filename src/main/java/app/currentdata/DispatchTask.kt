/*
 * Runs one of several Realm write blocks picked by an integer, and also serves as a Firebase
 * component factory. Realm calls execute inside a write transaction, so every change a block makes
 * commits or rolls back together, and an exception cancels it all. Each block casts the two
 * constructor objects to the types it expects without checking, so the objects handed over must
 * match the kind. Several blocks delete a log's children so the caller can store fresh ones
 * afterward, and the others copy server results onto stored rows.
 */
package app.currentdata

import app.belrovan.LogDetailsFragment
import app.dialogs2.TimeZoneUtils
import app.event.Dvir
import app.event.Event
import app.event.DriverRecord
import app.event.LabeledItem
import app.event.LogBase
import app.event.StoredItem
import app.event.Vehicle
import app.event2.AddDVIRFinishedEvent
import app.event2.AddFuelCostFinishedEvent
import app.event2.EditDVIRFinishedEvent
import app.event2.SignLogEvent
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.network.retrofit.model.VehiclesModel
import com.braneto.gooddealgps.network.retrofit.results.GetDriverSettingsResults
import com.braneto.gooddealgps.service.SyncDataService
import com.braneto.gooddealgps.ui.activities.AddOrEditFuelCostsActivity
import com.braneto.gooddealgps.ui.activities.MissingLocationsActivity
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import io.realm.Realm

/**
 * Realm transaction chosen by kind; first and second are the objects the caller hands over:
 * 0 (log, driver settings) copies the fleet's log settings onto the log, 1 (logs, sync service)
 * removes the driver's stored logs and lists before they are stored again, 2 (fuel screen, add
 * result) stores the sent fuel cost under its new id, 3 (log, missing-locations screen) removes
 * the log's events before they are rebuilt, 4/5 (edit/add DVIR result, DVIR screen) store what the
 * server returned for the DVIR, 6 (sign screen, sign result) stores the certification event and
 * signature, 7 (vehicle, vehicle model) updates a stored vehicle, 10 (log details, first event)
 * starts that event at the beginning of the log's day. Kind 15 is the factory of a wrapped
 * component: it creates through the component's own factory.
 */
class DispatchTask(private val first: Any?, private val kind: Int, private val second: Any?) :
    Realm.Transaction, ComponentFactory<Any?> {

    /**
     * Kinds without a branch here, 15 included, change nothing. A managed object passed as first
     * or second must belong to the same thread as realm.
     */
    override fun execute(realm: Realm) {
        when (kind) {
            0 -> {
                // A null log ends the block with no change; otherwise second must be present,
                // since it is cast to a non-null type.
                val log = first as LogBase? ?: return
                val results = second as GetDriverSettingsResults
                // Nine settings are copied one by one; log fields not set here keep their stored
                // values.
                log.setCycleRule(results.cycleRule)
                log.setCargoType(results.cargoType)
                log.setRestart(results.restart)
                log.setRestBreak(results.restBreak)
                log.setShortHaulExceptionEnabled(results.isShortHaulExceptionEnabled)
                log.setSchoolExceptionEnabled(results.isSchoolExceptionEnabled)
                log.setWaitingTimeExceptionEnabled(results.isWaitingTimeExceptionEnabled)
                log.setYardMoveEnabled(results.isYardMoveEnabled)
                log.setPersonalConveyanceEnabled(results.isPersonalConveyanceEnabled)
            }
            1 -> {
                val service = second as SyncDataService
                // prefs!! throws if the service has no preferences, before anything is deleted, so
                // the transaction is cancelled with nothing removed.
                val userId = service.prefs!!.driverUserId
                val logs = realm.where(LogBase::class.java).equalTo("userId", userId).findAll()
                // Each log's child lists are emptied while the log is still valid. Realm does not
                // delete linked objects along with their owner, and the lists can no longer be
                // read once the logs are deleted, so this loop must come first.
                for (log in logs) {
                    log.getEvents().deleteAllFromRealm()
                    log.getInactiveEvents().deleteAllFromRealm()
                    log.getHosViolationList().deleteAllFromRealm()
                    log.getDvirList().deleteAllFromRealm()
                    log.getVehicles().deleteAllFromRealm()
                }
                logs.deleteAllFromRealm()
                // Unlike logs and stored items, these two tables are emptied for every user, not
                // only userId.
                realm.where(DriverRecord::class.java).findAll().deleteAllFromRealm()
                realm.where(LabeledItem::class.java).findAll().deleteAllFromRealm()
                realm.where(StoredItem::class.java).equalTo("userId", userId).findAll().deleteAllFromRealm()
            }
            2 -> {
                val activity = first as AddOrEditFuelCostsActivity
                val event = second as AddFuelCostFinishedEvent
                val prefs = activity.appPreferences!!
                val item = StoredItem()
                // The co-driver's id is used only when a co-driver token and id are both set and
                // the driver perspective is off; for example, token set, id "42" and perspective
                // off gives "42", and if any of the three fails the driver's id is used.
                item.userId = if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() &&
                    !prefs.isDriverViewPerspective) prefs.coDriverUserId else prefs.driverUserId
                // Only the id comes from the server's reply; every other field comes from the
                // values the screen still holds.
                item.idFuelCost = event.result.idFuelCost
                item.vehicleId = activity.vehicleId
                item.dateTime = activity.dateTimeMillis
                item.price = activity.price
                item.quantity = activity.quantity
                item.refNumber = activity.refNumber
                item.state = activity.state
                item.notes = activity.notes
                item.odometer = activity.odometer
                // copyToRealmOrUpdate replaces a row with the same primary key instead of adding
                // another, so a repeated result overwrites the same item.
                realm.copyToRealmOrUpdate(item)
            }
            3 -> {
                // first must be a managed log; only its active and inactive events are removed,
                // and its other lists stay.
                val log = first as LogBase
                log.getEvents().deleteAllFromRealm()
                log.getInactiveEvents().deleteAllFromRealm()
            }
            4 -> {
                val event = first as EditDVIRFinishedEvent
                val activity = second as NewOrEditDVIRActivity
                // When no DVIR with the screen's id is found, the signatures are skipped but the
                // log is still marked for DVIR sync below.
                val dvir = RealmHelper.findById(activity.dvirId, realm.where(Dvir::class.java), "dvirId")
                if (dvir != null) {
                    // event.result!! throws if the reply carried no result, which cancels the
                    // whole transaction.
                    dvir.setSignatureDriver(event.result!!.signatureDriver)
                    dvir.setSignatureMechanic(event.result!!.signatureMechanic)
                }
                // A screen without a log leaves the sync flag untouched.
                activity.log?.setSyncDvir(true)
            }
            5 -> {
                val event = first as AddDVIRFinishedEvent
                val activity = second as NewOrEditDVIRActivity
                // The DVIR saved before the request is the log's last one still without a server id.
                val dvir = activity.log?.getDvirList()?.lastOrNull { (it as Dvir).dvirId == 0L } as Dvir?
                if (dvir != null) {
                    // Once it has a server id, this DVIR no longer matches id 0, so a later reply
                    // cannot pick it again.
                    dvir.setDvirId(event.result!!.dvirId)
                    dvir.setSignatureDriver(event.result!!.signatureDriver)
                    dvir.setSignatureMechanic(event.result!!.signatureMechanic)
                }
                activity.log?.setSyncDvir(true)
            }
            6 -> {
                // first is not read in this kind; all data comes from the sign event.
                val event = second as SignLogEvent
                val body = event.signLogBody
                // If the log is not stored, no event is created and the signature is not saved.
                val log = RealmHelper.findById(body.idLog, realm.where(LogBase::class.java), "idLog") ?: return
                // The new event is managed from this point, so each setter below writes straight
                // into the transaction.
                val signEvent = realm.createObject(Event::class.java)
                signEvent.setIdLog(body.idLog)
                // The event id comes from the server's reply; the other fields copy the request
                // body that was sent.
                signEvent.setIdEvent(event.signLogResults.idEvent)
                signEvent.setReferenceId(body.referenceId)
                signEvent.setEventType(body.eventType)
                signEvent.setIdVehicle(body.idVehicle)
                signEvent.setUserId(body.userId)
                signEvent.setCreatedBy(body.createdBy)
                signEvent.setStartTime(body.startTime)
                signEvent.setEndTime(body.endTime)
                signEvent.setDuration(body.duration)
                signEvent.setSequenceNumber(body.sequenceNumber)
                signEvent.setOriginCode(body.originCode)
                signEvent.setStatusCode(body.statusCode)
                signEvent.setDiagnosticCode(body.diagnosticCode)
                signEvent.setMalfunctionIndicatorStatus(body.malfunctionIndicatorStatus)
                signEvent.setDataDiagnosticIndicatorStatus(body.dataDiagnosticIndicatorStatus)
                signEvent.setEventDataCheckValue(body.eventDataCheckValue)
                signEvent.setOdometer(body.odometer)
                signEvent.setDistanceSinceLastCoord(body.distanceSinceLastCoord.toInt())
                signEvent.setTotalEngineHours(body.engHours)
                signEvent.setLongitude(body.longitude)
                signEvent.setLatitude(body.latitude)
                signEvent.setTextLocation(body.textLoc)
                signEvent.setNote(body.note)
                // The time zone comes from the log, not from the body.
                signEvent.setTimeZone(log.getTimeZone())
                // Marked as synced because the server already holds this event.
                signEvent.setSync(true)
                log.getEvents().add(signEvent)
                // The server's signature takes priority; the body's signature is used only when
                // the reply has none.
                log.setSignature(event.signLogResults.signature ?: body.signature)
                // Signing always turns yard move off for the log.
                log.setYardMoveEnabled(false)
            }
            7 -> {
                // idVehicle is not copied, so the stored vehicle keeps its id, and the model's
                // sequenceNumber becomes the counter.
                val vehicle = first as Vehicle
                val model = second as VehiclesModel
                vehicle.setPlateNumber(model.plateNumber)
                vehicle.setPowerUnitNumber(model.powerUnitNumber)
                vehicle.setVin(model.vin)
                vehicle.setAvailable(model.isAvailable)
                vehicle.setUsedByDriver(model.usedByDriver)
                vehicle.setCounter(model.sequenceNumber)
            }
            10 -> {
                val fragment = first as LogDetailsFragment
                val event = second as Event
                // A fragment without a log leaves the event unchanged.
                val log = fragment.log ?: return
                // Only the start time is set; the end time and duration keep their values.
                event.setStartTime(TimeZoneUtils.getStartOfDay(log.getDate(), log.getTimeZone()))
            }
        }
    }

    /** Kind 15: creates through the wrapped component's factory. */
    @Suppress("UNCHECKED_CAST")
    override fun create(container: ComponentContainer): Any? =
        (second as Component<Any?>).factory.create(container)
}
