/*
 * Lists the system-issue entries of the current log owner in a RecyclerView, lets the user read
 * about each one or clear some or all of them, and reacts to the clearing result delivered through
 * EventBus. onCreate reads entries from Realm from the start time given by TimeZoneUtils, fills
 * the items list and hands it to LogEntryAdapter. The OnClearListener callback onClearSystemIssues
 * shows a blocking progress dialog and stores the entries to clear in pendingRemovals. A later
 * ChangeEventsState event dismisses that dialog and either drops those entries from items or
 * reports the error, sending the user to DispatchActivity on the 401 and 404 cases. The Realm
 * instance opened in onCreate stays open until onDestroy.
 */
package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import databinding.ActivityMalfunctionsBinding
import app.dialogs.AccountChangesDialogFragment
import app.dialogs.ClearSystemIssueDialogFragment
import app.dialogs.ClearSystemIssueDialogFragment.OnClearListener as DialogListener
import app.driver.DriverSettingsStore
import app.solretix.LogEntryAdapter
import app.event2.AccountChangedEvent
import app.event2.ChangeEventsState
import app.host.DvirRowClickListener as MalfunctionListener
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DialogCancelListener
import app.ui.listeners.MalfunctionClickListener
import androidx.core.content.ContextCompat as ColorUtils
import androidx.recyclerview.widget.DividerItemDecoration as MaintenanceItemDecoration
import app.logs.EventLogUtils
import app.dialogs2.TimeZoneUtils
import app.eld.util.EldUtils
import com.braneto.gooddealgps.R
import com.bumptech.glide.d_2
import io.realm.Realm
import model.ParcelableItem
import app.event.LogBase
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.androidadvance.topsnackbar.TSnackbar as SnackbarHelper

/**
 * Row taps arrive through the DvirRowClickListener contract (onItemRemoved), and the clear dialog
 * reports back through the OnClearListener contract (onClearSystemIssues).
 */
class MalfunctionsActivity : BaseTrackingActivity(), MalfunctionListener, DialogListener {

    companion object {
        const val DEFAULT_STATE = 0

    }

    lateinit var binding: ActivityMalfunctionsBinding
    /**
     * Opened in onCreate and closed in onDestroy; every query in the activity goes through this
     * instance.
     */
    private lateinit var realmDB: Realm

    /**
     * The list given to the adapter; onEvent edits it in place and then calls
     * notifyDataSetChanged, so it must stay the same ArrayList object.
     */
    private val items = ArrayList<ParcelableItem>()

    var adapter: LogEntryAdapter? = null
    private var progressDialog: AlertDialog? = null
    /**
     * Entries waiting for a ChangeEventsState result; on success they are removed from items by
     * equality.
     */
    private var pendingRemovals = ArrayList<ParcelableItem>()
    private lateinit var prefs: DriverSettingsStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMalfunctionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Realm.getDefaultInstance throws IllegalStateException when Realm has not been
        // initialised, so the catch initialises it through EldUtils and retries once; a second
        // failure is not caught.
        try {
            realmDB = Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            EldUtils.initRealm(this)
            realmDB = Realm.getDefaultInstance()
        }

        prefs = DriverSettingsStore(this)
        // The co-driver is the owner only when the co-driver token and user id are set and the
        // driver-view perspective is off (as in DataDiagnosticActivity). Every other combination
        // uses the driver user id.
        val logOwnerId: String = if (
            prefs.getCoDriverToken().isNotEmpty() &&
            prefs.getCoDriverUserId().isNotEmpty() &&
            !prefs.isDriverViewPerspective()
        ) prefs.getCoDriverUserId() else prefs.getDriverUserId()

        val monday = TimeZoneUtils.getWeekAgoStartMillis()
        // Entries come back in ascending startTime order, so the LogBase lookup below follows that
        // order.
        val events = d_2.e0(realmDB, logOwnerId, monday).sort("startTime")

        var logBase: LogBase? = null
        var idLog = 0L
        if (events.isNotEmpty()) {
            for (logEntry in events) {

                // LogBase is queried again only when idLog differs from the previous entry. For
                // idLogs 7, 7, 9, 7 this runs three queries, because the last 7 no longer matches
                // the cached 9.
                if (idLog != logEntry.idLog) {
                    idLog = logEntry.idLog
                    logBase = realmDB.where(LogBase::class.java).equalTo("idLog", logEntry.idLog).findFirst()
                }

                // Logs of an exempt driver leave out the "R" and "S" entries
                if (logBase?.isExemptDriver == true) {
                    // A null logBase (no matching log) counts as not exempt, so its "R" and "S"
                    // entries are kept.
                    if (logEntry.readDiagnosticCode() == "R" ||
                        logEntry.readDiagnosticCode() == "S") {
                        continue
                    }
                }

                // The third argument becomes the item's name, which the button checks and
                // onItemRemoved compare against codes.
                val event = ParcelableItem(
                    logEntry.idEvent,
                    logEntry.startTime,
                    logEntry.readDiagnosticCode()
                )
                items.add(event)
            }
        }

        // Only exactly one entry hides the secondary button; with zero entries it stays visible.
        if (items.size == 1) {
            binding.buttonSecondary.visibility = View.GONE
        }

        // The primary button is hidden when every entry has code "5"
        val shouldOfferLogIn = items.all {
            it.name == "5"
        }
        // all() is true on an empty list, so no entries also hides the primary button. With codes
        // "5" and "P" it stays visible.
        if (shouldOfferLogIn) {
            binding.buttonPrimary.visibility = View.GONE
        }

        // The adapter gets the same flag that hid the primary button.
        adapter = LogEntryAdapter(this, items, this, shouldOfferLogIn)
        val layoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addItemDecoration(
            MaintenanceItemDecoration(
                binding.recyclerView.context,
                layoutManager.orientation
            )
        )
        binding.recyclerView.adapter = adapter

        // Both buttons share the MalfunctionClickListener type and differ only in the 0 or 1
        // argument.
        binding.buttonPrimary.setOnClickListener(MalfunctionClickListener(this, 0))
        binding.buttonSecondary.setOnClickListener(MalfunctionClickListener(this, 1))
    }

    /**
     * Unchecks every row so a cancelled dialog leaves no stale selection in the adapter.
     */
    override fun onCancel() {
        adapter?.uncheckAll()
    }

    override fun onItemRemoved(position: Int) {
        // Shows a details dialog for the code at this position and removes nothing. The position
        // must be inside items, or the lookup throws IndexOutOfBoundsException.
        val code = items[position].name
        var title = ""
        var info = ""

        // A code outside these seven, such as "5", leaves title and info empty, so the dialog
        // still opens with blank text.
        when (code) {
            "P" -> {
                title = getString(R.string.malfunction_title1)
                val part1 = getString(R.string.malfunction_message1)
                val part2 = getString(R.string.malfunction_description1)
                // Each branch joins the message and the description with a blank line between
                // them.
                info = part1 + "\n\n" + part2 }

            "E" -> {
                title = getString(R.string.malfunction_title2)
                val part1 = getString(R.string.malfunction_message2)
                val part2 = getString(R.string.malfunction_description2)
                info = part1 + "\n\n" + part2 }

            "T" -> {
                title = getString(R.string.malfunction_title3)
                val part1 = getString(R.string.malfunction_message3)
                val part2 = getString(R.string.malfunction_description3)
                info = part1 + "\n\n" + part2 }

            "L" -> {
                title = getString(R.string.malfunction_title4)
                val part1 = getString(R.string.malfunction_message4)
                val part2 = getString(R.string.malfunction_description4)
                info = part1 + "\n\n" + part2 }

            "R" -> {
                title = getString(R.string.malfunction_title5)
                val part1 = getString(R.string.malfunction_message5)
                val part2 = getString(R.string.malfunction_description5)
                info = part1 + "\n\n" + part2 }

            "S" -> {
                title = getString(R.string.malfunction_title6)
                val part1 = getString(R.string.malfunction_message6)
                val part2 = getString(R.string.malfunction_description6)
                info = part1 + "\n\n" + part2 }

            "V" -> {
                title = getString(R.string.malfunction_title8)
                val part1 = getString(R.string.malfunction_message8)
                val part2 = getString(R.string.malfunction_description8)
                info = part1 + "\n\n" + part2 }
        }

        val builder = AlertDialogBuilder(this)
        builder.setTitle(title)
        builder.setMessage(info)
        builder.setPositiveButton(getString(R.string.got_it), DialogCancelListener(19))
        builder.create().show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closed after super.onDestroy; nothing may query realmDB after this point.
        realmDB.close()
    }

    /**
     * Shows a progress dialog that cannot be cancelled; it stays up until a ChangeEventsState
     * arrives. A null list becomes an empty one, so a later success removes nothing.
     */
    override fun onClearSystemIssues(public: ArrayList<ParcelableItem>?) {
        val builder = AlertDialog.Builder(this)
        builder.setView(View.inflate(this, R.layout.dialog_progress, null))
        builder.setCancelable(false)
        progressDialog = builder.create()
        progressDialog?.show()
        pendingRemovals = public ?: ArrayList()
    }

    /**
     * Only when both tokens are set and the driver-view perspective is off does it reset the
     * co-driver preferences and open DispatchActivity on top of the current task. In every other
     * case it wipes default_app_prefs except two keys and starts DispatchActivity in a new,
     * cleared task.
     */
    fun returnToDispatch() {
        if (prefs.getCoDriverToken().isNotEmpty()) {
            if (prefs.getDriverToken().isNotEmpty()) {
                if (prefs.isDriverViewPerspective()) {
                    val sharedPreferences = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    // The two kept values are read before clear() and written in the same editor.
                    // SharedPreferences applies clear() before the puts, so they survive, and
                    // apply() writes them asynchronously.
                    val firebaseRegisterId = sharedPreferences.getString("firebase_registration_id", "")
                    val showNewAppFeatures = sharedPreferences.getBoolean("show_new_app_features", true)
                    editor.clear()
                    editor.putString("firebase_registration_id", firebaseRegisterId)
                    editor.putBoolean("show_new_app_features", showNewAppFeatures)
                    editor.apply()

                    val returnToDispatchActivity = Intent(this, DispatchActivity::class.java)
                    // NEW_TASK with CLEAR_TASK finishes every activity in the task, this one
                    // included, so back does not return here.
                    returnToDispatchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(returnToDispatchActivity)

                } else {
                    // Here the shared preferences are left as they are; only the co-driver
                    // preferences are reset.
                    EventLogUtils.resetCoDriverPrefs(this)
                    val dispatchIndent = Intent(this, DispatchActivity::class.java)
                    // Without flags, this activity stays on the back stack beneath
                    // DispatchActivity.
                    startActivity(dispatchIndent)
                }

            } else {
                val sharedPreferences = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                val firebaseRegisterId = sharedPreferences.getString("firebase_registration_id", "")
                val showNewAppFeatures = sharedPreferences.getBoolean("show_new_app_features", true)
                editor.clear()
                editor.putString("firebase_registration_id", firebaseRegisterId)
                editor.putBoolean("show_new_app_features", showNewAppFeatures)
                editor.apply()

                val returnToDispatchActivity = Intent(this, DispatchActivity::class.java)
                returnToDispatchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(returnToDispatchActivity)
            }

        } else {

            val sharedPreferences = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            val firebaseRegisterId = sharedPreferences.getString("firebase_registration_id", "")
            val showNewAppFeatures = sharedPreferences.getBoolean("show_new_app_features", true)
            editor.clear()
            editor.putString("firebase_registration_id", firebaseRegisterId)
            editor.putBoolean("show_new_app_features", showNewAppFeatures)
            editor.apply()

            val returnToDispatchActivity = Intent(this, DispatchActivity::class.java)
            returnToDispatchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(returnToDispatchActivity)
        }
    }

    /**
     * Reuses a dialog already under "tag_system_issue". Otherwise it builds one carrying every
     * item when shouldAdd is true, or the adapter's selection when it is false. A null adapter or
     * selection shows nothing.
     */
    fun showSystemIssueDialog(shouldAdd: Boolean) {
        val fragment = supportFragmentManager.findFragmentByTag("tag_system_issue")
        val dialog: ClearSystemIssueDialogFragment? = if (fragment is ClearSystemIssueDialogFragment) {
            fragment
        } else {
            if (shouldAdd) {
                // The bundle receives the items list itself, not a filtered copy.
                val codesToRemove = items

                ClearSystemIssueDialogFragment().apply {
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("com.braneto.gooddeal.gps.EXTRA_SYSTEM_ISSUES", codesToRemove)
                    arguments = bundle
                }
            } else {
                val codesToRemove = adapter?.selectionList

                if (codesToRemove == null) {
                    null
                } else {
                    ClearSystemIssueDialogFragment().apply {
                        val bundle = Bundle()
                        bundle.putParcelableArrayList("com.braneto.gooddeal.gps.EXTRA_SYSTEM_ISSUES", codesToRemove)
                        arguments = bundle
                    }
                }
            }
        }
        // The isAdded check stops the same fragment from being shown twice when it was found by
        // tag.
        if (dialog != null && !dialog.isAdded) dialog.show(supportFragmentManager, "tag_system_issue")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_tips, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Opens SystemIssueInfoActivity and consumes the click; other items go to the
            // superclass.
            R.id.action_maintenance_tips -> {
               val startSystemIssueInfoActivity = Intent(this, SystemIssueInfoActivity::class.java)
                startActivity(startSystemIssueInfoActivity)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The progress dialog is dismissed first, whatever the state. A null state only does that and
     * leaves the sticky event in place.
     */
    @Subscribe
    fun onEvent(state: ChangeEventsState?) {
        if (progressDialog?.isShowing == true) progressDialog?.dismiss()
        if (state != null) {
            val changeEventResult = state.changeEventResult
            if (changeEventResult != null && changeEventResult.isSuccess) {
                // Removal relies on ParcelableItem equality with the entries stored by
                // onClearSystemIssues.
                items.removeAll(pendingRemovals)
                // Once every entry is cleared, the activity closes.
                if (items.isNullOrEmpty()) {
                    finish()

                } else {
                    // pendingRemovals is kept after a failed result and is replaced on the next
                    // onClearSystemIssues call.
                    pendingRemovals.clear()

                    if (items.size == 1) {
                        binding.buttonSecondary.visibility = View.GONE
                    }

                    // Repeats the button rules from onCreate on the reduced list. Buttons are only
                    // ever hidden here, never shown again.
                    val shouldOfferLogIn = items.all {
                        it.name == "5"
                    }
                    if (shouldOfferLogIn) {
                        binding.buttonPrimary.visibility = View.GONE
                    }

                    // Refreshes the rows before unchecking them, so the selection is cleared
                    // against the new list.
                    adapter?.notifyDataSetChanged()
                    adapter?.uncheckAll()
                }

            } else {
                val errorResult = state.errorResult
                val errorMessage: String

                // A 401 with error 1 and a 404 with error 1 both show a long toast and leave
                // through returnToDispatch. They differ only in the message.
                if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 1) {
                    errorMessage = this.getString(R.string.error_user_unauthorized)
                    val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
                    // From Android 11, text toasts ignore setGravity, so the centring is applied
                    // only on older versions.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        toast.setGravity(
                            Gravity.CENTER_VERTICAL,
                            0, 0
                        )
                    }
                    toast.show()

                    returnToDispatch()

                } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 1) {
                    errorMessage = this.getString(R.string.error_user_id_not_found)
                    val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        toast.setGravity(
                            Gravity.CENTER_VERTICAL,
                            0, 0
                        )
                    }
                    toast.show()

                    returnToDispatch()

                } else if (errorResult != null && errorResult.error == -1) {
                    val snackBar = SnackbarHelper.make(
                        binding.layoutMain,
                        getString(R.string.error_fail_to_save_data),
                        0
                    )
                    val snackBarView = snackBar.view
                    // The cast holds only when the snackbar view sits in a CoordinatorLayout. The
                    // gravity then pins it to the top across the full width.
                    val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackBarView.layoutParams = params
                    snackBarView.setBackgroundColor(ColorUtils.getColor(this, R.color.colorBackgroundSnackBar))
                    // The text colour is set on the library's snackbar_text view so it stays
                    // readable on the custom background.
                    val textView: TextView = snackBarView.findViewById(R.id.snackbar_text)
                    textView.setTextColor(Color.WHITE)
                    snackBar.show()

                } else {
                    val snackBar = SnackbarHelper.make(
                        binding.layoutMain,
                        getString(R.string.error_fail_to_save_data),
                        0
                    )
                    val snackBarView = snackBar.view
                    val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackBarView.layoutParams = params
                    snackBarView.setBackgroundColor(ColorUtils.getColor(this, R.color.colorBackgroundSnackBar))
                    val textView: TextView = snackBarView.findViewById(R.id.snackbar_text)
                    textView.setTextColor(Color.WHITE)
                    snackBar.show()
                }
            }

            // The event is removed after handling so a sticky copy is not delivered again on the
            // next registration.
            EventBus.getDefault().removeStickyEvent(state)
        }
    }

    /**
     * As a sticky subscriber, this also receives an AccountChangedEvent posted before
     * registration. It can open two dialogs under the same tag: true marks the driver's changes,
     * false the co-driver's.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: AccountChangedEvent) {
        if (prefs.getDriverAccountChangesMadeByFleet().isNotEmpty()) {
            val changinDialog = AccountChangesDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            changinDialog.arguments = bundle
            changinDialog.show(supportFragmentManager, "Changed account")
        }

        if (prefs.getCoDriverAccountChangesMadeByFleet().isNotEmpty()) {
            val changinDialog = AccountChangesDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            changinDialog.arguments = bundle
            changinDialog.show(supportFragmentManager, "Changed account")
        }

        // The event is removed after it is shown so the dialogs appear once, not on every later
        // registration.
        EventBus.getDefault().removeStickyEvent(event)
    }
}
