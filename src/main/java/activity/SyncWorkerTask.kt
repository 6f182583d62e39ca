/*
 * Dispatches one queued sync intent by its action string, either to a SyncDataService routine or
 * to an inline upload loop. Before dispatch it makes sure the service has an API client and gives
 * it a new DriverSettingsStore, which later branches read through syncService.prefs. The inline
 * branches share one pattern. They use co-driver credentials when a co-driver token and user id
 * are stored and the driver view perspective is off, and the driver's otherwise. They run each
 * call synchronously and drop an item from its pending store only after a success, so failed items
 * wait for a later intent. An intent whose action is null or not listed does nothing.
 */
package activity

import android.content.SharedPreferences
import android.content.Intent
import androidx.core.app.JobIntentService as TaskQueueService
import app.currentdata.ApiClient
import app.currentdata.ApiService
import app.currentdata.MaintenanceMessagesSaver
import app.driver.DriverSettingsStore
import app.transactions.ClearLogsTransaction
import com.braneto.gooddealgps.network.retrofit.request.body.AddFuelCostBody
import com.braneto.gooddealgps.network.retrofit.request.body.ApproveEditedLogBody
import com.braneto.gooddealgps.network.retrofit.request.body.DeleteDVIRBody
import com.braneto.gooddealgps.network.retrofit.request.body.DeleteFuelCostBody
import com.braneto.gooddealgps.network.retrofit.request.body.EditFuelCostBody
import com.braneto.gooddealgps.network.retrofit.results.AddFuelCostResults
import com.braneto.gooddealgps.network.retrofit.results.ApproveEditedLogResults
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.network.retrofit.results.GetMaintenanceMessagesResults
import com.braneto.gooddealgps.service.SyncDataService
import com.bumptech.glide.d_2
import io.realm.Realm
import java.io.IOException
import retrofit2.Call
import retrofit2.Response

/**
 * Runs one work intent of SyncDataService on its background thread: JobIntentService dequeues the
 * queued intents one at a time, hands each to SyncDataService.onHandleWork, which calls
 * handleWork, and completes it afterwards, whatever the action. The service passed in must be a
 * SyncDataService, or the cast below throws ClassCastException.
 */
class SyncWorkerTask(@JvmField val service: TaskQueueService) {

    /**
     * Each call here uses execute(), which blocks until the server answers; this runs on the
     * JobIntentService worker thread, so the branches simply run top to bottom for one intent.
     */
    fun handleWork(intent: Intent) {
            val syncService = service as SyncDataService
            // The API client is created once and kept on the service, so later intents reuse it.
            // The settings store is rebuilt on every intent, so each run reads the values stored
            // at that moment.
            if (syncService.api == null) {
                syncService.api = ApiClient.createApiService() as ApiService
            }
            val api = syncService.api!!
            syncService.api = api
            syncService.prefs = DriverSettingsStore(syncService)
            // A null action skips every branch below, since the when has no else.
            val action = intent.action

            if (action != null) {
                when (action) {
                    "com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_EVENTS" -> syncService.syncEvents()
                    "com.braneto.gooddeal.gps.ACTION_GET_VEHICLES" -> syncService.syncVehicles()
                    "com.braneto.gooddeal.gps.ACTION_GET_LOGS" -> {
                        // Both boolean extras default to false when the sender did not put them;
                        // the previous-event extra defaults to 11 and is passed on unchanged.
                        val afterDrvStop = intent.getBooleanExtra("com.braneto.gooddeal.gps.EXTRA_AFTER_DRV_STOP", false)
                        syncService.syncLogs(intent.getIntExtra("com.braneto.gooddeal.gps.EXTRA_PREVIOUS_EVENT", 11), afterDrvStop, intent.getBooleanExtra("com.braneto.gooddeal.gps.EXTRA_FOR_CO_DRIVER", false))
                    }
                    "com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_LOGS_FORMS" -> syncService.syncEditForms()
                    "com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_DVIRS" -> syncService.syncDvirs()
                    "com.braneto.gooddeal.gps.ACTION_SEND_DELETE_DVIRS" -> {
                        // The loop walks the stored set but removes from this copy, so the
                        // collection being iterated is never changed while it is walked.
                        val undeletedDvirs = syncService.prefs!!.unDeletedDvirs
                        val remainingDvirs = HashSet<String>(undeletedDvirs)

                        for (id in undeletedDvirs) {
                            // An id whose numeric value is 0 is never sent and never removed, so
                            // it stays in the stored set after every run.
                            if (id.toLong() != 0L) {
                                // The deletion is sent with co-driver credentials only when both
                                // co-driver values are non-empty and the driver view perspective
                                // is off; otherwise the driver's token and user id are used.
                                val call: Call<BaseResults>? = if (syncService.prefs!!.coDriverToken.isNotEmpty() && syncService.prefs!!.coDriverUserId.isNotEmpty() && !syncService.prefs!!.isDriverViewPerspective) {
                                    syncService.api?.deleteDvir(DeleteDVIRBody(syncService.prefs!!.coDriverToken, syncService.prefs!!.coDriverUserId, id.toLong()))
                                } else {
                                    syncService.api?.deleteDvir(DeleteDVIRBody(syncService.prefs!!.driverToken, syncService.prefs!!.driverUserId, id.toLong()))
                                }

                                // A null client or an IOException both give a null response, which
                                // leaves the id pending instead of ending the loop, so one failed
                                // deletion does not stop the others.
                                val response: Response<BaseResults>? = if (call != null) {
                                    try {
                                        call.execute()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                        null
                                    }
                                } else {
                                    null
                                }

                                // A DVIR the server no longer has (404) counts as deleted, as on the list screen.
                                if (response != null && (response.isSuccessful || response.code() == 404)) {
                                    remainingDvirs.remove(id)
                                }
                            }
                        }

                        // The set is written back once, after every id has been tried. For
                        // example, stored {"5", "0", "9"} where 5 succeeds and 9 fails is saved as
                        // {"0", "9"}.
                        syncService.prefs!!.putStringSet("un_deleted_dvirs", remainingDvirs)
                    }
                    "com.braneto.gooddeal.gps.ACTION_GET_CURRENT_DATA" -> syncService.syncCurrentData(intent.getLongExtra("com.braneto.gooddeal.gps.EXTRA_CURRENT_VEHICLE_ID", 0L))
                    "com.braneto.gooddeal.gps.ACTION_APPROVE_OR_REJECT_EDITED_LOGS" -> {
                        try {
                            // The ids and flags are read for the same account whose credentials
                            // are chosen below. The co-driver sets are read straight from
                            // SharedPreferences by key, and the driver's through store properties.
                            val ids = if (syncService.prefs!!.coDriverToken.isNotEmpty() && syncService.prefs!!.coDriverUserId.isNotEmpty() && !syncService.prefs!!.isDriverViewPerspective) {
                                (syncService.prefs!!.sharedPreferences as SharedPreferences).getStringSet("co_driver_approve_reject_edited_logs_ids", HashSet()) as HashSet<String>
                            } else {
                                syncService.prefs!!.driverApproveRejectEditedLogsIds
                            }
                            val flags = if (syncService.prefs!!.coDriverToken.isNotEmpty() && syncService.prefs!!.coDriverUserId.isNotEmpty() && !syncService.prefs!!.isDriverViewPerspective) {
                                (syncService.prefs!!.sharedPreferences as SharedPreferences).getStringSet("co_driver_approve_reject_edited_logs_flags", HashSet()) as HashSet<String>
                            } else {
                                syncService.prefs!!.driverApproveRejectEditedLogsFlags
                            }
                            // When the sets are empty or their sizes differ, nothing is sent and
                            // both stored sets are left as they were.
                            if (ids.isNotEmpty() && ids.size == flags.size) { // each flag entry is "logId:flag"; an untagged one pairs by position
                                val idValues = ids.toTypedArray()
                                // Tagged flags are matched to their id by the text before the
                                // colon. For example, ids array ["12", "15"] with flags
                                // {"15:false", "12:true"} gives ["12:true", "15:false"].
                                val flagValues = idValues.mapIndexed { i, id -> flags.firstOrNull { it.substringBefore(':') == id } ?: flags.elementAt(i) }
                                var index = 0
                                val count = idValues.size
                                // Sent with the credentials of the account whose sets were read.
                                val (token, userId) = if (syncService.prefs!!.coDriverToken.isNotEmpty() && syncService.prefs!!.coDriverUserId.isNotEmpty() && !syncService.prefs!!.isDriverViewPerspective) {
                                    syncService.prefs!!.coDriverToken to syncService.prefs!!.coDriverUserId
                                } else {
                                    syncService.prefs!!.driverToken to syncService.prefs!!.driverUserId
                                }

                                while (index < count) {
                                    // substringAfter returns the whole string when there is no
                                    // colon, so an untagged "true" still parses. parseBoolean
                                    // gives true only for "true" in any letter case; any other
                                    // text gives false.
                                    val body = ApproveEditedLogBody(token, userId, idValues[index].toLong(), java.lang.Boolean.parseBoolean(flagValues[index].substringAfter(':')))
                                    // An IOException here jumps to the outer catch and skips the
                                    // write-back below, so the stored sets are not rewritten in
                                    // that run.
                                    val response = syncService.api?.approveEditedLog(body)?.execute()

                                    // A pair counts as done only when the HTTP call succeeds, the
                                    // body is present and the body's isSuccess is true. Only then
                                    // are the id and its flag entry both removed, which keeps the
                                    // two sets the same size for the next run.
                                    if (response != null && response.isSuccessful && response.body() != null && (response.body() as ApproveEditedLogResults?)!!.isSuccess()) {
                                        flags.remove(flagValues[index])
                                        ids.remove(idValues[index])
                                    }
                                    ++index
                                }

                                // The remaining ids and flags are saved under the key pair of the
                                // account they were read from, so approvals still pending for one
                                // account never move to the other.
                                if (syncService.prefs!!.coDriverToken.isNotEmpty() && syncService.prefs!!.coDriverUserId.isNotEmpty() && !syncService.prefs!!.isDriverViewPerspective) {
                                    syncService.prefs!!.putStringSet("co_driver_approve_reject_edited_logs_ids", ids)
                                    syncService.prefs!!.putStringSet("co_driver_approve_reject_edited_logs_flags", flags)
                                } else {
                                    syncService.prefs!!.putStringSet("driver_approve_reject_edited_logs_ids", ids)
                                    syncService.prefs!!.putStringSet("driver_approve_reject_edited_logs_flags", flags)
                                }
                            }
                        } catch (e: IOException) {
                            // network failure: the pending ids stay stored for the next run
                        }
                    }
                    "com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_FUEL_COSTS" -> {
                        try {
                            // d_2.E is called again for the null check, the emptiness check and
                            // the loop. An entry with idFuelCost 0 is sent as an add; any other
                            // entry is sent as an edit carrying that id.
                            if (d_2.E(syncService.applicationContext) != null && d_2.E(syncService.applicationContext)!!.isNotEmpty()) {
                                for (fuel in d_2.E(syncService.applicationContext)!!) {
                                    if (fuel.idFuelCost == 0L) {
                                        val addBody = if (syncService.prefs!!.coDriverToken.isNotEmpty() && syncService.prefs!!.coDriverUserId.isNotEmpty() && !syncService.prefs!!.isDriverViewPerspective) {
                                            // state and refNumber must be non-null, or !! throws
                                            // NullPointerException. That exception is not an
                                            // IOException, so it is not caught by this branch.
                                            // notes may be null for an add.
                                            AddFuelCostBody(syncService.prefs!!.coDriverToken, syncService.prefs!!.coDriverUserId, fuel.vehicleId, fuel.state!!, fuel.odometer, fuel.quantity, fuel.price, fuel.refNumber!!, fuel.dateTime, fuel.notes)
                                        } else {
                                            AddFuelCostBody(syncService.prefs!!.driverToken, syncService.prefs!!.driverUserId, fuel.vehicleId, fuel.state!!, fuel.odometer, fuel.quantity, fuel.price, fuel.refNumber!!, fuel.dateTime, fuel.notes)
                                        }
                                        val resultsResponse = syncService.api?.addFuelCost(addBody)?.execute()
                                        if (resultsResponse != null && resultsResponse.isSuccessful && resultsResponse.body() != null && (resultsResponse.body() as AddFuelCostResults?)!!.isSuccess()) {
                                            // d_2.q is called with the entry only after a
                                            // confirmed success; a failed add calls nothing, and
                                            // the entry is tried again on a later intent.
                                            d_2.q(syncService.applicationContext, fuel)
                                        }
                                    } else {
                                        val editBody = if (syncService.prefs!!.coDriverToken.isNotEmpty() && syncService.prefs!!.coDriverUserId.isNotEmpty() && !syncService.prefs!!.isDriverViewPerspective) {
                                            // Unlike the add body, the edit body also requires
                                            // notes to be non-null.
                                            EditFuelCostBody(syncService.prefs!!.coDriverToken, syncService.prefs!!.coDriverUserId, fuel.idFuelCost, fuel.vehicleId, fuel.state!!, fuel.odometer, fuel.quantity, fuel.price, fuel.refNumber!!, fuel.dateTime, fuel.notes!!)
                                        } else {
                                            EditFuelCostBody(syncService.prefs!!.driverToken, syncService.prefs!!.driverUserId, fuel.idFuelCost, fuel.vehicleId, fuel.state!!, fuel.odometer, fuel.quantity, fuel.price, fuel.refNumber!!, fuel.dateTime, fuel.notes!!)
                                        }
                                        val response = syncService.api?.editFuelCost(editBody)?.execute()

                                        if (response != null && response.isSuccessful && response.body() != null && (response.body() as BaseResults?)!!.isSuccess()) {
                                            d_2.q(syncService.applicationContext, fuel)
                                        }
                                    }
                                }
                            }

                            // After the adds and edits, each stored value from d_2.C is turned
                            // into a Long and sent as a deletion. d_2.p is called with that id
                            // only when the server reports success.
                            if (d_2.C(syncService.applicationContext) != null && d_2.C(syncService.applicationContext)!!.size != 0) {
                                for (fuel in d_2.C(syncService.applicationContext)!!) {
                                    // A value that is not a whole number makes toLong throw
                                    // NumberFormatException, which this branch does not catch.
                                    val fuelId = fuel.toLong()
                                    val deleteBody = if (syncService.prefs!!.coDriverToken.isNotEmpty() && syncService.prefs!!.coDriverUserId.isNotEmpty() && !syncService.prefs!!.isDriverViewPerspective) {
                                        DeleteFuelCostBody(syncService.prefs!!.coDriverToken, syncService.prefs!!.coDriverUserId, fuelId)
                                    } else {
                                        DeleteFuelCostBody(syncService.prefs!!.driverToken, syncService.prefs!!.driverUserId, fuelId)
                                    }
                                    // An IOException from any call here ends both passes for this
                                    // run; entries not yet handled stay pending.
                                    val response = syncService.api?.deleteFuelCost(deleteBody)?.execute()

                                    if (response != null && response.isSuccessful && response.body() != null && (response.body() as BaseResults?)!!.isSuccess()) {
                                        d_2.p(syncService.applicationContext, fuelId)
                                    }
                                }
                            }
                        } catch (e: IOException) {
                            // network failure: unsent fuel costs stay stored for the next run
                        }
                    }
                    "com.braneto.gooddeal.gps.ACTION_GET_MAINTENANCE_MESSAGES" -> {
                        try {
                            // Maintenance messages are always fetched with the driver's token and
                            // user id; the co-driver choice used by the other branches does not
                            // apply here.
                            val response = syncService.api!!.getMaintenanceMessages(syncService.prefs!!.driverToken, syncService.prefs!!.driverUserId).execute()

                            if (response != null && response.isSuccessful && response.body() != null && (response.body() as GetMaintenanceMessagesResults?)!!.isSuccess()) {
                                val results = response.body()
                                try {
                                    // A Realm instance is opened on this worker thread and stored
                                    // on the service. The finally block below closes it even when
                                    // a transaction throws.
                                    syncService.realm = Realm.getDefaultInstance()
                                    if (syncService.realm != null) {
                                        // Clearing and saving run as two separate transactions,
                                        // each committed on its own. If saving fails after the
                                        // clear has committed, the cleared state remains until a
                                        // later fetch succeeds.
                                        syncService.realm!!.executeTransaction(ClearLogsTransaction(3))
                                    }

                                    if (syncService.realm != null) {
                                        syncService.realm!!.executeTransaction(MaintenanceMessagesSaver(2, results))
                                    }
                                } catch (e: Exception) {
                                    // ignored; the realm is closed below
                                } finally {
                                    // Closing here pairs with the getDefaultInstance call above.
                                    // If getDefaultInstance throws, the close still runs on
                                    // whatever the field held from an earlier run.
                                    if (syncService.realm != null) {
                                        syncService.realm!!.close()
                                    }
                                }
                            }
                        } catch (e: IOException) {
                            // network failure: messages are fetched again on the next run
                        }
                    }
                }
            }

    }
}
