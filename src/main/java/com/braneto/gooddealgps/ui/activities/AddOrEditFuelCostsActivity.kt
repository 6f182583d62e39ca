/*
 * Lets a driver add a new fuel cost record or edit an existing one, and shows the chosen date,
 * state and amounts in a form. onCreate reads the edit flag and id from the intent, loads the
 * record's fields either through d_2.D at an unsent index or from a Realm StoredItem, fills the
 * form, and snapshots the loaded values in originalModel. The save menu item checks the inputs in
 * a fixed order and builds newModel. It then either posts an add or edit request body on the
 * default EventBus or hands the models to d_2 helpers, depending on d_2.L(this). The two
 * @Subscribe handlers react to the replies: on success they run a Realm transaction and close the
 * screen; on 401, or on 404 with error 1, they log out; other failures clear fuelCostsSync.
 * realmDB is opened in onCreate and closed in onDestroy.
 */
package com.braneto.gooddealgps.ui.activities

import androidx.core.content.ContextCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.model.FuelModel
import com.braneto.gooddealgps.network.retrofit.request.body.AddFuelCostBody
import com.braneto.gooddealgps.network.retrofit.request.body.EditFuelCostBody
import com.bumptech.glide.d_2
import app.ui.listeners.AddOrEditFuelCostsClickListener
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.FuelCostsSaveCallback
import app.ui.listeners.SpinnerSelectionListener
import databinding.CommentBinding
import app.event2.AddFuelCostFinishedEvent
import app.event2.ReportEvent
import io.realm.RealmObject
import io.realm.Realm
import com.google.gson.Gson as JsonMapper
import app.logs.EventLogUtils
import app.driver.DriverSettingsStore
import com.androidadvance.topsnackbar.TSnackbar as SnackbarHelper
import app.event.StoredItem
import app.currentdata.DispatchTask
import java.text.Format
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class AddOrEditFuelCostsActivity : BaseTrackingActivity(),  DatePickerDialog.OnDateSetListener {
    /**
     * Inflated in onCreate before any view access; touching it earlier throws because it is
     * lateinit.
     */
    lateinit var binding : CommentBinding
    /**
     * Created in onCreate at the current moment; onDateSet changes only year, month and day, so
     * the time of day stays the moment the screen opened.
     */
    var calendar: Calendar? = null
    var appPreferences: DriverSettingsStore? = null
    /**
     * Zero means no vehicle is selected; the save action refuses to continue while it is zero.
     */
    var vehicleId : Long = 0
    var editMode: Boolean = false
    /**
     * For odometer, price and quantity, zero means empty: onCreate leaves the matching input blank
     * instead of showing 0.
     */
    var odometer: Long = 0
    var dateTimeMillis : Long = 0
    var price : Float = 0F
    var quantity : Float = 0F
    /**
     * Stays 0 when the intent has no id; in edit mode a zero id skips the edit request and takes
     * the local branch of the save action.
     */
    var fuelCostId: Long = 0
    var refNumber: String? = null
    var notes: String? = null
    /**
     * Must be non-empty before saving; it is the only form value written to and restored from the
     * instance-state bundle under key "state".
     */
    var state: String? = null

    /**
     * Position and flag read from the intent for an edit of an unsent record; they are forwarded
     * to the detail screen by showSuccessAndExit.
     */
    var unsentIndex: Int = 0
    var unsent: Boolean = false
    /**
     * originalModel holds the values as loaded, before any edit; newModel is built from the form
     * on save and stays null until then.
     */
    var originalModel: FuelModel? = null
    var newModel: FuelModel? = null

    /**
     * Set only when editing a record that is not unsent; a non-null value gates the
     * FuelCostsSaveCallback transactions in the failure and local paths.
     */
    var fuelCost: StoredItem? = null
    var realmDB: Realm? = null

    /**
     * Two exits. If the co-driver token and user id are both set and the driver view is not
     * active, only the co-driver settings are reset and DispatchActivity opens on top. Otherwise
     * default_app_prefs is wiped except for two keys and DispatchActivity starts in a fresh task.
     */
    fun logOut() {
        if (appPreferences!!.coDriverToken.isNotEmpty() &&
            appPreferences!!.coDriverUserId.isNotEmpty() &&
            !appPreferences!!.isDriverViewPerspective
        ) {
            EventLogUtils.resetCoDriverPrefs(this)
            val dispatchIntent = Intent(this, DispatchActivity::class.java)
            startActivity(dispatchIntent)
        } else {
            val trackingPrefs = getSharedPreferences("default_app_prefs",
                Context.MODE_PRIVATE)
            val trackingEditor = trackingPrefs.edit()
            // Both values are read before clear() so they can be written back in the same edit.
            val firebaseRegistrationId: String? = trackingPrefs.getString("firebase_registration_id", "")
            val showNewAppFeatures: Boolean = trackingPrefs.getBoolean("show_new_app_features", true)
            // An editor applies clear() before any puts in the same batch, whatever the call
            // order, so the two values written next survive.
            trackingEditor.clear()
            // this variables should not be cleared
            trackingEditor.putString("firebase_registration_id", firebaseRegistrationId)
            trackingEditor.putBoolean("show_new_app_features", showNewAppFeatures)
            trackingEditor.apply()
            val intent = Intent(this, DispatchActivity::class.java)
            // CLEAR_TASK together with NEW_TASK drops the whole back stack, so Back cannot return
            // to this screen after logout.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }
    /**
     * In edit mode the detail screen is reopened with the id, the unsent flag and the unsent
     * index, so it shows the record as it now stands. In add mode the screen just finishes. Each
     * path shows a different success toast.
     */
    fun showSuccessAndExit() {
        if (editMode) {
            val message: String = getString(R.string.success_fuel_costs_message1)
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            // Text toasts ignore setGravity from API 30 on, so centering is only requested on
            // older releases.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            val intent = Intent(this, FuelCostDetailActivity::class.java)
            intent.putExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_COST_ID", fuelCostId)
            intent.putExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_UNSENT", unsent)
            intent.putExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_UNSENT_INDEX", unsentIndex)
            startActivity(intent)
            finish()
        } else {
            val message: String = getString(R.string.success_fuel_costs_message)
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            finish()
        }
    }

    /**
     * Renders a millisecond timestamp into the date label; it is called on startup and after each
     * date pick.
     */
    fun updateDateText(timeInMillis: Long) {
        // The date pattern comes from R.string.date_format (as on the detail screen; R.string.date
        // is the label "Date") and is formatted in the default locale.
        val format: Format = SimpleDateFormat(getString(R.string.date_format), Locale.getDefault())
        // SimpleDateFormat accepts a Number here and treats it as epoch milliseconds.
        val dateString: String = format.format(timeInMillis)
        binding.dateText.text = dateString
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CommentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the display on while the form is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Missing extras default to add mode and id 0.
        editMode = intent.getBooleanExtra("com.braneto.gooddeal.gps.EDIT", false)
        fuelCostId = intent.getLongExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_COST_ID", 0L)
        appPreferences = DriverSettingsStore(this)
        realmDB = d_2.R(this)

        calendar = Calendar.getInstance()
        // New records default to the current time until a date is picked.
        dateTimeMillis = calendar!!.timeInMillis

        val adapter = ArrayAdapter.createFromResource(this, R.array.transport_payment_types, R.layout.item_dropdown_spinner)
        binding.spinner.adapter = adapter
        binding.spinner.setSelection(50, false)
        // Taken from settings first; in edit mode the loaded record overwrites it with the
        // record's own vehicle id.
        vehicleId = appPreferences!!.currentVehicleId

        // Only add mode warns at once, because in edit mode the loaded record can still supply a
        // vehicle id.
        if (vehicleId == 0L) {
            if (!editMode) d_2.x0(this, binding.layoutMain, getString(R.string.please_select_vehicle))
        }

        if (editMode) {
            unsent = intent.getBooleanExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_UNSENT", false)
            if (unsent) {
                unsentIndex = intent.getIntExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_UNSENT_INDEX", 0)
                // If d_2.D returns null, the fields keep their defaults: the current time, zero
                // amounts and null strings.
                d_2.D(this, unsentIndex)?.let { fuel ->
                    dateTimeMillis = fuel.dateTime
                    price = fuel.price
                    quantity = fuel.quantity
                    state = fuel.state
                    odometer = fuel.odometer
                    refNumber = fuel.refNumber
                    notes = fuel.notes
                    vehicleId = fuel.vehicleId
                }
            } else {
                fuelCost = realmDB?.where(StoredItem::class.java)
                    ?.equalTo("idFuelCost", fuelCostId)
                    ?.findFirst()
                // StoredItem keeps fuel data under other field names: sortOrder is the date,
                // weight the price, rating the quantity, description the state, duration the
                // odometer, label the ref number, note the notes, and endTime the vehicle id. Null
                // strings become "".
                if (fuelCost != null && RealmObject.isValid(fuelCost)) {
                    dateTimeMillis = fuelCost!!.sortOrder
                    price = fuelCost!!.weight
                    quantity = fuelCost!!.rating
                    state = fuelCost!!.description ?: ""
                    odometer = fuelCost!!.duration
                    refNumber = fuelCost!!.label ?: ""
                    notes = fuelCost!!.note ?: ""
                    vehicleId = fuelCost!!.endTime
                }
            }
            // Built before the bundle restore below, so it holds the state as loaded, not the
            // state the user may have changed before a rotation.
            originalModel = FuelModel(fuelCostId, vehicleId, state, odometer, quantity, price, refNumber, dateTimeMillis, notes)
            // After a configuration change, the state chosen by the user overrides the loaded one.
            if (savedInstanceState != null) state = savedInstanceState.getString("state")
        } else {
            if (savedInstanceState != null) state = savedInstanceState.getString("state")
            // Add mode pre-fills the odometer from the current odometer stored in settings.
            odometer = appPreferences!!.currentOdometer.toLong()
        }

        // The label switches to the normal text color only when a state exists; otherwise its
        // default look stays.
        if (!state.isNullOrEmpty()) {
            binding.stateText.text = state
            binding.stateText.setTextColor(ContextCompat.getColor(this, R.color.colorText))
        }

        // Zero or empty values are not written, so each input keeps its hint; for example, a price
        // of 0F leaves the field blank, while 12.5F shows "12.5".
        odometer.takeIf { it != 0L }?.let { binding.odometerInput.setText(it.toString()) }
        updateDateText(dateTimeMillis)
        price.takeIf { it != 0F }?.let { binding.priceInput.setText(it.toString()) }
        quantity.takeIf { it != 0F }?.let { binding.quantityInput.setText(it.toString()) }
        refNumber?.takeIf { it.isNotEmpty() }?.let { binding.refNumberInput.setText(it) }
        notes?.takeIf { it.isNotEmpty() }?.let { binding.notesInput.setText(it) }

        supportActionBar?.let {
            if (editMode) it.title = getString(R.string.edit_fuel)
            else it.title = getString(R.string.menu_fuel)
        }
        // The same listener class handles both labels; the second argument, 0 for the date and 1
        // for the state, tells it which one was tapped.
        val dateListener = AddOrEditFuelCostsClickListener(this, 0)
        binding.dateText.setOnClickListener(dateListener)
        val stateListener = AddOrEditFuelCostsClickListener(this, 1)
        binding.stateText.setOnClickListener(stateListener)

        val listener = SpinnerSelectionListener(0, this)
        binding.spinner.onItemSelectedListener = listener

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_fuel_costs, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * DatePicker and Calendar both number months from zero, so month is passed through unchanged.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        calendar?.set(Calendar.YEAR, year)
        calendar?.set(Calendar.MONTH, month)
        calendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        // Stores the picked date for saving; the next line reads the same instant again only for
        // the label.
        dateTimeMillis = calendar?.timeInMillis ?: System.currentTimeMillis()
        val timeInMillis = calendar?.time?.time ?: System.currentTimeMillis()
        updateDateText(timeInMillis)
    }

    /**
     * Closes the Realm instance opened in onCreate; fuelCost must not be read after this.
     */
    override fun onDestroy() {
        super.onDestroy()
        realmDB?.close()
    }

    /**
     * Handles ReportEvent. Success runs the save callback and closes the screen. A 401, or a 404
     * with error 1, shows a message and logs out. A 404 with error 3 shows a message and stays
     * open. Any other reply, including a null result, falls through to the last branch.
     */
    @Subscribe
    fun onEvent(event: ReportEvent) {
        val result = event.result
        if (result != null && result.isSuccess) {
            // Cleared before showSuccessAndExit so the detail screen is told the record is no
            // longer unsent.
            unsent = false
            realmDB?.executeTransaction(FuelCostsSaveCallback(this, 0))
            showSuccessAndExit()
        } else if (result != null && result.statusCode == 401 && result.error == 1) {
            val message: String = getString(R.string.error_user_unauthorized)
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            logOut()
        } else if (result != null && result.statusCode == 404 && result.error == 1) {
            val message: String = getString(R.string.error_user_id_not_found)
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            logOut()
        } else if (result != null && result.statusCode == 404 && result.error == 3) {
            val message: String = getString(R.string.error_vehicle_not_found)
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            unsent = false
        } else {
            // keep the fuel cost in the unsent list at its previous position
            unsent = true
            appPreferences!!.fuelCostsSync = false
            d_2.q(this, originalModel)
            if (fuelCost != null) realmDB?.executeTransaction(FuelCostsSaveCallback(this, 1))
            val currentModel = newModel
            val index = unsentIndex
            val jsonMapper = JsonMapper()
            // A null list from d_2.E is treated as empty.
            val unsentFuelCosts: MutableList<FuelModel> = d_2.E(this) ?: ArrayList()
            // Reinserts newModel at its old position when that index still exists, otherwise
            // appends it; for example, with 3 entries, index 1 inserts at 1 and shifts the others,
            // while index 5 appends as the fourth entry.
            if (index < unsentFuelCosts.size) {
                currentModel?.let { unsentFuelCosts.add(index, it) }
            } else {
                if (currentModel != null) unsentFuelCosts.add(currentModel)
            }
            // The whole list is serialized again and replaces the previous "unsent_fuel_cost"
            // value.
            val jsonList = jsonMapper.toJson(unsentFuelCosts)
            val preferences = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString("unsent_fuel_cost", jsonList)
            editor.apply()
            showSuccessAndExit()
        }
    }

    /**
     * Home just finishes. Save checks, in order, the vehicle, the state, empty price, quantity,
     * ref number and odometer, and then whether price and quantity parse. The first failure shows
     * a red snackbar at the top, usually focuses the field, and returns true without saving.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_save -> {
                if (vehicleId == 0L) {
                    d_2.x0(this, binding.layoutMain, getString(R.string.please_select_vehicle))
                } else {
                    if (state.isNullOrEmpty()) {
                        val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.please_enter_state), 0)
                        val snackBarView = snackBar.view
                        val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                        // TOP with FILL_HORIZONTAL places the snackbar across the top of the
                        // layout instead of the bottom.
                        params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                        snackBarView.layoutParams = params
                        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed))
                        snackBarView.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        snackBar.show()
                        return true
                    }
                    if (binding.priceInput.text.length == 0) {
                        val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.please_enter_price), 0)
                        val snackBarView = snackBar.view
                        val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                        snackBarView.layoutParams = params
                        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed))
                        snackBarView.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        snackBar.show()
                        binding.priceInput.requestFocus()
                        return true
                    }
                    if (binding.quantityInput.text.length == 0) {
                        val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.please_enter_quantity), 0)
                        val snackBarView = snackBar.view
                        val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                        snackBarView.layoutParams = params
                        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed))
                        snackBarView.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        snackBar.show()
                        binding.quantityInput.requestFocus()
                        return true
                    }
                    if (binding.refNumberInput.text.length == 0) {
                        val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.please_enter_ref_number), 0)
                        val snackBarView = snackBar.view
                        val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                        snackBarView.layoutParams = params
                        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed))
                        snackBarView.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        snackBar.show()
                        binding.refNumberInput.requestFocus()
                        return true
                    }
                    if (binding.odometerInput.text.length == 0) {
                        val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.please_enter_mileage), 0)
                        val snackBarView = snackBar.view
                        val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                        snackBarView.layoutParams = params
                        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed))
                        snackBarView.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        snackBar.show()
                        binding.odometerInput.requestFocus()
                        return true
                    }
                    odometer = binding.odometerInput.text.toString().toLong()
                    // Non-empty text can still fail to parse, for example "." or "1.2.3"; that
                    // shows the fuel price message instead of saving.
                    try {
                        price = binding.priceInput.text.toString().toFloat()
                    } catch (ex: Exception) {
                        val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.please_enter_fuel_price), 0)
                        val snackBarView = snackBar.view
                        val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                        snackBarView.layoutParams = params
                        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed))
                        snackBarView.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        snackBar.show()
                        binding.priceInput.requestFocus()
                        return true
                    }
                    try {
                        quantity = binding.quantityInput.text.toString().toFloat()
                    } catch (ex: Exception) {
                        val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.please_enter_fuel_quantity), 0)
                        val snackBarView = snackBar.view
                        val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                        params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                        snackBarView.layoutParams = params
                        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed))
                        snackBarView.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        snackBar.show()
                        binding.quantityInput.requestFocus()
                        return true
                    }
                    refNumber = binding.refNumberInput.text.toString()
                    notes = binding.notesInput.text.toString()
                    // The non-null assertions hold because state was checked non-empty above and
                    // refNumber and notes were just assigned from the inputs.
                    newModel = FuelModel(fuelCostId, vehicleId, state!!, odometer, quantity, price, refNumber!!, dateTimeMillis, notes!!)
                    // The result of d_2.L(this) decides between posting a request body and handing
                    // the models straight to d_2 helpers.
                    if (d_2.L(this)) {
                        if (editMode) {
                            // A non-zero id posts an edit body; a zero id goes to the d_2 helpers
                            // with originalModel and newModel and shows success at once.
                            if (fuelCostId != 0L) {
                                // The co-driver credentials are used only when both the token and
                                // the user id are set and the driver view is off, the same rule as
                                // logOut; otherwise the driver's own credentials are sent.
                                val event: Any = if (appPreferences!!.coDriverToken.isNotEmpty() &&
                                    appPreferences!!.coDriverUserId.isNotEmpty() &&
                                    !appPreferences!!.isDriverViewPerspective
                                ) {
                                    EditFuelCostBody(appPreferences!!.coDriverToken, appPreferences!!.coDriverUserId, fuelCostId, vehicleId, state ?: "", odometer, quantity, price, refNumber ?: "", dateTimeMillis, notes ?: "")
                                } else {
                                    EditFuelCostBody(appPreferences!!.driverToken, appPreferences!!.driverUserId, fuelCostId, vehicleId, state ?: "", odometer, quantity, price, refNumber ?: "", dateTimeMillis, notes ?: "")
                                }
                                // Nothing else changes here; the screen stays open and is closed
                                // by a @Subscribe handler.
                                EventBus.getDefault().post(event)
                            } else {
                                originalModel?.let { d_2.q(this, it) }
                                if (fuelCost != null) realmDB?.executeTransaction(FuelCostsSaveCallback(this, 2))
                                d_2.e(this, newModel)
                                showSuccessAndExit()
                            }
                        } else {
                            // Same credential choice as in edit mode, but the add body carries no
                            // fuel cost id.
                            val event: Any = if (appPreferences!!.coDriverToken.isNotEmpty() &&
                                appPreferences!!.coDriverUserId.isNotEmpty() &&
                                !appPreferences!!.isDriverViewPerspective
                            ) {
                                AddFuelCostBody(appPreferences!!.coDriverToken, appPreferences!!.coDriverUserId, vehicleId, state ?: "", odometer, quantity, price, refNumber ?: "", dateTimeMillis, notes ?: "")
                            } else {
                                AddFuelCostBody(appPreferences!!.driverToken, appPreferences!!.driverUserId, vehicleId, state ?: "", odometer, quantity, price, refNumber ?: "", dateTimeMillis, notes ?: "")
                            }
                            EventBus.getDefault().post(event)
                        }
                    } else {
                        // The local path: originalModel and the stored copy are processed only in
                        // edit mode, newModel always goes to d_2.e, and fuelCostsSync is cleared
                        // before the success exit.
                        if (editMode) {
                            d_2.q(this, originalModel)
                            if (fuelCost != null) realmDB?.executeTransaction(FuelCostsSaveCallback(this, 3))
                            d_2.e(this, newModel)
                        } else {
                            d_2.e(this, newModel)
                        }
                        appPreferences!!.fuelCostsSync = false
                        showSuccessAndExit()
                    }
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only state survives recreation through this bundle; onCreate reads it back under the same
     * "state" key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("state", state)
        super.onSaveInstanceState(outState)
    }

    /**
     * Handles AddFuelCostFinishedEvent. Success runs DispatchTask with code 2 and the event inside
     * a Realm transaction, then exits. Auth and user errors log out, and a vehicle 404 is matched
     * here on error 2. Anything else clears fuelCostsSync, passes newModel to d_2.e and still
     * shows success.
     */
    @Subscribe
    fun onEvent(event: AddFuelCostFinishedEvent) {
        val results = event.result
        val errorResults = event.errorResult
        // The success check reads event.result, while every error branch reads event.errorResult.
        if (results != null && results.isSuccess) {
            realmDB?.executeTransaction(DispatchTask(this, 2, event))
            showSuccessAndExit()
        } else if (errorResults != null && errorResults.statusCode == 401 && errorResults.error == 1) {
            val message: String = getString(R.string.error_user_unauthorized)
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            logOut()
        } else if (errorResults != null && errorResults.statusCode == 404 && errorResults.error == 1) {
            val message: String = getString(R.string.error_user_id_not_found)
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            logOut()
        } else if (errorResults != null && errorResults.statusCode == 404 && errorResults.error == 2) {
            val message: String = getString(R.string.error_vehicle_not_found)
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            // This branch only shows the message; the screen stays open so the user can change the
            // input and save again.
            toast.show()
        } else {
            appPreferences!!.fuelCostsSync = false
            d_2.e(this, newModel)
            showSuccessAndExit()
        }
    }

    /**
     * DEFAULT_FLAG is a compile-time constant with the value 0.
     */
    companion object {
        const val DEFAULT_FLAG = 0
    }
}
