/*
 * Turns EventBus events and request bodies into Retrofit calls on ApiService, and recomputes end
 * times and durations of stored RankedItem records before sending new ones. Constructing an
 * ApiEventHandler builds the service and registers the object on the default EventBus, so from
 * then on each posted event whose type matches an @Subscribe method runs that method, which picks
 * credentials, builds the call and enqueues it with a callback object. Those callbacks get a
 * numeric tag, sometimes along with the originating event, this handler or a DriverSettingsStore.
 * uploadUnsentEvents works inside one Realm write transaction: it updates each stored item of
 * types 13 and 14, may create an extra item and build a diagnostic model, commits, and then sends
 * whatever models it collected in a single changeEvents call. The generic enqueue extension at the
 * end lets these untyped callbacks be passed to every typed Call.
 */
package app.currentdata

import android.app.Application
import android.content.Context
import android.util.Log
import api.callback.ApiCallbackHandler
import app.dialogs2.TimeZoneUtils
import app.checksum.EventChecksum
import app.driver.DriverSettingsStore
import app.dispatch.TaskDispatcher
import app.event.RankedItem
import app.event2.ChangeAndAnnotateEvent
import app.event2.ChangeEventsEvent
import app.event2.CheckDataTransferComplianceEvent
import app.event2.DriverRefreshEvent
import app.event2.FlagEvent
import app.event2.FuelCostsRequestEvent
import app.event2.IntIdEvent
import app.event2.LongKeyEvent
import app.event2.LongTimeEvent
import app.event2.ReloadEvent
import app.event2.SetDrivingConditionsEvent
import app.event2.StringValueEvent
import app.event2.SyncEvent
import app.profile.MixedCallbackHelper
import app.registration.net.PersistedInstallationClient
import app.util.SignatureAndSettingsHelper

import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.AcceptUnAssignEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.AddDVIRBody
import com.braneto.gooddealgps.network.retrofit.request.body.AddFuelCostBody
import com.braneto.gooddealgps.network.retrofit.request.body.AnnotateEventBody
import com.braneto.gooddealgps.network.retrofit.request.body.ApproveEditedLogBody
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.ChangePasswordBody
import com.braneto.gooddealgps.network.retrofit.request.body.CreateAccountBody
import com.braneto.gooddealgps.network.retrofit.request.body.DeleteDVIRBody
import com.braneto.gooddealgps.network.retrofit.request.body.DeleteFuelCostBody
import com.braneto.gooddealgps.network.retrofit.request.body.EditAccountBody
import com.braneto.gooddealgps.network.retrofit.request.body.EditDVIRBody
import com.braneto.gooddealgps.network.retrofit.request.body.EditFormBody
import com.braneto.gooddealgps.network.retrofit.request.body.EditFuelCostBody
import com.braneto.gooddealgps.network.retrofit.request.body.EditLogsSettingBody
import com.braneto.gooddealgps.network.retrofit.request.body.LoginBody
import com.braneto.gooddealgps.network.retrofit.request.body.ReassignDrivingBody
import com.braneto.gooddealgps.network.retrofit.request.body.ReleaseVehicleBody
import com.braneto.gooddealgps.network.retrofit.request.body.ResetPasswordBody
import com.braneto.gooddealgps.network.retrofit.request.body.SelectVehicleBody
import com.braneto.gooddealgps.network.retrofit.request.body.SendLogsByEmailBody
import com.braneto.gooddealgps.network.retrofit.request.body.SendLogsByWebServicesBody
import com.braneto.gooddealgps.network.retrofit.request.body.SendLogsByWebServicesWithAllEventsTestBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetAdverseDrivingExceptionBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetEventsInactiveBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetPushNotificationsBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetShortHaulExceptionBody
import com.braneto.gooddealgps.network.retrofit.request.body.SignLogBody
import com.braneto.gooddealgps.network.retrofit.request.body.SwitchDriversBody

import io.realm.Realm
import io.realm.Sort

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Callback

import java.util.ArrayList

class ApiEventHandler(context: Context) {

    /**
     * The application context is kept rather than the given context, so holding this object does
     * not hold on to an Activity; it is used for shared preferences and DriverSettingsStore.
     */
    val application: Application = context.applicationContext as Application
    /**
     * Nullable, so handlers that reach it through ?. do nothing when it is null, while those that
     * use !! throw NullPointerException instead.
     */
    var apiService: ApiService? = null

    init {
        if (apiService == null) {
            // The service comes from ApiClient; the cast throws ClassCastException if what is
            // returned is not an ApiService.
            apiService = ApiClient.createApiService() as ApiService
        }
        apiService = apiService!!
        // Registration happens at construction, so every instance created receives every matching
        // event; two live instances would each enqueue their own request for the same post.
        EventBus.getDefault().register(this)
    }


    companion object {
        @JvmField
        var instance: ApiEventHandler? = null


        /**
         * Recomputes end times and durations of the events of types 13 and 14,
         * adds the resulting change events and the 30 minute diagnostic if needed,
         * and sends them to the server.
         */
        fun ApiEventHandler.uploadUnsentEvents(realm: Realm?, offset: Long) {


            // With no Realm or a closed one nothing is read, written or sent; the ApiEventHandler
            // receiver supplies application and apiService to the body.
            if (realm == null || realm.isClosed()){
                return
            }

            // Only items whose eventType is 13 or 14 are fetched, and the loop treats index i + 1
            // as the following item, so it depends on this ascending sort by the startTime field.
            val query = realm.where(RankedItem::class.java)
            query.`in`("eventType", arrayOf<Int>(13, 14))
            val rankedItems = query.findAll().sort("startTime", Sort.ASCENDING)
            // With no matching items no transaction is opened and no request is sent.
            if (rankedItems.size > 0) {
                // Everything up to commitTransaction runs in this one write transaction: the field
                // updates on existing items and the extra item created inside the loop are
                // persisted together at the commit.
                realm.beginTransaction()
                val driverSettings = DriverSettingsStore(application)
                var timeZone: String
                // An empty co-driver token or user id, or the driver view perspective, selects the
                // driver's log time zone; the same three-part test later decides whose credentials
                // send the request, so the dates compared here and the account that receives the
                // events match.
                if (driverSettings.getCoDriverToken().length > 0
                    && driverSettings.getCoDriverUserId().length > 0
                    && !driverSettings.isDriverViewPerspective()
                ) { // коДрайвер
                    timeZone = driverSettings.getCoDriverLogTimeZone()
                } else { // обычный драйвер
                    timeZone = driverSettings.getDriverLogTimeZone()
                }
                // Collects only newly built models, the extra midnight piece and the diagnostic;
                // existing items are updated in Realm but are not added to this list.
                val requestEvents = ArrayList<EventModel>()
                // Sums the minutes of every non-null item; after the loop it is compared with 15
                // to decide on the diagnostic.
                var totalMinutes = 0
                var i = 0
                // The loop bound is the size read once before the loop starts.
                val unassidEventsSize = rankedItems.size
                while (i < unassidEventsSize) {
                    // Null entries are skipped and add nothing to totalMinutes.
                    if (rankedItems[i] != null) {
                        var endTsMillis: Long
                        // For every item but the last, the end time depends on whether the next
                        // item falls on the same calendar day in timeZone, compared as "E, MMM d"
                        // strings; for example items at 10:00 and 14:00 on one day give the first
                        // an end time of 14:00.
                        if (i != rankedItems.size - 1) { // не последнее событие в БД
                            // если следующее событие в сутках - берем его время как время окончания данного события, если другие сутки, тогда конец данных суток как время окончания
                            val currentEventDate = TimeZoneUtils.formatDate(rankedItems[i]!!.createdAt, "E, MMM d", timeZone)
                            val nextEventDate = TimeZoneUtils.formatDate(rankedItems[i + 1]!!.createdAt, "E, MMM d", timeZone)
                            if (currentEventDate == nextEventDate) {
                                endTsMillis = rankedItems[i + 1]!!.createdAt
                            } else {
                                // When the next item is on another day, the current item is cut at
                                // the end of its own day in timeZone instead of running into the
                                // next day.
                                endTsMillis = TimeZoneUtils.getEndOfDay(rankedItems[i]!!.createdAt, timeZone)

                                // a type 13 event followed by a type 14 event that does not start at midnight
                                // gets an extra event from the start of the next day to the next event
                                if (rankedItems[i]!!.eventType == 13) {
                                    if (Math.abs((rankedItems[i]!!.createdAt - rankedItems[i + 1]!!.createdAt) / (24 * 60 * 60 * 1000)) < 24 * 60 * 60 * 1000) {
                                        if (rankedItems[i + 1]!!.eventType == 14) {
                                            // The extra piece is added only when the next item is
                                            // of type 14 and its 12-hour time is not exactly
                                            // "12:00 AM"; an item at 06:30 qualifies, one shown as
                                            // "12:00 AM" does not.
                                            if (!TimeZoneUtils.formatTime12h(rankedItems[i + 1]!!.createdAt, timeZone)
                                                    .equals("12:00 AM")) {
                                                // Start of the day that contains the next item in
                                                // timeZone, which is later than the day after the
                                                // current item when the gap spans several days.
                                                val startOfNextDay = TimeZoneUtils.getStartOfDay(rankedItems[i + 1]!!.createdAt, timeZone)
                                                val currentEvent = rankedItems[i]!!
                                                val nextEventStart = rankedItems[i + 1]!!.createdAt
                                                val sharedPreferences = application.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)

                                                // createObject inserts a managed RankedItem
                                                // immediately within the open transaction, which
                                                // Realm requires; it becomes persistent at the
                                                // commit.
                                                val newItem = realm.createObject(RankedItem::class.java)
                                                newItem.deadline = 0
                                                newItem.modifiedAt = 0
                                                newItem.identifier = 0
                                                newItem.userId = ""
                                                newItem.description = ""
                                                newItem.updatedAt = offset

                                                // The counter is read from "sequence_number" in
                                                // "default_app_prefs" (0 when absent), incremented
                                                // and written back with apply(), which updates the
                                                // in-memory value at once and writes to disk in the
                                                // background.
                                                val sequenceId = sharedPreferences.getInt("sequence_number", 0) + 1
                                                val editor = sharedPreferences.edit()
                                                editor.putInt("sequence_number", sequenceId)
                                                editor.apply()

                                                newItem.rank = sequenceId
                                                newItem.eventType = currentEvent.eventType
                                                newItem.isActive = currentEvent.isActive
                                                // The new piece starts at local midnight of the next
                                                // event's day and ends (endTime) at that event's
                                                // start.
                                                newItem.createdAt = startOfNextDay
                                                newItem.endTime = nextEventStart

                                                // Worked example: next item at 06:30, startOfNextDay
                                                // at 00:00, so diffMillis is 23,400,000, order
                                                // becomes 390 minutes and count 23,400 seconds.
                                                val diffMillis = nextEventStart - startOfNextDay
                                                newItem.order = diffMillis.toInt() / 60000
                                                newItem.count = diffMillis / 1000

                                                // Note, label, position and the fields below are
                                                // copied from the current item, so the piece carries
                                                // the same type, flags, text and location as the
                                                // item it follows.
                                                newItem.note = currentEvent.displayNote
                                                newItem.label = currentEvent.displayLabel
                                                newItem.longitude = currentEvent.longitude
                                                newItem.latitude = currentEvent.latitude

                                                newItem.priority = 1
                                                newItem.depth = 1
                                                newItem.diagnosticCode = "0"
                                                newItem.kind = currentEvent.kind
                                                newItem.score = currentEvent.score
                                                newItem.key = currentEvent.key ?: ""
                                                newItem.expiry = currentEvent.expiry
                                                newItem.rank = currentEvent.clampedRank
                                                newItem.weight = currentEvent.clampedLevel
                                                newItem.ratio = currentEvent.boundedScale
                                                newItem.scale = currentEvent.clampedRatio

                                                newItem.setEnabled(true)
                                                newItem.setMarked(false)

                                                // The model is built from newItem after all its
                                                // fields are set, with sequenceId passed directly,
                                                // fixed true and false flags and the literal
                                                // "eldChangeEvents"; this model, not the Realm
                                                // object, is what gets sent.
                                                requestEvents.add(
                                                    EventModel(
                                                        newItem.identifier,
                                                        newItem.modifiedAt,
                                                        newItem.deadline,
                                                        newItem.eventType,
                                                        newItem.isActive,
                                                        newItem.updatedAt,
                                                        newItem.userId ?: "",
                                                        newItem.description ?: "",
                                                        newItem.createdAt,
                                                        newItem.endTime,
                                                        newItem.order,
                                                        sequenceId,
                                                        newItem.priority,
                                                        newItem.depth,
                                                        newItem.diagnosticCode,
                                                        newItem.kind,
                                                        newItem.score,
                                                        newItem.key ?: "",
                                                        newItem.expiry,
                                                        newItem.clampedRank,
                                                        newItem.clampedLevel,
                                                        newItem.boundedScale,
                                                        newItem.clampedRatio,
                                                        newItem.longitude,
                                                        newItem.latitude,
                                                        newItem.displayLabel,
                                                        newItem.displayNote,
                                                        true,
                                                        false,
                                                        "eldChangeEvents",
                                                        false,
                                                        false,
                                                        "",
                                                        "",
                                                        ""
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        } else { // последнее событие в пачке
                            // For the last item: if it falls on today's date in timeZone it is
                            // left open with end time 0; otherwise it is cut at the end of its own
                            // day.
                            if (TimeZoneUtils.formatDate(rankedItems[i]!!.createdAt, "E, MMM d", timeZone)
                                    .equals(TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", timeZone))
                            ) { // событие за текущий день -> время окончания не задаем
                                endTsMillis = 0
                            } else {
                                endTsMillis = TimeZoneUtils.getEndOfDay(rankedItems[i]!!.createdAt, timeZone)
                            }
                        }

                        var duration: Int
                        // With an end time, minutes come from getMinuteDifference in the driver's
                        // log time zone; an open item is measured up to now, so an item started at
                        // 10:00 gives 45 minutes at 10:45.
                        if (endTsMillis != 0L)
                            duration = TimeZoneUtils.getMinuteDifference(rankedItems[i]!!.createdAt, endTsMillis, driverSettings.getDriverLogTimeZone())
                        else
                            duration = (System.currentTimeMillis() - rankedItems[i]!!.createdAt).toInt() / 60000

                        val durationInSeconds: Long
                        // Seconds are taken from whole-second values of both ends, so 10:00 to
                        // 14:00 gives 14,400; an open item at 10:45 gives 2,700.
                        if (endTsMillis != 0L)
                            durationInSeconds = (endTsMillis / 1000 - rankedItems[i]!!.createdAt / 1000)
                        else
                            durationInSeconds = ((System.currentTimeMillis() - rankedItems[i]!!.createdAt).toInt() / 1000).toLong()


                        // These writes change the managed Realm items directly and are saved by
                        // the commit below.
                        rankedItems[i]!!.endTime = endTsMillis
                        rankedItems[i]!!.order = duration
                        rankedItems[i]!!.count = durationInSeconds
                        totalMinutes = totalMinutes + duration
                    }
                    i++
                }

                // диагностика 05 - если сумма длительностей таких событий более 15 минут
                if (totalMinutes > 15) {
                    // The diagnostic is built only when Realm holds no item with eventType 73,
                    // statusCode 1 and diagnosticCode "5"; this method itself adds such a model
                    // only to the request list, not to Realm.
                    val isCreateDiagnostic = realm.where(RankedItem::class.java).equalTo("eventType", 73).equalTo("statusCode", 1).equalTo("diagnosticCode", "5").findAll()
                    if (isCreateDiagnostic.size == 0 && rankedItems.isNotEmpty()) { // событие 05 еще не создано
                        // The first item after sorting is the earliest; its createdAt plus
                        // 1,800,000 ms gives the diagnostic's time, so an item at 08:00 yields
                        // 08:30, formatted as "MMddyy" and "HHmmss" in the driver's log time zone.
                        val unAssignEvent = rankedItems[0]!!
                        val eventCheckBuilder = StringBuilder()
                        val date = TimeZoneUtils.formatDate(unAssignEvent.createdAt + 30 * 60 * 1000, "MMddyy", driverSettings.getDriverLogTimeZone())
                        val time = TimeZoneUtils.formatDate(unAssignEvent.createdAt + 30 * 60 * 1000, "HHmmss", driverSettings.getDriverLogTimeZone())
                        // The checksum input is assembled field by field into the builder and then
                        // reduced by EventChecksum.compute into the value passed in the model.
                        EventChecksum.appendFields(
                            eventCheckBuilder, "7", "3", date, time,
                            unAssignEvent.expiry,
                            unAssignEvent.boundedScale,
                            unAssignEvent.latitude,
                            unAssignEvent.longitude,
                            "1", ""
                        )

                        // This counter comes from DriverSettingsStore and is saved before the
                        // model is built.
                        val sequenceId = driverSettings.sequenceNumber + 1
                        driverSettings.setSequenceNumber(sequenceId)

                        requestEvents.add(
                            EventModel(
                                0, 0, 0, 73,
                                false,
                                unAssignEvent.updatedAt,
                                "",
                                "",
                                unAssignEvent.createdAt + 30 * 60 * 1000,  // add thirty minutes
                                0, 0, sequenceId,
                                1,
                                1,
                                "5",
                                0, 1,
                                EventChecksum.compute(eventCheckBuilder.toString()),
                                unAssignEvent.expiry,
                                unAssignEvent.clampedRank,
                                unAssignEvent.clampedLevel,
                                unAssignEvent.boundedScale,
                                unAssignEvent.clampedRatio,
                                unAssignEvent.longitude,
                                unAssignEvent.latitude,
                                unAssignEvent.displayLabel,
                                "",
                                true,
                                false,
                                "Android Unidentified data diagnostic",
                                false, false, "", "", ""
                            )
                        )
                    }
                }
                // The commit happens before any request is made, so the stored end times,
                // durations and the extra item stay saved whatever the network call returns.
                realm.commitTransaction()

                // Nothing is sent when no extra piece or diagnostic was built, even though
                // existing items were updated.
                if (requestEvents.size > 0) {
                    // Same co-driver test as for timeZone: co-driver credentials only when both
                    // are present and the driver view perspective is off.
                    if (driverSettings.getCoDriverToken().isNotEmpty() && driverSettings.getCoDriverUserId().isNotEmpty() && !driverSettings.isDriverViewPerspective()) {
                        apiService?.changeEvents(
                            ChangeEventsBody(
                                driverSettings.getCoDriverToken(),
                                driverSettings.getCoDriverUserId(),
                                false,
                                requestEvents
                            )
                        )?.enqueue(ApiCallbackHandler(2))
                    } else {
                        apiService?.changeEvents(
                            ChangeEventsBody(
                                driverSettings.getDriverToken(),
                                driverSettings.getDriverUserId(),
                                false,
                                requestEvents
                            )
                        )?.enqueue(ApiCallbackHandler(2))
                    }
                }
            }

        }
    }

    // MARK: - EventBus methods
    @Subscribe
    fun onEvent(event: SyncEvent)
    {
        // Credentials are read straight from shared preferences here rather than through
        // DriverSettingsStore; a missing key becomes an empty string and the request is still
        // enqueued.
        val apiResponseCallback = SignatureAndSettingsHelper(2)

        val sharedPreferences = application.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)

        val apiCall = apiService?.getDriverLastStatus(
                sharedPreferences.getString("driver_token", "") ?: "", sharedPreferences.getString("driver_user_id", "") ?: "",
                300)

        apiCall?.enqueue(apiResponseCallback)


    }

    @Subscribe
    fun onEvent(event: FlagEvent)
    {
        val sharedPreferences = application.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)

        // A true flag logs out with the co-driver's stored token and user id, false with the
        // driver's.
        val apiCall = if (event.flag) { // вышел коДрайвер, а не Driver
            apiService?.logout(sharedPreferences.getString("co_driver_token", "") ?: "",
                    sharedPreferences.getString("co_driver_user_id", "") ?: "")
        } else{
            apiService?.logout(sharedPreferences.getString("driver_token", "") ?: "",
                    sharedPreferences.getString("driver_user_id", "") ?: "")
        }
        // The callback receives the originating event and this handler along with tag 7.
        apiCall?.enqueue(PersistedInstallationClient(event, 7, this))

    }

    @Subscribe
    fun onEvent(event: DriverRefreshEvent)
    {
        val apiResponseCallback = MixedCallbackHelper(2)

        val sharedPreferences = application.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)

        // Vehicles are always requested with the driver's credentials, whatever the co-driver
        // state.
        val apiCall = apiService?.getVehicles(sharedPreferences.getString("driver_token", "") ?: "", sharedPreferences.getString("driver_user_id","") ?: "")
        apiCall?.enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: LoginBody)
    {
        // The posted body is itself the request, and the callback also gets it with tag 4.
        val apiResponseCallback = PersistedInstallationClient(event, 4, this)

        val apiCall = apiService?.login(event)
        apiCall?.enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: ResetPasswordBody)
    {
        val apiResponseCallback = ApiCallbackHandler(1)

        val apiCall = apiService?.resetPassword(event)
        apiCall?.enqueue(apiResponseCallback)

    }

    @Subscribe
    fun onEvent(event: SelectVehicleBody)
    {
        // This overload of PersistedInstallationClient takes the handler first and the body last,
        // unlike the one used for login and logout.
        val apiResponseCallback = PersistedInstallationClient(this, 10, event)

        val apiCall = apiService?.selectVehicle(event)
        apiCall?.enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: ReleaseVehicleBody)
    {
        val apiResponseCallback = PersistedInstallationClient(this, 11, event)

        // With !! a null apiService throws here, unlike the handlers that use ?. and simply send
        // nothing.
        apiService!!.releaseVehicle(event).enqueue(apiResponseCallback)

    }

    @Subscribe
    fun onEvent(event: ChangeEventsEvent)
    {
        // ChangeEventsEvent carries a prebuilt body; the callback keeps the event with tag 2.
        val apiResponseCallback = TaggedDelegate(2, event)

        apiService!!.changeEvents(event.body).enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: ReassignDrivingBody)
    {
        val apiResponseCallback = StatusCallback(2)

        apiService!!.reassignDriving(event).enqueue(apiResponseCallback)

    }


    @Subscribe
    fun onEvent(event: ChangeAndAnnotateEvent){

        // The two bodies are handled independently: either, both or neither call goes out, each
        // with its own callback, and their responses may arrive in any order.
        val changeEventsBody = event.changeEventsBody
        if (changeEventsBody != null){
            val apiCall = apiService?.changeEvents(changeEventsBody)
            apiCall?.enqueue(ResponseCallback(2))
        }

        val annotateEventBody = event.annotateEventBody
        if (annotateEventBody != null){
            val plannerCall = apiService?.annotateEvents(annotateEventBody)
            plannerCall?.enqueue(StatusCallback(1))
        }

    }

    @Subscribe
    fun onEvent(event: ApproveEditedLogBody)
    {
        // TaskDispatcher receives the body with tag 1; the DVIR add and delete handlers reuse it
        // with tags 2 and 3.
        val apiResponseCallback = TaskDispatcher(1, event)
        val apiCall = apiService?.approveEditedLog(event)
        apiCall?.enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: EditFormBody)
    {
        val apiResponseCallback = ResponseCallback(1)

        apiService!!.editForm(event).enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: SignLogBody)
    {
        // TaggedDelegate is used with distinct tags for signing (0), editing DVIRs (1) and event
        // changes (2).
        val apiResponseCallback = TaggedDelegate(0, event)

        val apiCall = apiService?.signLog(event)
        apiCall?.enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: AddDVIRBody)
    {
        val apiResponseCallback = TaskDispatcher(2, event)
        apiService!!.addDvir(event).enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: EditDVIRBody)
    {
        val apiResponseCallback = TaggedDelegate(1, event)

        val apiCall = apiService?.editDvir(event)
        apiCall?.enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: DeleteDVIRBody)
    {
        val apiResponseCallback = TaskDispatcher(3, event)

        val apiCall = apiService?.deleteDvir(event)
        apiCall?.enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: EditAccountBody)
    {
        val apiResponseCallback = PersistedInstallationClient(event, 2, this)
        apiService!!.editAccount(event).enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: ChangePasswordBody)
    {
        // EventCallback and CarrierFuelCallback are each shared by several handlers and told apart
        // by the number passed with this handler.
        val apiResponseCallback = EventCallback(this, 0)

        val apiCall = apiService?.changePassword(event)
        apiCall?.enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: EditLogsSettingBody)
    {
        val apiResponseCallback = PersistedInstallationClient(event, 3, this)

        val apiCall = apiService?.editLogsSetting(event)
        apiCall?.enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: SetShortHaulExceptionBody)
    {
        val apiResponseCallback = PersistedInstallationClient(event, 5, this)

        val apiCall = apiService?.setShortHaulException(event)
        apiCall?.enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: SetAdverseDrivingExceptionBody)
    {
        val apiResponseCallback = PersistedInstallationClient(event, 6, this)

        apiService!!.setAdverseDrivingException(event).enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: IntIdEvent)
    {
        val apiResponseCallback = CarrierFuelCallback(this, 0)

        val apiCall = apiService?.findCarrier(event.id)
        apiCall?.enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: CreateAccountBody)
    {
        val apiResponseCallback = EventCallback(this, 1)

        val apiCall = apiService?.createAccount(event)
        apiCall?.enqueue(apiResponseCallback)

    }

    @Subscribe
    fun onEvent(event: AddFuelCostBody)
    {
        val apiResponseCallback = CarrierFuelCallback(this, 1)

        val apiCall = apiService?.addFuelCost(event)
        apiCall?.enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: FuelCostsRequestEvent)
    {
        val apiResponseCallback = EventCallback(this, 2)

        val driverSettings = DriverSettingsStore(application)

        // Same co-driver test as in uploadUnsentEvents; limit and offset from the event are passed
        // through unchanged for paging.
        val apiCall = if (driverSettings.getCoDriverToken().isNotEmpty() && driverSettings.getCoDriverUserId().isNotEmpty()
                && !driverSettings.isDriverViewPerspective()){
            apiService?.getFuelCosts(driverSettings.getCoDriverToken(), driverSettings.getCoDriverUserId(), event.limit, event.offset)
        } else{
            apiService?.getFuelCosts(driverSettings.getDriverToken(), driverSettings.getDriverUserId(), event.limit, event.offset)
        }
        apiCall?.enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: DeleteFuelCostBody)
    {
        val apiResponseCallback = CarrierFuelCallback(this, 2)

        apiService!!.deleteFuelCost(event).enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: EditFuelCostBody)
    {
        val apiResponseCallback = EventCallback(this, 3)

        apiService!!.editFuelCost(event).enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: SetPushNotificationsBody)
    {
        val apiResponseCallback = CarrierFuelCallback(this, 3)

        apiService!!.setPushNotifications(event).enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: LongTimeEvent)
    {
        val driverSettings = DriverSettingsStore(application)

        // Always uses the driver's credentials and passes event.time; the timer variant below
        // sends event.key in the same position and uses tag 1 instead of 0.
        val apiCall = apiService?.getCurrentData(driverSettings.getDriverToken(), driverSettings.getDriverUserId(), event.time)
        apiCall?.enqueue(GetCurrentDataCallback(driverSettings, this, 0))
    }

    @Subscribe
    fun onEvent(event: LongKeyEvent)
    {
        val id = event.key

        Log.d("GET_DATA_TIMER", "GetCurrentDataEventOnTimer id: " + id)

        val driverSettings = DriverSettingsStore(application)

        val apiCall = apiService?.getCurrentData(driverSettings.getDriverToken(), driverSettings.getDriverUserId(), id)
        apiCall?.enqueue(GetCurrentDataCallback(driverSettings, this, 1))
    }

    @Subscribe
    fun onEvent(event: SendLogsByEmailBody)
    {
        apiService!!.sendLogsByEmail(event).enqueue(EventCallback(this, 4))
    }

    @Subscribe
    fun onEvent(event: SendLogsByWebServicesBody)
    {
        val apiResponseCallback = CarrierFuelCallback(this, 4)

        apiService!!.sendLogsByWebServices(event).enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: SendLogsByWebServicesWithAllEventsTestBody)
    {
        val apiResponseCallback = EventCallback(this, 5)

        apiService!!.sendLogsByWebServicesWithAllEventsTest(event).enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: CheckDataTransferComplianceEvent)
    {
        // The event's fields are copied into a SendLogsByWebServicesBody; a null token or user id
        // throws at the !!, and tag 5 keeps these responses apart from directly posted bodies,
        // which use tag 4.
        val bodyObj = SendLogsByWebServicesBody(
                event.getToken()!!, event.getUserId()!!, event.isTest(),
                event.getOutputFileComment(), event.getOutputFileContent(), event.getOutputFileName()
        )

        apiService!!.sendLogsByWebServices(bodyObj).enqueue(CarrierFuelCallback(this, 5))
    }

    @Subscribe
    fun onEvent(event: AcceptUnAssignEventsBody)
    {
        apiService!!.acceptUnAssignEvents(event).enqueue(PersistedInstallationClient(event, 8, this))
    }

    @Subscribe
    fun onEvent(event: StringValueEvent)
    {
        val driverSettings = DriverSettingsStore(application)
        // Here the choice depends on the event's value rather than the view perspective: co-driver
        // settings are fetched only when co-driver credentials exist and the value differs from
        // the driver's user id, so a value equal to the driver's id fetches the driver's settings.
        val isPrimaryDriver = driverSettings.getDriverUserId() == event.value

        val apiCall = if (driverSettings.getCoDriverToken().isNotEmpty() && driverSettings.getCoDriverUserId().isNotEmpty() && !isPrimaryDriver) {
            apiService?.getDriverSettings(driverSettings.getCoDriverToken(), driverSettings.getCoDriverUserId())
        } else {
            apiService?.getDriverSettings(driverSettings.getDriverToken(), driverSettings.getDriverUserId())
        }
        // The callback receives whether the value matched the driver, the settings store, this
        // handler and the event.
        apiCall?.enqueue(DriverSettingsSync(isPrimaryDriver, driverSettings, this, event))
    }

    @Subscribe
    fun onEvent(event: SetDrivingConditionsEvent)
    {
        val apiResponseCallback = PersistedInstallationClient(event, 9, this)

        // Only the body carried inside the event is sent; the event itself goes to the callback
        // with tag 9.
        apiService!!.setDrivingConditions(event.body).enqueue(apiResponseCallback)
    }

    @Subscribe
    fun onEvent(event: ReloadEvent)
    {
        val driverSettings = DriverSettingsStore(application)

        // Same co-driver test as for fuel costs and uploadUnsentEvents.
        val apiCall = if (driverSettings.getCoDriverToken().isNotEmpty() && driverSettings.getCoDriverUserId().isNotEmpty() && !driverSettings.isDriverViewPerspective()){
            apiService?.getLastDutyStatusEvent(driverSettings.getCoDriverToken(), driverSettings.getCoDriverUserId())
        } else{
            apiService?.getLastDutyStatusEvent(driverSettings.getDriverToken(), driverSettings.getDriverUserId())
        }
        apiCall?.enqueue(EventCallback(this, 6))
    }

    @Subscribe
    fun onEvent(event: SetEventsInactiveBody)
    {
        val driverSettings = DriverSettingsStore(application)

        // This callback gets the settings store instead of the request body.
        apiService!!.setEventsInactive(event).enqueue(TaskDispatcher(4, driverSettings))
    }

    @Subscribe
    fun onEvent(event: SwitchDriversBody)
    {
        // Tag 7 separates switch-driver responses from the other EventCallback uses.
        apiService!!.switchDrivers(event).enqueue(EventCallback(this, 7))
    }

    @Subscribe
    fun onEvent(event: AnnotateEventBody)
    {
        val apiResponseCallback = CarrierFuelCallback(this, 6)

        // Annotations posted directly use CarrierFuelCallback with tag 6, while those inside
        // ChangeAndAnnotateEvent use StatusCallback.
        apiService!!.annotateEvents(event).enqueue(apiResponseCallback)
    }


}

/**
 * The callbacks are written for Call<Any?>; this lets each typed call take them. Where the
 * callback's type already fits, Call.enqueue itself is chosen.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Call<T>.enqueue(callback: Callback<*>) = enqueue(callback as Callback<T>)
