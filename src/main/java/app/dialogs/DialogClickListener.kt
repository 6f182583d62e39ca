/*
 * Handles the positive buttons of the dialogs in this package; the meaning of payload and target
 * depends on the mode. Mode 0 empties the stored account-change message of the driver or
 * co-driver. Mode 1 writes clear events for the listed system issues into Realm and posts them on
 * EventBus. The remaining mode stores a raised app-update counter. Each mode casts payload and
 * target to the types its caller passes, so a mismatched pair fails with ClassCastException at
 * click time, and each branch cancels the dialog itself.
 */
package app.dialogs

import android.content.DialogInterface
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.driver.DriverSettingsStore
import app.event.Event
import app.event.LogBase
import app.event.LogEntry
import app.logs.EventLogUtils
import app.checksum.EventChecksum
import app.dialogs2.TimeZoneUtils
import app.registration.net.RealmHelper
import app.event2.ChangeEventsEvent
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import io.realm.Realm
import kotlin.jvm.internal.Ref
import model.ParcelableItem
import org.greenrobot.eventbus.EventBus
import java.io.Serializable
import java.util.ArrayList

/**
 * Mode 0: account changes made by the fleet were seen,
 * mode 1: clears the selected system issues,
 * any other mode: raises the update counter of the app update dialog.
 */
class DialogClickListener(
    private val payload: Serializable?,
    private val target: Any,
    private val mode: Int
) : DialogInterface.OnClickListener {

    /**
     * Used for the app update counter: the counter becomes the payload, the store becomes the
     * target, and mode 2 falls into the else branch.
     */
    constructor(prefs: DriverSettingsStore, updateCounter: Ref.IntRef) : this(updateCounter, prefs, 2)

    override fun onClick(di: DialogInterface?, i: Int) {
        when (mode) {
            0 -> {
                val changesForDriver = payload as Ref.BooleanRef
                val prefs = target as DriverSettingsStore
                if (changesForDriver.element) {
                    prefs.putString("driver_account_changes_made_by_fleet", "")
                } else {
                    prefs.putString("co_driver_account_changes_made_by_fleet", "")
                }
                di?.cancel()
            }
            1 -> {
                val fragment = target as ClearSystemIssueDialogFragment
                // The list may be null. With a null or empty list, or a detached fragment, no
                // events are written, but the dialog is still cancelled and the listener is still
                // called.
                @Suppress("UNCHECKED_CAST")
                val systemIssues = payload as ArrayList<ParcelableItem>?
                if (systemIssues != null && systemIssues.size > 0 && fragment.activity != null) {
                    val realm = Realm.getDefaultInstance()
                    val prefs = DriverSettingsStore(fragment.activity as AppCompatActivity)
                    val eventCheckBuilder = StringBuilder()
                    val eventModels = ArrayList<EventModel>()
                    val currentTimeMillis = System.currentTimeMillis()
                    // The co-driver account is used only when its token and user id are both set
                    // and the view is not from the driver's perspective. userId, username and the
                    // later EventBus post all follow this same rule.
                    val userId = if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) prefs.coDriverUserId else prefs.driverUserId
                    val username = if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) prefs.coDriverId else prefs.driverId
                    // editTexts holds one field per non-"5" issue, in list order. This index moves
                    // on after each non-"5" issue, whether or not a clear event is created.
                    var editIndex = 0
                    for (issue in systemIssues) {
                        // Issues with code "5" have no comment field and are not cleared here
                        if (issue.name != "5") {
                            // An issue whose event or log is not found in Realm writes nothing,
                            // but it still uses up its comment slot below.
                            val event = realm?.where(Event::class.java)?.equalTo("idEvent", issue.id)?.findFirst()
                            if (event != null) {
                                val log = realm.where(LogBase::class.java).equalTo("idLog", event.idLog).findFirst()
                                if (log != null) {
                                    val events = log.events
                                    // For each issue, the status change, the new event and its
                                    // addition to the log all happen in one Realm transaction,
                                    // which is committed at the end of the block.
                                    realm.beginTransaction()
                                    event.statusCode = 2
                                    // Event code 73 is cleared with 74, all others with 72
                                    val clearEventCode: Int
                                    if (event.eventType == 73) {
                                        clearEventCode = 74
                                    } else {
                                        // Clearing a "T" issue resets the wrong_phone_time and
                                        // warning_shown flags. Clearing an "S" issue records the
                                        // check time and sets the fmcsa_web_service_works and
                                        // fmcsa_email_works flags to true.
                                        if (event.diagnosticCode == "T") {
                                            prefs.putBoolean("wrong_phone_time", false)
                                            prefs.putBoolean("warning_shown", false)
                                        } else if (event.diagnosticCode == "S") {
                                            prefs.putLong(currentTimeMillis, "data_transfer_checked_time")
                                            prefs.putBoolean("fmcsa_web_service_works", true)
                                            prefs.putBoolean("fmcsa_email_works", true)
                                        }
                                        clearEventCode = 72
                                    }
                                    val sequenceId: Int
                                    // For the current vehicle, the stored sequence number is
                                    // raised and saved first; for example, 41 becomes 42 and the
                                    // event uses 42.
                                    if (event.idVehicle == prefs.currentVehicleId) {
                                        sequenceId = prefs.sequenceNumber + 1
                                        prefs.setSequenceNumber(sequenceId)
                                    } else {
                                        sequenceId = com.bumptech.glide.d_2.t(event.idVehicle, realm)
                                    }
                                    // This is the second digit of the clear code; for example, 72
                                    // gives "2" and 74 gives "4".
                                    val eventCodeDigit = clearEventCode.toString().substring(1, 2)
                                    // Position of the event's vehicle in the log, counted from 1
                                    var cmvOrderNumber = "1"
                                    if (log.vehicles != null && log.vehicles.size > 0) {
                                        // For example, with log vehicles [A, B] and the event on
                                        // B, cmvOrderNumber is "2"; if no vehicle matches, it
                                        // stays "1".
                                        for (index in 0 until log.vehicles.size) {
                                            if (log.vehicles[index] != null && event.idVehicle == (log.vehicles[index] as LogEntry).vehicleId) {
                                                cmvOrderNumber = (index + 1).toString()
                                                break
                                            }
                                        }
                                    }
                                    // The date and time of the clear are formatted in the log's
                                    // own time zone.
                                    val date = TimeZoneUtils.formatDate(currentTimeMillis, "MMddyy", log.timeZone)
                                    val time = TimeZoneUtils.formatDate(currentTimeMillis, "HHmmss", log.timeZone)
                                    EventChecksum.appendFields(eventCheckBuilder, "7", eventCodeDigit, date, time, event.odometer, event.totalEngineHours, event.latitude, event.longitude, cmvOrderNumber, username)
                                    // Takes the comment typed in the matching row, or an empty
                                    // string when there are fewer fields than non-"5" issues.
                                    val comment = if (editIndex < fragment.editTexts.size) fragment.editTexts[editIndex].text.toString() else ""
                                    val newEvent = EventLogUtils.createEvent(
                                        realm, event.idLog, 0L, event.idEvent, userId, username, event.idVehicle,
                                        sequenceId, clearEventCode, false, event.startTime, event.endTime,
                                        event.duration, comment, event.textLocation, event.longitude,
                                        event.latitude, 2, 1, event.diagnosticCode, event.malfunctionIndicatorStatus,
                                        event.dataDiagnosticIndicatorStatus, EventChecksum.compute(eventCheckBuilder.toString()),
                                        event.odometer, 0, 0, event.totalEngineHours, 0.0f, false,
                                        "Android_clear_by_driver", log.timeZone, false, false
                                    )
                                    // Emptied after each event so that the next issue's checksum
                                    // is built only from its own fields.
                                    eventCheckBuilder.delete(0, eventCheckBuilder.length)
                                    val model = EventLogUtils.toEventModel(newEvent)
                                    if (model != null) {
                                        eventModels.add(model)
                                    }
                                    events.add(newEvent!!)
                                    log.events = events
                                    realm.commitTransaction()
                                }
                            }
                            editIndex++
                        }
                    }
                    // The Realm instance is closed once, after the loop. The events are posted
                    // only when at least one clear event produced a model.
                    realm?.close()
                    if (eventModels.size > 0) {
                        if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                            EventBus.getDefault().post(ChangeEventsEvent(ChangeEventsBody(prefs.coDriverToken, prefs.coDriverUserId, com.bumptech.glide.d_2.L(fragment.activity), eventModels)))
                        } else {
                            EventBus.getDefault().post(ChangeEventsEvent(ChangeEventsBody(prefs.driverToken, prefs.driverUserId, com.bumptech.glide.d_2.L(fragment.activity), eventModels)))
                        }
                    }
                }
                di?.cancel()
                // The listener receives the original issue list, not the created events.
                fragment.listener?.onClearSystemIssues(systemIssues)
            }
            else -> {
                val prefs = target as DriverSettingsStore
                val updateCounter = payload as Ref.IntRef
                // For example, a stored counter of 2 is saved as 3 under the versioned key.
                val counter = updateCounter.element + 1
                val sharedPreferences = prefs.sharedPreferences
                val editor = sharedPreferences.edit()
                editor.putInt("update_counter_version:300", counter)
                editor.apply()
                di?.cancel()
                // Reads the value back for logging, showing 1 if the key is absent.
                Log.d("showAppUpdateDialog", "updateCounter: " + sharedPreferences.getInt("update_counter_version:300", 1))
            }
        }
    }
}
