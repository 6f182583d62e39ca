/*
 * Shows a view pager of day pages under a custom action bar with a date title and two arrows, and
 * runs the logout of the driver or co-driver from this screen. onCreate keeps the screen on, marks
 * an inspection as started, opens the Realm database, puts the pager on its last page and wires
 * the arrows and the page listener. updateArrows and updateTitle turn a page index into arrow
 * visibility and a day label. A back press can start startLogout, which pushes unsynced driver
 * data, collects recent logs and shows a confirmation dialog; when the database stays closed it
 * instead resets driving conditions through logoutFromServer and shows a progress dialog. Three
 * sticky EventBus handlers react to change results, logout results and fleet account changes: two
 * always remove their sticky event, and the change-state handler removes it only when the state is
 * loading.
 */
package com.braneto.gooddealgps.ui.activities

import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.dialogs.AccountChangesDialogFragment
import app.eld.util.EldUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.event2.AccountChangedEvent
import app.event2.ChangeEventsState
import app.event2.ErrorWithFlagEvent
import app.event2.SetDrivingConditionsEvent
import app.logs.EventLogUtils
import app.event.LogBase
import app.ui.listeners.ArrowClickListener
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DelayedLogoutTask
import app.ui.listeners.DialogCancelListener
import app.ui.listeners.DialogClickHandler
import app.ui.listeners.DialogClickListener
import app.ui.listeners.InspectionPagerAdapter
import app.ui.listeners.LogoutDialogListener
import app.ui.listeners.PageChangeListener
import app.ui.listeners.TaskRunner
import app.driver.DriverSettingsStore
import androidx.appcompat.app.ActionBar.LayoutParams as ActionBarLayoutParams
import app.dialogs2.TimeZoneUtils
import app.currentdata.MaintenanceMessagesSaver
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.SetDrivingConditionsBody
import com.bumptech.glide.d_2
import io.realm.Realm
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import app.binding.ActivityInspectionLogsBinding
import java.util.Calendar
import java.util.Date

/**
 * Displays the daily logs for an inspection, one page of the view pager per day.
 */
class InspectionLogsActivity : BaseTrackingActivity() {

    companion object {
        /**
         * Index of the first pager page; in updateArrows it selects the case that shows only the
         * left arrow.
         */
        const val NONE = 0
    }

    /** Holder of the inflated root view pager. */
    lateinit var binding: ActivityInspectionLogsBinding

    /** Reference to app preferences. */
    lateinit var prefs: DriverSettingsStore

    /** Reference to database. */
    lateinit var realmDB: Realm

    /** Dialog displayed while logging out from server. */
    var dialog: AlertDialog? = null

    /** Current page of view pager / day of calendar. */
    var currentPage = 7

    /** Left arrow of action bar - allows to select previous day.  */
    var leftArrow: ImageView? = null

    /** Right arrow of action bar - allows to select later day.  */
    var rightArrow: ImageView? = null

    /** Title of action bar.  */
    var titleView: TextView? = null


    /**
     * Order matters here: prefs must be assigned before the title is set, because the day label
     * reads prefs.driverLogTimeZone, and binding must exist before the pager adapter and page
     * listener are attached through binding.root.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent, so the root's layout_ attributes are not resolved against a
        // container; the null check turns a missing view into an explicit NullPointerException
        // named rootView.
        val rootView = layoutInflater.inflate(R.layout.activity_inspection_logs, null, false)
        if (rootView == null) {
            throw NullPointerException("rootView")
        }
        // The layout root must itself be a ViewPager, or this cast throws ClassCastException. The
        // pager fills both binding slots, so binding.root is the pager, and the later casts of
        // binding.root rely on that.
        val pager = rootView as ViewPager
        binding = ActivityInspectionLogsBinding(pager, pager)
        setContentView(pager)

        // Keeps the display on for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        prefs = DriverSettingsStore(this)
        // Stores a flag that an inspection is under way; this activity sets it but never reads or
        // clears it.
        prefs.putBoolean("inspection_started", true)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayUseLogoEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(false)

        // getDefaultInstance throws IllegalStateException when Realm has no default setup yet. In
        // that case EldUtils.initRealm runs and the call is retried once; a second failure is not
        // caught and aborts onCreate.
        try {
            realmDB = Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            EldUtils.initRealm(this)
            realmDB = Realm.getDefaultInstance()
        }

        // The pager starts on currentPage, 7, which updateTitle maps to day offset 7 - 7 = 0. That
        // is the same offset the title is first set with below, so title and page agree before any
        // swipe.
        val pageAdapter = InspectionPagerAdapter(supportFragmentManager)
        (binding.root as ViewPager).adapter = pageAdapter
        (binding.root as ViewPager).currentItem = currentPage

        // The custom action bar layout is inflated without a parent and then attached with
        // wrap-content width, full height and centered gravity.
        val actionBarView = layoutInflater.inflate(R.layout.action_bar_layout, null)

        supportActionBar?.apply {
            setDisplayShowCustomEnabled(true)
            setCustomView(actionBarView,
                ActionBarLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    gravity = Gravity.CENTER
                })
        }

        // findViewById can return null, so the title and both arrows are nullable, and every later
        // use goes through a null check or a safe call.
        titleView = actionBarView.findViewById(R.id.tv_in_action_bar)
        if (titleView != null)
            titleView!!.text = TimeZoneUtils.getDayLabel(0, prefs.driverLogTimeZone)

        rightArrow = actionBarView.findViewById(R.id.iv_arrow_right)
        leftArrow = actionBarView.findViewById(R.id.iv_arrow_left)
        // This starting arrow state matches what updateArrows gives for page 7: left hidden, right
        // shown.
        leftArrow?.visibility = View.GONE
        rightArrow?.visibility = View.VISIBLE

        // Each arrow gets its own listener, built with this activity and a different integer
        // argument.
        rightArrow?.setOnClickListener(ArrowClickListener(this, 1))
        leftArrow?.setOnClickListener(ArrowClickListener(this, 0))

        supportActionBar!!.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayUseLogoEnabled(false)
            setDisplayShowHomeEnabled(false)
        }

        (binding.root as ViewPager).addOnPageChangeListener(PageChangeListener(this))
    }

    /**
     * The progress dialog is dismissed before the activity is torn down, so its window is not left
     * attached to a destroyed activity.
     */
    override fun onDestroy() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        super.onDestroy()
        // Closes the Realm instance this activity holds: either the one opened in onCreate or the
        // replacement assigned in startLogout.
        realmDB.close()
    }

    /**
     * Shows or hides the arrows depending on the current page of the view pager.
     */
    fun updateArrows(currentItem: Int) {
        // Worked cases: page 7 hides the left arrow and shows the right one; page 0 (NONE) does
        // the opposite; any page in between, such as 3, shows both. Arrow views that were not
        // found are skipped through the safe calls.
        when (currentItem) {
            7 -> {
                leftArrow?.visibility = View.GONE
                rightArrow?.visibility = View.VISIBLE
            }

            NONE -> {
                leftArrow?.visibility = View.VISIBLE
                rightArrow?.visibility = View.GONE
            }

            else -> {
                leftArrow?.visibility = View.VISIBLE
                rightArrow?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Displays the date of the given page in the action bar.
     */
    fun updateTitle(currentItem: Int) {
        if (titleView != null) {
            // The page index becomes a day offset counted back from the last page: page 7 gives 0,
            // page 3 gives 4 and page 0 gives 7. TimeZoneUtils turns that offset into the label,
            // using the driver log time zone.
            val currentIndex = 7 - currentItem
            titleView!!.text = TimeZoneUtils.getDayLabel(currentIndex, prefs.driverLogTimeZone)

        }
    }

    /**
     * Gets user id and asks for confirmation before logging out the driver or the co-driver.
     */
    fun startLogout(isCoDriver: Boolean) {
        // Any exception ends the logout attempt, and a failure message is shown.
        try {
            // The whole flow runs only when d_2.L returns true for this activity; otherwise the
            // activity just finishes. eldSeqId holds the current time in milliseconds and is later
            // handed to the logout confirmation listener.
            if (d_2.L(this@InspectionLogsActivity)) {
                val eldSeqId = System.currentTimeMillis()
                // A driver logout while a co-driver token is still stored stops here: only the
                // end-session dialog is shown, and its OK handler decides what follows. Co-driver
                // logouts, and driver logouts with an empty co-driver token, go on to the else
                // branch.
                if (!isCoDriver && prefs.coDriverToken.isNotEmpty()) {
                    val builder = AlertDialogBuilder(this@InspectionLogsActivity, R.style.DialogTheme)
                    builder.setTitle(getString(R.string.tv_end_session))
                    builder.setIcon(R.drawable.app_icon)
                    builder.setMessage(getString(R.string.ss_co_dialog_session_active))
                    builder.setPositiveButton(getString(R.string.button_ok),
                        DialogClickHandler(2, this@InspectionLogsActivity))
                    builder.setNegativeButton(getString(R.string.button_cancel), DialogCancelListener(6))
                    builder.create().show()
                } else {
                    // Reopen the database if it was closed
                    if (realmDB.isClosed)
                        // The replacement returned by d_2.R is kept in realmDB, so onDestroy later
                        // closes that instance.
                        realmDB = d_2.R(this@InspectionLogsActivity)
                    // isCoDriver picks the event type, exempt configuration, user id and device id
                    // from the co-driver or driver side of prefs, so the rest of the method works
                    // the same for both roles.
                    var eventType = if (isCoDriver) prefs.coDriverEventType else prefs.driverEventType

                    val exemptConfiguration = if (isCoDriver)
                        prefs.coDriverExemptDriverConfiguration
                    else
                        prefs.driverExemptDriverConfiguration

                    val userId = if (isCoDriver) prefs.coDriverUserId else prefs.driverUserId
                    // Device Udid
                    val deviceUdid = if (isCoDriver) prefs.coDriverId else prefs.driverId
                    // If the database is still closed after the reopen attempt, all local checks
                    // are skipped and the server-side path at the end runs instead.
                    if (!realmDB.isClosed) {
                        // Only a driver logout pushes pending local data. Each query counts
                        // LogBase rows of this user whose sync flag is false, and a non-zero count
                        // triggers the matching EventLogUtils send. These calls happen before any
                        // dialog, so they run whether or not the user later confirms.
                        if (!isCoDriver) {
                            // Eld Events
                            if (realmDB
                                    .where(LogBase::class.java)
                                    .apply {
                                        equalTo("userId", userId)
                                        equalTo("syncEvents", false)
                                    }
                                    .findAll()
                                    .size > 0
                            ) {
                                EventLogUtils.sendUnsentEvents(this@InspectionLogsActivity)
                            }
                            // Eld Forms
                            if (realmDB
                                    .where(LogBase::class.java)
                                    .apply {
                                        equalTo("userId", userId)
                                        equalTo("syncForm", false)
                                    }
                                    .findAll()
                                    .size > 0
                            ) {
                                EventLogUtils.sendUnsentLogsForms(this@InspectionLogsActivity)
                            }
                            // Eld DVIRs
                            if (realmDB
                                    .where(LogBase::class.java)
                                    .apply {
                                        equalTo("userId", userId)
                                        equalTo("syncDVIR", false)
                                    }
                                    .findAll()
                                    .size > 0
                            ) {
                                EventLogUtils.sendUnsentDvirs(this@InspectionLogsActivity)
                            }
                            // Pending DVIR deletions and edited-log decisions come from prefs
                            // rather than the database, and each is sent only when its list is
                            // non-empty.
                            if (prefs.unDeletedDvirs.size > 0) {
                                EventLogUtils.sendDeleteDvirs(this@InspectionLogsActivity)
                            }
                            if (prefs.driverApproveRejectEditedLogsIds.isNotEmpty()) {
                                EventLogUtils.approveOrRejectEditedLogs(this@InspectionLogsActivity)
                            }
                            // Fuel costs
                            if (d_2.E(this) != null &&
                                d_2.E(this)!!.isNotEmpty()
                            ) {
                                // The d_2.E list is checked first, and d_2.C is checked only when
                                // that one is null or empty, so sendUnsentFuelCosts is called at
                                // most once here.
                                EventLogUtils.sendUnsentFuelCosts(this@InspectionLogsActivity)
                                // Undeleted fuel costs
                            } else if (d_2.C(this) != null &&
                                d_2.C(this)!!.isNotEmpty()
                            ) {
                                EventLogUtils.sendUnsentFuelCosts(this@InspectionLogsActivity)
                            }
                        }

                        // Get number of logs
                        val NUM_OF_LOGS =
                            if (isCoDriver) prefs.coDriverNumberOfLogs else prefs.driverNumberOfLogs

                        // When prefs report the driver as ELD compliant, the window is always 8
                        // days, whatever count is stored for the role; otherwise the stored count
                        // for this role is used.
                        val numOfLogs = if (prefs.isDriverEldCompliant) 8 else NUM_OF_LOGS

                        val currentDate = Date()
                        val calendar = Calendar.getInstance()
                        calendar.time = currentDate
                        // Moves back numOfLogs - 1 days, then truncates to local midnight. Example
                        // with 8: on any day D the window starts at 00:00:00.000 of D - 7,
                        // covering eight calendar days including today. With a stored count of 1
                        // it starts at today's midnight.
                        calendar.add(Calendar.DAY_OF_YEAR, -(numOfLogs - 1))
                        calendar[Calendar.HOUR_OF_DAY] = 0
                        calendar[Calendar.MINUTE] = 0
                        calendar[Calendar.SECOND] = 0
                        calendar[Calendar.MILLISECOND] = 0
                        val firstLogDate = calendar.time
                        // Selects this user's logs whose date, compared in epoch milliseconds,
                        // falls on or after that midnight.
                        val logsToSend = realmDB
                            .where(LogBase::class.java)
                            .apply {
                                equalTo("userId", userId)
                                greaterThanOrEqualTo("date", firstLogDate.time)
                            }
                            .findAll()
                        val logsWithUndefinedEvent = ArrayList<LogBase>()
                        if (logsToSend.size > 0) {
                            // check if there are any logs which are not signed
                            for (log in logsToSend) {
                                // A log counts as unsigned when its signature is null or empty.
                                if (log.signature.isNullOrEmpty()) {
                                    logsWithUndefinedEvent.add(log)
                                }
                            }
                        }
                        // Event types 11, 12 and 0 get the inspection-logs logout dialog, whose
                        // positive button carries the role and the integer 1. Every other type
                        // gets the end-session confirmation below.
                        if (eventType == 11 || eventType == 12 || eventType == 0) {
                            val message = getString(R.string.logout_inspection_logs_message)
                            val alertDialogBuilder = AlertDialogBuilder(this@InspectionLogsActivity, R.style.DialogTheme)
                            alertDialogBuilder.setTitle(getString(R.string.logout_inspection_logs_title))
                            alertDialogBuilder.setIcon(R.drawable.app_icon)
                            alertDialogBuilder.setMessage(message)
                            alertDialogBuilder.setPositiveButton(getString(R.string.button_logout),
                                DialogClickListener(this@InspectionLogsActivity, isCoDriver, 1))
                            alertDialogBuilder.setNegativeButton(getString(R.string.button_cancel), DialogCancelListener(8))
                            val alert = alertDialogBuilder.create()
                            alert.show()
                        } else {
                            // Extra text is added only when prefs report the driver as ELD
                            // compliant and the exempt configuration is exactly "E"; otherwise the
                            // message is the base string alone. Example: a co-driver with a
                            // compliant driver and configuration "E" gets tv_undefined_event
                            // followed by t_exceptions.
                            var exemptCondMsg = ""
                            if (prefs.isDriverEldCompliant) {
                                if (exemptConfiguration == "E") {
                                    exemptCondMsg = if (isCoDriver)
                                        getString(R.string.t_exceptions)
                                    else
                                        getString(R.string.t_no_exceptions)
                                }
                            }
                            val message = (if (isCoDriver) {
                                getString(R.string.tv_undefined_event)
                            } else {
                                getString(R.string.tv_confirm_ss_logs_without_signatures_td)
                            }) + exemptCondMsg
                            val builder = AlertDialogBuilder(this@InspectionLogsActivity, R.style.DialogTheme)
                            builder.setTitle(getString(R.string.tv_end_session))
                            builder.setIcon(R.drawable.app_icon)
                            builder.setMessage(message)
                            // The confirm listener receives what the logout needs: the sequence id
                            // taken at the start of the method, the user id, the role, the device
                            // id and the integer 0.
                            builder.setPositiveButton(getString(R.string.tv_yes),
                                LogoutDialogListener(eldSeqId, this@InspectionLogsActivity, userId,
                                    isCoDriver, deviceUdid, 0))
                            builder.setNegativeButton(getString(R.string.button_cancel),
                                DialogCancelListener(7))
                            val alert = builder.create()
                            alert.show()
                        }
                    } else {
                        // Server path: any special driving condition is reset first. Then a
                        // non-cancelable progress dialog is shown and kept in dialog, so onDestroy
                        // and the ErrorWithFlagEvent handler can dismiss it.
                        logoutFromServer(isCoDriver)
                        val progressBuilder = AlertDialog.Builder(this@InspectionLogsActivity)
                        progressBuilder.setView(View.inflate(this@InspectionLogsActivity, R.layout.dialog_progress, null))
                        progressBuilder.setCancelable(false)
                        val progressDialog = progressBuilder.create()
                        dialog = progressDialog
                        progressDialog.show()
                        // After 3000 ms, a DelayedLogoutTask built with 1 and the role runs on the
                        // main thread.
                        Handler(Looper.getMainLooper()).postDelayed(DelayedLogoutTask(1, isCoDriver), 3000)
                    }
                }
            } else {
                finish()
            }
        } catch (e: Exception) {
            Toast.makeText(this@InspectionLogsActivity, getString(R.string.error_fail_to_logout_user),
                Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Checks if user is not in session mode, then logout and restart the app.
     */
    fun clearPrefsAndOpenDispatch() {
        // When a co-driver has both a token and a user id stored and the view is not on the driver
        // perspective, only the co-driver prefs are reset and DispatchActivity starts on top of
        // the current task. The early return leaves the driver's prefs untouched.
        if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty()) {
            if (!prefs.isDriverViewPerspective) {
                EventLogUtils.resetCoDriverPrefs(this@InspectionLogsActivity)
                // Go to start
                startActivity(Intent(this@InspectionLogsActivity, DispatchActivity::class.java))
                return
            }
        }
        // Wipes every entry of default_app_prefs except two, which are read first and written
        // back: the registration id, defaulting to an empty string, and the new-features flag,
        // defaulting to true. apply writes to disk in the background, but the in-memory values are
        // updated before DispatchActivity starts.
        val sharedPreferences = getSharedPreferences("default_app_prefs", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val firebaseId = sharedPreferences.getString("firebase_registration_id", "")
        val showFeatures = sharedPreferences.getBoolean("show_new_app_features", true)
        editor.clear()
        editor.putString("firebase_registration_id", firebaseId)
        editor.putBoolean("show_new_app_features", showFeatures)
        editor.apply()

        val intent = Intent(this@InspectionLogsActivity, DispatchActivity::class.java)
        // NEW_TASK together with CLEAR_TASK ends the current task, this activity included, and
        // makes DispatchActivity the root of a new one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * Back never simply pops this screen. When d_2.L returns true it starts the driver logout
     * flow; otherwise finishAffinity closes this activity and the activities below it that share
     * its affinity.
     */
    override fun onBackPressed() {
        if (d_2.L(this@InspectionLogsActivity)) {
            startLogout(false)
        } else {
            finishAffinity()
        }
    }

    /**
     * Resets an active special driving condition of the driver or the co-driver on the server.
     */
    fun logoutFromServer(isCoDriver: Boolean) {
        // Acts only when the role's special driving category is 1 or 2; any other value returns
        // without posting. The event carries a body with token, user id, 0 and a reason text, plus
        // the category as it was. The category is reset to 0 only after the event is built, so a
        // second call posts nothing.
        if (isCoDriver) {
            if (prefs.coDriverSpecialDrivingCategory != 1 && prefs.coDriverSpecialDrivingCategory != 2) return
            EventBus.getDefault().post(
                SetDrivingConditionsEvent(
                    SetDrivingConditionsBody(
                        prefs.coDriverToken,
                        prefs.coDriverUserId,
                        0,
                        "Log out from the mobile app"
                    ),
                    prefs.coDriverSpecialDrivingCategory
                )
            )
            prefs.coDriverSpecialDrivingCategory = 0
        } else {
            if (prefs.driverSpecialDrivingCategory != 1 && prefs.driverSpecialDrivingCategory != 2) return
            EventBus.getDefault().post(
                SetDrivingConditionsEvent(
                    SetDrivingConditionsBody(
                        prefs.driverToken,
                        prefs.driverUserId,
                        0,
                        "Log out from the mobile app"
                    ),
                    prefs.driverSpecialDrivingCategory
                )
            )
            prefs.driverSpecialDrivingCategory = 0
        }
    }

    /**
     * Sticky subscription: besides later posts, EventBus hands over the last posted
     * ChangeEventsState when this object registers. Example: a 401 result with error 0 fails both
     * error-code tests and ends in the generic server-error toast.
     */
    @Subscribe(sticky = true)
    fun onEvent(changeEventState: ChangeEventsState?) {
        // Only a state with loading set is handled and then removed. Any other sticky state
        // stays registered and is delivered again on the next subscription.
        if (changeEventState != null && changeEventState.loading) {
            val changeEventResult = changeEventState.changeEventResult
            if (changeEventResult != null && changeEventResult.isSuccess) {
                // On success, a TaskRunner built with 0 and this state runs on the main thread
                // 3000 ms later.
                Handler(Looper.getMainLooper()).postDelayed(TaskRunner(0, changeEventState), 3000)
            } else {
                val errorResult = changeEventState.errorResult
                // HTTP 401 or 404 with error 1 shows a specific toast and then clears the session
                // through clearPrefsAndOpenDispatch. Error -1, and every other failure, only shows
                // a toast.
                if (errorResult != null && errorResult.statusCode == 401 &&
                    errorResult.error == 1
                ) {
                    val message = getString(R.string.error_user_unauthorized)
                    val toast = Toast.makeText(this@InspectionLogsActivity, message, Toast.LENGTH_LONG)
                    // setGravity is applied only below Android 11, because from that release it
                    // has no effect on text toasts.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    toast.show()
                    // If user is not in session mode, then logout and restart the app
                    clearPrefsAndOpenDispatch()
                } else if (errorResult != null && errorResult.statusCode == 404 &&
                    errorResult.error == 1
                ) {
                    val message = getString(R.string.error_user_id_not_found)
                    val toast = Toast.makeText(this@InspectionLogsActivity, message, Toast.LENGTH_LONG)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    toast.show()
                    // If user is not in session mode, then logout and restart the app
                    clearPrefsAndOpenDispatch()
                } else if (errorResult != null && errorResult.error == -1) {
                    val message = getString(R.string.error_fail_to_save_data)
                    val toast = Toast.makeText(this@InspectionLogsActivity, message, Toast.LENGTH_LONG)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    toast.show()
                } else {
                    val message = getString(R.string.error_server_error)
                    val toast = Toast.makeText(this@InspectionLogsActivity, message, Toast.LENGTH_LONG)

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)

                    toast.show()
                }
            }
            // Removing the handled sticky event keeps it from being delivered again on the next
            // registration.
            EventBus.getDefault().removeStickyEvent(changeEventState)
        }
    }

    /**
     * Handles a logout result. The progress dialog from startLogout is closed first in every case,
     * and the sticky event is removed at the end of every path.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: ErrorWithFlagEvent) {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        // A set flag means the co-driver was logged out ahead of the driver. On success the
        // co-driver prefs are reset and startLogout(false) begins the driver logout, chaining the
        // two.
        val logoutBeforeBoolean = event.flag
        val errorResult = event.errorResult
        if (errorResult != null && errorResult.isSuccess) {
            if (logoutBeforeBoolean) {
                // Reset the co-driver, then log out the driver
                EventLogUtils.resetCoDriverPrefs(this@InspectionLogsActivity)
                startLogout(false)
            } else {
                // Final logout success: the same selective wipe as in clearPrefsAndOpenDispatch,
                // then a Realm transaction built with 5 and this activity, then DispatchActivity
                // as the root of a fresh task.
                val sharedPreferences = getSharedPreferences("default_app_prefs", MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                val firebaseId = sharedPreferences.getString("firebase_registration_id", "")
                val shouldShowNewAppFeatures = sharedPreferences.getBoolean("show_new_app_features",
                    true)
                editor.clear()
                editor.putString("firebase_registration_id", firebaseId)
                editor.putBoolean("show_new_app_features", shouldShowNewAppFeatures)
                editor.apply()
                try {
                    // If this throws, the stored data is not cleared, but DispatchActivity is
                    // still started.
                    realmDB.executeTransaction(MaintenanceMessagesSaver(5, this@InspectionLogsActivity))
                } catch (e: Exception) {
                    // Errors are ignored
                }
                // Start dispatch activity
                val intent = Intent(this@InspectionLogsActivity, DispatchActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        } else if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 1) {
            val message = getString(R.string.error_user_unauthorized)
            d_2.z0(this@InspectionLogsActivity, message)
            if (logoutBeforeBoolean) {
                EventLogUtils.resetCoDriverPrefs(this@InspectionLogsActivity)
                val intent = Intent(this@InspectionLogsActivity, DispatchActivity::class.java)
                startActivity(intent)
            } else {
                d_2.N(this@InspectionLogsActivity)
            }
            // 404: user id not found
        } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 1) {
            val message = getString(R.string.error_user_id_not_found)
            d_2.z0(this@InspectionLogsActivity, message)
            if (logoutBeforeBoolean) {
                EventLogUtils.resetCoDriverPrefs(this@InspectionLogsActivity)
                val intent = Intent(this@InspectionLogsActivity, DispatchActivity::class.java)
                startActivity(intent)
            } else {
                d_2.N(this@InspectionLogsActivity)
            }
        } else if (errorResult != null && errorResult.error == -1) {
            // Error -1, and any other result, only shows a toast; nothing is cleared and no
            // activity is started.
            val message = getString(R.string.error_fail_to_logout_user)
            val toast = Toast.makeText(this@InspectionLogsActivity, message, Toast.LENGTH_LONG)

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)

            toast.show()
        } else {
            val message = getString(R.string.error_server_error)
            val toast = Toast.makeText(this@InspectionLogsActivity, message, Toast.LENGTH_LONG)

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)

            toast.show()
        }
        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * Up to two dialogs can open, one for each role whose list of fleet changes is non-empty. The
     * boolean extra is true for the driver and false for the co-driver, and both dialogs use the
     * same fragment tag.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: AccountChangedEvent) {
        // Show dialogs
        if (prefs.driverAccountChangesMadeByFleet.isNotEmpty()) {
            // Driver action
            val d = AccountChangesDialogFragment()
            val extras = Bundle()
            extras.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            d.arguments = extras
            d.show(supportFragmentManager, "Changed account")
        }
        if (prefs.coDriverAccountChangesMadeByFleet.isNotEmpty()) {
            // Co-driver action
            val d = AccountChangesDialogFragment()
            val extras = Bundle()
            extras.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            d.arguments = extras
            d.show(supportFragmentManager, "Changed account")
        }
        // The sticky event is removed whether or not any dialog was shown.
        EventBus.getDefault().removeStickyEvent(event)
    }
}
