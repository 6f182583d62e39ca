/*
 * Runs the vehicle-selection screen: it lists every vehicle except the current one, lets the
 * driver pick or release a vehicle, and reacts to results that come back on the EventBus. onCreate
 * builds the views into a VehiclesBinding and opens Realm. onResume reloads the driver settings
 * and then takes one of two paths: it posts a DriverRefreshEvent and shows a blocking progress
 * dialog, or, when d_2.L(this) is false, it fills the list from Vehicle rows cached in Realm. The
 * @Subscribe handlers dismiss the dialog and update prefs, Realm and the views. They share
 * vehicleList, loadingDialog, prefs, realmDB and the selected-vehicle fields, so onCreate and
 * onResume must run before any handler touches them.
 */
package com.braneto.gooddealgps.ui.activities

import android.annotation.SuppressLint
import io.realm.Sort
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.core.content.ContextCompat as ColorUtils
import app.dialogs.AccountChangesDialogFragment
import app.driver.DriverSettingsStore
import app.solretix.VehiclesArrayAdapter
import app.eld.util.EldUtils
import app.event2.AccountChangedEvent
import app.event2.DriverRefreshEvent
import app.event2.LongTimeEvent
import app.event2.ReleaseVehicleFinishedEvent
import app.event2.SelectVehicleFinishedEvent
import app.event2.StateFlags
import app.event2.VehiclesFinishedEvent
import app.logs.EventLogUtils
import app.profile.VehiclesBinding
import app.currentdata.DispatchTask
import app.transactions.ClearLogsTransaction
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DialogCancelListener
import app.ui.listeners.VehicleItemClickListener
import app.ui.listeners.VehiclesClickListener
import com.braneto.gooddealgps.MyApplication
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.SelectVehicleBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetPushNotificationsBody
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import io.realm.Realm
import model.VehicleItem
import app.event.LogBase
import app.event.Vehicle
import java.util.ArrayList
import java.util.Locale
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements SearchView.OnQueryTextListener so that the menu's search view sends both submissions
 * and every keystroke to the adapter's filter.
 */
class VehiclesActivity : BaseTrackingActivity(), SearchView.OnQueryTextListener {

  /**
   * One progress dialog is shared by selectVehicle, onResume and the event handlers. Each creator
   * replaces the reference, and every dismiss goes through ?. and an isShowing check, so a null or
   * hidden dialog is a no-op.
   */
  var loadingDialog: AlertDialog? = null

  /**
   * The adapter is given this same list, and it is cleared and refilled in place. Each refill
   * skips the vehicle whose id equals prefs.currentVehicleId at that moment.
   */
  val vehicleList = ArrayList<VehicleItem>()
  /**
   * A new adapter is made on every onResume. It stays null until the first one, which is why the
   * query callbacks use ?. on it.
   */
  var vehicleAdapter: VehiclesArrayAdapter? = null
  /**
   * Assigned at the start of onResume, not in onCreate. Because it is lateinit, any read before
   * the first onResume throws.
   */
  lateinit var prefs: DriverSettingsStore

  /**
   * Set by selectVehicle and 0 until then. The SelectVehicleFinishedEvent handler stores it in
   * prefs and posts it in LongTimeEvent, so it must still hold the requested id when the response
   * arrives.
   */
  var selectedVehicleId: Long = 0
  /**
   * The default Realm opened in onCreate and closed in onDestroy. The StateFlags handler reopens
   * it if it finds it closed.
   */
  lateinit var realmDB: Realm

  /**
   * vin, plateNumber and powerUnitNumber are cached by selectVehicle so the
   * SelectVehicleFinishedEvent branches can show and store the chosen vehicle without the list
   * item.
   */
  var vin: String? = null
  var plateNumber: String? = null
  var powerUnitNumber: String? = null

  /**
   * Holds the views checked in onCreate. Every later visibility or text change goes through these
   * references.
   */
  lateinit var binding: VehiclesBinding

  /**
   * Records the chosen vehicle before any check, so the fields change even when no request is
   * sent. When d_2.L(this) is true, it either stops at the co-driver warning or shows the dialog
   * and posts SelectVehicleBody. The answer arrives in onEvent(SelectVehicleFinishedEvent).
   * Example: plate "ab123" is stored as "AB123" under the default locale.
   */
  fun selectVehicle(vehicle: VehicleItem) {
    selectedVehicleId = vehicle.idVehicle
    plateNumber = vehicle.plateNumber.uppercase(Locale.getDefault())
    powerUnitNumber = vehicle.vehicleCompanyNo
    vin = vehicle.vin

    // When this is false, only the network-unavailable message is shown and nothing is posted.
    if (d_2.L(this)) {

      // with a co-driver present and the co-driver view active, only a warning is shown
      if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
        d_2.T(this, getString(R.string.warning), getString(R.string.co_driver_select_vehicle_warning))
        return
      }

      // The dialog is non-cancelable, so back does not close it. It is dismissed by the failure
      // branches of the select handler or by the StateFlags handler.
      val builder = AlertDialog.Builder(this)
      val dialogView = View.inflate(this, R.layout.progress_bar, null)
      builder.setView(dialogView)
      builder.setCancelable(false)
      loadingDialog = builder.create()
      loadingDialog?.show()

      // Always carries the main driver's token and user id. This point is reached only with no
      // co-driver, or with the driver view active.
      EventBus.getDefault().post(SelectVehicleBody(prefs.driverToken, prefs.driverUserId, selectedVehicleId))

    } else {
      d_2.z0(this, getString(R.string.error_network_not_available))
    }
  }

  /**
   * StartStopDrivingActivity is chosen only when currentVehicleId is 0 and driverEventType is 31,
   * 32 or 13; everything else goes to MainActivity. Example: id 0 with type 32 opens
   * StartStopDrivingActivity, while id 0 with type 11, or any nonzero id, opens MainActivity. This
   * activity is not finished.
   */
  fun openNextScreen() {

    if ((prefs.currentVehicleId == 0L)
        && ((prefs.driverEventType == 31)
        || (prefs.driverEventType == 32)
        || (prefs.driverEventType == 13))) {
      startActivity(Intent(this@VehiclesActivity, StartStopDrivingActivity::class.java))
    } else {
      startActivity(Intent(this@VehiclesActivity, MainActivity::class.java))
    }
  }

  /**
   * super.onBackPressed is not called, so back never just closes this screen. It always opens the
   * next screen on top of it.
   */
  override fun onBackPressed() {
    openNextScreen()
  }

  /**
   * Builds the layout, checks every required view and opens Realm. prefs, the list and the
   * listeners are set up in onResume.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val inflater = layoutInflater
    // Inflated without a parent so the root can go straight to setContentView. The root must be a
    // CoordinatorLayout or the cast below throws.
    @SuppressLint("InflateParams") val view = inflater.inflate(R.layout.activity_vehicle, null, false)

    // Puts the missing view's resource name in the exception, so a layout without any of these ids
    // fails at once in onCreate.
    fun missingViewError(id: Int) =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    // Each lookup casts d_2.s's result to the expected widget and throws missingViewError when it
    // is null. A view of the wrong type throws ClassCastException instead.
    val assignEldButton = d_2.s(view, R.id.button_assign_eld) as Button?
        ?: throw missingViewError(R.id.button_assign_eld)
    val coordinatorLayout = view as CoordinatorLayout
    val selectedTruckIcon = d_2.s(view, R.id.image_view_selected_truck_icon) as ImageView?
        ?: throw missingViewError(R.id.image_view_selected_truck_icon)
    val addVehicleButton = d_2.s(view, R.id.image_button_add_vehicle) as ImageButton?
        ?: throw missingViewError(R.id.image_button_add_vehicle)
    val selectedItemLayout = d_2.s(view, R.id.layout_selected_item) as RelativeLayout?
        ?: throw missingViewError(R.id.layout_selected_item)
    val vehicleListView = d_2.s(view, R.id.list_view) as ListView?
        ?: throw missingViewError(R.id.list_view)
    val vehicleListHeader = d_2.s(view, R.id.header_vehicle_list) as TextView?
        ?: throw missingViewError(R.id.header_vehicle_list)
    val currentVehiclePlate = d_2.s(view, R.id.current_vehicle_plate) as TextView?
        ?: throw missingViewError(R.id.current_vehicle_plate)
    val truckStatusText = d_2.s(view, R.id.status_selected_truck_icon) as TextView?
        ?: throw missingViewError(R.id.status_selected_truck_icon)
    val vehicleListMessage = d_2.s(view, R.id.message_vehicle_list) as TextView?
        ?: throw missingViewError(R.id.message_vehicle_list)
    val currentPlateText = d_2.s(view, R.id.text_current_plate) as TextView?
        ?: throw missingViewError(R.id.text_current_plate)
    val currentPowerText = d_2.s(view, R.id.text_current_power) as TextView?
        ?: throw missingViewError(R.id.text_current_power)

    // Every later UI update in this class reaches the views through this object.
    binding = VehiclesBinding(0).also { b ->
      b.assignEldButton = assignEldButton
      b.coordinatorLayout = coordinatorLayout
      b.selectedTruckIcon = selectedTruckIcon
      b.addVehicleButton = addVehicleButton
      b.selectedItemLayout = selectedItemLayout
      b.vehicleListView = vehicleListView
      b.vehicleListHeader = vehicleListHeader
      b.currentVehiclePlate = currentVehiclePlate
      b.truckStatusText = truckStatusText
      b.vehicleListMessage = vehicleListMessage
      b.currentPlateText = currentPlateText
      b.currentPowerText = currentPowerText
    }

    setContentView(coordinatorLayout)

    // If getDefaultInstance throws IllegalStateException, Realm is set up with EldUtils.initRealm
    // and opened again. A second failure propagates out of onCreate.
    try {
      realmDB = Realm.getDefaultInstance()
    } catch (e: IllegalStateException) {
      when (MyApplication.defaultStatus) {
        else -> {
          EldUtils.initRealm(this)
          realmDB = Realm.getDefaultInstance()
        }
      }
    }

    // Keeps the screen on while this window is visible.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }

  /**
   * Connects the search action view to this activity's searchable configuration and to the query
   * callbacks below.
   */
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_vehicles, menu)
    val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
    val searchItem = menu.findItem(R.id.search)
    val searchView = searchItem.actionView as SearchView
    searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
    searchView.setOnQueryTextListener(this)
    return super.onCreateOptionsMenu(menu)
  }

  // The search field filters the list by plate or company number (VehicleFilter).
  override fun onQueryTextSubmit(query: String?): Boolean {
    vehicleAdapter?.filter?.filter(query)
    return true
  }

  /**
   * Filters on every change as well as on submit. Returning true marks the query as handled.
   */
  override fun onQueryTextChange(newText: String?): Boolean {
    vehicleAdapter?.filter?.filter(newText)
    return true
  }

  /**
   * Closes whichever Realm instance realmDB holds last, including one reopened by the StateFlags
   * handler.
   */
  override fun onDestroy() {
    super.onDestroy()
    realmDB.close()
  }

  /**
   * Handles the vehicle-list response. On success it rebuilds vehicleList, skipping the current
   * vehicle, and passes each cached Vehicle row with its response data to DispatchTask. On failure
   * it maps errorResult to a message. Either way it then sets the header and empty-message
   * visibility and clears the unidentified-events flag.
   */
  @Subscribe
  fun onEvent(event: VehiclesFinishedEvent) {

    if (loadingDialog != null && loadingDialog?.isShowing == true) {
      loadingDialog?.dismiss()
    }

    // This is an alias, not a copy, so changes land in the list the adapter already holds and
    // notifyDataSetChanged is enough.
    val newVehicleList = vehicleList
    val results = event.result
    if ((results != null) && results.isSuccess) {

      // Cleared only on success, so a failed response leaves the previous list on screen.
      newVehicleList.clear()

      results.vehicles?.let {
        // Every returned vehicle is checked against Realm, including the current one that is left
        // out of the list.
        context@ for (vm in it) {

          val newVehicle = VehicleItem(vm.idVehicle,
              vm.plateNumber,
              vm.powerUnitNumber,
              vm.vin,
              vm.isAvailable,
              vm.usedByDriver)

          if (prefs.currentVehicleId != vm.idVehicle) {
            newVehicleList.add(newVehicle)
          }

          // Only vehicles already cached in Realm get a transaction; new ids are not inserted.
          // Exceptions are caught inside the loop, so the remaining vehicles are still processed.
          try {
            realmDB.where(Vehicle::class.java).also {
              it.equalTo("idVehicle", vm.idVehicle)
            }.findFirst()?.let {
              realmDB.executeTransaction(DispatchTask(it, 7, vm))
            }
          } catch (e: Exception) {

          }
        }
      }

      vehicleAdapter?.apply {
        notifyDataSetChanged()
      }

    } else {

      val errorResult = event.errorResult
      // 401 or 404 with error 1 show their message and then call d_2.O with prefs. Error -1 shows
      // error_fail_to_load_data. Any other case, including a null errorResult, shows the generic
      // server error.
      if (errorResult != null && (errorResult.statusCode == 401) && (errorResult.error == 1)) {
        d_2.z0(this, getString(R.string.error_user_unauthorized))
        d_2.O(this, prefs)

      } else if (errorResult != null && (errorResult.statusCode == 404) && (errorResult.error == 1)) {
        d_2.z0(this, getString(R.string.error_user_id_not_found))
        d_2.O(this, prefs)

      } else if (errorResult != null && errorResult.error == -1) {

        val toast = Toast.makeText(this, getString(R.string.error_fail_to_load_data), Toast.LENGTH_LONG)
        // From API 30 (R), setGravity has no effect on text toasts, so it is only applied below
        // that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        }
        toast.show()

      } else {
        val toast = Toast.makeText(this, getString(R.string.error_server_error), Toast.LENGTH_LONG)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        }
        toast.show()
      }
    }

    // With no other vehicles, the header is hidden, and the empty message shows only when no
    // vehicle is selected. Example: an empty list with currentVehicleId 0 shows the message, while
    // an empty list with id 42 hides it because the selected block already shows that vehicle.
    if (newVehicleList.size == 0) {
      binding.vehicleListHeader.visibility = View.GONE

      if (prefs.currentVehicleId == 0L) {
        binding.vehicleListMessage.visibility = View.VISIBLE
      } else {
        binding.vehicleListMessage.visibility = View.GONE
      }

    } else {
      binding.vehicleListHeader.visibility = View.VISIBLE
      binding.vehicleListMessage.visibility = View.GONE
    }

    // Reset after every response, success or failure.
    prefs.putBoolean("assign_unidentified_events_from_fleet_existing_checked", false)
  }

  /**
   * The toolbar home button acts like back. The search item is consumed so the superclass never
   * sees it.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        openNextScreen()
        true
      }
      R.id.search -> {
        /*Do nothing*/
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  /**
   * Runs on every return to the screen. It rereads prefs, starts an online refresh or loads the
   * offline cache, redraws the selected-vehicle block, and attaches a new adapter and listeners
   * over vehicleList.
   */
  override fun onResume() {
    super.onResume()

    // Recreated on each resume so values changed elsewhere are read again. It must come first
    // because everything below reads it.
    prefs = DriverSettingsStore(this)

    val isNetworkAvailable = d_2.L(this)

    val newVehicleList = vehicleList

    if (isNetworkAvailable) {

      // vehicleList is not cleared on this path, so it keeps its previous contents until the
      // VehiclesFinishedEvent handler refills it.
      EventBus.getDefault().post(DriverRefreshEvent())

      // An older dialog still showing is dismissed before the reference is replaced, so it is not
      // left on screen without a handle.
      if (loadingDialog?.isShowing == true) {
        loadingDialog?.dismiss()
      }

      val builder = AlertDialog.Builder(this)
      val dialogView = View.inflate(this, R.layout.progress_bar, null)
      builder.setView(dialogView)
      builder.setCancelable(false)
      loadingDialog = builder.create()
      loadingDialog?.show()

    } else {

      // On this offline path, the list is rebuilt from cached Vehicle rows, with a null plate or
      // VIN mapped to an empty string and the current vehicle skipped. Exceptions are caught,
      // leaving the list as far as it got.
      d_2.v0(this, binding.coordinatorLayout, getString(R.string.offline_mode_message))

      try {
        realmDB.where(Vehicle::class.java).findAll().also { realmStorage ->
          newVehicleList.clear()
          val vehicleIterator = realmStorage.iterator()
          while (vehicleIterator.hasNext()) {
            val vehicle = vehicleIterator.next() as Vehicle

            val vehicleData = VehicleItem(vehicle.idVehicle,
                vehicle.plateNumber ?: "",
                vehicle.powerUnitNumber,
                vehicle.vin ?: "",
                vehicle.isAvailable,
                vehicle.usedByDriver)

            if (prefs.currentVehicleId != vehicle.idVehicle) {
              newVehicleList.add(vehicleData)
            }
          }
        }
      } catch (e: Exception) {

      }
    }

    // The selected block needs both a nonzero id and a non-empty plate. A stored id with an empty
    // plate is treated like no selection.
    if (prefs.currentVehicleId != 0L && prefs.currentVehiclePlateNumber.isNotEmpty()) {

      binding.currentPlateText.text = prefs.currentVehiclePlateNumber

      // An empty company number hides its view instead of leaving a blank line.
      if (prefs.currentVehicleCompanyNumber.isEmpty()) {
        binding.currentPowerText.visibility = View.GONE
      } else {
        binding.currentPowerText.text = prefs.currentVehicleCompanyNumber
        binding.currentPowerText.visibility = View.VISIBLE
      }

      binding.selectedItemLayout.visibility = View.VISIBLE
      binding.currentVehiclePlate.visibility = View.VISIBLE
      binding.vehicleListHeader.visibility = View.VISIBLE

      // The status label is chosen from isDriverEldCompliant alone.
      if (prefs.isDriverEldCompliant) {
        binding.truckStatusText.text = getString(R.string.label_army_eld_connected)
      } else {
        binding.truckStatusText.text = getString(R.string.label_eld_connected)
      }

      // The release button is shown only for driver event types 11 or 12. When a co-driver is
      // present, it is also required that the driver view is active.
      if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty()) {
        // Example: with a co-driver and event type 11, the button shows in the driver view and is
        // hidden in the co-driver view; without a co-driver, type 12 shows it and type 13 hides
        // it.
        if (prefs.isDriverViewPerspective) {
          if (prefs.driverEventType == 11 || prefs.driverEventType == 12) {
            binding.assignEldButton.visibility = View.VISIBLE
          } else {
            binding.assignEldButton.visibility = View.GONE
          }
        } else {
          binding.assignEldButton.visibility = View.GONE
        }
      } else {
        if (prefs.driverEventType == 11 || prefs.driverEventType == 12) {
          binding.assignEldButton.visibility = View.VISIBLE
        } else {
          binding.assignEldButton.visibility = View.GONE
        }
      }

    } else {
      // With no selection, the block and header are hidden, and assignEldButton keeps whatever
      // visibility it had.
      binding.selectedItemLayout.visibility = View.GONE
      binding.currentVehiclePlate.visibility = View.GONE
      binding.vehicleListHeader.visibility = View.GONE
    }

    // vehicleList is passed for both list parameters, and a fresh adapter replaces the one from
    // any previous resume.
    vehicleAdapter = VehiclesArrayAdapter(this, newVehicleList, newVehicleList)
    binding.vehicleListView.adapter = vehicleAdapter

    // VehiclesClickListener gets code 0 for the add button and code 1 for the assign button. Taps
    // on list items go to VehicleItemClickListener.
    val addVehicleListener: View.OnClickListener = VehiclesClickListener(this, 0)
    binding.addVehicleButton.setOnClickListener(addVehicleListener)

    val listener = VehicleItemClickListener(this)
    binding.vehicleListView.onItemClickListener = listener

    val assignEldListener: View.OnClickListener = VehiclesClickListener(this, 1)
    binding.assignEldButton.setOnClickListener(assignEldListener)

    // Same rule as at the end of the VehiclesFinishedEvent handler. It applies here to the offline
    // list or to the list kept from before.
    if (newVehicleList.size == 0) {
      binding.vehicleListHeader.visibility = View.GONE

      if (prefs.currentVehicleId == 0L) {
        binding.vehicleListMessage.visibility = View.VISIBLE
      } else {
        binding.vehicleListMessage.visibility = View.GONE
      }

    } else {
      binding.vehicleListHeader.visibility = View.VISIBLE
      binding.vehicleListMessage.visibility = View.GONE
    }
  }

  /**
   * Success needs statusCode 200, isSuccess and error 0. It posts LongTimeEvent, shows the cached
   * vehicle, stores it with its ELD settings in prefs, and requests logs; loadingDialog is left
   * for the StateFlags handler. Status 200 with error 1 shows vehicle-not-available and posts
   * DriverRefreshEvent. Other failures are mapped from errorResult, and each of them dismisses the
   * dialog.
   */
  @Subscribe
  fun onEvent(event: SelectVehicleFinishedEvent) {
    val result = event.result
    if (result != null && result.statusCode == 200 && result.isSuccess && result.error == 0) {

      EventBus.getDefault().post(LongTimeEvent(selectedVehicleId))

      binding.selectedItemLayout.visibility = View.VISIBLE
      binding.currentVehiclePlate.visibility = View.VISIBLE
      binding.vehicleListHeader.visibility = View.VISIBLE

      binding.currentPlateText.text = plateNumber
      binding.currentPowerText.text = powerUnitNumber
      binding.currentPowerText.visibility = View.VISIBLE

      // Null cached fields are stored as empty strings.
      prefs.setCurrentVehicleId(selectedVehicleId)
      prefs.putString("current_vehicle_plate_number", plateNumber ?: "")
      prefs.putString("current_vehicle_company_number", powerUnitNumber ?: "")
      prefs.putString("current_vehicle_vin", vin ?: "")

      prefs.setSequenceNumber(result.sequenceNumber)

      prefs.putInt(result.eldType, "vehicle_eld_type")

      prefs.putInt(result.mileageSource, "current_vehicle_mileage_source")

      // eldType 0 always allows malfunctions. Any other type takes isAllowMalfunctions from the
      // response. Example: eldType 2 with isAllowMalfunctions false stores false.
      if (result.eldType == 0) {
        prefs.putBoolean("current_vehicle_allowed_malfunction", true)
      } else {
        prefs.putBoolean("current_vehicle_allowed_malfunction", result.isAllowMalfunctions)
      }

      prefs.putBoolean("eld_connected", true)

      binding.selectedTruckIcon.setImageResource(R.drawable.truck_selected)

      binding.truckStatusText.setTextColor(ColorUtils.getColor(this, R.color.colorText))

      // Logs are requested for the driver's event type, then for the co-driver's when a co-driver
      // token exists. Only the co-driver call passes true as the final argument.
      EventLogUtils.requestLogs(this, false, prefs.driverEventType, false)

      if (prefs.coDriverToken.isNotEmpty()) {
        EventLogUtils.requestLogs(this, false, prefs.coDriverEventType, true)
      }

    } else if (result != null && result.statusCode == 200 && !result.isSuccess && result.error == 1) {
      // Posts DriverRefreshEvent, the same request onResume sends, after showing the message.
      if (loadingDialog?.isShowing == true) {
        loadingDialog?.dismiss()
      }
      val toast = Toast.makeText(this, getString(R.string.error_vehicle_not_available), Toast.LENGTH_LONG)
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
      }
      toast.show()
      EventBus.getDefault().post(DriverRefreshEvent())

    } else {

      val errorResult = event.errorResult
      if (errorResult != null && (errorResult.statusCode == 401) && (errorResult.error == 1)) {

        loadingDialog?.apply {
          if (isShowing) {
            dismiss()
          }
        }

        d_2.z0(this, getString(R.string.error_user_unauthorized))
        d_2.O(this, prefs)

      } else if (errorResult != null && (errorResult.statusCode == 404) && (errorResult.error == 1)) {

        loadingDialog?.apply {
          if (isShowing) {
            dismiss()
          }
        }

        d_2.z0(this, getString(R.string.error_user_id_not_found))
        d_2.O(this, prefs)

      } else if (errorResult != null && (errorResult.statusCode == 404) && (errorResult.error == 4)) {

        loadingDialog?.apply {
          if (isShowing) {
            dismiss()
          }
        }

        // Example: plate AB123 with company number 7 gives the format argument "AB123 (7) ".
        val message = String.format(getString(R.string.error_vehicle_data_not_found), "$plateNumber (${powerUnitNumber}) ")

        val builder = AlertDialogBuilder(this).also {
          it.setTitle(getString(R.string.button_sign_out_message))
          it.setMessage(message)
          // DialogCancelListener(26) handles the only button, Close.
          it.setNegativeButton(R.string.button_close, DialogCancelListener(26))
        }
        builder.create().show()

      } else if (errorResult != null && errorResult.error == -1) {

        loadingDialog?.apply {
          if (isShowing) {
            dismiss()
          }
        }

        val toast = Toast.makeText(this, getString(R.string.error_fail_to_load_data), Toast.LENGTH_LONG)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        }
        toast.show()

      } else {

        loadingDialog?.apply {
          if (isShowing) {
            dismiss()
          }
        }

        val toast = Toast.makeText(this, getString(R.string.error_server_error), Toast.LENGTH_LONG)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        }
        toast.show()
      }
    }
  }

  /**
   * Runs on the main thread. It dismisses any dialog, makes sure Realm is open, runs c_2.e and
   * resets counters, then posts a SetPushNotificationsBody for the active user. The nested finally
   * blocks make sure the logs pass is attempted and the screen always moves on: to
   * UpdateCurrentDutyStatusActivity with FIRST_USE when event.isActive is false, and to
   * MainActivity otherwise.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: StateFlags) {

    if (loadingDialog?.isShowing == true) {
      loadingDialog?.dismiss()
    }

    try {
      // Reopened here because this handler can run after realmDB was closed. The same initRealm
      // fallback as in onCreate applies.
      if (realmDB.isClosed) {
        try {
          realmDB = Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
          when (MyApplication.defaultStatus) {
            else -> {
              EldUtils.initRealm(this)
              realmDB = Realm.getDefaultInstance()
            }
          }
        }
      }

      if (!realmDB.isClosed) {
        c_2.e(this, realmDB)
        EventLogUtils.resetCounters(this, realmDB)
      }

      // The co-driver's credentials are used only when a co-driver token and id exist and the
      // co-driver view is active; every other case uses the driver's. The four remaining-alert
      // values go in A, C, D, B order.
      val body = if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty()) {
        if (prefs.isDriverViewPerspective) {
          SetPushNotificationsBody(prefs.driverToken,
              prefs.driverUserId,
              EventLogUtils.getAlertRemainingA(this),
              EventLogUtils.getAlertRemainingC(this),
              EventLogUtils.getAlertRemainingD(this),
              EventLogUtils.getAlertRemainingB(this))
        } else {
          SetPushNotificationsBody(prefs.coDriverToken,
              prefs.coDriverUserId,
              EventLogUtils.getAlertRemainingA(this),
              EventLogUtils.getAlertRemainingC(this),
              EventLogUtils.getAlertRemainingD(this),
              EventLogUtils.getAlertRemainingB(this))
        }
      } else {
        SetPushNotificationsBody(prefs.driverToken,
            prefs.driverUserId,
            EventLogUtils.getAlertRemainingA(this),
            EventLogUtils.getAlertRemainingC(this),
            EventLogUtils.getAlertRemainingD(this),
            EventLogUtils.getAlertRemainingB(this))
      }
      // An exception anywhere above skips the rest of this block and goes straight to the finally
      // block.
      EventBus.getDefault().post(body)

    } catch (e: Exception) {

    } finally {

      try {
        if (!realmDB.isClosed) {

          // Logs of the active user are sorted oldest first, so logs[size - 1] below is the latest
          // by date.
          val logs = if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty()) {
            if (prefs.isDriverViewPerspective) {
              realmDB.where(LogBase::class.java).also {
                it.equalTo("userId", prefs.driverUserId)
              }.findAll().sort("date", Sort.ASCENDING)
            } else {
              realmDB.where(LogBase::class.java).also {
                it.equalTo("userId", prefs.coDriverUserId)
              }.findAll().sort("date", Sort.ASCENDING)
            }
          } else {
            realmDB.where(LogBase::class.java).also {
              it.equalTo("userId", prefs.driverUserId)
            }.findAll().sort("date", Sort.ASCENDING)
          }

          // Nothing is applied when the user has no logs. Recent events are collected only with a
          // selected vehicle and when the driver is ELD compliant or the vehicle allows
          // malfunctions. Stale events are cleared only when isWrongPhoneTime is false.
          if (logs.size > 0) {
            c_2.d(this@VehiclesActivity, realmDB, logs)

            if (prefs.currentVehicleId != 0L) {

              if (prefs.isDriverEldCompliant || prefs.isCurrentVehicleAllowedMalfunction) {

                val eventsToBeApplied = EventLogUtils.findRecentEventsList(this@VehiclesActivity, realmDB)

                val lastLog = logs[logs.size - 1]
                EventLogUtils.collectEventModels(realmDB, this@VehiclesActivity, lastLog, eventsToBeApplied)

                if (!prefs.isWrongPhoneTime) {
                  EventLogUtils.clearStaleEvents(this@VehiclesActivity, realmDB)
                }
              }
            }
          }
        }
      } catch (e: Exception) {

      } finally {
        // Kept in the innermost finally so navigation happens even if the Realm work throws.
        if (!event.isActive) {
          val intent = Intent(this@VehiclesActivity, UpdateCurrentDutyStatusActivity::class.java)
          intent.putExtra("com.braneto.gooddeal.gps.FIRST_USE", true)
          startActivity(intent)
        } else {
          startActivity(Intent(this@VehiclesActivity, MainActivity::class.java))
        }
      }
    }
  }

  /**
   * Declared sticky, so an event posted before this subscriber registered is still delivered. A
   * dialog is shown for each non-empty change set, so both may appear. The sticky event is then
   * removed so it is not delivered again.
   */
  @Subscribe(sticky = true)
  fun onEvent(event: AccountChangedEvent) {

    if (prefs.driverAccountChangesMadeByFleet.isNotEmpty()) {
      val newFragment = AccountChangesDialogFragment()

      val args = Bundle()
      // true is passed for the driver's changes, and false below for the co-driver's.
      args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
      newFragment.arguments = args

      newFragment.show(supportFragmentManager, "Changed account")
    }

    if (prefs.coDriverAccountChangesMadeByFleet.isNotEmpty()) {
      val newFragment = AccountChangesDialogFragment()

      val args = Bundle()
      args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
      newFragment.arguments = args

      newFragment.show(supportFragmentManager, "Changed account")
    }

    EventBus.getDefault().removeStickyEvent(event)
  }

  /**
   * On success it runs ClearLogsTransaction(4) in a Realm transaction, hides the selected block
   * and opens MainActivity. Otherwise errorResult is mapped to a message.
   */
  @Subscribe
  fun onEvent(event: ReleaseVehicleFinishedEvent) {
    val result = event.result
    if (result != null && result.isSuccess) {

      // The released vehicle's unassigned events and users go (ClearLogsTransaction(4)); the logs stay.
      realmDB.executeTransaction(ClearLogsTransaction(4))

      binding.selectedItemLayout.visibility = View.GONE
      binding.currentVehiclePlate.visibility = View.GONE

      startActivity(Intent(this@VehiclesActivity, MainActivity::class.java))

    } else {

      val errorResult = event.errorResult
      // 404 with error 2 and any unmatched failure both show error_vehicle_not_released. Error -1
      // shows the try-again message instead.
      if (errorResult != null && (errorResult.statusCode == 401) && (errorResult.error == 1)) {
        d_2.z0(this, getString(R.string.error_user_unauthorized))
        d_2.O(this, prefs)

      } else if (errorResult != null && (errorResult.statusCode == 404) && (errorResult.error == 1)) {
        d_2.z0(this, getString(R.string.error_user_id_not_found))
        d_2.O(this, prefs)

      } else if (errorResult != null && (errorResult.statusCode == 404) && (errorResult.error == 2)) {

        val toast = Toast.makeText(this, getString(R.string.error_vehicle_not_released), Toast.LENGTH_LONG)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        }
        toast.show()

      } else if (errorResult != null && errorResult.error == -1) {

        val toast = Toast.makeText(this, getString(R.string.error_vehicle_not_released_try_again), Toast.LENGTH_LONG)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        }
        toast.show()

      } else {

        val toast = Toast.makeText(this, getString(R.string.error_vehicle_not_released), Toast.LENGTH_LONG)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        }
        toast.show()

      }
    }
  }

  companion object {
    const val DEFAULT_STATE: Int = 0
  }
}
