/*
 * Shows and edits the form fields of one stored driver log: trailers, shipping documents, carrier
 * name, co-driver and co-driver note. It saves them to Realm and then sends them to the server.
 * onCreate loads the log by the id in the launching intent and fills the chip groups and inputs
 * from saved instance state or from the log. It also builds a co-driver spinner whose first entry
 * is a placeholder. The done menu action joins the chip lists and any pending input text into
 * comma-separated strings, validates them and writes them to the log with syncForm false; when
 * d_2.L(this) returns true it shows a blocking dialog and posts an EditFormBody on EventBus. The
 * StatusEvent reply dismisses that dialog, sets syncForm or leaves through openDispatch, and
 * always finishes.
 */
package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat as ColorUtils
import com.androidadvance.topsnackbar.TSnackbar
import app.eld.util.EldUtils
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.EditFormBody
import com.google.android.material.chip.Chip
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.ChipRemoveClickListener
import app.ui.listeners.EditFormEditorActionListener
import app.ui.listeners.FormTextWatcher
import databinding.ActivityEditFormBinding
import app.event2.StatusEvent
import io.realm.Realm
import io.realm.RealmResults
import java.util.Collections
import kotlin.math.roundToLong
import app.event.DriverRecord
import app.event.LogBase
import app.event.Vehicle
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.logs.EventLogUtils
import app.driver.DriverSettingsStore

/**
 * Holds one Realm instance for its whole life. log and coDrivers are live objects of that
 * instance, so every write to them runs inside a transaction on it, and all of them become
 * unusable once onDestroy closes it.
 */
class EditFormActivity : BaseTrackingActivity() {

    lateinit var binding: ActivityEditFormBinding

    var realm: Realm? = null
    /**
     * Id of the edited log, read from the intent extra. It is 0 when the extra is absent, and the
     * same value is sent as the log id in EditFormBody.
     */
    var logId: Long = 0
    /**
     * Read with !! everywhere, so it must be assigned in onCreate before any other member of this
     * activity runs.
     */
    var session: DriverSettingsStore? = null

    /**
     * Names shown as read-only vehicle chips. Only onCreate reads this list, and the save path
     * never writes it back.
     */
    lateinit var vehiclesList: ArrayList<String>
    /**
     * Working copy of the trailer entries, one per chip. The save path joins it with commas, and
     * onCreate may replace it with the list kept in the instance state.
     */
    lateinit var trailersList: ArrayList<String>
    /**
     * Same role as trailersList, for shipping documents.
     */
    lateinit var shippingDocumentsList: ArrayList<String>

    /**
     * Log found by idLog, or null when none matches. When it is null the form starts empty, the
     * log?. writes in the save path do nothing, and the post still goes out with logId.
     */
    var log: LogBase? = null
    /**
     * Other drivers sorted by first name. Spinner position p maps to coDrivers[p - 1] because
     * position 0 holds a placeholder entry.
     */
    var coDrivers: RealmResults<DriverRecord>? = null
    /**
     * Built non-cancelable on save, so only onEvent or onDestroy close it.
     */
    var progressDialog: AlertDialog? = null

    /**
     * Set in onCreate from the active perspective's odometer setting: 1 shows miles, and any other
     * value shows kilometers.
     */
    var distanceUnit: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityEditFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // If the default instance throws IllegalStateException, EldUtils.initRealm is run and the
        // call is retried once; a second failure is not caught and propagates out of onCreate.
        realm = try {
            Realm.getDefaultInstance()
        } catch (exc: IllegalStateException) {
            EldUtils.initRealm(this)
            Realm.getDefaultInstance()
        }
        session = DriverSettingsStore(this)

        vehiclesList = ArrayList()
        trailersList = ArrayList()
        shippingDocumentsList = ArrayList()

        // The current employee is the driver unless the co-driver perspective below applies. This
        // id is excluded from the co-driver query, so nobody can pick themselves.
        var employeeId: String = session!!.driverId
        var useCoDriver = false
        // Co-driver perspective requires a co-driver token, a co-driver user id, and the driver view
        // turned off. The same three-part check picks the credentials at the post below and the
        // logout path in openDispatch, so all three must change together.
        if (session!!.coDriverToken.isNotEmpty() &&
            session!!.coDriverUserId.isNotEmpty() &&
            !session!!.isDriverViewPerspective
        ) {
            employeeId = session!!.coDriverId
            useCoDriver = true
        }

        // change Odometer units
        distanceUnit =
            if (useCoDriver) session!!.coDriverLogOdometerUnits else session!!.driverLogOdometerUnits

        // A missing extra gives 0, and the query below then matches only a log whose idLog is 0.
        logId = intent.getLongExtra("com.braneto.gooddeal.gps.LOG_ID", 0)
        // Chooses which field gets initial focus. Values 0, 1, 2, 4 and 5 are handled; any other
        // value leaves the default focus.
        val selectedId = intent.getIntExtra("com.braneto.gooddeal.gps.SELECTED", 0)

        log = realm?.where(LogBase::class.java)?.equalTo("idLog", logId)?.findFirst()
        // Sorting by firstName fixes the spinner order, and the save path relies on the same order
        // to map a position back to a driver.
        coDrivers = realm?.where(DriverRecord::class.java)?.notEqualTo("driverId", employeeId)
            ?.findAll()?.sort("firstName")

        // Position 0 is always a non-driver entry. With no other drivers the only entry is "No
        // Co-Drivers", so the save path, which skips position 0, records no co-driver.
        val coDriverNames = ArrayList<String>()
        if (coDrivers != null && coDrivers!!.size > 0) {
            coDriverNames.add(getString(R.string.what_is_team_driver))
            for (i in coDrivers!!.indices) {
                if (coDrivers!![i] != null) {
                    val driver = coDrivers!![i]!!
                    coDriverNames.add(
                        (driver.firstName ?: "") + " " + (driver.lastName ?: "")
                    )
                }
            }
        } else {
            coDriverNames.add("No Co-Drivers")
        }
        val coDriverAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            coDriverNames
        )

        binding.coDriverSpinner.adapter = coDriverAdapter
        when (selectedId) {
            0 -> binding.vehiclesChips.requestFocus()
            1 -> binding.trailerInput.requestFocus()
            2 -> binding.shippingDocumentInput.requestFocus()
            4 -> binding.carrierNameInput.requestFocus()
            5 -> binding.coDriverSpinner.requestFocus()
        }

        if (log != null) {
            // Example: distance 100 with unit 1 gives 100 * 0.62137119 = 62.137, which roundToLong
            // turns into 62 miles.
            if (distanceUnit == 1) {
                binding.miLabel.text = String.format(
                    getString(R.string.d_miles), (log!!.distance * 0.62137119).roundToLong()
                )
            } else {
                binding.miLabel.text = String.format(getString(R.string.d_kilometers), log!!.distance)
            }

            // Saved state wins over the log when it holds a vehicle list. When both are empty, the
            // vehicle of the log's first event is looked up by idVehicle. If that also finds
            // nothing, the label is grayed and the list stays empty.
            if (!log!!.vehicles.isNullOrEmpty() ||
                savedInstanceState?.getStringArrayList("vehicles")?.isNotEmpty() == true
            ) {
                if (savedInstanceState?.getStringArrayList("vehicles") != null) {
                    vehiclesList = savedInstanceState.getStringArrayList("vehicles") ?: arrayListOf()
                } else {
                    for (vehicle in log!!.vehicles) {
                        vehiclesList.add(vehicle.name)
                    }
                }
            } else {
                var vehicleAdded = false
                if (log!!.events != null && !log!!.events!!.isEmpty()) {
                    val vehicle = realm?.where(Vehicle::class.java)
                        ?.equalTo("idVehicle", log!!.events!![0]!!.idVehicle)?.findFirst()
                    if (vehicle != null) {
                        vehiclesList.add(vehicle.name)
                        vehicleAdded = true
                    }
                }
                if (!vehicleAdded) {
                    binding.vehiclesLabel.setTextColor(ColorUtils.getColor(this, R.color.colorGray))
                }
            }

            // The label turns gray only when both the log and the saved state have no trailers. A
            // non-null saved list replaces the log's trailers entirely.
            if ((log!!.trailers.isNullOrEmpty() &&
                        savedInstanceState?.getStringArrayList("trailers")?.isNotEmpty() != true)
            ) {
                binding.trailersLabel.setTextColor(ColorUtils.getColor(this, R.color.colorGray))
            } else {
                if (savedInstanceState?.getStringArrayList("trailers") != null) {
                    trailersList = savedInstanceState.getStringArrayList("trailers") ?: arrayListOf()
                } else {
                    // dropLastWhile drops only trailing empty pieces: "T1,T2," becomes [T1, T2].
                    // Inner empties survive, so "T1,,T2" gives [T1, "", T2], and the empty entry
                    // is filtered out again on save.
                    Collections.addAll(
                        trailersList,
                        *log!!.trailers.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    )
                }
            }

            // Same choice as trailers: gray when both sources are empty, saved list first,
            // otherwise the log's comma-separated string is split.
            if ((log!!.shippingDocuments.isNullOrEmpty() &&
                        savedInstanceState?.getStringArrayList("shipping_documents")?.isNotEmpty() != true)
            ) {
                binding.shippingDocumentsLabel.setTextColor(
                    ColorUtils.getColor(
                        this, R.color.colorGray
                    )
                )
            } else {
                if (savedInstanceState?.getStringArrayList("shipping_documents") != null) {
                    shippingDocumentsList =
                        savedInstanceState.getStringArrayList("shipping_documents") ?: arrayListOf()
                } else {
                    Collections.addAll(
                        shippingDocumentsList,
                        *log!!.shippingDocuments.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    )
                }
            }

            // An empty carrier name only grays the hint label. A non-empty one is placed in the
            // input with the cursor after its last character.
            if (log!!.carrierName != null) {
                if (log!!.carrierName.isEmpty()) {
                    binding.hintLabel.setTextColor(ColorUtils.getColor(this, R.color.colorGray))
                } else {
                    binding.carrierNameInput.setText(log!!.carrierName)
                    binding.carrierNameInput.setSelection(log!!.carrierName.length)
                }
            }

            // Restores the spinner by matching driverId. Example: a match at coDrivers[2] selects
            // position 3, because position 0 is the placeholder. When nothing matches, position 0
            // stays selected.
            if (!log!!.coDriverId.isNullOrEmpty()) {
                if (coDrivers != null && log!!.coDriverId.isNotEmpty()) {
                    for (i in coDrivers!!.indices) {
                        if (coDrivers!![i] != null && coDrivers!![i]!!.driverId ?: "" == log!!.coDriverId) {
                            binding.coDriverSpinner.setSelection(i + 1)
                            break
                        }
                    }
                }
            }

            if (!log!!.coDriverNote.isNullOrEmpty()) {
                if (log!!.coDriverNote.isNotEmpty()) {
                    binding.coDriverNoteInput.setText(log!!.coDriverNote)
                }
            }
        }

        // With no vehicles, both the label and the chip group are hidden. Otherwise the chips are
        // built without a close icon and are not clickable, so vehicles cannot be edited here.
        if (vehiclesList.isEmpty()) {
            binding.vehiclesLabel.visibility = View.GONE
            binding.vehiclesChips.visibility = View.GONE
        } else {
            var chip: Chip
            for (vehicle in vehiclesList) {
                chip = Chip(this)
                chip.text = vehicle
                chip.isClickable = false
                chip.isCheckable = false
                chip.chipBackgroundColor = ColorStateList.valueOf(
                    ColorUtils.getColor(
                        this, R.color.colorWiteC2C2C2
                    )
                )
                chip.chipStrokeColor = ColorStateList.valueOf(
                    ColorUtils.getColor(
                        this, R.color.colorPrimary
                    )
                )
                chip.chipCornerRadius = 2.0f
                chip.chipStrokeWidth = 4.0f
                binding.vehiclesChips.addView(chip)
            }
        }

        // addToList is false because these texts are already in the lists. Adding to a list while
        // iterating it would also throw ConcurrentModificationException.
        for (trailer in trailersList) {
            addTrailerChip(trailer, false)
        }

        for (shippingDocument in shippingDocumentsList) {
            addShippingDocumentChip(shippingDocument, false)
        }

        // Index 0 stands for the trailer field, 1 for shipping documents and 2 for the carrier
        // name, the same indexes the chip close listeners receive. The carrier input gets no
        // editor action listener.
        binding.trailerInput.addTextChangedListener(FormTextWatcher(this, 0))
        binding.trailerInput.setOnEditorActionListener(EditFormEditorActionListener(this, 0))
        binding.shippingDocumentInput.addTextChangedListener(FormTextWatcher(this, 1))
        binding.shippingDocumentInput.setOnEditorActionListener(
            EditFormEditorActionListener(
                this, 1
            )
        )
        binding.carrierNameInput.addTextChangedListener(FormTextWatcher(this, 2))
    }

    /**
     * Home finishes without saving. Done runs its checks in a fixed order and stops at the first
     * failure, showing a red snackbar at the top and focusing the field. The order is: shipping
     * documents, trailers, trailer count, empty carrier name, carrier name length.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            R.id.action_bar_done -> {
                // Data Editing
                var trailersWithoutComma = ""
                for (rawT in trailersList) {
                    val t = rawT.trim()
                    if (t.isNotEmpty() && t != ",") {
                        trailersWithoutComma = if (trailersWithoutComma.isEmpty()) {
                            t
                        } else {
                            "$trailersWithoutComma,$t"
                        }
                    }
                }
                // Text still typed in the trailer input counts as one more entry. Example: "T1,T2"
                // plus input " T3 " becomes "T1,T2,T3".
                if (binding.trailerInput.text.toString().trim().isNotEmpty()) {
                    trailersWithoutComma = if (trailersWithoutComma.isEmpty()) {
                        binding.trailerInput.text.toString().trim()
                    } else {
                        trailersWithoutComma +
                                "," +
                                binding.trailerInput.text.toString().trim()
                    }
                }

                // Same joining rule as trailers, applied to the shipping document chips and then
                // the pending shipping document input.
                var shippingDocumentsWithoutComma = ""
                for (rawS in shippingDocumentsList) {
                    val s = rawS.trim()
                    if (s.isNotEmpty() && s != ",") {
                        shippingDocumentsWithoutComma = if (shippingDocumentsWithoutComma.isEmpty()) {
                            s
                        } else {
                            "$shippingDocumentsWithoutComma,$s"
                        }
                    }
                }
                if (binding.shippingDocumentInput.text.toString().trim().isNotEmpty()) {
                    shippingDocumentsWithoutComma = if (shippingDocumentsWithoutComma.isEmpty()) {
                        binding.shippingDocumentInput.text.toString()
                            .trim()
                    } else {
                        shippingDocumentsWithoutComma +
                                "," +
                                binding.shippingDocumentInput.text.toString().trim()
                    }
                }

                // Taken as typed. Unlike the list entries, it is not trimmed before the checks or
                // the save.
                val carrierName = binding.carrierNameInput.text.toString()
                var coDriverFirstName = ""
                var coDriverLastName = ""
                var coDriverDriverId = ""
                // Position 0 means no co-driver, and the upper bound keeps position - 1 inside
                // coDrivers. Example: position 2 reads coDrivers[1]. Without a valid pick, all
                // three values stay empty strings.
                if (coDrivers != null &&
                    binding.coDriverSpinner.selectedItemPosition != 0 &&
                    binding.coDriverSpinner.selectedItemPosition <= coDrivers!!.size
                ) {
                    if (coDrivers!![binding.coDriverSpinner.selectedItemPosition - 1] != null) {
                        coDriverFirstName =
                            coDrivers!![binding.coDriverSpinner.selectedItemPosition - 1]!!.firstName
                                ?: ""
                        coDriverLastName =
                            coDrivers!![binding.coDriverSpinner.selectedItemPosition - 1]!!.lastName
                                ?: ""
                        coDriverDriverId =
                            coDrivers!![binding.coDriverSpinner.selectedItemPosition - 1]!!.driverId
                                ?: ""
                    }
                }

                var coDriverNote = ""
                if (binding.coDriverNoteInput.text.length > 0) {
                    coDriverNote = binding.coDriverNoteInput.text.toString()
                }

                // Shipping documents are checked before trailers, so when both are empty only the
                // shipping document message shows.
                if (shippingDocumentsWithoutComma.isEmpty()) {
                    // Moves the snackbar to the top edge, stretched across the width, with a red
                    // background and white text. Every validation message below repeats this
                    // styling.
                    val snackbar = TSnackbar.make(
                        binding.layoutMain, getString(R.string.Enter_shopping_document),
                        0
                    )
                    val snackBarView = snackbar.view
                    val lpSnackbar = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                    lpSnackbar.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackBarView.layoutParams = lpSnackbar
                    snackBarView.setBackgroundColor(ColorUtils.getColor(this, R.color.colorRed))
                    val tv = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                    tv.setTextColor(Color.WHITE)
                    snackbar.show()
                    binding.shippingDocumentInput.requestFocus()
                } else if (trailersWithoutComma.isEmpty()) {
                    val snackbar = TSnackbar.make(
                        binding.layoutMain, getString(R.string.enter_trailer_numbers),
                        0
                    )
                    val snackBarView = snackbar.view
                    val lpSnackbar = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                    lpSnackbar.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackBarView.layoutParams = lpSnackbar
                    snackBarView.setBackgroundColor(ColorUtils.getColor(this, R.color.colorRed))
                    val tv = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                    tv.setTextColor(Color.WHITE)
                    snackbar.show()
                    binding.trailerInput.requestFocus()
                } else {
                    // Applies only when isDriverEldCompliant is true. Example: three trailer chips
                    // plus non-empty input text make four entries and are rejected. Three chips
                    // and an empty input pass.
                    if (session!!.isDriverEldCompliant &&
                        (trailersList.size > 3 || trailersList.size == 3 && binding.trailerInput.text.toString()
                            .trim().isNotEmpty())
                    ) {
                        val snackbar = TSnackbar.make(
                            binding.layoutMain, getString(R.string.Enter_max_3_trailers),
                            0
                        )
                        val snackBarView = snackbar.view
                        val lpSnackbar = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                        lpSnackbar.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                        snackBarView.layoutParams = lpSnackbar
                        snackBarView.setBackgroundColor(ColorUtils.getColor(this, R.color.colorRed))
                        val tv = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                        tv.setTextColor(Color.WHITE)
                        snackbar.show()
                        binding.trailerInput.requestFocus()
                        // Returns early so the carrier name checks and the save do not run after
                        // this message.
                        return super.onOptionsItemSelected(item)
                    }

                    if (carrierName.isEmpty()) {
                        val snackbar = TSnackbar.make(
                            binding.layoutMain, getString(R.string.enter_carrier_name),
                            0
                        )
                        val snackBarView = snackbar.view
                        val lpSnackbar = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                        lpSnackbar.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                        snackBarView.layoutParams = lpSnackbar
                        snackBarView.setBackgroundColor(ColorUtils.getColor(this, R.color.colorRed))
                        val tv = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                        tv.setTextColor(Color.WHITE)
                        snackbar.show()
                        binding.carrierNameInput.requestFocus()
                    } else if (session!!.isDriverEldCompliant && carrierName.length < 4) {
                        val snackbar = TSnackbar.make(
                            binding.layoutMain, getString(R.string.carrier_name_min_length_error),
                            0
                        )
                        val snackBarView = snackbar.view
                        val lpSnackbar = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                        lpSnackbar.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                        snackBarView.layoutParams = lpSnackbar
                        snackBarView.setBackgroundColor(ColorUtils.getColor(this, R.color.colorRed))
                        val tv = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                        tv.setTextColor(Color.WHITE)
                        snackbar.show()
                        binding.carrierNameInput.requestFocus()
                    } else {
                        // The log is written locally before anything is posted. The
                        // sync flag (syncForm) is cleared here and set to true only when a
                        // successful StatusEvent arrives. Reassigning driving is allowed when a
                        // co-driver was picked.
                        try {
                            realm?.beginTransaction()
                            log?.trailers = trailersWithoutComma
                            log?.shippingDocuments = shippingDocumentsWithoutComma
                            log?.carrierName = carrierName
                            log?.coDriverFirstName = coDriverFirstName
                            log?.coDriverLastName = coDriverLastName
                            log?.coDriverId = coDriverDriverId
                            log?.coDriverNote = coDriverNote
                            log?.setReassignAllowed(coDriverDriverId.isNotEmpty())
                            // Not synced yet: the form waits for the server (syncForm, which d_2.J and syncEditForms read).
                            log?.setSyncForm(false)
                            realm?.commitTransaction()
                        } catch (exc: Exception) {
                            // The log keeps its old values after a cancelled transaction, but the
                            // flow below still goes on to post or finish.
                            realm?.cancelTransaction()
                        }

                        // Only when d_2.L(this) is true are the dialog shown and the form posted.
                        // Otherwise the activity finishes with the local save alone, and syncForm
                        // stays false.
                        if (com.bumptech.glide.d_2.L(this)) {
                            // The dialog blocks the screen until the StatusEvent reply arrives.
                            // onDestroy also dismisses it if the activity goes away first.
                            val builder = AlertDialog.Builder(this)
                            builder.setView(View.inflate(this, R.layout.progress_dialog_loading, null))
                            builder.setCancelable(false)
                            progressDialog = builder.create()
                            progressDialog!!.show()

                            if (session!!.coDriverToken.isNotEmpty() &&
                                session!!.coDriverUserId.isNotEmpty() &&
                                !session!!.isDriverViewPerspective
                            ) {
                                // Under the co-driver perspective the request carries the
                                // co-driver token and user id. Otherwise it carries the
                                // driver token and the driver user id.
                                EventBus.getDefault().post(
                                    EditFormBody(
                                        session!!.coDriverToken,
                                        session!!.coDriverUserId,
                                        logId,
                                        trailersWithoutComma,
                                        shippingDocumentsWithoutComma,
                                        carrierName,
                                        coDriverDriverId,
                                        coDriverNote
                                    )
                                )
                            } else {
                                EventBus.getDefault().post(
                                    EditFormBody(
                                        session!!.driverToken,
                                        session!!.driverUserId,
                                        logId,
                                        trailersWithoutComma,
                                        shippingDocumentsWithoutComma,
                                        carrierName,
                                        coDriverDriverId,
                                        coDriverNote
                                    )
                                )
                            }
                        } else {
                            finish()
                        }
                    }
                }
                return super.onOptionsItemSelected(item)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Every outcome ends in finish(). Success marks the form synced (syncForm). A 401 or 404 with
     * error 1 shows a toast and leaves through openDispatch. Every other result, including a null
     * result, clears the flag again.
     */
    @Subscribe
    fun onEvent(event: StatusEvent) {
        // Dismissed before any branch, so every outcome closes the dialog.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }

        if (event.result != null && event.result!!.isSuccess) {
            try {
                realm?.beginTransaction()
                log?.setSyncForm(true)
                realm?.commitTransaction()
            } catch (exc: Exception) {
                realm?.cancelTransaction()
            }
        } else if (event.result != null && event.result!!.statusCode == 401 && event.result!!.error == 1) {
            val resultsToast = Toast.makeText(this, getString(R.string.error_user_unauthorized), Toast.LENGTH_LONG)
            // From API level 30 on, setGravity has no effect on text toasts, so it is called only
            // on older versions.
            if (Build.VERSION.SDK_INT < 30) {
                resultsToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            resultsToast.show()
            openDispatch()
        } else if (event.result != null && event.result!!.statusCode == 404 && event.result!!.error == 1) {
            val resultsToast = Toast.makeText(this, getString(R.string.error_user_id_not_found), Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < 30) {
                resultsToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            resultsToast.show()
            openDispatch()
        } else if (event.result != null && event.result!!.error == -1) {
            saveLog()
        } else {
            saveLog()
        }
        // Runs after openDispatch as well, so this activity closes even when DispatchActivity was
        // started.
        finish()
    }

    /**
     * Writes only syncForm = false, in its own transaction that is cancelled on failure. The
     * edited values were already committed earlier by the done action.
     */
    fun saveLog() {
        try {
            realm?.beginTransaction()
            log?.setSyncForm(false)
            realm?.commitTransaction()
        } catch (exc: Exception) {
            realm?.cancelTransaction()
        }
    }

    /**
     * Uses the same three-part perspective check as the save path. Under the co-driver
     * perspective, only the co-driver prefs are reset and DispatchActivity is started on the
     * current task. Otherwise the default app prefs are wiped and DispatchActivity starts a fresh
     * task.
     */
    fun openDispatch() {
        if (session!!.coDriverToken.isNotEmpty() &&
            session!!.coDriverUserId.isNotEmpty() &&
            !session!!.isDriverViewPerspective
        ) {
            EventLogUtils.resetCoDriverPrefs(this)
            startActivity(Intent(this, DispatchActivity::class.java))
        } else {
            // Both kept values are read before the edit. SharedPreferences applies clear() before
            // the puts, so the two keys survive the wipe regardless of call order.
            val currentPrefs =
                getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
            val editor = currentPrefs.edit()
            val registrationId =
                currentPrefs.getString("firebase_registration_id", "")
            val showNewAppFeatures =
                currentPrefs.getBoolean("show_new_app_features", true)
            editor.clear()
            editor.putString("firebase_registration_id", registrationId)
            editor.putBoolean("show_new_app_features", showNewAppFeatures)
            editor.apply()

            // CLEAR_TASK together with NEW_TASK removes every activity of the task, so back cannot
            // return to this form.
            val dispatchIntent = Intent(this, DispatchActivity::class.java)
            dispatchIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            )
            startActivity(dispatchIntent)
        }
    }

    /**
     * The menu supplies the action_bar_done item that starts the save path.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.save_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Closing Realm invalidates log and coDrivers. The dialog is also dismissed so its window is
     * not leaked with the destroyed activity.
     */
    override fun onDestroy() {
        realm?.close()
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        super.onDestroy()
    }

    /**
     * Adds a removable trailer chip and, when addToList is true, the matching list entry. Pass
     * true only for text that is not already in trailersList, so chips and list stay in step. The
     * hint and label updates run last because they read the list.
     */
    fun addTrailerChip(text: String, addToList: Boolean) {
        val chip: Chip = Chip(this)
        chip.text = text
        chip.isCloseIconVisible = true
        chip.isClickable = true
        chip.chipBackgroundColor = ColorStateList.valueOf(
            ColorUtils.getColor(
                this,
                R.color.colorWiteC2C2C2
            )
        )
        chip.chipStrokeColor = ColorStateList.valueOf(
            ColorUtils.getColor(
                this,
                R.color.colorPrimary
            )
        )
        chip.chipStrokeWidth = 4f
        chip.chipCornerRadius = 2f
        // Index 0 matches the one given to the trailer input's FormTextWatcher and
        // EditFormEditorActionListener.
        chip.setOnCloseIconClickListener(ChipRemoveClickListener(this, chip, 0))
        binding.trailersChips.addView(chip)

        if (addToList) {
            trailersList.add(text)
        }

        updateTrailersHint()
        updateTrailersColor()
    }

    /**
     * Shipping document counterpart of addTrailerChip, with the same addToList rule and the same
     * update order.
     */
    fun addShippingDocumentChip(text: String, addToList: Boolean) {
        val chip: Chip = Chip(this)
        chip.text = text
        chip.isCloseIconVisible = true
        chip.isClickable = true
        chip.chipBackgroundColor = ColorStateList.valueOf(
            ColorUtils.getColor(
                this,
                R.color.colorWiteC2C2C2
            )
        )
        chip.chipStrokeColor = ColorStateList.valueOf(
            ColorUtils.getColor(
                this,
                R.color.colorPrimary
            )
        )
        chip.chipStrokeWidth = 4f
        chip.chipCornerRadius = 2f
        // Index 1 matches the one given to the shipping document input's listeners.
        chip.setOnCloseIconClickListener(ChipRemoveClickListener(this, chip, 1))
        binding.shippingDocumentsChips.addView(chip)

        if (addToList) {
            shippingDocumentsList.add(text)
        }

        updateShippingDocumentsHint()
        updateShippingDocumentsColor()
    }

    /**
     * updates trailers hint
     */
    fun updateTrailersHint() {
        // The hint shows only while the list is empty. It is cleared as soon as one entry exists,
        // so it never sits beside chips.
        if (trailersList.isNotEmpty()) {
            binding.trailerInput.hint = ""
        } else {
            binding.trailerInput.hint = getString(R.string.enter_trailer_number)
        }
    }

    /**
     * updates trailers textView color
     */
    fun updateTrailersColor() {
        // Blue with at least one trailer and gray with none, the same gray that onCreate sets when
        // there are no trailers.
        if (trailersList.isNotEmpty()) {
            binding.trailersLabel.setTextColor(
                ColorUtils.getColor(
                    this,
                    R.color.colorBlueSplashScreen
                )
            )
        } else {
            binding.trailersLabel.setTextColor(
                ColorUtils.getColor(
                    this,
                    R.color.colorGray
                )
            )
        }
    }

    /**
     * updates shipping documents hint
     */
    fun updateShippingDocumentsHint() {
        // Same rule as updateTrailersHint: the hint shows only while shippingDocumentsList is
        // empty.
        if (shippingDocumentsList.isNotEmpty()) {
            binding.shippingDocumentInput.hint = ""
        } else {
            binding.shippingDocumentInput.hint = getString(R.string.enter_shipping_docs)
        }
    }

    /**
     * updates shipping documents textView color
     */
    fun updateShippingDocumentsColor() {
        // Blue with at least one shipping document and gray with none, matching the initial gray
        // set in onCreate.
        if (shippingDocumentsList.isNotEmpty()) {
            binding.shippingDocumentsLabel.setTextColor(
                ColorUtils.getColor(
                    this,
                    R.color.colorBlueSplashScreen
                )
            )
        } else {
            binding.shippingDocumentsLabel.setTextColor(
                ColorUtils.getColor(
                    this,
                    R.color.colorGray
                )
            )
        }
    }
}
