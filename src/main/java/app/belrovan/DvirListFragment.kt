/*
 * Shows the DVIR entries attached to one log as a stack of inflated rows and deletes them on
 * request. onCreate opens a Realm instance and reads the log id from the arguments. onStart
 * registers with EventBus, builds the rows through showDvirs and wires the floating button; onStop
 * unregisters and onDestroy closes the Realm. Each row's edit and menu buttons get listeners that
 * hold the row's entry and this fragment. onEvent reads the status and error codes of a
 * DeleteDVIREvent result and deletes the local record through an async Realm transaction, sends
 * the user to login, or records the id in a pending-deletion set.
 */
package app.belrovan

import app.belrovan.DeleteDvirCallbacks as DvirDeleteResultCallback
import androidx.fragment.app.Fragment as BaseFragment
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.eld.util.EldUtils
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.DispatchActivity
import com.bumptech.glide.d_2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.dialogs2.TimeZoneUtils
import app.logs.EventLogUtils as CoDriverPrefsUtils
import app.binding.CardHeaderBinding
import app.driver.DriverSettingsStore as DriverStore
import app.event.LogBase
import app.event.Vehicle
import app.event2.DeleteDVIREvent
import app.ui.listeners.ClickDispatcher
import app.dialogs.ClickHandler
import io.realm.Realm
import io.realm.RealmObject
import java.util.regex.Pattern
import kotlin.math.roundToInt

class DvirListFragment : BaseFragment() {

    /**
     * If this dialog is showing, it is dismissed before a failed delete's toast and before
     * redirecting to login.
     */
    var alertDialog: AlertDialog? = null
    var binding: CardHeaderBinding? = null
    /**
     * Holds the log that showDvirs last found for logId; it is null when no log has that id.
     */
    var log: LogBase? = null
    /**
     * Stays 0 when the fragment has no arguments, so showDvirs then looks up idLog 0.
     */
    var logId: Long = 0
    lateinit var appCompatActivity: AppCompatActivity
    /**
     * Opened in onCreate and closed in onDestroy; the Realm objects that showDvirs reads can only
     * be used while it is open.
     */
    lateinit var realmDB: Realm
    lateinit var prefs: DriverStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host is cast without a check, so the fragment must be attached to an
        // AppCompatActivity by the time onCreate runs.
        appCompatActivity = activity as AppCompatActivity

        // getDefaultInstance throws IllegalStateException when Realm has no default setup;
        // EldUtils.initRealm is then called and the lookup tried once more, and a second failure
        // is not caught.
        realmDB = try {
            Realm.getDefaultInstance()
        } catch (ignored: IllegalStateException) {
            EldUtils.initRealm(appCompatActivity)
            Realm.getDefaultInstance()
        }

        prefs = DriverStore(appCompatActivity)
        if (arguments != null) {
            logId = requireArguments().getLong("com.braneto.gooddeal.gps.LOG_ID")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_dvir_log, container, false)
        // The binding exists only between onCreateView and onDestroyView; the !! uses in onStart
        // and showDvirs rely on running inside that window.
        this.binding = CardHeaderBinding.bind(v)
        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        realmDB.close()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view tree be collected while the fragment itself may
        // outlive its views.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // Registering here pairs with unregistering in onStop, so DeleteDVIREvent is only handled
        // while the fragment is started.
        EventBus.getDefault().register(this)
        // Rows are rebuilt on every start, so changes made on other screens show when the user
        // returns.
        showDvirs()
        // iconView is cast to a floating action button, and its click goes to a ClickDispatcher
        // built with code 6 and this fragment.
        val fab = binding!!.iconView as FloatingActionButton?
        fab!!.setOnClickListener(ClickDispatcher(6, this))
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Runs the delete in a background Realm transaction and passes forced straight into
     * DeleteDvirTransaction; one DvirDeleteResultCallback instance is the success handler and a
     * second is the error handler.
     */
    fun deleteDvir(dvirId: Long, forced: Boolean) {
        try {
            realmDB.executeTransactionAsync(
                DeleteDvirTransaction(
                    forced,
                    dvirId,
                    this
                ),
                DvirDeleteResultCallback(this),
                DvirDeleteResultCallback(this)
            )
        } catch (th: Exception) {
            // This catch only sees exceptions thrown while the async transaction is being started;
            // errors inside the transaction go to the error callback.
            if (alertDialog != null && alertDialog!!.isShowing) {
                alertDialog!!.dismiss()
            }
            val toast = Toast.makeText(
                appCompatActivity,
                getString(R.string.error_fail_to_delete_dvir),
                Toast.LENGTH_LONG
            )
            // Gravity is set only below Android 11, where it still affects text toasts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        }
    }

    /**
     * Looks up the log again by logId and rebuilds the list container from its dvirListOrNew
     * entries; if the log or the list is missing, it returns and leaves the current views as they
     * are.
     */
    fun showDvirs() {
        log = realmDB.where(LogBase::class.java).equalTo("idLog", logId).findFirst()

        if (log == null || log!!.dvirListOrNew == null) {
            return
        }

        if (log!!.dvirListOrNew.isEmpty()) {
            // An empty list shows the caption filled with the DATE argument, or an empty string
            // when there are no arguments, and hides the container.
            binding!!.captionView!!.visibility = View.VISIBLE

            val date = if (arguments != null) requireArguments().getString("com.braneto.gooddeal.gps.DATE") else ""
            binding!!.captionView!!.text = String.format(this.getString(R.string.no_dvir_for), date)
            (binding!!.dividerView as LinearLayout?)!!.visibility = View.GONE

        } else {
            binding!!.captionView!!.visibility = View.GONE
            (binding!!.dividerView as LinearLayout?)!!.visibility = View.VISIBLE
            (binding!!.dividerView as LinearLayout?)!!.removeAllViews()
            if (log!!.dvirListOrNew != null) {
                val size = log!!.dvirListOrNew.size
                // i is the position in the full list, so skipped entries still count and each
                // row's edit listener gets the entry's real index.
                for (i in 0 until size) {
                    val dvir = log!!.dvirListOrNew[i]
                    // Null entries get no row, and neither do Realm objects that are no longer
                    // valid, such as deleted ones.
                    if (dvir != null && RealmObject.isValid(dvir)) {
                        val inflater =
                            (appCompatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                        // Inflating with the container as parent but attachToRoot false gives the
                        // row the container's layout params; the row is added once it has been
                        // filled in.
                        val dvirView = inflater.inflate(
                            R.layout.item_dvir_log,
                            binding!!.dividerView as LinearLayout?,
                            false
                        ) as LinearLayout


                        val dvirType = dvirView.findViewById(R.id.dvirTypeTextView) as TextView
                        // Type 0 is shown as pre-trip, and any other value is shown as post-trip.
                        if (dvir.type == 0) {
                            dvirType.text = getString(R.string.list_item_pre_trip_dvir)
                        } else {
                            dvirType.text = getString(R.string.list_item_post_trip_dvir)
                        }
                        val startTime = dvirView.findViewById(R.id.startTimeTextView) as TextView
                        startTime.text =
                            TimeZoneUtils.formatTime12h(dvir.time, log!!.timeZone)
                        (dvirView.findViewById(R.id.logNoteTextView) as TextView).text =
                            dvir.textLocation
                        val vehicleInfo =
                            dvirView.findViewById(R.id.vehicleInfoTextView) as TextView
                        val noDefects =
                            dvirView.findViewById(R.id.noDefectsTextView) as TextView
                        val driverDefects =
                            dvirView.findViewById(R.id.driverDefectsTextView) as TextView
                        // The vehicle is queried by dvir.vehicleId for each row; a missing vehicle
                        // shows the no string, and a null unit number shows as empty.
                        val vehicle =
                            realmDB.where(Vehicle::class.java).equalTo("idVehicle", dvir.vehicleId)
                                .findFirst()
                        if (vehicle != null) {
                            vehicleInfo.text = String.format(
                                this.getString(R.string.s_s),
                                getString(R.string.unit_no),
                                if (vehicle.unitNumber == null) "" else vehicle.unitNumber
                            )
                        } else {
                            vehicleInfo.text = String.format(
                                this.getString(R.string.s_s),
                                getString(R.string.unit_no),
                                getString(R.string.no)
                            )
                        }
                        // Null and empty defect lists are treated the same way. Each defect's name
                        // (diagnosticCode) goes on its own line and keeps a trailing newline.
                        if (dvir.vehicleDefects != null && !dvir.vehicleDefects.isEmpty()) {
                            noDefects.visibility = View.GONE
                            driverDefects.visibility = View.VISIBLE
                            for (defect in dvir.vehicleDefects) {
                                driverDefects.append(defect.readDiagnosticCode() + "\n")
                            }
                        } else {
                            noDefects.visibility = View.VISIBLE
                            driverDefects.visibility = View.GONE
                        }
                        val odometerInfo =
                            dvirView.findViewById(R.id.odometerTextView) as TextView
                        // Only a setting of 1 converts the value; any other setting prints the
                        // stored odometer unchanged with the km label. For example, 150 ×
                        // 0.62137119 = 93.2, which rounds to 93.
                        if (prefs.driverLogOdometerUnits == 1) {
                            // km to miles
                            odometerInfo.text = String.format(
                                this.getString(R.string.s_s),
                                (dvir.odometer.toDouble() * 0.62137119).roundToInt().toString(),
                                getString(R.string.mile_in_hours)
                            )
                        } else {
                            odometerInfo.text = String.format(
                                this.getString(R.string.s_s),
                                dvir.odometer.toString(),
                                getString(R.string.km_in_hours)
                            )
                        }
                        val trailerInfo =
                            dvirView.findViewById(R.id.trailerInfoTextView) as TextView
                        val noMechanicDefects =
                            dvirView.findViewById(R.id.noMechanicDefectsTextView) as TextView
                        val mechanicDefects =
                            dvirView.findViewById(R.id.mechanicDefectsTextView) as TextView
                        // append adds to the text the view already has; each row is freshly
                        // inflated, so its trailer text is written only once.
                        if (dvir.trailers.isEmpty()) {
                            trailerInfo.append(
                                this.getString(R.string.trailer_number) + this.getString(
                                    R.string.no
                                )
                            )
                        } else {
                            val text = StringBuilder()
                            text.append(this.getString(R.string.trailer_number))
                            val trailers = dvir.trailers
                            val pojectionOperator =
                                Pattern.compile(" ")
                            // Each single space becomes a comma and a space, so trailers "12 34"
                            // become "12, 34"; two spaces in a row give two commas.
                            val userList = pojectionOperator.matcher(trailers).replaceAll(", ")
                            text.append(userList)
                            trailerInfo.append(text.toString())
                        }
                        // Trailer defects follow the same null-or-empty rule as vehicle defects
                        // and are also listed one diagnostic code per line.
                        if (dvir.trailersDefects != null && !dvir.trailersDefects.isEmpty()) {
                            noMechanicDefects.visibility = View.GONE
                            mechanicDefects.visibility = View.VISIBLE
                            for (mechanicDefect in dvir.trailersDefects) {
                                mechanicDefects.append(mechanicDefect.readDiagnosticCode() + "\n")
                            }
                        } else {
                            noMechanicDefects.visibility = View.VISIBLE
                            mechanicDefects.visibility = View.GONE
                        }
                        val statusDvir = dvirView.findViewById(R.id.statusTextView) as TextView
                        // The checks run in order. A defects-corrected mark wins over a need-not-be-corrected
                        // one, then any listed defect gives the red-on-teal warning, and otherwise
                        // the row shows not_repaired.
                        if (dvir.isDefectsCorrected) {
                            statusDvir.text = getString(R.string.dvir_no_defects_driver)
                        } else if (dvir.isDefectsNeedNotBeCorrected) {
                            statusDvir.text = getString(R.string.dvir_no_defects_mechanic)
                        } else if (dvir.vehicleDefects.size > 0 || dvir.trailersDefects.size > 0) {
                            // Only this branch sets the label colors; the other branches keep the
                            // colors from the layout.
                            statusDvir.text = getString(R.string.dvir_defects_may_not_be)
                            statusDvir.setTextColor(
                                ContextCompat.getColor(
                                    activity as AppCompatActivity, R.color.red
                                )
                            )
                            statusDvir.setBackgroundColor(
                                ContextCompat.getColor(
                                    activity as AppCompatActivity, R.color.teal
                                )
                            )
                        } else {
                            statusDvir.text = getString(R.string.not_repaired)
                        }
                        val driverSignLabel =
                            dvirView.findViewById(R.id.driverSignTextView) as TextView
                        // A driver signature counts as present when it is non-null and non-empty;
                        // a present one gets the green left icon and a missing one the red icon.
                        if (dvir.signatureDriver != null && dvir.signatureDriver.length != 0) {
                            driverSignLabel.setCompoundDrawablesWithIntrinsicBounds(
                                ResourcesCompat.getDrawable(
                                    this.getResources(),
                                    R.drawable.ic_hansa_green,
                                    null
                                ), null, null, null
                            )
                        } else {
                            driverSignLabel.setCompoundDrawablesWithIntrinsicBounds(
                                ResourcesCompat.getDrawable(
                                    this.getResources(),
                                    R.drawable.ic_hansa_red,
                                    null
                                ), null, null, null
                            )
                        }
                        val mechanicSignLabel =
                            dvirView.findViewById(R.id.mechanicSignTextView) as TextView
                        // The mechanic signature uses the same presence rule and the same icons as
                        // the driver's.
                        if (dvir.signatureMechanic != null && !dvir.signatureMechanic.isEmpty()) {
                            mechanicSignLabel.setCompoundDrawablesWithIntrinsicBounds(
                                ResourcesCompat.getDrawable(
                                    this.getResources(),
                                    R.drawable.ic_hansa_green,
                                    null
                                ), null, null, null
                            )
                        } else {
                            mechanicSignLabel.setCompoundDrawablesWithIntrinsicBounds(
                                ResourcesCompat.getDrawable(
                                    this.getResources(),
                                    R.drawable.ic_hansa_red,
                                    null
                                ), null, null, null
                            )
                        }
                        val deleteBtn =
                            dvirView.findViewById(R.id.menuIconImageButton) as ImageButton
                        val editDvirBtn =
                            dvirView.findViewById(R.id.editButton) as ImageButton

                        // The edit listener receives the entry, this fragment and the entry's list
                        // index i.
                        editDvirBtn.setOnClickListener(
                            OpenDvirClickListener(
                                dvir,
                                this,
                                i
                            )
                        )
                        // The menu button's listener receives the entry, code 1 and this fragment.
                        deleteBtn.setOnClickListener(ClickHandler(dvir, 1, this))

                        (binding!!.dividerView as LinearLayout?)!!.addView(dvirView)
                    }
                }
            }
        }
    }

    /**
     * Dismisses any open dialog and passes the unauthorized message to d_2.z0. When both the
     * co-driver and driver tokens are non-empty and the driver view perspective is off, it resets
     * the co-driver prefs, opens DispatchActivity and returns before d_2.N; in every other case
     * only d_2.N runs.
     */
    fun redirectToLogin() {
        if (alertDialog != null && alertDialog!!.isShowing) {
            alertDialog!!.dismiss()
        }
        d_2.z0(appCompatActivity, getString(R.string.error_user_unauthorized))
        if (prefs.coDriverToken.length > 0 && prefs.driverToken.length > 0 && !prefs.isDriverViewPerspective) {
            CoDriverPrefsUtils.resetCoDriverPrefs(appCompatActivity)
            startActivity(Intent(appCompatActivity, DispatchActivity::class.java))
            return
        }
        d_2.N(appCompatActivity)
    }

    @Subscribe
    fun onEvent(event: DeleteDVIREvent) {
        val dvirID = event.dvirId
        val result = event.result
        if (result != null && result.isSuccess) {
            deleteDvir(dvirID, false)
        } else if (result != null && result.statusCode == 401 && result.error == 1) {
            redirectToLogin()
        } else if (result != null && result.statusCode == 404 && result.error == 1) {
            redirectToLogin()
        } else if (result != null && result.statusCode == 404 && result.error == 2) {
            deleteDvir(dvirID, false)
        } else if (result != null && result.error == -1) {
            val toast = Toast.makeText(
                appCompatActivity,
                getString(R.string.error_fail_to_delete_dvir),
                Toast.LENGTH_LONG
            )
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
            // The id is added as a string, and the whole set is written back under the
            // un_deleted_dvirs key.
            var times = prefs.unDeletedDvirs
            times.add(dvirID.toString())

            prefs.putStringSet("un_deleted_dvirs", times)
        } else {
            deleteDvir(dvirID, false)
        }
    }
}
