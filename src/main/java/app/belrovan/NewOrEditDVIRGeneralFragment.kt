/*
 * Fills in the general part of a DVIR form and keeps the host NewOrEditDVIRActivity in step with
 * it. onCreate opens a Realm and reads LOG_ID and DVIR_ID from the arguments. onViewCreated then
 * takes trip type, time, carrier, mechanic name and mileage either from defaults for a new report
 * or from a stored Dvir, shows them, copies them into the activity and only then attaches change
 * listeners. onTimeSet rebuilds dvirTime on the log's date and forwards it, and onDestroy closes
 * the Realm.
 */
package app.belrovan

import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.eld.util.EldUtils
import app.event.Dvir
import app.event.LogBase
import app.registration.net.RealmHelper
import app.ui.listeners.ClickDispatcher
import app.ui.listeners.RadioCheckListener
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity
import com.bumptech.glide.d_2
import databinding.NewOrEditDvirGeneralBinding
import io.realm.Realm
import io.realm.RealmList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class NewOrEditDVIRGeneralFragment : Fragment(), TimePickerDialog.OnTimeSetListener {

    /**
     * Set in onAttach from the host activity, and cast to NewOrEditDVIRActivity at each use, so a
     * host of another type fails with ClassCastException.
     */
    internal var activity: EditDvirGeneralInfoListener? = null
    private var prefs: DriverSettingsStore? = null
    internal var tripType: Int = 0
    /**
     * Epoch milliseconds: now for a new report, the stored value when editing, or the value
     * rebuilt in onTimeSet.
     */
    internal var dvirTime: Long = 0
    internal var carrierName: String? = null
    internal var mechanicName: String? = null
    internal var mileage: Long = 0
    private lateinit var realmDB: Realm
    private var logId: Long = 0
    private var dvirId: Long = 0
    internal var logDate: Long = 0
    internal var logTimeZone: String? = null
    internal var timeEdited: Boolean = false
    internal var latitude: String = "M"
    internal var longitude: String = "M"
    private lateinit var appCompatActivity: AppCompatActivity
    /**
     * Holds views only between onCreateView and onDestroyView.
     */
    private var binding: NewOrEditDvirGeneralBinding? = null


    /**
     * Lifecycle callbacks
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.new_or_edit_dvir_general, container, false)
        binding = NewOrEditDvirGeneralBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onTimeSet reads binding with !!, so it must run while the view exists.
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        realmDB.close()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding!!
        // Relies on onCreate having set realmDB, prefs, logId and dvirId. A log found by logId
        // supplies the date and time zone used for display and in onTimeSet.
        val log = RealmHelper.findById(logId,
            realmDB.where(LogBase::class.java),
            "idLog") as LogBase?
        if (log != null) {
            logDate = log.date
            logTimeZone = log.timeZoneOrCentral
        }

        // A NEW_DVIR argument set to true starts a fresh report from the current time, the stored
        // carrier name and the odometer. Otherwise the fields come from a saved Dvir.
        if (arguments != null && requireArguments().getBoolean("com.braneto.gooddeal.gps.NEW_DVIR")) {
            dvirTime = System.currentTimeMillis()
            carrierName = prefs!!.sharedPreferences.getString("carrier_name", "") ?: ""
            // The current location is used only when the log's date string equals the current time
            // formatted as "E, MMM d" in the log's zone. Otherwise the field stays empty.
            mechanicName = if (log != null && log.dateStringOrEmpty ==
                RealmHelper.formatLogDate(
                    log, log.timeZoneOrCentral,
                    System.currentTimeMillis(), "E, MMM d"
                )
            ) {
                prefs!!.getCurrentLocation()
            } else {
                ""
            }
            mileage = prefs!!.currentOdometer.toLong()
            // PRE_TRIP true gives trip type 0, and false or missing gives 1.
            tripType =
                if (requireArguments().getBoolean("com.braneto.gooddeal.gps.PRE_TRIP")) 0 else 1
        } else {
            // When d_2.L is true for the activity, the report is found by dvirId alone. Otherwise
            // the POSITION_DVIR index into the log's list is tried first.
            val dvir = if (d_2.L(getActivity())) {
                RealmHelper.findById(dvirId,
                    realmDB.where(Dvir::class.java),
                    "dvirId") as Dvir?
            } else {
                var dvirList: RealmList<Dvir?>? = RealmList()
                if (log != null) dvirList = log.dvirListOrNew as RealmList<Dvir?>
                val index = if (arguments != null)
                    requireNotNull<Bundle>(arguments).getInt("com.braneto.gooddeal.gps.POSITION_DVIR", 0)
                else
                    0
                // Falls back to the dvirId lookup when the list is empty or the index is out of
                // range, for example index 2 in a list of two.
                if (dvirList != null && dvirList.size > 0 && index < dvirList.size) {
                    dvirList[index]
                } else {
                    RealmHelper.findById(dvirId,
                        realmDB.where(Dvir::class.java),
                        "dvirId") as Dvir?
                }
            }
            if (dvir != null) {
                tripType = dvir.tripType
                dvirTime = dvir.dvirTime
                carrierName = dvir.carrierName
                mechanicName = dvir.mechanicName
                latitude = dvir.latitude
                longitude = dvir.longitude
                mileage = dvir.mileage
            }
        }

        // The co-driver's units apply only when the co-driver token and user id are non-empty and the view
        // is not the driver's perspective.
        val distanceUnit = if (prefs!!.getCoDriverToken().length > 0 &&
            prefs!!.getCoDriverUserId().length > 0 &&
            !prefs!!.isDriverViewPerspective()
        ) {
            prefs!!.getCoDriverLogOdometerUnits()
        } else {
            prefs!!.getDriverLogOdometerUnits()
        }
        // Unit 1 shows miles: the value is scaled by the kilometre-to-mile factor and rounded, so
        // 100 becomes Math.round(62.137119) = 62. Any other unit keeps the value unchanged and
        // shows a km hint.
        if (distanceUnit == 1) {
            mileage = Math.round(mileage * 0.62137119)
            val distanceHint = String.format(
                this.getString(R.string.enter_current_mileage),
                this.getString(R.string.mi_unit)
            )
            b.mileageEdit.hint = distanceHint
        } else {
            val distanceHint = String.format(
                this.getString(R.string.enter_current_mileage),
                this.getString(R.string.km_unit)
            )
            b.mileageEdit.hint = distanceHint
        }

        // Types other than 0 and 1 leave both radio buttons unchecked.
        if (tripType == 0) {
            b.preTripButton.isChecked = true
        } else if (tripType == 1) {
            b.postTripButton.isChecked = true
        }
        if (activity != null) {
            (activity as NewOrEditDVIRActivity).formType = tripType
        }

        // Uses the log's zone, or Central Standard Time when no log was found.
        val timeFormatted = TimeZoneUtils.formatDate(
            dvirTime, "hh:mm a",
            logTimeZone ?: "Central Standard Time"
        )
        b.timeEdit.setText(timeFormatted)
        b.timeEdit.setSelection(RealmHelper.getTextEndPosition(b.timeEdit))
        if (activity != null) {
            (activity as NewOrEditDVIRActivity).time = dvirTime
        }

        b.carrierNameEdit.setText(carrierName)
        if (activity != null) {
            (activity as NewOrEditDVIRActivity).carrierName = carrierName
        }

        b.mechanicNameEdit.setText(mechanicName)
        if (activity != null) {
            (activity as NewOrEditDVIRActivity).distanceUnit = longitude
            (activity as NewOrEditDVIRActivity).volumeUnit = latitude
            (activity as NewOrEditDVIRActivity).location = mechanicName ?: ""
        }
        // Zero leaves the field empty so its hint shows.
        if (mileage != 0L) {
            b.mileageEdit.setText(mileage.toString())
        }
        (activity!! as NewOrEditDVIRActivity).odometer = mileage

        // Listeners are attached only after all fields are filled, so the setText calls above do
        // not trigger the text watchers.
        b.tripTypeGroup.setOnCheckedChangeListener(
            RadioCheckListener(1, this)
        )
        b.carrierNameEdit.addTextChangedListener(
            DvirFieldWatcher(this, 0)
        )
        b.timeEdit.setOnClickListener(
            ClickDispatcher(9, this)
        )
        b.timeEdit.addTextChangedListener(
            DvirFieldWatcher(this, 1)
        )
        b.mechanicNameEdit.addTextChangedListener(
            DvirFieldWatcher(this, 2)
        )
        b.mileageEdit.addTextChangedListener(
            DvirFieldWatcher(this, 3)
        )
    }


    /**
     * Implementations
     */
    override fun onTimeSet(timePicker: TimePicker, hourOfDay: Int, minute: Int) {
        var time: Long
        timeEdited = true
        // Starts from logDate and overwrites only hour and minute, so the picked time keeps the
        // log's date. The text shown comes from the reading taken in the log's zone.
        val calendar = Calendar.getInstance()
        calendar.setTime(Date(logDate))
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        calendar.setTimeZone(
            TimeZone.getTimeZone(
                TimeZoneUtils.toJavaTimeZone(
                    logTimeZone
                )
            )
        )
        time = calendar.timeInMillis
        dvirTime = time
        var timeCharSequence =
            TimeZoneUtils.formatDate(time, "hh:mm a", logTimeZone ?: "Central Standard Time")
        binding!!.timeEdit.setText(timeCharSequence)
        calendar.setTimeZone(
            TimeZone.getTimeZone(
                TimeZoneUtils.toJavaTimeZone(
                    "UTC"
                )
            )
        )
        // dvirTime is then overwritten by a reading taken after the zone is switched to UTC, and
        // that second value is what the activity receives.
        time = calendar.timeInMillis
        dvirTime = time
        if (activity != null) {
            time = dvirTime
            (activity as NewOrEditDVIRActivity).time = time
        }
    }

    /**
     * The host activity must implement EditDvirGeneralInfoListener, or attaching fails with
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            activity = getActivity() as EditDvirGeneralInfoListener
        } catch (e: ClassCastException) {
            throw ClassCastException("NewOrEditDVIRGeneralFragment must implement EditFormCarrierInterface")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appCompatActivity = getActivity() as AppCompatActivity

        // If getDefaultInstance throws IllegalStateException, EldUtils.initRealm runs and the call
        // is retried once. A second failure propagates.
        this.realmDB = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            EldUtils.initRealm(appCompatActivity)
            Realm.getDefaultInstance()
        }

        prefs = DriverSettingsStore(appCompatActivity)
        // Without arguments, both ids stay 0.
        if (arguments != null) {
            logId = requireArguments().getLong("com.braneto.gooddeal.gps.LOG_ID")
            dvirId = requireArguments().getLong("com.braneto.gooddeal.gps.DVIR_ID")
        }
    }
}
