/*
 * Lists diagnostic issues for the driver being viewed, starting at the time given by
 * TimeZoneUtils.getWeekAgoStartMillis, and lets the user clear or send them. onCreate opens a
 * Realm instance, which onDestroy closes. It merges the results of two queries into systemIssues
 * as ParcelableItem entries of event id, start time and code, then hands that list to a
 * LogEntryAdapter. Clearing runs in steps: showSystemIssueDialog opens a
 * ClearSystemIssueDialogFragment with the chosen items, onClearSystemIssues records them in
 * pendingRemovals behind a blocking progress dialog, and the ChangeEventsState handler closes that
 * dialog and either drops the recorded items or reports the error. A sticky AccountChangedEvent
 * opens one dialog per account whose fleet changes are non-empty in prefs.
 */
package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ActivityLogDetailsBinding
import app.dialogs.AccountChangesDialogFragment
import app.dialogs.ClearSystemIssueDialogFragment
import app.host.DvirRowClickListener as DiagnosticItemListener
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.solretix.LogEntryAdapter
import app.eld.util.EldUtils
import app.event2.AccountChangedEvent
import app.event2.ChangeEventsState
import app.dialogs.ClearSystemIssueDialogFragment.OnClearListener as DataDiagnosticActions
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DataDiagnosticClickListener
import app.ui.listeners.DialogCancelListener
import com.androidadvance.topsnackbar.TSnackbar
import com.braneto.gooddealgps.R
import com.bumptech.glide.d_2
import io.realm.Realm
import model.ParcelableItem
import app.event.LogBase
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.registration.net.RealmHelper

/**
 * Activity that lists the data diagnostic issues.
 * <p>
 */
class DataDiagnosticActivity : BaseTrackingActivity(), DataDiagnosticActions,
        DiagnosticItemListener {

    /**
     * Inflated first thing in onCreate; every view access in this class goes through it.
     */
    lateinit var binding: ActivityLogDetailsBinding

    /**
     * Decides whose events are listed (driver or co-driver) and supplies the fleet-change data for
     * AccountChangedEvent.
     */
    lateinit var prefs: DriverSettingsStore
    /**
     * Opened in onCreate and closed in onDestroy; both queries and the per-log lookups run on it.
     */
    lateinit var realmDB: Realm
    // To build the list of elements to be cleared
    var pendingRemovals: ArrayList<ParcelableItem> = ArrayList()

    /**
     * Backs the adapter given in onCreate. The ChangeEventsState handler removes entries from it
     * and then calls notifyDataSetChanged.
     */
    val systemIssues = ArrayList<ParcelableItem>()

    /**
     * Created only in onClearSystemIssues, yet the ChangeEventsState handler reads it, so that
     * method has to run before a result arrives.
     */
    lateinit var progressDialog: AlertDialog
    /**
     * Set once in onCreate; all later calls go through ?. and do nothing while it is null.
     */
    var adapter: LogEntryAdapter? = null

    companion object {
        const val defaultCode = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLogDetailsBinding.inflate(layoutInflater).also { setContentView(it.root) }

        // If getting the default instance throws IllegalStateException, EldUtils.initRealm(this)
        // runs and the lookup is tried once more. A second failure is not caught.
        try {
            realmDB = Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            EldUtils.initRealm(this)
            realmDB = Realm.getDefaultInstance()
        }

        prefs = DriverSettingsStore(this)

        // The co-driver's id is used only when the co-driver token and id are both non-empty and
        // the driver-view perspective is off. For example, with a token set but an empty co-driver
        // id, the driver's own id is used.
        val driverUserId = if (prefs.getCoDriverToken().isNotEmpty() &&
                prefs.getCoDriverUserId().isNotEmpty() &&
                !prefs.isDriverViewPerspective()) {
            prefs.getCoDriverUserId()
        } else {
            prefs.getDriverUserId()
        }

        // The same start time bounds both queries below.
        val startMillis = TimeZoneUtils.getWeekAgoStartMillis()

        // Sorted by startTime, so the items from this query reach the list oldest first.
        val events = d_2.b0(realmDB, driverUserId, startMillis)
                .sort("startTime")

        val diagnosticEvents = d_2.c0(startMillis, realmDB)

        if (events.size > 0) {
            // Caches the last looked-up log. A lookup happens only when idLog differs from the
            // previous event's, so idLogs 7, 7, 9, 7 cause three lookups. Because prevValue starts
            // at 0, a first event with idLog 0 skips the lookup, and its leData stays null.
            var prevValue: Long = 0


            var newKey: Long
            var leData: LogBase? = null
            for (ev in events) {
                newKey = ev.getIdLog()
                if (prevValue != newKey) {
                    // Log is looked up only when the log id changes
                    prevValue = newKey
                    // A log that is not found gives null, and its events are then kept, since the
                    // exempt check needs a non-null log.
                    leData = RealmHelper.findById(newKey, realmDB.where(LogBase::class.java), "idLog") as LogBase?
                }

                val idEvent = ev.getIdEvent()
                val diagnosticCode = ev.readDiagnosticCode()
                val timeStamp= ev.startTime
                val item: ParcelableItem
                // Code "4" events are skipped when their log is an exempt driver's
                if (leData != null && leData.isExemptDriver &&
                        diagnosticCode == "4") {
                    continue
                } else {
                    item = ParcelableItem(idEvent, timeStamp, diagnosticCode)
                    systemIssues.add(item)
                }
            }
        }

        // These items are appended after the first query's items and do not pass through the
        // exempt-driver filter.
        if (diagnosticEvents.size > 0) {

            diagnosticEvents.forEach {
                systemIssues.add(ParcelableItem(it.idEvent, it.startTime, it.readDiagnosticCode()))
            }
        }

        // Exactly one issue hides the send button. Zero issues leave it visible.
        if (systemIssues.size == 1) {
            binding.sendButton.visibility = View.GONE
        }

        // all() is true for an empty list too, so with no issues the clear button is hidden as
        // well. The same flag goes to the adapter.
        val hasJustNoEldConnected = systemIssues.all { it.name == "5" }
        if (hasJustNoEldConnected) {
            binding.clearButton.visibility = View.GONE
        }

        adapter = LogEntryAdapter(this, systemIssues, this, hasJustNoEldConnected)
        val layoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addItemDecoration(DividerItemDecoration(binding.recyclerView.context,
                layoutManager.orientation))
        binding.recyclerView.adapter = adapter

        // Both buttons share one listener class; the second argument tells them apart, with 0 for
        // clear and 1 for send.
        binding.clearButton.setOnClickListener(DataDiagnosticClickListener(this, 0))
        binding.sendButton.setOnClickListener(DataDiagnosticClickListener(this, 1))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closed after super. Results obtained from this instance must not be used after this
        // point.
        realmDB.close()
    }

    /**
     * Shows the clear dialog at most once. With always true it offers every issue; otherwise it
     * offers the adapter's current selection.
     */
    fun showSystemIssueDialog(always: Boolean) {
        val fm = supportFragmentManager

        // An existing dialog with the tag is reused, so no second one is built, for example after
        // recreation.
        val fragmentToShow = fm.findFragmentByTag("tag_system_issue")

        val editLocationDialogFragment: ClearSystemIssueDialogFragment
        if (fragmentToShow is ClearSystemIssueDialogFragment) {
            editLocationDialogFragment = fragmentToShow
        } else {
            // A null adapter or a null selection list returns without showing anything.
            val selectedItems = if (always) systemIssues else adapter?.selectionList
            if (selectedItems != null) {
                editLocationDialogFragment = ClearSystemIssueDialogFragment()
                val args = Bundle()
                args.putParcelableArrayList("com.braneto.gooddeal.gps.EXTRA_SYSTEM_ISSUES", selectedItems)
                editLocationDialogFragment.arguments = args
            } else {
                return
            }
        }

        // A reused dialog that is already added is not shown again.
        val isFragmentInBackstack = editLocationDialogFragment.isAdded

        if (!isFragmentInBackstack) {
            editLocationDialogFragment.show(fm, "tag_system_issue")
        }
    }

    // --------------------------------------------------------------------------------------------
    // region PRESENTER REQUIRED METHODS
    // --------------------------------------------------------------------------------------------

    override fun onCancel() {
        // The dialog was cancelled, so the checked rows are reset and nothing is scheduled for
        // removal.
        adapter?.uncheckAll()
    }

    override fun onClearSystemIssues(arrayList: ArrayList<ParcelableItem>?) {
        // The progress dialog cannot be cancelled by the user; only the ChangeEventsState handler
        // dismisses it.
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = View.inflate(this, R.layout.dialog_progress_with_text_view, null)
        dialogBuilder.setView(inflater)
        dialogBuilder.setCancelable(false)
        progressDialog = dialogBuilder.create()
        this.progressDialog.show()

        // A null list becomes empty, so a later successful result removes nothing.
        pendingRemovals = arrayList ?: ArrayList()
    }

    //endregion

    // --------------------------------------------------------------------------------------------
    // region DIAGNOSTIC LIST INTERFACE METHODS
    // --------------------------------------------------------------------------------------------

    override fun onItemRemoved(position: Int) {
        var title = ""
        var message = ""
        // position must be a valid index into systemIssues. The code string chooses the title and
        // message.
        when (systemIssues[position].name) {
            "1" -> {
                title = getString(R.string.data_diagnostic_title1)
                message = getString(R.string.dlg_system_issue_unidentified_eld_msg_first_part) +
                        "\n\n" +
                        getString(R.string.dlg_system_issue_unidentified_eld_msg_second_part)
            }
            "2" -> {
                title = getString(R.string.data_diagnostic_title2)
                message = getString(R.string.dlg_system_issue_malfunction_msg_first_part) +
                        "\n\n" +
                        getString(R.string.dlg_system_issue_malfunction_msg_second_part)
            }

            "3" -> {
                title = getString(R.string.data_diagnostic_title3)
                message = getString(R.string.dlg_system_issue_unnecessary_data_msg_first_part) +
                        "\n\n" +
                        getString(R.string.dlg_system_issue_unnecessary_data_msg_second_part)
            }
            "4" -> {
                title = getString(R.string.data_diagnostic_title4)
                message = getString(R.string.dlg_system_issue_unnecessary_and_malfunction_first_part) +
                        "\n\n" +
                        getString(R.string.dlg_system_issue_unnecessary_and_malfunction_second_part)
            }
            "5" -> {
                title = getString(R.string.data_diagnostic_title5)
                message = getString(R.string.dlg_system_issue_driving_no_limit_first_part) +
                        "\n\n" +
                        getString(R.string.dlg_system_issue_driving_no_limit_second_part)
            }
            "6" -> {
                title = getString(R.string.data_diagnostic_title6)
                message = "MESSAGE FOR NEW DIAGNOSTIC"
            }
            else -> {
            }
        }

        // An unknown code leaves title and message as empty strings, and the dialog is still
        // shown.
        val alertDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton(getString(R.string.button_ok),
                DialogCancelListener(0))
        val alertDialogError = alertDialogBuilder.create()
        alertDialogError.show()
    }

    //endregion

    // --------------------------------------------------------------------------------------------
    // region EVENTS
    // --------------------------------------------------------------------------------------------

    /**
     * Handler for a [ChangeEventsState] event.
     *
     * @param event The event to handle.
     */
    @Subscribe
    fun onEvent(event: ChangeEventsState?) {
        // Dismissed before anything else, whatever the event holds.
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }

        // removeStickyEvent runs only inside this branch. A null event, or one without
        // cancelled, is left in place.
        if (event != null && event.cancelled) {
            val changeEventResult = event.changeEventResult
            if (changeEventResult != null && changeEventResult.isSuccess) {
                // Removing all elements that has been uploaded
                systemIssues.removeAll(pendingRemovals)

                // Example: issues with codes [5, 2] and pendingRemovals [2] leave [5]. The list is
                // not empty, so the activity stays open, and both buttons end up hidden.
                if (systemIssues.size == 0) {
                    finish()
                } else {
                    // Emptied so the next clear round starts from nothing.
                    pendingRemovals.clear()
                    if (systemIssues.size == 1) {
                        binding.sendButton.visibility = View.GONE
                    }

                    // Same rules as in onCreate. Buttons are only hidden here, never shown again.
                    var isEldButtonToHide = true
                    for (systemIssue in systemIssues) {
                        if (systemIssue.name != "5") {
                            isEldButtonToHide = false
                            break
                        }
                    }

                    if (isEldButtonToHide) {
                        binding.clearButton.visibility = View.GONE
                    }

                    // Redraws after the removal and drops any remaining checks.
                    adapter?.notifyDataSetChanged()
                    adapter?.uncheckAll()
                }
            } else {
                // A 401 or 404 status with error 1 shows its own message string through d_2.z0 and
                // then calls d_2.N. An error of -1, and any other failure, shows the same red
                // snackbar at the top.
                val errorResult = event.errorResult
                // Checking for specified error 401
                if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 1) {
                    val message = getString(R.string.error_user_unauthorized)
                    d_2.z0(this, message)
                    d_2.N(this)
                } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 1) {
                    val message = getString(R.string.error_user_id_not_found)
                    d_2.z0(this, message)
                    d_2.N(this)
                } else if (errorResult != null && errorResult.error == -1) {
                    // Show error snackbar
                    val root = binding.layoutMain as CoordinatorLayout
                    // Both snackbar branches build the same view with the same message.
                    val message = getString(R.string.error_fail_to_save_data)
                    val snackBar = TSnackbar.make(root, message, TSnackbar.LENGTH_LONG)
                    val snackBarView = snackBar.view
                    // Both casts require layoutMain and the snackbar's parent to be a
                    // CoordinatorLayout, otherwise they throw. TOP or FILL_HORIZONTAL places the
                    // bar at the top across the full width.
                    val layoutParams = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                    layoutParams.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackBarView.layoutParams = layoutParams
                    snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.my_red_color))
                    val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                    textView.setTextColor(Color.WHITE)
                    snackBar.show()

                } else {
                    // General error show snackbar
                    val root = binding.layoutMain as CoordinatorLayout
                    val message = getString(R.string.error_fail_to_save_data)
                    val snackBar = TSnackbar.make(root, message, TSnackbar.LENGTH_LONG)
                    val snackBarView = snackBar.view
                    val layoutParams = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                    layoutParams.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackBarView.layoutParams = layoutParams
                    snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.my_red_color))
                    val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                    textView.setTextColor(Color.WHITE)
                    snackBar.show()
                }
            }

            // Remove the handled sticky event
            EventBus.getDefault().removeStickyEvent(event)
        }
    }

    /**
     * Handler for a [AccountChangedEvent] event.
     *
     * @param event The sticky event to handle.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: AccountChangedEvent) {
        // The driver's dialog gets the flag true. It is shown only when the driver's fleet-change
        // data is non-empty.
        val changesByFleetInDriverAccount = prefs.getDriverAccountChangesMadeByFleet()
        if (changesByFleetInDriverAccount.isNotEmpty()) {
            val changedAccountDialog = AccountChangesDialogFragment()
            val isDriverAccount = Bundle()
            isDriverAccount.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            changedAccountDialog.arguments = isDriverAccount
            changedAccountDialog.show(supportFragmentManager, "Changed account")
        }

        // The co-driver's dialog gets the flag false. Both dialogs can open together, under the
        // same tag.
        val changesByFleetInCoDriverAccount = prefs.getCoDriverAccountChangesMadeByFleet()
        if (changesByFleetInCoDriverAccount.isNotEmpty()) {
            val changedAccountDialog = AccountChangesDialogFragment()
            val isDriverAccount = Bundle()
            isDriverAccount.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            changedAccountDialog.arguments = isDriverAccount
            changedAccountDialog.show(supportFragmentManager, "Changed account")
        }

        // Remove the handled sticky event
        EventBus.getDefault().removeStickyEvent(event)
    }

    //endregion
}
