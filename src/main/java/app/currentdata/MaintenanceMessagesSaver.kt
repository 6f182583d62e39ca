package app.currentdata

import android.content.Intent
import app.event.ItemBase
import app.event.LogBase
import app.event.Vehicle
import app.logs.EventLogUtils
import com.braneto.gooddealgps.network.retrofit.results.GetMaintenanceMessagesResults
import com.braneto.gooddealgps.network.retrofit.results.VehicleResults
import com.braneto.gooddealgps.ui.activities.EditedLogsActivity
import com.braneto.gooddealgps.ui.activities.ReassignDrivingActivity
import com.braneto.gooddealgps.ui.activities.ReclassifyDutyStatusActivity
import com.braneto.gooddealgps.ui.activities.SyncDataActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import io.realm.Realm

/**
 * Realm transaction chosen by kind, target being what the caller hands over: 1 stores the
 * vehicles of a VehicleResults, 2 the maintenance messages of a GetMaintenanceMessagesResults,
 * 3, 7 and 8 remove the events of the screen's log (and, for 7, of the co-driver's log of that
 * day) before the screen stores the returned ones, 5 clears the whole database on logout.
 * Kind 9 receives the Firebase registration token of SyncDataActivity, stores it and sends it.
 */
class MaintenanceMessagesSaver(private val kind: Int, private val target: Any?) :
    Realm.Transaction, OnCompleteListener<String> {

    /** The intent of a pending service request (the target when it is one) and its completion. */
    val intent: Intent get() = target as Intent
    val completion = TaskCompletionSource<Void?>()

    override fun execute(realm: Realm) {
        when (kind) {
            1 -> {
                val results = target as VehicleResults
                results.vehicles?.forEach { model ->
                    val vehicle = realm.createObject(Vehicle::class.java)
                    vehicle.setIdVehicle(model.idVehicle)
                    vehicle.setPlateNumber(model.plateNumber)
                    vehicle.setPowerUnitNumber(model.powerUnitNumber)
                    vehicle.setVin(model.vin)
                    vehicle.setAvailable(model.isAvailable)
                    vehicle.setUsedByDriver(model.usedByDriver)
                    vehicle.setCounter(model.sequenceNumber)
                }
            }
            2 -> {
                val results = target as GetMaintenanceMessagesResults
                results.maintenanceMsg?.forEach { model ->
                    val message = realm.createObject(ItemBase::class.java)
                    message.setStartTime(model.startTime)
                    message.setEndTime(model.endTime)
                    message.setName(model.title)
                    message.setDescription(model.message)
                }
            }
            3 -> (target as EditedLogsActivity).log?.getEvents()?.deleteAllFromRealm()
            5 -> realm.deleteAll()
            7 -> {
                val activity = target as ReassignDrivingActivity
                val log = activity.log ?: return
                val coDriverLog = realm.where(LogBase::class.java)
                    .equalTo("userId", activity.coDriverUserId)
                    .equalTo("dateString", log.getDateString())
                    .findFirst()
                for (each in listOfNotNull(log, coDriverLog)) {
                    each.getEvents().deleteAllFromRealm()
                    each.getInactiveEvents().deleteAllFromRealm()
                }
            }
            8 -> {
                val log = (target as ReclassifyDutyStatusActivity).solreTix ?: return
                log.getEvents().deleteAllFromRealm()
                log.getInactiveEvents().deleteAllFromRealm()
            }
        }
    }

    /** Kind 9: the token request of SyncDataActivity finished. */
    override fun onComplete(task: Task<String>) {
        if (!task.isSuccessful || task.result.isNullOrEmpty()) return
        val activity = target as SyncDataActivity
        val token = task.result
        activity.getSharedPreferences("default_app_prefs", 0).edit()
            .putString("firebase_registration_id", token).apply()
        EventLogUtils.syncRegistrationToken(token, activity, false)
        if (activity.preferences.coDriverToken.isNotEmpty()) {
            EventLogUtils.syncRegistrationToken(token, activity, true)
        }
    }
}
