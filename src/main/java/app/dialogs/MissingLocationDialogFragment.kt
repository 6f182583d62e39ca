/*
 * Shows a dialog that asks for a location and a note for one stored event, chosen by the id in the
 * fragment arguments, and on confirmation records them as a new event in that event's log.
 * onCreateDialog opens a Realm, styles the header from the event and wires the OK button through
 * OnShowButtonBinder to submitMissingLocation. That method checks both fields. It then uses one
 * Realm transaction to change the old event's status, add the new event and, when their conditions
 * hold, add auto-clear events. Afterwards it posts the changed events on EventBus. The dialog's
 * Realm is closed either after a submit or in onDestroyView, whichever comes first.
 */
package app.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.checksum.EventChecksum
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.event.Event
import app.event.LogBase
import app.event.Vehicle
import app.event2.ChangeEventsEvent
import app.logs.EventLogUtils
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.bumptech.glide.d_2
import io.realm.Realm
import io.realm.RealmList
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

class MissingLocationDialogFragment : DialogFragment() {

    /**
     * Id of the event being completed. It is read from the arguments in onCreateDialog and used by
     * submitMissingLocation to find the event again.
     */
    var eventId: Long = 0
    /**
     * Passed back unchanged to onLocationDialogClosed so the host can tell which item the dialog
     * was for.
     */
    var itemPosition: Int = 0
    var listener: EnterLocationListener? = null
    /**
     * Realm shared by the dialog and the submit path. Whichever of them closes it first sets this
     * to null so it is not closed twice.
     */
    private var dialogRealm: Realm? = null

    /**
     * Set at the start of onCreateDialog and read by submitMissingLocation for its EventLogUtils
     * and d_2 calls, so a submit needs onCreateDialog to have run first.
     */
    lateinit var appCompatActivity: AppCompatActivity

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        appCompatActivity = activity as AppCompatActivity
        val view: View = View.inflate(appCompatActivity, R.layout.f_missing_location, null)
        val realm = Realm.getDefaultInstance()
        dialogRealm = realm
        val driverStore = DriverSettingsStore(appCompatActivity)

        val manualEntryButtonCustom = view.findViewById<Button>(R.id.manual_entry_note)
        val titleTextView: TextView? = view.findViewById(R.id.duty_status_title)
        val titleTextView2: TextView? = view.findViewById(R.id.duty_status_text)
        val location = view.findViewById<EditText>(R.id.location)
        val note = view.findViewById<EditText>(R.id.note)

        val company: String
        val carrierNumber: String
        val timeZone: String

        // The co-driver's identity is used only when the co-driver token and user id are both set
        // and the store is not in driver view. The same test picks the id and the time zone below,
        // so all three come from the same person.
        if (driverStore.getCoDriverToken().isNotEmpty() && driverStore.getCoDriverUserId().isNotEmpty() && !driverStore.isDriverViewPerspective()) {
            company = driverStore.getCoDriverUserId()
        } else {
            company = driverStore.getDriverUserId()
        }
        if (driverStore.getCoDriverToken().isNotEmpty() && driverStore.getCoDriverUserId().isNotEmpty() && !driverStore.isDriverViewPerspective()) {
            carrierNumber = driverStore.getCoDriverId()
        } else {
            carrierNumber = driverStore.getDriverId()
        }
        if (driverStore.getCoDriverToken().isNotEmpty() && driverStore.getCoDriverUserId().isNotEmpty() && !driverStore.isDriverViewPerspective()) {
            timeZone = driverStore.getCoDriverLogTimeZone()
        } else {
            timeZone = driverStore.getDriverLogTimeZone()
        }

        // Without arguments the event is not looked up and the header texts stay as inflated, but
        // the dialog still opens. The event id then keeps its default of 0 for the later lookup.
        if (arguments != null && realm != null && activity != null) {
            eventId = requireArguments().getLong("com.braneto.gooddeal.gps.EXTRA_MISSING_INFORMATION_EVENT_ID")
            itemPosition = requireArguments().getInt("com.braneto.gooddeal.gps.EXTRA_MISSING_INFORMATION_ITEM_POSITION")
            val results = realm.where(Event::class.java)
            // When no event has this id, the button and header texts stay as inflated.
            val event = RealmHelper.findById(eventId, results, "idEvent") as Event?

            if (event != null) {
                val eventCode: Int = event.readEventType()

                // Each handled type code sets the button's color and label. For code 11 the color
                // also depends on the event's waiting-time exception flag, and any code not listed
                // leaves the button as inflated.
                if(eventCode == 11)
                {
                    if(event.readUseWaitingTimeException())
                    {
                        manualEntryButtonCustom.background = ContextCompat.getDrawable(activity as AppCompatActivity, R.drawable.purple_button_background)
                    }
                    else
                    {
                        manualEntryButtonCustom.background = ContextCompat.getDrawable(activity as AppCompatActivity, R.drawable.green_button_background)
                    }
                    manualEntryButtonCustom.text = getString(R.string.driving_auto)
                }
                else if(eventCode == 12)
                {
                    manualEntryButtonCustom.background = ContextCompat.getDrawable(activity as AppCompatActivity, R.drawable.yellow_button_background)
                    manualEntryButtonCustom.text = (getString(R.string.yard_move_auto))
                }
                else if(eventCode == 13)
                {
                    manualEntryButtonCustom.background = ContextCompat.getDrawable(activity as AppCompatActivity, R.drawable.orange_button_background)
                    manualEntryButtonCustom.text = (getString(R.string.off_duty_auto))
                }
                else if(eventCode == 14)
                {
                    manualEntryButtonCustom.background = ContextCompat.getDrawable(activity as AppCompatActivity, R.drawable.red_button_background)
                    manualEntryButtonCustom.text = (getString(R.string.personal_conveyance_auto))
                }
                else if(eventCode == 31)
                {
                    manualEntryButtonCustom.background = ContextCompat.getDrawable(activity as AppCompatActivity, R.drawable.blue_button_background)
                    manualEntryButtonCustom.text = (getString(R.string.driving_auto))
                }
                else if(eventCode == 32)
                {
                    manualEntryButtonCustom.background = ContextCompat.getDrawable(activity as AppCompatActivity, R.drawable.red_light_button_background)
                    manualEntryButtonCustom.text = (getString(R.string.personal_conveyance_auto))
                }

                if (titleTextView != null) {

                    // The header joins the start time in 12-hour form, the zone abbreviation and
                    // the start date, all in the chosen person's log time zone.
                    titleTextView.text =
                        (getString(R.string.duty_status)
                                + getString(R.string.space)
                                + TimeZoneUtils.formatTime12h(event.readStartTime(), timeZone)
                                + getString(R.string.space)
                                + TimeZoneUtils.getTimeZoneAbbreviation(timeZone)
                                + " | "
                                + TimeZoneUtils.formatDate(event.readStartTime(), getString(R.string.date_format1), timeZone)
                                )

                }

                if (titleTextView2 != null) {
                    // The formatted duration is tested as text. When it contains "23" and also
                    // "58" or "59", the label reads a full 24 hours instead of the computed value.
                    if (TimeZoneUtils.formatMinutesOfDay(event.getDuration(), false).contains("23")
                        && (TimeZoneUtils.formatMinutesOfDay(event.getDuration(), false).contains("58")
                                || TimeZoneUtils.formatMinutesOfDay(event.getDuration(), false).contains("59"))
                    ) {
                        titleTextView2.text = "Duration: 24hr 00 min"
                    } else {
                        titleTextView2.text = (getString(R.string.duration)
                                + getString(R.string.space)
                                + TimeZoneUtils.formatMinutesOfDay(event.getDuration(), false))
                    }

                }
            }
        }
        // The OK button gets no listener here because a listener set through the builder dismisses
        // the dialog on every tap. The handler attached on show lets a failed check keep the
        // dialog open.
        val builder = AlertDialog.Builder(appCompatActivity)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null) // Click handling is attached once the dialog is shown
            .setNeutralButton(getString(R.string.cancel)) { _, _ -> }
        // Create the AlertDialog object and set up listeners
        val alertDialog: AlertDialog = builder.create()
        // The binder gets the same Realm and the ids picked above, with driverId taking
        // carrierNumber and fallbackId taking company.
        alertDialog.setOnShowListener(OnShowButtonBinder(
            fragment = this,
            driverStore = driverStore,
            dialog = alertDialog,
            location = location,
            note = note,
            realm = realm,
            driverId = carrierNumber,
            fallbackId = company
        ))

        return alertDialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val openRealm = dialogRealm
        // Closes the Realm only if a submit has not already closed it, since submitMissingLocation
        // sets dialogRealm to null after its own close.
        if (openRealm != null && !openRealm.isClosed) {
            openRealm.close()
        }
        dialogRealm = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host activity must implement EnterLocationListener. The cast failure is rethrown
            // with a readable message, so attaching to any other activity crashes at once.
            listener = activity as EnterLocationListener
        } catch (e: ClassCastException) {
            throw ClassCastException("MissingLocationDialogFragment must implement EnterLocationListener")
        }
    }

    /**
     * Attaches the submit handler to the positive button once the dialog is shown, because the
     * button is only available then. It carries the values captured in onCreateDialog.
     */
    private class OnShowButtonBinder(
        private val fragment: MissingLocationDialogFragment,
        private val driverStore: DriverSettingsStore,
        private val dialog: AlertDialog,
        private val location: EditText,
        private val note: EditText,
        private val realm: Realm?,
        private val driverId: String,
        private val fallbackId: String
    ) : DialogInterface.OnShowListener {
        override fun onShow(d: DialogInterface?) {
            // If the button is not found, the dialog has no submit handler.
            val b: Button? = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            b?.setOnClickListener {
                submitMissingLocation(
                    fragment = fragment,
                    driverStore = driverStore,
                    dialog = dialog,
                    firstInput = location,
                    secondInput = note,
                    realm = realm,
                    driverId = driverId,
                    fallbackId = fallbackId
                )
            }
        }
    }

    companion object {
        /**
         * Runs on each OK tap. A failed check sets an error on the field, focuses it and returns
         * with the dialog still open. Otherwise the Realm work runs, and the finally block then
         * closes the Realm, cancels the dialog and reports the item position, whether the save
         * worked or not.
         */
        fun submitMissingLocation(
            fragment: MissingLocationDialogFragment,
            driverStore: DriverSettingsStore,
            dialog: AlertDialog,
            firstInput: EditText,
            secondInput: EditText,
            realm: Realm?,
            driverId: String,
            fallbackId: String
        ) {
            firstInput.error = null
            val noteText = if (secondInput.text.toString().isNotEmpty()) {
                secondInput.text.toString()
            } else {
                ""
            }
            // Checks run in order and stop at the first failure: empty location, location under 5
            // characters for an ELD-compliant driver, empty note, then note under 4 characters.
            // For a compliant driver a 4-character location fails the second check, and a
            // 3-character note fails the fourth while a 4-character one passes.
            if (RealmHelper.textLength(firstInput) == 0) {
                firstInput.error = fragment.getString(R.string.field_required_location)
                firstInput.requestFocus()
            } else if (driverStore.isDriverEldCompliant() && RealmHelper.textLength(firstInput) < 5) {
                firstInput.error = fragment.getString(R.string.more_than_five_character)
                firstInput.requestFocus()
            } else if (noteText.isEmpty()) {
                secondInput.error = fragment.getString(R.string.field_required_note)
                secondInput.requestFocus()
            } else if (driverStore.isDriverEldCompliant() && noteText.isNotEmpty() && noteText.length < 4) {
                secondInput.error = fragment.getString(R.string.more_than_three_character)
                secondInput.requestFocus()
            } else {
                try {
                    // If realm is null, the !! throws inside the try. The catch then reports a
                    // failed save and the finally still closes the dialog.
                    val results = realm!!.where(Event::class.java)
                    // The filter is added to this query object, so findFirst below returns the
                    // event with this id.
                    results.equalTo("idEvent", fragment.eventId)

                    val event = results.findFirst()
                    // If the event or its log is missing, nothing is written, and the finally
                    // block still closes everything.
                    if (event != null) {
                        val resultsLog = realm.where(LogBase::class.java)
                            .equalTo("idLog", event.readIdLog())
                        val log = resultsLog.findFirst()

                        if (log != null)
                        {
                            // Whether a recent event is found here decides the marker written into
                            // both coordinates of the new event: "E" when one exists, "M"
                            // otherwise. The same event may also be auto-cleared further down.
                            val positionMalfunctionEvent = EventLogUtils.findRecentEventType71(fragment.appCompatActivity, realm)
                            var note: String = "M"
                            if (positionMalfunctionEvent != null) {
                                note = "E"
                            }
                            // True when the log's date text differs from today's date, formatted
                            // the same way in the log's time zone, so it flags a log from another
                            // day. The flag is sent with the posted ChangeEventsEvent.
                            val currentDateChanged =
                                log.getDateStringOrEmpty() != TimeZoneUtils.formatDate(
                                    System.currentTimeMillis(),
                                    "E, MMM d",
                                    log.timeZone
                                )
                            // Collects a model of each event added in this save, for posting after
                            // the commit.
                            val eventsList: ArrayList<EventModel> = ArrayList<EventModel>()
                            // Every Realm write below, including createObject, the record-status
                            // changes and setEvents, must stay between this call and
                            // commitTransaction.
                            realm.beginTransaction()
                            // A fresh list is built from the log's current events plus the
                            // additions and is written back with setEvents before the commit.
                            val currentListEvent = RealmList<Event>()
                            currentListEvent.addAll(log.getEventsOrNew() as Collection<Event>)
                            // The original event's status changes in the same transaction that
                            // adds its replacement, so both changes commit or roll back together.
                            event.setStatusCode(RealmHelper.codeOf(34))
                            val eventModel = EventLogUtils.toEventModel(event)

                            if (eventModel != null) {
                                // The copy starts from the original event's fields. An idEvent of
                                // 0 and a referenceId set to the original id tie it to that event,
                                // and the entered location and note replace the old values.
                                eventModel.idEvent = 0
                                eventModel.referenceId = event.readIdEvent()
                                eventModel.textLoc = firstInput.text.toString()
                                eventModel.latitude = note
                                eventModel.longitude = note
                                eventModel.createdFrom = "Android_Missing_Location"
                                eventModel.originCode = RealmHelper.codeOf(30)
                                eventModel.statusCode = RealmHelper.codeOf(33)
                                eventModel.note = noteText
                                eventsList.add(eventModel)

                                // The Realm object is created inside the transaction and filled
                                // from the model in the log's time zone. When toEventModel returns
                                // null, no new event is added here.
                                val newDutyStatusEvent: Event = realm.createObject(Event::class.java)
                                EventLogUtils.fillEventFromModel(newDutyStatusEvent, eventModel, log.timeZone)
                                currentListEvent.add(newDutyStatusEvent)
                            }

                            // One builder serves both checksum inputs and is emptied after each
                            // use.
                            val eventCheckBuilder = StringBuilder()

                            // Auto-clear the missing data diagnostic when no recent events remain
                            if (EventLogUtils.findRecentEventsList(fragment.appCompatActivity, realm).isEmpty()) {
                                val missingDataDiagnosticEvent =
                                    EventLogUtils.findRecentEventType73(fragment.appCompatActivity, realm)
                                if (missingDataDiagnosticEvent != null) {
                                    // The diagnostic event is given the same status as the
                                    // original event, and an auto-clear event that refers to its
                                    // id is added below.
                                    missingDataDiagnosticEvent.setStatusCode(RealmHelper.codeOf(34))

                                    val sequenceNumber: Int
                                    // When the event's vehicle is the current vehicle, the stored
                                    // sequence number is increased and saved before use; for
                                    // example, 41 becomes 42 for the new event. For any other
                                    // vehicle the number comes from d_2.t, and the stored counter
                                    // is left alone.
                                    if (missingDataDiagnosticEvent.readIdVehicle() == driverStore.getCurrentVehicleId()) {
                                        sequenceNumber = driverStore.sequenceNumber + 1
                                        driverStore.setSequenceNumber(sequenceNumber)
                                    } else {
                                        sequenceNumber = d_2.t(missingDataDiagnosticEvent.readIdVehicle(), realm)
                                    }

                                    // Position of the event's vehicle in the log, 1-based
                                    var vehicleId = "1"
                                    // Defaults to "1" when the log has no vehicles or none
                                    // matches; a match at index 2 gives "3".
                                    if (log.getVehiclesOrNew() != null && log.getVehiclesOrNew().size > 0) {
                                        for (j in 0 until log.getVehiclesOrNew().size) {
                                            if (log.getVehiclesOrNew()[j] != null) {
                                                if (missingDataDiagnosticEvent.readIdVehicle() == (log.getVehiclesOrNew()[j] as Vehicle).getIdVehicle()) {
                                                    vehicleId = (j + 1).toString()
                                                    break
                                                }
                                            }
                                        }
                                    }

                                    // These fields, in this order and ending with the chosen
                                    // driver id, form the text from which EventChecksum.compute
                                    // derives the checksum passed to createEvent.
                                    EventChecksum.appendFields(
                                        eventCheckBuilder,
                                        "7",
                                        "4",
                                        TimeZoneUtils.formatDate(System.currentTimeMillis(), "MMddyy", log.timeZone),
                                        TimeZoneUtils.formatDate(System.currentTimeMillis(), "HHmmss", log.timeZone),
                                        driverStore.currentOdometer,
                                        driverStore.currentTotalEngineHours,
                                        driverStore.currentLatitude,
                                        driverStore.currentLongitude,
                                        vehicleId,
                                        driverId
                                    )

                                    // The new event refers to the diagnostic event's id and
                                    // vehicle. It uses the sequence number and checksum computed
                                    // above, the current odometer, engine hours and position from
                                    // the store, and now for both timestamps.
                                    val autoClearEvent = EventLogUtils.createEvent(
                                        realm, log.getIdLogValue(), 0L, missingDataDiagnosticEvent.readIdEvent(), fallbackId, driverId,
                                        missingDataDiagnosticEvent.readIdVehicle(), sequenceNumber, RealmHelper.codeOf(28), false,
                                        System.currentTimeMillis(), System.currentTimeMillis(), 0, "",
                                        driverStore.getCurrentLocation(), driverStore.currentLongitude, driverStore.currentLatitude,
                                        RealmHelper.codeOf(29), RealmHelper.codeOf(33), missingDataDiagnosticEvent.diagnosticCode, 0, 0,
                                        EventChecksum.compute(eventCheckBuilder.toString()), driverStore.currentOdometer.toLong(), 0, 0,
                                        driverStore.currentTotalEngineHours, 0.0f, false, "Android_auto_clear", log.timeZone, false, false)
                                    // Clearing here matters because the malfunction branch appends
                                    // to the same builder, and leftover text would change its
                                    // checksum.
                                    eventCheckBuilder.delete(0, eventCheckBuilder.length)
                                    val model1 = EventLogUtils.toEventModel(autoClearEvent)
                                    if (model1 != null) {
                                        eventsList.add(model1)
                                    }
                                    // A null result from createEvent throws here, and the finally
                                    // block then cancels the whole transaction.
                                    currentListEvent.add(autoClearEvent!!)
                                }
                            }

                            // Auto-clear the position malfunction only while recent durations total at most 60
                            val recentLogs = EventLogUtils.getRecentLogs(fragment.appCompatActivity, realm)
                            // For example, recent durations of 30, 20 and 15 give running totals
                            // of 30, 50 and 65. The loop stops at the third, so no auto-clear is
                            // made, while an empty list leaves showAutoClear true.
                            var showAutoClear = true
                            var totalDuration = 0
                            for (recentEvent in recentLogs) {
                                totalDuration += recentEvent.readDuration()
                                if (totalDuration > 60) {
                                    showAutoClear = false
                                    break
                                }
                            }
                            // Uses the event found before the transaction, so the "E"/"M" choice
                            // and this clear refer to the same event.
                            if (positionMalfunctionEvent != null && showAutoClear) {
                                positionMalfunctionEvent.setStatusCode(RealmHelper.codeOf(34))

                                val sequenceNumber: Int
                                // Same sequence rule as the diagnostic branch. When both branches
                                // run for the current vehicle, the counter goes up twice, once for
                                // each auto-clear event.
                                if (positionMalfunctionEvent.readIdVehicle() == driverStore.getCurrentVehicleId()) {
                                    sequenceNumber = driverStore.sequenceNumber + 1
                                    driverStore.setSequenceNumber(sequenceNumber)
                                } else {
                                    sequenceNumber =
                                        d_2.t(positionMalfunctionEvent.readIdVehicle(), realm)
                                }

                                var vehicleId = "1"
                                if (log.getVehiclesOrNew() != null && log.getVehiclesOrNew().size > 0) {
                                    for (j in 0 until log.getVehiclesOrNew().size) {
                                        if (log.getVehiclesOrNew()[j] != null) {
                                            if (positionMalfunctionEvent.readIdVehicle() == (log.getVehiclesOrNew()[j] as Vehicle).getIdVehicle()) {
                                                vehicleId = (j + 1).toString()
                                                break
                                            }
                                        }
                                    }
                                }

                                // Same field layout as the diagnostic checksum. Only the second
                                // field differs, which keeps the two inputs apart.
                                EventChecksum.appendFields(
                                    eventCheckBuilder,
                                    "7",
                                    "2",
                                    TimeZoneUtils.formatDate(System.currentTimeMillis(), "MMddyy", log.timeZone),
                                    TimeZoneUtils.formatDate(System.currentTimeMillis(), "HHmmss", log.timeZone),
                                    driverStore.currentOdometer,
                                    driverStore.currentTotalEngineHours,
                                    driverStore.currentLatitude,
                                    driverStore.currentLongitude,
                                    vehicleId,
                                    driverId
                                )

                                // Built like the diagnostic auto-clear, but with the malfunction
                                // event's id, vehicle and diagnostic code and a different type
                                // code.
                                val autoClearEvent = EventLogUtils.createEvent(
                                    realm, log.getIdLogValue(), 0L, positionMalfunctionEvent.readIdEvent(), fallbackId, driverId,
                                    positionMalfunctionEvent.readIdVehicle(), sequenceNumber, RealmHelper.codeOf(26), false,
                                    System.currentTimeMillis(), System.currentTimeMillis(), 0, "",
                                    driverStore.getCurrentLocation(), driverStore.currentLongitude, driverStore.currentLatitude,
                                    RealmHelper.codeOf(29), RealmHelper.codeOf(33), positionMalfunctionEvent.diagnosticCode, 0, 0,
                                    EventChecksum.compute(eventCheckBuilder.toString()), driverStore.currentOdometer.toLong(), 0, 0,
                                    driverStore.currentTotalEngineHours, 0.0f, false, "Android_auto_clear", log.timeZone, false, false)

                                eventCheckBuilder.delete(0, eventCheckBuilder.length)
                                val model = EventLogUtils.toEventModel(autoClearEvent)
                                if (model != null) {
                                    eventsList.add(model)
                                }
                                currentListEvent.add(autoClearEvent!!)
                            }

                            // The whole list, old events plus every addition, replaces the log's
                            // events just before the commit.
                            log.setEvents(currentListEvent)
                            realm.commitTransaction()
                            // Nothing is posted when no model was built, and posting also depends
                            // on d_2.L for the host activity. The body carries the co-driver's
                            // token and user id under the same test used in onCreateDialog, and
                            // the driver's otherwise.
                            if (eventsList.size > 0) {
                                if (d_2.L(fragment.appCompatActivity)) {
                                    if (driverStore.getCoDriverToken().isNotEmpty() && driverStore.getCoDriverUserId().isNotEmpty() && !driverStore.isDriverViewPerspective()) {
                                        EventBus.getDefault().post(
                                            ChangeEventsEvent(
                                            currentDateChanged, ChangeEventsBody(driverStore.getCoDriverToken(), driverStore.getCoDriverUserId(), d_2.L(fragment.activity), eventsList)
                                        ))
                                    } else {
                                        EventBus.getDefault().post(
                                            ChangeEventsEvent(
                                            currentDateChanged, ChangeEventsBody(driverStore.getDriverToken(), driverStore.getDriverUserId(), d_2.L(fragment.activity), eventsList)
                                        ))
                                    }
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    // Any exception, including one from a null Realm or a null created event, is
                    // only reported to the host, and finally undoes the data change.
                    fragment.listener?.onLocationSaveFailed()
                } finally {
                    // A transaction still open here means the commit was not reached, so
                    // cancelling it discards every write from this save.
                    if (realm != null && !realm.isClosed && realm.isInTransaction) {
                        realm.cancelTransaction()
                    }
                    realm?.close()
                    // Setting the field to null keeps onDestroyView from closing the Realm a
                    // second time.
                    fragment.dialogRealm = null
                    dialog.cancel()
                    // Runs after every save attempt that passed the checks, successful or not.
                    fragment.listener?.onLocationDialogClosed(fragment.itemPosition)
                }
            }
        }
    }

}
