/*
 * The app's home screen: it chooses whether the driver or the co-driver is active and copies that
 * person's token, ids, time zone and send-logs flag into fields that every later method reads. It
 * hosts the logs, fuel costs, HOS recap and team driver screens in a drawer layout. It keeps the
 * toolbar icons for malfunctions, diagnostics, missing locations and maintenance messages in step
 * with week-long Realm queries. It answers EventBus results for logout, sent logs, changed events,
 * driving conditions and driver swaps, most of which first dismiss the wait dialog that
 * checkLogoutConditions shows. Lifecycle pairs matter: receivers are built in onCreate, registered
 * in onResume and unregistered in onPause; the GPS service is started in onCreate and onResume and
 * stopped in onStop; the Realm instance is opened in onCreate, reopened on demand and closed in
 * onDestroy.
 */
package com.braneto.gooddealgps.ui.activities

import android.Manifest
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import api.callback.ApiCallbackHandler
import binding.ChangePasswordBinding
import com.braneto.gooddealgps.MyApplication
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetDrivingConditionsBody
import app.dialogs.AccountChangesDialogFragment
import app.dialogs.EnterLocationListener
import app.dialogs.MaintenanceDialogFragment
import app.eld.util.EldUtils
import app.event2.AccountChangedEvent
import app.event2.BaseEvent
import app.event2.CancelEvent
import app.event2.ChangeEventsEvent
import app.event2.ChangeEventsState
import app.event2.ErrorWithFlagEvent
import app.event2.IntValueEvent
import app.event2.PagedErrorEvent
import app.event2.RefreshEvent
import app.event2.SendLogsResultEvent
import app.event2.SetDrivingConditionsEvent
import app.belrovan.DriverInfoFragment
import app.belrovan.FuelCostsFragment
import app.belrovan.HosRecapFragment
import app.belrovan.LogsFragment
import app.profile.MixedCallbackHelper
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.listeners.BaseTrackingActivity
import listeners.CheckChangeListener
import androidx.appcompat.app.ActionBarDrawerToggle
import app.ui.listeners.DelayedLogoutTask
import app.ui.listeners.DialogCancelListener
import app.ui.listeners.MainActivityConfirmListener as LogoutConfirmListener
import app.ui.listeners.LogoutDialogListener
import app.ui.listeners.MainActivityCallback
import app.ui.listeners.MainActivityClickListener
import app.ui.listeners.MainActivityDialogClickListener
import app.ui.listeners.NtpSyncCheckCoroutine
import app.ui.listeners.TaskRunner
import app.logs.EventLogUtils
import model.MaintenanceItem
import app.event.LogBase
import app.checksum.EventChecksum
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import receivers.AppBroadcastReceiver
import receivers.ReceiverCompat
import app.driver.DriverSettingsStore
import sync.GpsSpeedService
import app.dialogs2.DialogClickListener
import app.dialogs2.TimeZoneUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Timer
import org.apache.commons.net.ntp.NTPUDPClient

/**
 * The EnterLocationListener side is served by onLocationDialogClosed, which refreshes the Realm
 * results and the menu, and onLocationSaveFailed, which only shows a toast.
 */
class MainActivity : BaseTrackingActivity(),
    EnterLocationListener {
    // ===== UI COMPONENTS =====
    lateinit var binding: ChangePasswordBinding

    /**
     * Holds only the blocking wait dialog built in checkLogoutConditions; the locals named dialog
     * in other methods shadow it and are never stored here. The ErrorWithFlagEvent,
     * SendLogsResultEvent, PagedErrorEvent and CancelEvent handlers and onDestroy dismiss it when
     * it is showing.
     */
    var dialog: AlertDialog? = null
    /**
     * All four receivers are created once in onCreate, registered in onResume and unregistered in
     * onPause, so a register without the matching unregister, or the reverse, would fail on the
     * next lifecycle step.
     */
    var alarmReceiver: AppBroadcastReceiver? = null
    var dataDiagnosticReceiver: AppBroadcastReceiver? = null
    var malfunctionReceiver: AppBroadcastReceiver? = null
    var accountChangedReceiver: AppBroadcastReceiver? = null
    /**
     * Each filter holds one action and gets priority 5 in onCreate; the priority only matters for
     * the order of ordered broadcasts among receivers of the same action.
     */
    var alarmFilter: IntentFilter? = null
    var dataDiagnosticFilter: IntentFilter? = null
    var malfunctionFilter: IntentFilter? = null
    var accountChangedFilter: IntentFilter? = null

    // ===== DATA FIELDS =====
    var allSynced = true
    /**
     * Set on the first back press; while it is still true a second press moves the task to the
     * back and finishes every activity of the affinity.
     */
    var backPressedOnce = false

    // ===== DATABASE OBJECTS =====
    val helper = MixedCallbackHelper(23)
    /**
     * Opened in onCreate, with Realm initialised first if needed; loadRealmResults and
     * checkLogoutConditions reopen it when it has been closed, and onDestroy closes it, so no
     * query may run after onDestroy.
     */
    lateinit var realmDB: Realm

    // ===== MENU ITEMS =====
    var dataDiagnosticItem: MenuItem? = null
    /**
     * Null until onCreateOptionsMenu inflates the menu, which is why updateMenuVisibility checks
     * each of these before touching it.
     */
    var malfunctionsItem: MenuItem? = null
    var missingLocationsItem: MenuItem? = null
    var maintenanceMessageItem: MenuItem? = null

    // ===== DATABASE RESULTS =====
    var malfunctions: RealmResults<*>? = null
    /**
     * Filled by loadRealmResults with rows from the last week; missingLocations is a plain list
     * rather than RealmResults, so it has no isLoaded state and updateMenuVisibility never reloads
     * because of it.
     */
    var dataDiagnostics: RealmResults<*>? = null
    var missingLocations: java.util.AbstractList<*>? = null
    /**
     * Counted together with dataDiagnostics: either one being non-empty shows the data diagnostic
     * menu item.
     */
    var alarms: RealmResults<*>? = null

    // ===== NAVIGATION TEXT VIEWS =====
    var driverNameView: TextView? = null
    /**
     * Found in the drawer header during onCreate; their texts, icons and click listeners are set
     * again on every onResume, so changes to names or the active view show up after returning to
     * this screen.
     */
    var coDriverNameView: TextView? = null
    var loginLink: TextView? = null
    var settingsLink: TextView? = null
    var helpLink: TextView? = null

    // ===== USER DATA FIELDS =====
    lateinit var prefs: DriverSettingsStore
    /**
     * These are lateinit and set only in onCreate, from the co-driver fields in co-driver view and
     * from the driver fields otherwise; any method that reads them before that branch runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var token: String
    lateinit var userId: String
    lateinit var driverId: String
    lateinit var timezone: String
    /**
     * Copied from the active person's send-logs-allowed setting; onCreate hides the pre-trip
     * drawer item only when this is false and the driver is not ELD compliant.
     */
    var usesHosRule: Boolean = false
    /**
     * Computed once in onCreate for the active userId; they feed allSynced and decide which unsent
     * data checkLogoutConditions pushes before a main driver logout, and nothing in this class
     * refreshes them afterwards.
     */
    var hasPendingLogs = false
    var hasPendingEvents = false
    var hasPendingCertifications = false

    // ===== MAINTENANCE =====
    lateinit var maintenanceMessagesItems: ArrayList<*>

    // ===== SERVICES =====
    lateinit var gpsServiceIntent: Intent

    // ===== SYNC HELPER =====
    var eventSyncHelper: ApiCallbackHandler? = null

    // ===== CLOCK CHECK =====
    val ntpSyncChecker = NTPUDPClient()

    // ===== PERMISSION REQUESTS =====
    val locationPermissionRequest: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), MainActivityCallback(this, 3))

    /**
     * Both launchers are registered while the activity is being constructed, because AndroidX only
     * allows registerForActivityResult before the activity reaches STARTED; the results go to
     * MainActivityCallback with codes 3 and 0.
     */
    val notificationPermissionRequest: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), MainActivityCallback(this, 0))

    /**
     * Writes only the action bar title and never calls super, so the window title is left alone
     * and the title is dropped when there is no action bar.
     */
    override fun setTitle(title: CharSequence) {
        if (supportActionBar != null) {
            supportActionBar!!.title = title
        }
    }

    /**
     * Runtime notification permission exists only from API 33, so on older versions this does
     * nothing. Granted permission is just logged; if the system says a rationale should be shown,
     * a dialog that can't be cancelled offers settings or cancel; otherwise the system request is
     * launched directly.
     */
    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionResult =
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                Log.d("notis", "Can post notifications.")
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                Log.d("notis", "shouldShowRequestPermissionRationale.")
                val builder = AlertDialogBuilder(this)
                builder.setIcon(R.drawable.ic_announcement_orange_32dp)
                builder.setTitle(getString(R.string.notis_permission_title))
                    .setMessage(getString(R.string.notis_permission_message))
                    .setPositiveButton(R.string.btn_go_to_settings, MainActivityDialogClickListener(this, 0))
                    .setNegativeButton(R.string.cancel, DialogCancelListener(10))
                val dialog = builder.create()
                dialog.setCancelable(false)
                dialog.show()
            } else {
                Log.d("notis", "Directly ask for the permission.")
                notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Sticky subscriber, so it also gets the last posted state when the subscription is made.
     * States with loading false are ignored and stay sticky, because the event is removed only
     * inside the loading branch.
     */
    @Subscribe(sticky = true)
    fun onEvent(h: ChangeEventsState?) {
        if (h != null && h.loading) {
            val addLogResult = h.changeEventResult
            if (addLogResult != null && addLogResult.isSuccess) {
                // On success the finished flag is passed on as the coDriver argument of
                // delayedDismiss, which posts the delayed task four seconds later.
                delayedDismiss(h.finished)
            } else {
                val result = h.errorResult
                // A 401 or 404 with error 1 shows its message and then makes the same helper call
                // with prefs; error -1 means the data could not be saved; any other failure,
                // including a null errorResult, shows the generic server error.
                if (result != null && result.statusCode == 401 && result.error == 1) {
                    com.bumptech.glide.d_2.z0(this@MainActivity, getString(R.string.error_user_unauthorized))
                    com.bumptech.glide.d_2.O(this@MainActivity, prefs)
                } else if (result != null && result.statusCode == 404 && result.error == 1) {
                    com.bumptech.glide.d_2.z0(this@MainActivity, getString(R.string.error_user_id_not_found))
                    com.bumptech.glide.d_2.O(this@MainActivity, prefs)
                } else if (result != null && result.error == -1) {
                    Toast.makeText(this@MainActivity, getString(R.string.error_fail_to_save_data), Toast.LENGTH_LONG)
                        .apply {
                            // From API 30 setGravity has no effect on text toasts, so it is only
                            // applied below that level; every toast in this class uses the same
                            // guard.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                            }
                            show()
                        }
                } else {
                    Toast.makeText(this@MainActivity, getString(R.string.error_server_error), Toast.LENGTH_LONG)
                        .apply {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                            }
                            show()
                        }
                }
            }

            // Removing the sticky event keeps it from being delivered again when the subscriber
            // registers after a recreate.
            EventBus.getDefault().removeStickyEvent(h)
        }
    }

    /**
     * Sticky, and removed at the end of every path. The flag picks the co-driver path when true
     * and the main driver path when false; each outcome either resets the co-driver settings,
     * wipes the app's settings and database, or only shows a message.
     */
    @Subscribe(sticky = true)
    fun onEvent(result: ErrorWithFlagEvent) {
        // cancel "loading" dialog.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        val flag = result.flag
        val errorResult = result.errorResult
        if (errorResult != null && errorResult.isSuccess) {
            if (flag) {
                // logout co-driver
                EventLogUtils.resetCoDriverPrefs(this@MainActivity)
                // The co-driver path starts DispatchActivity without clearing the task, so this
                // screen stays in the back stack under it.
                startActivity(Intent(this@MainActivity, DispatchActivity::class.java))
            } else {
                // save SharedPreferences before clear it!
                val sharedPreferences = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                val regId = sharedPreferences.getString("firebase_registration_id", "")
                val showNewAppFeatures = sharedPreferences.getBoolean("show_new_app_features", true)
                // clear data.
                editor.clear()
                // restore SharedPreferences.
                editor.putString("firebase_registration_id", regId)
                editor.putBoolean("show_new_app_features", showNewAppFeatures)
                editor.apply()
                try {
                    // If the Realm transaction throws, the exception is swallowed and
                    // DispatchActivity is not started, so the user stays on this screen with the
                    // settings already wiped.
                    realmDB.executeTransaction(MainActivityCallback(this@MainActivity, 1))
                    val dispatchIntent = Intent(this@MainActivity, DispatchActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK removes this activity and everything under
                    // it, leaving DispatchActivity as the only activity in the task.
                    dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(dispatchIntent)
                } catch (e: Exception) {
                    // ignore.
                }
            }
        } else if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 1) {
            com.bumptech.glide.d_2.z0(this@MainActivity, getString(R.string.error_user_unauthorized))
            if (flag) {
                // logout co-driver
                EventLogUtils.resetCoDriverPrefs(this@MainActivity)
                startActivity(Intent(this@MainActivity, DispatchActivity::class.java))
            } else {
                // For the main driver the 401 and 404 paths make a different helper call, with no
                // prefs, than the co-driver path.
                com.bumptech.glide.d_2.N(this@MainActivity)
            }
        } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 1) {
            com.bumptech.glide.d_2.z0(this@MainActivity, getString(R.string.error_user_id_not_found))
            if (flag) {
                // logout co-driver
                EventLogUtils.resetCoDriverPrefs(this@MainActivity)
                startActivity(Intent(this@MainActivity, DispatchActivity::class.java))
            } else {
                com.bumptech.glide.d_2.N(this@MainActivity)
            }
        } else if (errorResult != null && errorResult.error == -1) {
            // Error -1 only reports that logout failed; nothing is reset and the user stays here.
            Toast.makeText(this@MainActivity, getString(R.string.error_fail_to_logout_user), Toast.LENGTH_LONG)
                .apply {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    show()
                }
        } else {
            Toast.makeText(this@MainActivity, getString(R.string.error_server_error), Toast.LENGTH_LONG)
                .apply {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    show()
                }
        }
        EventBus.getDefault().removeStickyEvent(result)
    }

    /**
     * Sticky subscriber. Unlike the other handlers it removes the event before processing it, so
     * an exception below would not bring it back on the next registration.
     */
    @Subscribe(sticky = true)
    fun onEvent(k: SendLogsResultEvent) {
        // cancel "loading" dialog.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }

        EventBus.getDefault().removeStickyEvent(k)
        var count = 0
        val result = k.result
        if (result != null && result.isSuccess) {
            // errorCount only gates the loop; the decision counts entries of the errors list whose
            // type is 2. Example: three errors typed 1, 2, 1 give a count of 1, so
            // runDataTransferCheck runs; two errors typed 1 and 1 give 0 and end in
            // onWebServiceSuccess.
            if (result.errorCount > 0) {
                for (error in result.errors) {
                    if (error.errorType == 2) {
                        count++
                    }
                }
                if (count > 0) {
                    runDataTransferCheck()
                } else {
                    onWebServiceSuccess()
                }
            } else {
                onWebServiceSuccess()
            }
        } else if (result != null && result.statusCode == 401 && result.error == 1) {
            Toast.makeText(this, getString(R.string.error_user_unauthorized), Toast.LENGTH_LONG)
                .apply {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    show()
                }
            // 401 and 404 with error 1 both end in openDispatch, which signs out the co-driver in
            // co-driver view and wipes the settings otherwise.
            openDispatch()
        } else if (result != null && result.statusCode == 404 && result.error == 1) {
            Toast.makeText(this, getString(R.string.error_user_id_not_found), Toast.LENGTH_LONG)
                .apply {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    show()
                }
            openDispatch()
        } else {
            // Every other outcome, a null result included, runs the data transfer check, which
            // records the web service as not working.
            runDataTransferCheck()
        }
    }

    // ===== ACTIVITY LIFECYCLE METHODS =====

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters here: the binding and toolbar first, then prefs and Realm, then the active
        // identity fields that the later steps and queries read, then dialogs, synced state,
        // fragments, drawer, receivers and finally the GPS service.
        super.onCreate(savedInstanceState)
        binding = ChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        prefs = DriverSettingsStore(this)
        // Realm.getDefaultInstance throws IllegalStateException when Realm has not been
        // initialised in this process; the app's Realm is initialised and the call retried once,
        // and a second failure is not caught.
        realmDB = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            EldUtils.initRealm(this)
            Realm.getDefaultInstance()
        }

        eventSyncHelper = ApiCallbackHandler(4)

        // automatically set driver view or co-driver view.
        if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && prefs.isDriverViewPerspective.not()) {
            // Co-driver view needs a non-empty co-driver token and user id and the driver
            // perspective switched off; the same three-part test recurs in onResume, the
            // PagedErrorEvent handler, showSpecialDrivingConditionsError, openDispatch and
            // checkCertificationWarnings, so a change here must be made in all of them.
            token = prefs.coDriverToken
            userId = prefs.coDriverUserId
            driverId = prefs.coDriverId
            timezone = prefs.coDriverLogTimeZone
            usesHosRule = prefs.coDriverSendLogsAllowed

            val eventType = prefs.coDriverEventType
            // The same three event types open StartStopDrivingActivity in the main driver branch;
            // here they make the app post one new event for the co-driver instead.
            if (eventType == 13 || eventType == 31 || eventType == 32) {
                // currentVehicleId is compared with vehicle ids below, and zero means no vehicle
                // is selected (see startGpsServiceIfNeeded).
                if (prefs.currentVehicleId != 0L) {
                    val timeInMillis = System.currentTimeMillis()
                    val dateString = TimeZoneUtils.formatDate(timeInMillis, "E, MMM d", timezone)
                    // Today's log is looked up by the user id and the day string formatted with
                    // the pattern E, MMM d in the active time zone; if no log matches, nothing is
                    // posted and coDriverEventType keeps its value.
                    val realmVal = realmDB.where(LogBase::class.java).equalTo("userId", userId).equalTo("dateString", dateString).findFirst()
                    if (realmVal != null) {
                        val details = StringBuilder()
                        // The vehicle number is the 1-based position of the current vehicle in the
                        // log's vehicle list, and stays "1" when the list is empty or has no
                        // match. Example: vehicles with ids 7 and 9 and a current vehicle id of 9
                        // give "2".
                        var vehicleNumber = "1"
                        if (realmVal.vehicles != null && realmVal.vehicles.size > 0) {
                            val size = realmVal.vehicles.size
                            for (i in 0 until size) {
                                if (realmVal.vehicles[i] != null && prefs.currentVehicleId == realmVal.vehicles[i].id) {
                                    vehicleNumber = (i + 1).toString()
                                    break
                                }
                            }
                        }
                        // These codes use the log's own time zone, not the active one. "HHmmss" is
                        // a 24-hour clock, so 14:05:09 becomes "140509".
                        val dateCode = TimeZoneUtils.formatDate(timeInMillis, "MMddyy", realmVal.timeZone)
                        val timeCode = TimeZoneUtils.formatDate(timeInMillis, "HHmmss", realmVal.timeZone)
                        // The fields are appended into one text that EventChecksum.compute turns
                        // into the event's checksum, so their order and formatting decide the
                        // checksum value.
                        EventChecksum.appendFields(details, "1", "4", dateCode, timeCode, prefs.currentOdometer, prefs.currentTotalEngineHours, prefs.currentLatitude, prefs.currentLongitude, vehicleNumber, userId)
                        // The sequence number is the stored value plus one, stored as the last used.
                        val newEvent = EventModel(
                            realmVal.lastIdEvent, 0L, 0L, 14, false, prefs.currentVehicleId, userId, driverId,
                            timeInMillis, 0L, 0, prefs.sequenceNumber + 1, 2, 1, "0", 0, 0, EventChecksum.compute(details.toString()),
                            prefs.currentOdometer.toLong(), prefs.currentAccumulatedVehicleMiles, prefs.currentDistanceSinceLastCoordinate,
                            prefs.currentTotalEngineHours, prefs.currentElapsedEngineHours, prefs.currentLongitude, prefs.currentLatitude,
                            prefs.currentLocation, "", false, false, "Android_Stop_Co_Driver_DRV",
                            true, false, "", "", ""
                        )
                        // Stores the number the new event used as the last used one. Example: a
                        // stored 41 gives the event 42 and leaves 42 stored, so the next event
                        // gets 43.
                        prefs.setSequenceNumber(newEvent.sequenceNumber)
                        val events = ArrayList<EventModel>()
                        events.add(newEvent)
                        // The body carries the co-driver token and user id, since token and userId
                        // were set from the co-driver fields above, and holds a single event.
                        EventBus.getDefault().post(ChangeEventsEvent(ChangeEventsBody(token, userId, false, events), true, true))
                        // Setting the type to 14 right away, before any reply, takes it out of the
                        // set 13, 31, 32, so a later onCreate does not post the same event again.
                        prefs.coDriverEventType = 14
                    }
                }
            }
        } else {
            token = prefs.driverToken
            userId = prefs.driverUserId
            driverId = prefs.driverId
            timezone = prefs.driverLogTimeZone
            usesHosRule = prefs.driverSendLogsAllowed

            // For the main driver these three event types open the start/stop driving screen on
            // top of this one on every onCreate, recreates included.
            if (prefs.driverEventType == 31 || prefs.driverEventType == 32 || prefs.driverEventType == 13) {
                startActivity(Intent(this, StartStopDrivingActivity::class.java))
            }

            // The auto on-duty and auto off-duty extras are only checked in the main driver
            // branch; in co-driver view they are ignored. On-duty just shows a toast, while
            // off-duty opens a dialog that can't be cancelled.
            if (intent.hasExtra("com.braneto.gooddeal.gps.EXTRA_AUTO_ON_DUTY") && intent.getBooleanExtra("com.braneto.gooddeal.gps.EXTRA_AUTO_ON_DUTY", false)) {
                Toast.makeText(this, getString(R.string.gps_activity_detected), Toast.LENGTH_LONG)
                    .apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
            } else if (intent.hasExtra("com.braneto.gooddeal.gps.EXTRA_AUTO_OFF_DUTY") && intent.getBooleanExtra("com.braneto.gooddeal.gps.EXTRA_AUTO_OFF_DUTY", false)) {
                val builder = AlertDialogBuilder(this, R.style.AlertDialogCustom)
                builder.setIcon(R.drawable.ic_announcement_orange_32dp)
                builder.setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.disonnected_from_bluetooth))
                    .setPositiveButton(getString(R.string.btn_confirm), MainActivityDialogClickListener(this, 7))
                    .setNeutralButton(R.string.btn_no, DialogCancelListener(18))
                val dialog = builder.create()
                dialog.setCancelable(false)
                dialog.show()
            }
        }

        // keep screen on.
        window.addFlags(128)

        // show account changed dialog.
        if (prefs.driverAccountChangesMadeByFleet.isNotEmpty()) {
            // The driver and co-driver change dialogs can both appear, under the same tag; the
            // boolean argument tells the fragment which person's changes to show. The
            // AccountChangedEvent handler repeats this block.
            val fragment = AccountChangesDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true) // show driver changes
            fragment.arguments = bundle
            fragment.show(supportFragmentManager, "Changed account")
        }
        if (prefs.coDriverAccountChangesMadeByFleet.isNotEmpty()) {
            val fragment = AccountChangesDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false) // show co-driver changes
            fragment.arguments = bundle
            fragment.show(supportFragmentManager, "Changed account")
        }

        // certification warnings after login
        if ((prefs.sharedPreferences as SharedPreferences).getBoolean("sync_after_driver_login", false) && prefs.isDriverEldCompliant) {
            // Each flag is cleared once handled, so the warning shows once per login; both need
            // ELD compliance. If both flags are set, only the driver's is handled now and the
            // co-driver's waits for the next onCreate.
            checkCertificationWarnings(false)
            prefs.putBoolean("sync_after_driver_login", false)
        } else if ((prefs.sharedPreferences as SharedPreferences).getBoolean("sync_after_co_driver_login", false) && prefs.isDriverEldCompliant) {
            checkCertificationWarnings(true)
            prefs.putBoolean("sync_after_co_driver_login", false)
        }

        // for first time show connection error confirm.
        if (prefs.isDriverEldCompliant || prefs.isCurrentVehicleAllowedMalfunction) {
            // The results are only loaded when malfunctions apply to this driver or vehicle. The
            // one-time warning prefers malfunctions over data diagnostics, passing true for
            // malfunctions and false for diagnostics, and setting warning_shown keeps it from
            // showing again.
            loadRealmResults()
            if ((prefs.sharedPreferences as SharedPreferences).getBoolean("warning_shown", false).not()) {
                if (malfunctions != null && malfunctions!!.isLoaded && malfunctions!!.size > 0) {
                    prefs.putBoolean("warning_shown", true)
                    com.bumptech.glide.d_2.B0(this, true)
                } else if (dataDiagnostics != null && dataDiagnostics!!.isLoaded && dataDiagnostics!!.size > 0) {
                    com.bumptech.glide.d_2.B0(this, false)
                    prefs.putBoolean("warning_shown", true)
                }
            }
        }

        // Runs on every onCreate, so a recreate from onNewIntent can ask again or show the
        // rationale dialog again.
        requestNotificationPermission()
        hasPendingLogs = com.bumptech.glide.d_2.I(realmDB, userId)
        hasPendingEvents = com.bumptech.glide.d_2.J(realmDB, userId)
        hasPendingCertifications = com.bumptech.glide.d_2.H(realmDB, userId)
        // The three sync flags default to true when absent and un_sync_account_changes defaults to
        // false, so a fresh install counts as synced. Example: messages_sync stored as false makes
        // this false, which turns the toolbar icon and the announcement dialog to the unsynced
        // variant. The value is fixed until the next onCreate.
        allSynced = !hasPendingLogs && !hasPendingEvents && !hasPendingCertifications
                && prefs.unDeletedDvirs.size <= 0
                && (prefs.sharedPreferences as SharedPreferences).getBoolean("messages_sync", true)
                && (prefs.sharedPreferences as SharedPreferences).getBoolean("fuel_costs_sync", true)
                && (prefs.sharedPreferences as SharedPreferences).getBoolean("hos_alarms_sync", true)
                && prefs.driverApproveRejectEditedLogsIds.size <= 0
                && !(prefs.sharedPreferences as SharedPreferences).getBoolean("un_sync_account_changes", false)

        // show logs fragment by default.
        if (savedInstanceState == null) {
            // With saved state the FragmentManager restores the fragments by itself, so adding the
            // logs fragment again would stack a duplicate; the check also covers the recreate from
            // onNewIntent.
            setTitle(getString(R.string.logs))
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // The fragment is added with a back stack entry, but onBackPressed in this class never
            // calls super, so the back key does not pop these entries.
            fragmentTransaction.addToBackStack(getString(R.string.logs))
            fragmentTransaction.add(R.id.content_container, LogsFragment())
            fragmentTransaction.commit()
        }

        // set header view.
        val headerView = binding.navigationView.inflateHeaderView(R.layout.nav_header)
        // inflateHeaderView adds a new header each time it is called, so it must stay in onCreate,
        // which runs once per instance.
        driverNameView = headerView.findViewById(R.id.drawer_driver_name)
        coDriverNameView = headerView.findViewById(R.id.drawer_co_driver_name)
        loginLink = headerView.findViewById(R.id.link_login_drawer)
        settingsLink = headerView.findViewById(R.id.link_settings_drawer)
        helpLink = headerView.findViewById(R.id.link_help_drawer)

        // set listener for header view.
        loginLink?.setOnClickListener(MainActivityClickListener(this, 0))
        settingsLink?.setOnClickListener(MainActivityClickListener(this, 1))
        helpLink?.setOnClickListener(MainActivityClickListener(this, 2))

        // setup drawer view
        binding.navigationView.setCheckedItem(R.id.drawer_logs)

        // findItem returns null when the menu has no such item, hence the null check; the pre-trip
        // item is hidden only when the driver is not ELD compliant and usesHosRule is false.
        val preTripItem: MenuItem? = binding.navigationView.menu.findItem(R.id.drawer_pre_trip)
        if (preTripItem != null && prefs.isDriverEldCompliant.not() && usesHosRule.not()) {
            preTripItem.isVisible = false
        }

        // The team drivers item is only ever made visible here, when a co-driver is logged in;
        // otherwise it keeps the visibility the menu resource gives it.
        val teamDriverItem: MenuItem = binding.navigationView.menu.findItem(R.id.drawer_team_drivers)
        if (prefs.coDriverToken.isNotEmpty()) {
            teamDriverItem.isVisible = true
        }

        // set listener for drawer items.
        binding.navigationView.setNavigationItemSelectedListener(MainActivityCallback(this, 2))

        // setup drawer menu toggle
        val toggle = ActionBarDrawerToggle(this, binding.drawerLayout, binding.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        binding.drawerLayout.addDrawerListener(toggle)
        toggle.isDrawerSlideAnimationEnabled = false
        toggle.syncState()

        // These extras choose the first screen and are checked even when state was restored, so
        // after onNewIntent sets a new intent and recreates, its extras decide the screen. The
        // fuel costs extra must equal 4, the others 1, and each choice replaces the logs fragment
        // with a back stack entry.
        if (intent.getIntExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_COST_FRAGMENT", 0) == 4) {
            binding.navigationView.setCheckedItem(R.id.drawer_fuel_cost)
            showFuelCosts()
        } else if (intent.getIntExtra("com.braneto.gooddeal.gps.EXTRA_HOS_RECAP_FRAGMENT", 0) == 1) {
            binding.navigationView.setCheckedItem(R.id.drawer_hos_recap)
            showHosRecap()
        } else if (intent.getIntExtra("com.braneto.gooddeal.gps.EXTRA_TEAM_DRIVER_FRAGMENT", 0) == 1) {
            binding.navigationView.setCheckedItem(R.id.drawer_team_drivers)
            showTeamDrivers()
        } else {
            binding.navigationView.setCheckedItem(R.id.drawer_logs)
        }

        // receivers and filters, registered in onResume.
        alarmReceiver = AppBroadcastReceiver()
        dataDiagnosticReceiver = AppBroadcastReceiver()
        malfunctionReceiver = AppBroadcastReceiver()
        accountChangedReceiver = AppBroadcastReceiver()
        // Each filter listens for one app-defined action; the matching receivers are registered
        // only while the activity is resumed.
        alarmFilter = IntentFilter("com.braneto.gooddeal.gps.ACTION_ALARM")
        dataDiagnosticFilter = IntentFilter("com.braneto.gooddeal.gps.ACTION_DATA_DIAGNOSTIC")
        malfunctionFilter = IntentFilter("com.braneto.gooddeal.gps.ACTION_MALFUNCTION")
        accountChangedFilter = IntentFilter("com.braneto.gooddeal.gps.ACTION_ACCOUNT_CHANGED")

        alarmFilter?.priority = 5
        dataDiagnosticFilter?.priority = 5
        malfunctionFilter?.priority = 5
        accountChangedFilter?.priority = 5

        // Created before any start attempt because onStop stops the service with this intent, and
        // onStop would fail if it were still unset.
        gpsServiceIntent = Intent(this, GpsSpeedService::class.java)
        // With permission the service may start now. From API 23 the app either explains first,
        // when the system asks for a rationale, or asks directly, with the reply handled by
        // MainActivityCallback code 3. Below API 23 a missing permission goes straight to the
        // denied dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Location permission is granted
            startGpsServiceIfNeeded()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // explain the user why the feature is important, then request permission.
                    showLocationPermissionNeeded()
                } else {
                    // request permission directly.
                    locationPermissionRequest.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            } else {
                showLocationPermissionDenied()
            }
        }
    }

    /**
     * The announcement icon follows allSynced as computed in onCreate; the four items are kept for
     * updateMenuVisibility, which runs once here so the first menu shows the right items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_locator, menu)

        val shouldShow = allSynced
        val logMalfunctionItem = menu.findItem(R.id.action_announcement)
        if (shouldShow) {
            logMalfunctionItem?.icon = ContextCompat.getDrawable(this, R.drawable.bg_announcement_green)
        } else {
            logMalfunctionItem?.icon = ContextCompat.getDrawable(this, R.drawable.ic_announcement_white_24dp)
        }

        dataDiagnosticItem = menu.findItem(R.id.action_data_diagnostic)
        malfunctionsItem = menu.findItem(R.id.action_malfunctions)
        missingLocationsItem = menu.findItem(R.id.action_missing_locations)
        maintenanceMessageItem = menu.findItem(R.id.action_maintenance_message)

        updateMenuVisibility()

        return super.onCreateOptionsMenu(menu)
    }

    @Subscribe
    fun onEvent(event: BaseEvent) {
    }

    /**
     * The argument is ignored; the week-long queries are reloaded and the menu visibility
     * recomputed from them.
     */
    fun onDataChanged(sound: Int) {
        loadRealmResults()
        updateMenuVisibility()
    }

    /**
     * Closing the location dialog may change the missing locations, so the results and menu are
     * refreshed; the position is passed along but not used.
     */
    override fun onLocationDialogClosed(position: Int) = onDataChanged(position)

    /**
     * Handled and unhandled items alike return super's result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_data_diagnostic -> {
                startActivity(Intent(this, DataDiagnosticActivity::class.java))
            }
            R.id.action_maintenance_message -> {
                // Exactly one maintenance message opens a dialog, reusing the fragment found under
                // its tag and showing it only if not already added; any other count opens the
                // message list. A null message text falls back to a default string.
                if (maintenanceMessagesItems.size == 1) {
                    var dialog = supportFragmentManager.findFragmentByTag("dialog_server_info") as? MaintenanceDialogFragment
                    if (dialog == null) {
                        val messageItem = maintenanceMessagesItems[0] as MaintenanceItem
                        var message: String? = messageItem.message
                        if (message == null) {
                            message = getString(R.string.update_server_info)
                        }
                        dialog = MaintenanceDialogFragment()
                        val arguments = Bundle()
                        arguments.putString("com.braneto.gooddeal.gps.EXTRA_MAINTENANCE_MESSAGE", message)
                        dialog.arguments = arguments
                    }
                    if (dialog.isAdded.not()) {
                        dialog.show(supportFragmentManager, "dialog_server_info")
                    }
                } else {
                    startActivity(Intent(this, MaintenanceMessageActivity::class.java))
                }
            }
            R.id.action_malfunctions -> {
                startActivity(Intent(this, MalfunctionsActivity::class.java))
            }
            R.id.action_missing_locations -> {
                startActivity(Intent(this, MissingLocationsActivity::class.java))
            }
            R.id.action_announcement -> {
                // Reads allSynced as set in onCreate, so data synced since then still shows the
                // unsynced text until the screen is created again.
                val shouldShow = allSynced
                val builder = AlertDialogBuilder(this)
                if (shouldShow) {
                    builder.setTitle(getString(R.string.title_sync_green))
                        .setMessage(getString(R.string.msg_sync_green))
                } else {
                    builder.setIcon(R.drawable.ic_announcement_orange_32dp)
                        .setTitle(getString(R.string.title_sync_red))
                        .setMessage(getString(R.string.msg_sync_red))
                }
                builder.setPositiveButton(R.string.btn_updateDriverSync, DialogClickListener(this, 4))
                    .setNegativeButton(R.string.btn_cancel, DialogCancelListener(18))
                val dialog = builder.create()
                dialog.setCancelable(false)
                dialog.show()
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * An open drawer is closed first. Otherwise the first press sets backPressedOnce and shows a
     * toast, and a press while the flag is still true moves the task back and finishes every
     * activity of the affinity. The flag is set and the toast shown on both presses.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawers()
        } else {
            // ask confirm to exit
            if (backPressedOnce) {
                try {
                    moveTaskToBack(true)
                    finishAffinity()
                } catch (e: Exception) {
                    Log.d("MainActivity", "error" + e.message)
                }
            }
            backPressedOnce = true
            Toast.makeText(this, getString(R.string.tap_back_again), Toast.LENGTH_SHORT)
                .apply {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    show()
                }
            // The runnable is posted to the main looper 2000 ms after each press that reaches this
            // branch.
            Handler(Looper.getMainLooper()).postDelayed(TaskRunner(1, this), 2000)
        }
    }

    /**
     * The manifest keeps one home screen (singleTask): an intent for it comes here when it already
     * exists, and it is built again for that intent, as a new one was (its extras, the driving screen).
     */
    override fun onNewIntent(intent: Intent) {
        // setIntent must come before recreate, because the recreated activity reads getIntent in
        // onCreate and would otherwise see the old intent's extras.
        super.onNewIntent(intent)
        setIntent(intent)
        recreate()
    }

    /**
     * Receivers are registered on every resume and released in onPause. From API 34 registration
     * goes through ReceiverCompat, since that level demands an exported or not-exported flag for
     * receivers registered at runtime; below it, the permission string limits delivery to senders
     * that hold it.
     */
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ReceiverCompat.register(this, alarmReceiver, alarmFilter)
            ReceiverCompat.register(this, dataDiagnosticReceiver, dataDiagnosticFilter)
            ReceiverCompat.register(this, malfunctionReceiver, malfunctionFilter)
            ReceiverCompat.register(this, accountChangedReceiver, accountChangedFilter)
        } else {
            registerReceiver(alarmReceiver, alarmFilter, "com.braneto.gooddeal.gps.permission.NOTIFICATION_RECEIVER", null)
            registerReceiver(dataDiagnosticReceiver, dataDiagnosticFilter, "com.braneto.gooddeal.gps.permission.NOTIFICATION_RECEIVER", null)
            registerReceiver(malfunctionReceiver, malfunctionFilter, "com.braneto.gooddeal.gps.permission.NOTIFICATION_RECEIVER", null)
            registerReceiver(accountChangedReceiver, accountChangedFilter, "com.braneto.gooddeal.gps.permission.NOTIFICATION_RECEIVER", null)
        }

        // update menu visibility when get data back from Data Diagnostic or Malfunctions.
        updateMenuVisibility()
        // A new main-thread scope is created on each resume and is not tied to the activity's
        // lifecycle, so the check is not cancelled by onPause or onDestroy.
        CoroutineScope(Dispatchers.Main).launch { NtpSyncCheckCoroutine(this@MainActivity).run() }

        if (null != driverNameView) {
            // The exempt name format is used only when the driver is ELD compliant and the exempt
            // configuration is "E".
            if (prefs.isDriverEldCompliant && prefs.driverExemptDriverConfiguration == "E") {
                driverNameView!!.text = String.format(getString(R.string.driver_name_lastname_exempt), prefs.driverName, prefs.driverLastName)
            } else {
                driverNameView!!.text = String.format(getString(R.string.driver_name_lastname), prefs.driverName, prefs.driverLastName)
            }
        }
        if (null != coDriverNameView) {
            // An empty co-driver name shows the add co-driver text; a name with an "E"
            // configuration under ELD compliance uses the exempt format; any other name uses the
            // plain format.
            if (prefs.isDriverEldCompliant && prefs.coDriverExemptDriverConfiguration == "E" && prefs.coDriverName.length > 0) {
                coDriverNameView!!.text = String.format(getString(R.string.co_driver_name_lastname_exempt), prefs.coDriverName, prefs.coDriverLastName)
            } else if (prefs.coDriverName.length > 0) {
                coDriverNameView!!.text = String.format(getString(R.string.co_driver_name_lastname), prefs.coDriverName, prefs.coDriverLastName)
            } else {
                coDriverNameView!!.text = getString(R.string.add_co_driver)
            }
            if (prefs.coDriverName.length > 0) {
                // In co-driver view the driver's name gets the switcher icon and the co-driver's
                // the undo icon, and the reverse otherwise. Icons and click listeners are set only
                // when a co-driver name exists.
                if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && prefs.isDriverViewPerspective.not()) {
                    // if co-driver view, swap switcher icon.
                    driverNameView!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_switcher, 0, 0, 0)
                    coDriverNameView!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_undo, 0, 0, 0)
                } else {
                    driverNameView!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_undo, 0, 0, 0)
                    coDriverNameView!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_switcher, 0, 0, 0)
                }

                driverNameView!!.setOnClickListener(MainActivityClickListener(this, 3))
                coDriverNameView!!.setOnClickListener(MainActivityClickListener(this, 4))
            }
        }
        // With a co-driver logged in, settings and help replace the login link; nothing here
        // undoes this when there is no co-driver.
        if (prefs.coDriverToken.isNotEmpty()) {
            settingsLink?.visibility = View.VISIBLE
            helpLink?.visibility = View.VISIBLE
            loginLink?.visibility = View.GONE
        }

        // The service is started again on each resume because onStop stops it;
        // startGpsServiceIfNeeded skips the start when it already runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Location permission is granted
            startGpsServiceIfNeeded()
        }
    }

    /**
     * Matches the registrations in onResume; unregistering a receiver that is not registered
     * throws IllegalArgumentException, so the two methods must stay paired.
     */
    override fun onPause() {
        super.onPause()
        alarmReceiver?.let { unregisterReceiver(it) }
        dataDiagnosticReceiver?.let { unregisterReceiver(it) }
        malfunctionReceiver?.let { unregisterReceiver(it) }
        accountChangedReceiver?.let { unregisterReceiver(it) }
    }

    /**
     * Stops the service whenever the screen is no longer visible, so it runs only between a start
     * in onCreate or onResume and the next onStop.
     */
    override fun onStop() {
        stopService(gpsServiceIntent)
        super.onStop()
    }

    /**
     * A dialog still showing when its activity is destroyed leaks its window, so it is dismissed
     * first; Realm is closed before super runs.
     */
    override fun onDestroy() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        realmDB.close()
        super.onDestroy()
    }

    override fun onLocationSaveFailed() {
        Toast.makeText(this, getString(R.string.err_missing_location), Toast.LENGTH_LONG)
            .apply {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                show()
            }
    }

    /**
     * A disabled GPS provider brings up a dialog that can't be cancelled on every call, including
     * each resume, and the service check still runs after it. With a vehicle selected,
     * getRunningServices is scanned for this service's class name; from API 26 that call lists
     * only the app's own services, which is enough here.
     */
    fun startGpsServiceIfNeeded() {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val builder = AlertDialogBuilder(this)
            builder.setMessage("GPS is disabled. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", MainActivityDialogClickListener(this, 2))
                .setNegativeButton("No", DialogCancelListener(12))
            builder.show()
        }
        if (prefs.currentVehicleId != 0L) {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service: ActivityManager.RunningServiceInfo in activityManager.getRunningServices(Int.MAX_VALUE)) {
                if (GpsSpeedService::class.java.name == service.service.className) {
                    Log.d("GpsSpeedMonitor", "service is already running")
                    return
                }
            }
            Log.d("GpsSpeedMonitor", "service is not running starting it")
            startService(gpsServiceIntent)
        } else {
            // Zero in currentVehicleId means no vehicle is selected.
            Log.d("GpsSpeedMonitor", "no vehicle selected, not starting service")
        }
    }

    /**
     * Reloads when any of the three RealmResults is missing or not loaded. The data diagnostic
     * item shows when diagnostics or alarms are non-empty; example: zero diagnostics and two
     * alarms still show it. Without malfunction support all three items are hidden.
     */
    fun updateMenuVisibility() {
        // hide unused menu items if not allowed malfunctions.
        if (prefs.isDriverEldCompliant || prefs.isCurrentVehicleAllowedMalfunction) {
            if (malfunctions == null || malfunctions!!.isLoaded.not()
                || dataDiagnostics == null || dataDiagnostics!!.isLoaded.not()
                || alarms == null || alarms!!.isLoaded.not()
            ) {
                loadRealmResults()
            }

            if (dataDiagnosticItem != null) {
                dataDiagnosticItem!!.isVisible = dataDiagnostics != null && dataDiagnostics!!.size > 0 || (alarms != null && alarms!!.size > 0)
            }
            if (malfunctionsItem != null) {
                malfunctionsItem!!.isVisible = malfunctions != null && malfunctions!!.size > 0
            }
            if (missingLocationsItem != null) {
                missingLocationsItem!!.isVisible = missingLocations!!.isNotEmpty()
            }
        } else {
            dataDiagnosticItem?.isVisible = false

            malfunctionsItem?.isVisible = false

            missingLocationsItem?.isVisible = false
        }
        // The maintenance list is queried again each time Realm is open; when Realm is closed the
        // last list and visibility remain.
        if (realmDB.isClosed.not()) {
            maintenanceMessagesItems = MixedCallbackHelper.queryLocations(realmDB)
            maintenanceMessageItem?.isVisible = maintenanceMessagesItems.isEmpty().not()
        }
    }

    /**
     * A closed Realm is reopened with the same initialise-and-retry fallback as onCreate. The four
     * queries share one week start; malfunctions and diagnostics are filtered by the active
     * userId, while alarms get only the week start and the Realm.
     */
    fun loadRealmResults() {
        if (realmDB.isClosed) {
            realmDB = try {
                Realm.getDefaultInstance()
            } catch (e: IllegalStateException) {
                EldUtils.initRealm(this)
                Realm.getDefaultInstance()
            }
        }
        if (realmDB.isClosed.not()) {
            val weekBegin = TimeZoneUtils.getWeekAgoStartMillis()
            malfunctions = com.bumptech.glide.d_2.e0(realmDB, userId, weekBegin)
            dataDiagnostics = com.bumptech.glide.d_2.b0(realmDB, userId, weekBegin)
            alarms = com.bumptech.glide.d_2.c0(weekBegin, realmDB)
            missingLocations = EventLogUtils.findRecentEventsList(this, realmDB)
        }
    }

    /**
     * The positive button runs dialog click code 3; a null negative listener still dismisses the
     * dialog, as AlertDialog buttons do by default.
     */
    fun showLocationPermissionNeeded() {
        val builder = AlertDialogBuilder(this@MainActivity)
        builder.setTitle("Location Permission Needed")
            .setMessage("This app needs access to your location for accurate services.")
            .setPositiveButton("OK", MainActivityDialogClickListener(this, 3))
            .setNegativeButton("Cancel", null)
        builder.create().show()
    }

    /**
     * The positive button runs dialog click code 4; cancelling only dismisses, so location stays
     * unavailable until the permission changes.
     */
    fun showLocationPermissionDenied() {
        val builder = AlertDialogBuilder(this@MainActivity)
        builder.setTitle("Permission Denied")
            .setMessage("You have permanently denied location permission. Please go to settings to enable it.")
            .setPositiveButton("Go to Settings", MainActivityDialogClickListener(this, 4))
            .setNegativeButton("Cancel", null)
        builder.create().show()
    }

    /**
     * Switches between the driver's and the co-driver's view (taps on the names in the drawer
     * header): flips the perspective, rebuilds the logs and restarts this screen.
     */
    fun toggleDriverView() {
        MainActivityDialogClickListener(this, 1).onClick(null, 0)
    }

    /**
     * The dialog can't be cancelled by back or an outside tap, so the user must pick one of its
     * two buttons.
     */
    fun showSettingsDialog() {
        val builder = AlertDialogBuilder(this)
        builder.setTitle(getString(R.string.settings_dialog_title))
            .setMessage(getString(R.string.settings_dialog_message))
            .setPositiveButton(R.string.btn_go_to_settings, MainActivityDialogClickListener(this, 1))
            .setNegativeButton(R.string.btn_cancel, DialogCancelListener(11))
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Each show method sets the title, then replaces the container content with a new fragment and
     * a back stack entry named after that title; commit is asynchronous, and repeated calls keep
     * adding entries.
     */
    fun showFuelCosts() {
        setTitle(getString(R.string.fuel_costs))
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack(getString(R.string.fuel_costs))
        fragmentTransaction.replace(R.id.content_container, FuelCostsFragment())
        fragmentTransaction.commit()
    }

    fun showHosRecap() {
        setTitle(getString(R.string.hos_recap))
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack(getString(R.string.hos_recap))
        fragmentTransaction.replace(R.id.content_container, HosRecapFragment())
        fragmentTransaction.commit()
    }

    fun showLogs() {
        setTitle(getString(R.string.logs))
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack(getString(R.string.logs))
        fragmentTransaction.replace(R.id.content_container, LogsFragment())
        fragmentTransaction.commit()
    }

    fun showTeamDrivers() {
        setTitle(getString(R.string.team_drivers))
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack(getString(R.string.team_drivers))
        fragmentTransaction.replace(R.id.content_container, DriverInfoFragment())
        fragmentTransaction.commit()
    }

    /**
     * Sticky, so changes posted while no subscriber was registered still raise the dialogs; the
     * event is removed once shown so a recreate does not show them twice.
     */
    @Subscribe(sticky = true)
    fun onEvent(a: AccountChangedEvent) {
        // show account changed dialog.
        if (prefs.driverAccountChangesMadeByFleet.isNotEmpty()) {
            val fragment = AccountChangesDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true) // show driver changes
            fragment.arguments = bundle
            fragment.show(supportFragmentManager, "Changed account")
        }
        if (prefs.coDriverAccountChangesMadeByFleet.isNotEmpty()) {
            val fragment = AccountChangesDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false) // show co-driver changes
            fragment.arguments = bundle
            fragment.show(supportFragmentManager, "Changed account")
        }
        EventBus.getDefault().removeStickyEvent(a)
    }

    @Subscribe
    fun onEvent(event: RefreshEvent) {
        throw NullPointerException()
    }

    @Subscribe
    fun onEvent(d: IntValueEvent) {
        // The warning lead time in minutes comes from the driver's alert setting: 2 gives 15, 3
        // gives 30, 4 gives 45 and anything else 60. Example: a setting of 3 makes the messages
        // say 30 minutes. The driver's settings are read even in co-driver view.
        val breakTime: Int = when (prefs.driverLogHosAlert) {
            2 -> {
                15
            }
            3 -> {
                30
            }
            4 -> {
                45
            }
            else -> {
                60
            }
        }
        // Values 3 to 6 pick the break, driving, shift and cycle warnings; any other value is
        // ignored.
        when (d.value) {
            3 -> {
                // play alarm voice
                com.bumptech.glide.d_2.P()
                val title = getString(R.string.violationType1)
                val message = "Driving violation will occur in $breakTime minutes. Please, take a break!"
                // The dialog is handed to showDelayedDialog, which runs a task for it one minute
                // later.
                showDelayedDialog(com.bumptech.glide.d_2.T(this@MainActivity, title, message))
            }
            4 -> {
                // play alarm voice
                com.bumptech.glide.d_2.P()
                val rule = prefs.driverLogCycleRule
                val title = com.bumptech.glide.c_2.R(rule, prefs.driverLogCargoType).toString() + getString(R.string.str_hr) + getString(R.string.violationType2)
                val message = "Driving violation will occur in $breakTime minutes. Please, take a break!"
                showDelayedDialog(com.bumptech.glide.d_2.T(this@MainActivity, title, message))
            }
            5 -> {
                // play alarm voice
                com.bumptech.glide.d_2.P()
                val rule = prefs.driverLogCycleRule
                // Short-haul adds two hours to the shift limit shown in the title and otherwise
                // the school exception adds one; example: a base of 14 becomes 16 or 15, and stays
                // 14 when neither applies.
                var hours = com.bumptech.glide.c_2.T(rule, prefs.driverLogCargoType)
                if (prefs.driverLogUseShortHaulException) {
                    hours += 2
                } else if (prefs.driverLogSchoolExceptionEnabled) {
                    hours++
                }
                val message = "Your shift ends in $breakTime minutes!"
                showDelayedDialog(com.bumptech.glide.d_2.T(this@MainActivity, hours.toString() + getString(R.string.str_hr) + getString(R.string.violationType3), message))
            }
            6 -> {
                // play alarm voice
                com.bumptech.glide.d_2.P()
                val title = com.bumptech.glide.c_2.P(prefs.driverLogCycleRule).toString() + getString(R.string.str_hr) + getString(R.string.violationType4)
                val message = "Cycle rule violation will occur in $breakTime minutes!"
                showDelayedDialog(com.bumptech.glide.d_2.T(this@MainActivity, title, message))
            }
            else -> {
            }
        }
    }

    @Subscribe
    fun onEvent(t: PagedErrorEvent) {
        // cancel "loading" dialog.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        val res = t.errorResult
        // Success stores t.count, the category sent, for the active driver (t.index is the one it
        // replaced). The error paths store t.count as well.
        if (res != null && res.isSuccess) {
            // Stored for the active person, using the same co-driver-view test as onCreate, and
            // then the logs screen is shown again.
            val category = t.count
            if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && prefs.isDriverViewPerspective.not()) {
                prefs.coDriverSpecialDrivingCategory = category
            } else {
                prefs.driverSpecialDrivingCategory = category
            }
            showLogs()
        } else if (res != null && res.statusCode == 401 && res.error == 1) {
            com.bumptech.glide.d_2.z0(this@MainActivity, getString(R.string.error_user_unauthorized))
            com.bumptech.glide.d_2.O(this@MainActivity, prefs)
        } else if (res != null && res.statusCode == 404 && res.error == 1) {
            com.bumptech.glide.d_2.z0(this@MainActivity, getString(R.string.error_user_id_not_found))
            com.bumptech.glide.d_2.O(this@MainActivity, prefs)
        } else if (res != null && res.error == -1) {
            // show special driving conditions error.
            showSpecialDrivingConditionsError(t)
        } else {
            // show special driving conditions error.
            showSpecialDrivingConditionsError(t)
        }
    }

    /**
     * The toast is chosen from the category stored before the update: 0 gives the compliance text
     * and any other value the offline text; then t.count is stored. Example: stored 0 and t.count
     * 2 show the compliance text and leave 2 stored.
     */
    fun showSpecialDrivingConditionsError(t: PagedErrorEvent) {
        if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && prefs.isDriverViewPerspective.not()) {
            if (prefs.coDriverSpecialDrivingCategory == 0) {
                Toast.makeText(this, getString(R.string.compliance_event_updated), Toast.LENGTH_LONG).apply {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    show()
                }
            } else {
                Toast.makeText(this, getString(R.string.offline_event_updated), Toast.LENGTH_LONG)
                    .apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
            }
            prefs.coDriverSpecialDrivingCategory = t.count
        } else {
            if (prefs.driverSpecialDrivingCategory == 0) {
                Toast.makeText(this, getString(R.string.compliance_event_updated), Toast.LENGTH_LONG).apply {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    show()
                }
            } else {
                Toast.makeText(this, getString(R.string.offline_event_updated), Toast.LENGTH_LONG)
                    .apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        show()
                    }
            }
            prefs.driverSpecialDrivingCategory = t.count
        }
    }

    /**
     * Not sticky. errorResult is dereferenced with !!, so a null result throws here. Success swaps
     * driver and co-driver and restarts the task at DispatchActivity.
     */
    @Subscribe
    fun onEvent(c: CancelEvent) {
        // cancel "loading" dialog.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        val result = c.errorResult
        if (result!!.isSuccess) {
            // swap driver and co-driver
            EventLogUtils.swapDriverAndCoDriver(this)
            val dispatchIntent = Intent(this@MainActivity, DispatchActivity::class.java)
            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(dispatchIntent)
        } else if (result.statusCode == 401 && result.error == 1) {
            com.bumptech.glide.d_2.z0(this@MainActivity, getString(R.string.error_user_unauthorized))
            com.bumptech.glide.d_2.O(this@MainActivity, prefs)
        } else if (result.statusCode == 404 && result.error == 1) {
            com.bumptech.glide.d_2.z0(this@MainActivity, getString(R.string.error_user_id_not_found))
            com.bumptech.glide.d_2.O(this@MainActivity, prefs)
        } else if (result.statusCode == 404 && result.error == 2) {
            Toast.makeText(this, getString(R.string.error_co_driver_user_id_not_found), Toast.LENGTH_LONG).apply {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                show()
            }
            // logout co-driver
            EventLogUtils.resetCoDriverPrefs(this)
        } else if (result.statusCode == 404 && result.error == 3) {
            prefs.lastIdEvent = 0L
            EventLogUtils.swapDriverAndCoDriver(this)
            val dispatchIntent = Intent(this@MainActivity, DispatchActivity::class.java)
            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(dispatchIntent)
        } else if (result.error == -1) {
            Toast.makeText(this@MainActivity, getString(R.string.offline_event_updated), Toast.LENGTH_LONG)
                .apply {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    show()
                }
        } else {
            Toast.makeText(this@MainActivity, getString(R.string.error_server_error), Toast.LENGTH_LONG)
                .apply {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    show()
                }
        }
    }

    /**
     * Despite its name, todayLogs holds every log of the active user, newest date first, and the
     * newest one is processed together with the whole list. putLong takes the value before the
     * key, unlike putBoolean. With no logs only the two settings are written.
     */
    fun runDataTransferCheck() {
        val todayLogs = realmDB.where(LogBase::class.java).equalTo("userId", userId).findAll().sort("date", Sort.DESCENDING)
        prefs.putBoolean("fmcsa_web_service_works", false)
        prefs.putLong(System.currentTimeMillis(), "data_transfer_checked_time")
        if (todayLogs.isNotEmpty()) {
            val currentLog = todayLogs[0]
            EldUtils.processTodayLog(realmDB, currentLog, todayLogs, this, prefs)
        }
    }

    /**
     * Records that the web service works and when this was checked; cleared events are only sent
     * with a vehicle selected, and any exception from sending is swallowed.
     */
    fun onWebServiceSuccess() {
        prefs.putBoolean("fmcsa_web_service_works", true)
        prefs.putLong(System.currentTimeMillis(), "data_transfer_checked_time")
        try {
            if (prefs.currentVehicleId != 0L) {
                EldUtils.sendClearedEvents(realmDB, this, prefs)
            }
        } catch (e: Exception) {
            // do nothing.
        }
    }

    fun openDispatch() {
        // In co-driver view only the co-driver is signed out and DispatchActivity opens on top;
        // otherwise the settings are wiped with the same two keys kept and the task restarts at
        // DispatchActivity, with no Realm clean-up, unlike the logout success path.
        if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && prefs.isDriverViewPerspective.not()) {
            EventLogUtils.resetCoDriverPrefs(this)
            startActivity(Intent(this, DispatchActivity::class.java))
        } else {
            // save SharedPreferences before clear it!
            val preferences = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            val regId = preferences.getString("firebase_registration_id", "")
            val showNewAppFeatures = preferences.getBoolean("show_new_app_features", true)
            // clear data.
            editor.clear()
            // restore SharedPreferences.
            editor.putString("firebase_registration_id", regId)
            editor.putBoolean("show_new_app_features", showNewAppFeatures)
            editor.apply()
            val dispatchIntent = Intent(this, DispatchActivity::class.java)
            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(dispatchIntent)
        }
    }

    fun sendLogoutConditions(coDriver: Boolean) {
        // Only categories 1 and 2 are reported: a conditions event with 0 and a logout reason is
        // posted, along with the old category, and the stored value is set to 0 at once, before
        // any reply. Example: co-driver category 2 posts 0 with 2 and stores 0; category 0 posts
        // nothing.
        if (coDriver && (prefs.coDriverSpecialDrivingCategory == 1 || prefs.coDriverSpecialDrivingCategory == 2)) {
            EventBus.getDefault().post(SetDrivingConditionsEvent(SetDrivingConditionsBody(prefs.coDriverToken, prefs.coDriverUserId, 0, "Log out from the mobile app"), prefs.coDriverSpecialDrivingCategory))
            prefs.coDriverSpecialDrivingCategory = 0
        } else if (coDriver.not() && (prefs.driverSpecialDrivingCategory == 1 || prefs.driverSpecialDrivingCategory == 2)) {
            EventBus.getDefault().post(SetDrivingConditionsEvent(SetDrivingConditionsBody(prefs.driverToken, prefs.driverUserId, 0, "Log out from the mobile app"), prefs.driverSpecialDrivingCategory))
            prefs.driverSpecialDrivingCategory = 0
        }
    }

    fun checkLogoutConditions(coDriver: Boolean) {
        try {
            // Without a network the user gets a message and nothing else happens; every path below
            // runs inside a try whose exceptions are swallowed, so a failure leaves no dialog at
            // all.
            if (com.bumptech.glide.d_2.L(this).not()) {
                com.bumptech.glide.d_2.z0(this@MainActivity, getString(R.string.error_network_not_available))
                return
            }

            val currentTime = System.currentTimeMillis()

            // the main driver can't log out while a co-driver is logged in.
            if (coDriver.not() && prefs.coDriverToken.isNotEmpty()) {
                // While a co-driver is logged in the main driver can't log out; this dialog offers
                // logging the co-driver out with dialog click code 5.
                val builder = AlertDialogBuilder(this@MainActivity, R.style.AlertDialogCustom)
                builder.setTitle(getString(R.string.warning))
                    .setIcon(R.drawable.ic_announcement_orange_32dp)
                    .setMessage(getString(R.string.unit_handle_event_confirm))
                    .setPositiveButton(getString(R.string.btn_logout_co_driver), MainActivityDialogClickListener(this, 5))
                    .setNegativeButton(getString(R.string.btn_cancel), DialogCancelListener(13))
                builder.create().show()
                return
            }
            if (realmDB.isClosed) {
                realmDB = com.bumptech.glide.d_2.R(this@MainActivity)
            }

            // These locals shadow the fields of the same name, so the queries and listeners below
            // use the person being logged out and not the active view.
            val eventType = if (coDriver) prefs.coDriverEventType else prefs.driverEventType
            val driverConfig = if (coDriver) prefs.coDriverExemptDriverConfiguration else prefs.driverExemptDriverConfiguration
            val userId = if (coDriver) prefs.coDriverUserId else prefs.driverUserId
            val driverId = if (coDriver) prefs.coDriverId else prefs.driverId

            if (realmDB.isClosed.not()) {
                if (coDriver.not()) {
                    // send unsynced data before logout.
                    if (hasPendingLogs) {
                        EventLogUtils.sendUnsentEvents(this@MainActivity)
                    }
                    if (hasPendingEvents) {
                        EventLogUtils.sendUnsentLogsForms(this@MainActivity)
                    }
                    if (hasPendingCertifications) {
                        EventLogUtils.sendUnsentDvirs(this@MainActivity)
                    }
                    if (prefs.unDeletedDvirs.size > 0) {
                        EventLogUtils.sendDeleteDvirs(this@MainActivity)
                    }
                    if (prefs.driverApproveRejectEditedLogsIds.isEmpty().not()) {
                        EventLogUtils.approveOrRejectEditedLogs(this@MainActivity)
                    }

                    // there are fuel costs to be sent.
                    if (null != com.bumptech.glide.d_2.E(this@MainActivity) && com.bumptech.glide.d_2.E(
                            this@MainActivity
                        )!!.isNotEmpty()
                    ) {
                        EventLogUtils.sendUnsentFuelCosts(this@MainActivity)
                    }

                    // there are fuel costs to be deleted.
                    else if (null != com.bumptech.glide.d_2.C(this@MainActivity) && com.bumptech.glide.d_2.C(
                            this@MainActivity
                        )!!.isNotEmpty()
                    ) {
                        EventLogUtils.sendUnsentFuelCosts(this@MainActivity)
                    }
                }

                val numberOfLogs = if (coDriver) prefs.coDriverNumberOfLogs else prefs.driverNumberOfLogs
                // ELD compliance fixes the window at 8 days; otherwise the stored number of logs
                // sets it. Example: 8 moves the calendar back 7 days and to midnight, covering
                // today and the seven days before. The midnight is in the device's default time
                // zone.
                val inspections = if (prefs.isDriverEldCompliant) 8 else numberOfLogs

                // collect unsigned logs of the last days.
                val weekAgo = Calendar.getInstance()
                weekAgo.time = Date()
                weekAgo.add(Calendar.DAY_OF_YEAR, -(inspections - 1))
                // The hour, minute, second and millisecond are reset, so the start time is
                // midnight.
                weekAgo[Calendar.HOUR_OF_DAY] = 0
                weekAgo[Calendar.MINUTE] = 0
                weekAgo[Calendar.SECOND] = 0
                weekAgo[Calendar.MILLISECOND] = 0
                val weekAgoStart = weekAgo.time.time
                // Counts logs of the chosen user since the window start whose signature is null or
                // empty; today's log is included here, unlike in checkCertificationWarnings.
                val unsentLogs = realmDB.where(LogBase::class.java).equalTo("userId", userId).greaterThanOrEqualTo("date", weekAgoStart).findAll()
                val weekLogs: MutableList<LogBase> = ArrayList()
                for (log in unsentLogs) {
                    if (log.signature == null || log.signature.isEmpty()) {
                        weekLogs.add(log)
                    }
                }
                // Needs both ELD compliance and an exempt configuration of "E" for the chosen
                // person; it only decides which extra texts and dialogs appear.
                val eldCompliant = prefs.isDriverEldCompliant && driverConfig == "E"
                if (eventType != 11 && eventType != 12 && eventType != 0) {
                    var message: String
                    if (weekLogs.size > 0) {
                        // One unsigned log puts its day string in the message; more put the count.
                        // Example: three unsigned logs use the plural text formatted with 3.
                        message = if (weekLogs.size == 1) {
                            if (coDriver) {
                                val s = getString(R.string.logout_dialog_message1_co_driver)
                                String.format(s, weekLogs[0].dateString)
                            } else {
                                val s = getString(R.string.logout_dialog_message1)
                                String.format(s, weekLogs[0].dateString)
                            }
                        } else {
                            if (coDriver) {
                                val s = getString(R.string.logout_dialog_message2_co_driver)
                                String.format(s, weekLogs.size)
                            } else {
                                val s = getString(R.string.logout_dialog_message2)
                                String.format(s, weekLogs.size)
                            }
                        }
                        if (eldCompliant) {
                            message += if (coDriver) getString(R.string.exemption_co_driver_message2) else getString(R.string.exemption_main_driver_message2)
                        }
                    } else {
                        message = if (coDriver) getString(R.string.logout_dialog_message_co_driver) else getString(R.string.logout_dialog_message)
                        if (eldCompliant) {
                            message += if (coDriver) getString(R.string.exemption_co_driver_message) else getString(R.string.exemption_main_driver_message)
                        }
                    }
                    // The listener gets the time captured when this check began, plus the chosen
                    // user, driver id and coDriver flag.
                    val builder = AlertDialogBuilder(this@MainActivity, R.style.AlertDialogCustom)
                    builder.setTitle(getString(R.string.warning))
                        .setIcon(R.drawable.ic_announcement_orange_32dp)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.btn_i_drove), LogoutDialogListener(currentTime, this, userId, coDriver, driverId, 1))
                        .setNegativeButton(getString(R.string.btn_cancel), DialogCancelListener(14))
                    builder.create().show()
                } else if (weekLogs.size > 0) {
                    val message: String
                    message = if (weekLogs.size == 1) {
                        if (coDriver) {
                            val s = getString(R.string.certification_warning_message1_co_driver)
                            String.format(s, weekLogs[0].dateString)
                        } else {
                            val s = getString(R.string.certification_warning_message1)
                            String.format(s, weekLogs[0].dateString)
                        }
                    } else if (coDriver) {
                        val s = getString(R.string.certification_warning_message2_co_driver)
                        String.format(s, weekLogs.size)
                    } else {
                        val s = getString(R.string.certification_warning_message2)
                        String.format(s, weekLogs.size)
                    }

                    // With an "E" configuration the exemption text is appended; the yes button
                    // continues through LogoutConfirmListener code 0.
                    val messageGuide = if (eldCompliant) message + if (coDriver) getString(R.string.exemption_co_driver_message) else getString(R.string.exemption_main_driver_message) else message
                    val builder = AlertDialogBuilder(this@MainActivity, R.style.AlertDialogCustom)
                    builder.setTitle(getString(R.string.certification_warning))
                        .setIcon(R.drawable.ic_announcement_orange_32dp)
                        .setMessage(messageGuide)
                        .setPositiveButton(getString(R.string.btn_yes), LogoutConfirmListener(this, coDriver, 0))
                        .setNegativeButton(getString(R.string.btn_cancel), DialogCancelListener(15))
                    builder.create().show()
                } else if (eldCompliant) {
                    // With no unsigned logs and an "E" configuration, only the exemption notice is
                    // shown; yes continues through LogoutConfirmListener code 1.
                    val message = if (coDriver) getString(R.string.exemption_mode_co_driver_message) else getString(R.string.exemption_mode_driver_message)
                    val builder = AlertDialogBuilder(this@MainActivity, R.style.AlertDialogCustom)
                    builder.setTitle(getString(R.string.exemption_mode))
                        .setIcon(R.drawable.ic_announcement_orange_32dp)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.btn_yes), LogoutConfirmListener(this, coDriver, 1))
                        .setNegativeButton(getString(R.string.btn_cancel), DialogCancelListener(16))
                    builder.create().show()
                } else {
                    // go ahead logout now.
                    sendLogoutConditions(coDriver)

                    // show waiting dialog to lock screen.
                    val waitDialog = AlertDialog.Builder(this@MainActivity)
                    waitDialog.setView(View.inflate(this@MainActivity, R.layout.content_wait, null))
                    waitDialog.setCancelable(false)
                    val created = waitDialog.create()
                    dialog = created
                    created.show()

                    delayedDismiss(coDriver)
                }
            } else {
                // go ahead logout now.
                sendLogoutConditions(coDriver)

                // show waiting dialog to lock screen.
                val waitDialog = AlertDialog.Builder(this@MainActivity)
                waitDialog.setView(View.inflate(this@MainActivity, R.layout.content_wait, null))
                waitDialog.setCancelable(false)
                val created = waitDialog.create()
                dialog = created
                created.show()

                delayedDismiss(coDriver)
            }
        } catch (e: Exception) {
            // do nothing.
        }
    }

    fun checkCertificationWarnings(coDriver: Boolean) {
        // The co-driver's number of logs is used only when a co-driver is logged in and coDriver
        // is true. The query below uses the userId field from onCreate, not a user chosen by
        // coDriver.
        val inspections = if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && coDriver) prefs.coDriverNumberOfLogs else prefs.driverNumberOfLogs

        // collect unsigned logs of the last days.
        val weekAgo = Calendar.getInstance()
        weekAgo.time = Date()
        weekAgo.add(Calendar.DAY_OF_YEAR, -(inspections - 1))
        weekAgo[Calendar.HOUR_OF_DAY] = 0
        weekAgo[Calendar.MINUTE] = 0
        weekAgo[Calendar.SECOND] = 0
        weekAgo[Calendar.MILLISECOND] = 0
        val weekAgoStart = weekAgo.time.time
        val unsentLogs = realmDB.where(LogBase::class.java)
            .equalTo("userId", userId)
            .greaterThanOrEqualTo("date", weekAgoStart).findAll()
        val weekLogs: MutableList<LogBase> = ArrayList()
        for (log in unsentLogs) {
            if (log.signature == null || log.signature.isEmpty()) {
                // today's log is not counted.
                if (log.dateString != TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", log.timeZone)) {
                    weekLogs.add(log)
                }
            }
        }
        if (weekLogs.size > 0) {
            var message: String
            message = if (weekLogs.size == 1) {
                if (coDriver) {
                    val s = getString(R.string.certification_warning_message3_1)
                    String.format(s, weekLogs[0].dateString)
                } else {
                    val s = getString(R.string.certification_warning_message3)
                    String.format(s, weekLogs[0].dateString)
                }
            } else if (coDriver) {
                val s = getString(R.string.certification_warning_message4_1)
                String.format(s, weekLogs.size)
            } else {
                val s = getString(R.string.certification_warning_message4)
                String.format(s, weekLogs.size)
            }

            // In co-driver view with an "E" co-driver configuration, or otherwise with an "E"
            // driver configuration, the exemption text is appended; which text is chosen still
            // depends on coDriver.
            if (prefs.isDriverEldCompliant) {
                if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && prefs.isDriverViewPerspective.not()
                    && prefs.coDriverExemptDriverConfiguration == "E"
                ) {
                    message += if (coDriver) getString(R.string.exemption_co_driver_message) else getString(R.string.exemption_main_driver_message)
                } else if (prefs.driverExemptDriverConfiguration == "E") {
                    message += if (coDriver) getString(R.string.exemption_co_driver_message) else getString(R.string.exemption_main_driver_message)
                }
            }

            val builder = AlertDialogBuilder(this@MainActivity, R.style.AlertDialogCustom)
            builder.setIcon(R.drawable.ic_announcement_orange_32dp)
                .setTitle(getString(R.string.certification_warning))
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, DialogCancelListener(19))
            val alert = builder.create()
            // Unlike most dialogs here this one can be cancelled, and OK only dismisses it.
            alert.setCancelable(true)
            alert.show()
        } else if (prefs.isDriverEldCompliant) {
            // With no unsigned logs, an "E" configuration still shows the exemption notice; it is
            // enough for the driver's configuration to be "E" even when coDriver is true.
            if ((prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && coDriver && prefs.coDriverExemptDriverConfiguration == "E")
                || prefs.driverExemptDriverConfiguration == "E"
            ) {
                val message = if (coDriver) getString(R.string.exemption_mode_co_driver_message) else getString(R.string.exemption_mode_driver_message)
                val built = AlertDialogBuilder(this@MainActivity, R.style.AlertDialogCustom)
                built.setTitle(getString(R.string.exemption_mode))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.btn_ok), DialogCancelListener(16))
                built.create().show()
            }
        }
    }

    // ===== COMPANION OBJECT (Static Methods) =====
    companion object {
        /**
         * Posts DelayedLogoutTask with code 2 and the coDriver flag to the main looper after 4000
         * ms; being in the companion, it keeps no reference to the activity.
         */
        fun delayedDismiss(coDriver: Boolean) {
            Handler(Looper.getMainLooper()).postDelayed(DelayedLogoutTask(2, coDriver), 4000)
        }

        /**
         * Each call creates a java.util.Timer with its own background thread and runs
         * CheckChangeListener once after 60000 ms, one minute; the timer is handed to the task as
         * well, and the dialog may be null.
         */
        fun showDelayedDialog(dialog: AppCompatAlertDialog?) {
            val timer = Timer()
            timer.schedule(CheckChangeListener(dialog, timer), 60000)
        }
    }
}
