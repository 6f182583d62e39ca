/*
 * Shows and edits the vehicle, trailers and defect parts of a DVIR form, with vehicles read from
 * Realm and the host activity kept in step. onAttach stores the host as listener, onCreate opens
 * Realm and reads the DVIR and log ids, and onViewCreated fills the spinner, the trailers field
 * and six parallel defect lists. A new DVIR takes its vehicle and trailers from a log, while an
 * existing one takes them from a Dvir record. Defect picks come back through onActivityResult, and
 * text edits are copied into the activity's notes. onDestroyView drops the binding and onDestroy
 * closes Realm.
 */
package app.belrovan

import androidx.appcompat.app.AppCompatActivity as BaseActivity
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.databinding.CommentBinding
import app.solretix.ItemArrayAdapter
import app.eld.util.EldUtils
import app.event.Dvir
import app.event.Vehicle
import app.registration.net.RealmHelper
import app.ui.listeners.SpinnerSelectionListener
import com.braneto.gooddealgps.MyApplication
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity
import com.braneto.gooddealgps.ui.activities.TrailerDefectsActivity as NewOrEditDVIRTrailerDefectsActivity
import com.braneto.gooddealgps.ui.activities.VehicleDefectsActivity as NewOrEditDVIRVehicleDefectsActivity
import com.bumptech.glide.d_2
import io.realm.Realm

/**
 * Each use of listener casts it to NewOrEditDVIRActivity, so a non-null listener must be that
 * activity type or the cast throws.
 */
class DefectsFragment() : Fragment() {
    /**
     * Set in onAttach to the host activity and used only to push the vehicle id, notes and defect
     * lists to it.
     */
    var listener: BaseActivity? = null
    /**
     * Stays 0 on the new-DVIR path and is set from the Dvir when an existing DVIR is edited.
     */
    var selectedVehicleId: Long = 0
    /**
     * Opened in onCreate and closed in onDestroy, so onViewCreated's queries run while it is open.
     */
    private lateinit var realm: Realm
    /**
     * Both ids are read from the arguments in onCreate and stay 0 when there are none.
     */
    private var dvirId: Long = 0
    private var logId: Long = 0
    /**
     * Latest trailers text; every change is also copied into the activity's notes, with null sent
     * as "".
     */
    var trailers: String? = null
    private lateinit var activity: AppCompatActivity
    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! in this class assumes
     * that window.
     */
    var binding: CommentBinding? = null
    /**
     * Spinner items; cleared and rebuilt on each onViewCreated.
     */
    val vehicles: ArrayList<Vehicle> = ArrayList()
    /**
     * Types, names and comments run in parallel, so index i of the three lists is one defect. They
     * are nullable because Bundle and Intent getters return null for a missing key.
     */
    var vehicleDefectTypes: java.util.ArrayList<Int>? = java.util.ArrayList()
    var vehicleDefectNames: java.util.ArrayList<String>? = java.util.ArrayList()
    var vehicleDefectComments: java.util.ArrayList<String>? = java.util.ArrayList()
    var trailerDefectTypes: java.util.ArrayList<Int>? = java.util.ArrayList()
    var trailerDefectNames: java.util.ArrayList<String>? = java.util.ArrayList()
    var trailerDefectComments: java.util.ArrayList<String>? = java.util.ArrayList()

    /**
     * Opens the trailer picker when trailer is true and the vehicle picker otherwise. Both vehicle
     * and trailer lists go in the Intent, and the request code tells onActivityResult which set to
     * replace.
     */
    private inner class DefectsClickListener(private val trailer: Boolean) : View.OnClickListener {
        override fun onClick(view: View?) {
            view?.let {
                val intent: Intent = if (trailer) {
                    Intent(activity as AppCompatActivity, NewOrEditDVIRTrailerDefectsActivity::class.java)
                } else {
                    Intent(activity as AppCompatActivity, NewOrEditDVIRVehicleDefectsActivity::class.java)
                }
                // When the types list is null, for example after a result without that extra, the
                // three vehicle extras are left out.
                if (vehicleDefectTypes != null) {
                    intent.putStringArrayListExtra("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_NAMES", vehicleDefectNames)
                    intent.putIntegerArrayListExtra("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_TYPES", vehicleDefectTypes)
                    intent.putStringArrayListExtra("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_COMMENT", vehicleDefectComments)
                }
                if (trailerDefectTypes != null) {
                    intent.putStringArrayListExtra("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_NAMES", trailerDefectNames)
                    intent.putIntegerArrayListExtra("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_TYPES", trailerDefectTypes)
                    intent.putStringArrayListExtra("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_COMMENT", trailerDefectComments)
                }
                // request code 1: vehicle defects, 2: trailer defects
                startActivityForResult(intent, if (trailer) 2 else 1)
            }
        }
    }

    /**
     * On every text change the full field text is copied into trailers and the activity's notes;
     * the other two callbacks do nothing.
     */
    private inner class TextChangeListener() : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            trailers = s?.toString()
            if (listener != null) (listener as NewOrEditDVIRActivity).notes = trailers ?: ""
        }
    }

    /**
     * Copies the field text on gaining focus only; losing focus changes nothing.
     */
    private inner class DispatchingFocusListener() : OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus) {
                trailers = binding!!.trailersInput.text?.toString()
                if (listener != null) (listener as NewOrEditDVIRActivity).notes = trailers ?: ""
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is built on the inflated root, so the root returned is that same view.
        val rootView = inflater.inflate(R.layout.fragment_new_dvir_vehicle, container, false)
        binding = CommentBinding.bind(rootView)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // The binding is valid only while the view exists; the Realm opened in onCreate is closed
        // in onDestroy.
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the getDefaultInstance call in onCreate.
        realm.close()
    }

    /**
     * Uses the same keys as the Intent extras; onViewCreated reads them back when the fragment is
     * recreated. Null lists are stored as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putIntegerArrayList("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_TYPES", vehicleDefectTypes)
        outState.putStringArrayList("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_NAMES", vehicleDefectNames)
        outState.putStringArrayList("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_COMMENT", vehicleDefectComments)
        outState.putIntegerArrayList("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_TYPES", trailerDefectTypes)
        outState.putStringArrayList("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_NAMES", trailerDefectNames)
        outState.putStringArrayList("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_COMMENT", trailerDefectComments)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Cleared first because onViewCreated can run again on the same instance when its view is
        // recreated.
        vehicles.clear()
        // Vehicle
        val realmResults = realm.where(Vehicle::class.java).findAll()
        val dataSize = realmResults.size
        // With stored vehicles, a blank vehicle with id 0 is appended at the end, so 3 stored
        // vehicles give 4 items with the blank at index 3. With none, the list stays empty and
        // d_2.x0 is called with the main layout and the add-a-vehicle-first string.
        if (dataSize > 0) {
            for (vehicle in realmResults) vehicles.add(vehicle)
            // empty entry at the end of the list
            val emptyVehicle = Vehicle()
            emptyVehicle.idVehicle = 0
            emptyVehicle.plateNumber = ""
            vehicles.add(emptyVehicle)
        } else {
            d_2.x0(activity, binding!!.layoutMain, getString(R.string.to_add_dvir_add_vehicle_first))
        }
        val vehicleAdapter = ItemArrayAdapter(activity, vehicles, 1)
        binding!!.vehicleSpinner.adapter = vehicleAdapter
        // Index 0 is the first stored vehicle; the loops below may move the selection.
        binding!!.vehicleSpinner.setSelection(0)

        // log
        val log = d_2.g0(logId, realm)

        // DVIR
        if (arguments == null || requireArguments().getBoolean("com.braneto.gooddeal.gps.NEW_DVIR")) {
            // New DVIR
            if (log != null) {
                // Reached in new-DVIR mode, that is with no arguments or the NEW_DVIR flag set,
                // and only when a log was returned. The vehicle is taken only when the log's first
                // vehicle entry exists and is non-null.
                if (log.vehiclesOrNew.size > 0 && log.vehiclesOrNew[0] != null) {
                    // what is the vehicle id associated with the first entry of this log?
                    val vehicleId = RealmHelper.getVehicleAt(log, 0).vehicleId

                    // search for the index of this vehicle id
                    for (i in 0 until vehicles.size) {
                        // Every matching item is selected in turn, so the last match wins; with no
                        // match the selection stays at index 0.
                        if (vehicles[i].vehicleId == vehicleId) binding!!.vehicleSpinner.setSelection(i)
                    }
                    if (listener != null) (listener as NewOrEditDVIRActivity).vehicleId = selectedVehicleId
                    // The activity ends up with the log's vehicle id, whether or not the spinner
                    // holds that vehicle.
                    if (listener != null) (listener as NewOrEditDVIRActivity).vehicleId = vehicleId
                }
                // The trailers and notes are set from the log even when the log has no vehicle
                // entry.
                trailers = log.trailersOrEmpty
                binding!!.trailersInput.setText(log.trailersOrEmpty)
                if (listener != null) (listener as NewOrEditDVIRActivity).notes = trailers ?: ""
                // Defect lists are restored only on recreation; a fresh new DVIR keeps its empty
                // lists, and the defect text views are not updated here.
                if (savedInstanceState != null) {
                    vehicleDefectTypes = savedInstanceState.getIntegerArrayList("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_TYPES")
                    vehicleDefectNames = savedInstanceState.getStringArrayList("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_NAMES")
                    vehicleDefectComments = savedInstanceState.getStringArrayList("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_COMMENT")
                    trailerDefectTypes = savedInstanceState.getIntegerArrayList("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_TYPES")
                    trailerDefectNames = savedInstanceState.getStringArrayList("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_NAMES")
                    trailerDefectComments = savedInstanceState.getStringArrayList("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_COMMENT")
                    if (listener != null) (listener as NewOrEditDVIRActivity).setVehicleDefects(vehicleDefectTypes, vehicleDefectNames, vehicleDefectComments)
                    if (listener != null) (listener as NewOrEditDVIRActivity).setTrailerDefects(trailerDefectTypes, trailerDefectNames, trailerDefectComments)
                    updateVehicleDefectsText()
                    updateTrailerDefectsText()
                }
            }
        } else {
            // Edit mode: when d_2.L(getActivity()) is true the Dvir is looked up by dvirId, and
            // otherwise it comes from the log. With no log on that branch, dvir stays null and
            // none of the fields below are filled.
            var dvir: Dvir? = null

            // Update DVIR
            if (d_2.L(getActivity())) {
                // network available, look up the dvir by its id
                dvir = RealmHelper.findById(dvirId, realm.where(Dvir::class.java), "dvirId") as Dvir?
            } else {
                if (log != null) {
                    // no network available, pick the dvir from the log
                    val dvirs = log.dvirListOrNew
                    // Position defaults to 0 when the argument is missing.
                    val position = requireArguments().getInt("com.braneto.gooddeal.gps.POSITION_DVIR", 0)
                    // Falls back to the id lookup when the log has no DVIRs or the position is
                    // past the end; for example, position 3 with 2 DVIRs uses findById.
                    dvir = if (dvirs.size > 0 && position < dvirs.size) {
                        dvirs[position] as Dvir?
                    } else {
                        RealmHelper.findById(dvirId, realm.where(Dvir::class.java), "dvirId") as Dvir?
                    }
                }
            }
            if (dvir != null) {
                // Same last-match-wins selection as in new-DVIR mode, here keyed on the Dvir's
                // vehicle.
                selectedVehicleId = dvir.vehicleId
                for (i in 0 until vehicles.size) {
                    if (vehicles[i].vehicleId == selectedVehicleId) binding!!.vehicleSpinner.setSelection(i)
                }
                if (listener != null) (listener as NewOrEditDVIRActivity).vehicleId = selectedVehicleId
                // trailer numbers separated by commas
                trailers = dvir.trailers.trim { it <= ' ' }.replace(" ".toRegex(), ", ")
                binding!!.trailersInput.setText(trailers)
                if (listener != null) (listener as NewOrEditDVIRActivity).notes = trailers ?: ""

                // get vehicles/trailers defects
                if (savedInstanceState != null) {
                    vehicleDefectTypes = savedInstanceState.getIntegerArrayList("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_TYPES")
                    vehicleDefectNames = savedInstanceState.getStringArrayList("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_NAMES")
                    vehicleDefectComments = savedInstanceState.getStringArrayList("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_COMMENT")
                    trailerDefectTypes = savedInstanceState.getIntegerArrayList("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_TYPES")
                    trailerDefectNames = savedInstanceState.getStringArrayList("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_NAMES")
                    trailerDefectComments = savedInstanceState.getStringArrayList("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_COMMENT")
                } else {
                    // Vehicle defects
                    val vList = dvir.vehicleDefects
                    // Defect fields map onto the three parallel lists: diagnosticCode to names,
                    // statusCode to types, createdBy to comments (as stored on save and sync), so
                    // index i of each list describes the same defect.
                    if (vList?.isNotEmpty() == true) {
                        // Appends to the existing lists rather than replacing them.
                        for (vehicleDvirDefect in vList) {
                            vehicleDefectNames!!.add(vehicleDvirDefect.diagnosticCode)
                            vehicleDefectTypes!!.add(vehicleDvirDefect.statusCode)
                            vehicleDefectComments!!.add(vehicleDvirDefect.createdBy)
                        }
                    }
                    // Trailer defects
                    val tList = dvir.trailerDefects
                    if (tList?.isNotEmpty() == true) {
                        // Same three-way mapping as for vehicle defects, into the trailer lists.
                        for (trailerDvirDefect in tList!!) {
                            trailerDefectNames!!.add(trailerDvirDefect.diagnosticCode)
                            trailerDefectTypes!!.add(trailerDvirDefect.statusCode)
                            trailerDefectComments!!.add(trailerDvirDefect.createdBy)
                        }
                    }
                }
                // The activity gets the lists, which may be null after restore, before the text
                // views are redrawn.
                if (listener != null) (listener as NewOrEditDVIRActivity).setVehicleDefects(vehicleDefectTypes, vehicleDefectNames, vehicleDefectComments)
                if (listener != null) (listener as NewOrEditDVIRActivity).setTrailerDefects(trailerDefectTypes, trailerDefectNames, trailerDefectComments)
                updateVehicleDefectsText()
                updateTrailerDefectsText()
            }
        }
        // The listeners are attached only after the setText calls above, so filling the field from
        // the log or Dvir does not run TextChangeListener.
        binding!!.vehicleSpinner.onItemSelectedListener = SpinnerSelectionListener(3, this)
        binding!!.trailersInput.onFocusChangeListener = DispatchingFocusListener()
        binding!!.trailersInput.addTextChangedListener(TextChangeListener())
        binding!!.vehicleDefectsButton.setOnClickListener(DefectsClickListener(false))
        binding!!.trailerDefectsButton.setOnClickListener(DefectsClickListener(true))
    }

    /**
     * Writes each trailer defect name followed by a newline, so ["Brakes", "Tires"] shows as
     * "Brakes\nTires\n". A null or empty list shows the empty label instead.
     */
    private fun updateTrailerDefectsText() {
        if (trailerDefectNames != null && trailerDefectNames!!.size > 0) {
            binding!!.trailerDefectsEmpty.visibility = View.GONE
            binding!!.trailerDefectsList.visibility = View.VISIBLE
            // Cleared before appending so repeated calls do not stack earlier names.
            binding!!.trailerDefectsList.text = ""
            for (s in trailerDefectNames!!) binding!!.trailerDefectsList.append("$s\n")
        } else {
            binding!!.trailerDefectsEmpty.visibility = View.VISIBLE
            binding!!.trailerDefectsList.visibility = View.GONE
        }
    }

    /**
     * Same as updateTrailerDefectsText, applied to the vehicle defect names and views.
     */
    private fun updateVehicleDefectsText() {
        if (vehicleDefectNames != null && vehicleDefectNames!!.size > 0) {
            binding!!.vehicleDefectsEmpty.visibility = View.GONE
            binding!!.vehicleDefectsList.visibility = View.VISIBLE
            binding!!.vehicleDefectsList.text = ""
            for (s in vehicleDefectNames!!) binding!!.vehicleDefectsList.append("$s\n")
        } else {
            binding!!.vehicleDefectsEmpty.visibility = View.VISIBLE
            binding!!.vehicleDefectsList.visibility = View.GONE
        }
    }

    /**
     * Only RESULT_OK results are used. The whole list set for the request code is replaced, and
     * null data or a missing extra leaves a null list, which shows the empty label.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1 -> {
                    vehicleDefectTypes = data?.getIntegerArrayListExtra("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_TYPES")
                    vehicleDefectNames = data?.getStringArrayListExtra("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_NAMES")
                    vehicleDefectComments = data?.getStringArrayListExtra("com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_COMMENT")
                    if (listener != null) (listener as NewOrEditDVIRActivity).setVehicleDefects(vehicleDefectTypes, vehicleDefectNames, vehicleDefectComments)
                    updateVehicleDefectsText()
                }
                2 -> {
                    trailerDefectTypes = data?.getIntegerArrayListExtra("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_TYPES")
                    trailerDefectNames = data?.getStringArrayListExtra("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_NAMES")
                    trailerDefectComments = data?.getStringArrayListExtra("com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_COMMENT")
                    if (listener != null) (listener as NewOrEditDVIRActivity).setTrailerDefects(trailerDefectTypes, trailerDefectNames, trailerDefectComments)
                    updateTrailerDefectsText()
                }
            }
        }
    }

    /**
     * Any AppCompatActivity host is accepted here; any other host makes attach fail with a
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = try {
            getActivity() as BaseActivity
        } catch (e: ClassCastException) {
            throw ClassCastException("NewOrEditDVIRVehicleFragment must implement EditNewDVIRVehicleInfoInterface")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cached for building Intents, the spinner adapter and Realm setup.
        activity = getActivity() as AppCompatActivity
        try {
            // If the default Realm cannot be opened yet, it is initialised through EldUtils and
            // opened once more; a second failure propagates.
            realm = Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            val status = MyApplication.defaultStatus
            EldUtils.initRealm(activity)
            realm = Realm.getDefaultInstance()
        }

        // get the ids of the DVIR and of the log
        if (arguments != null) {
            // getLong returns 0 for a missing key, the same as when there are no arguments.
            dvirId = requireArguments().getLong("com.braneto.gooddeal.gps.DVIR_ID")
            logId = requireArguments().getLong("com.braneto.gooddeal.gps.LOG_ID")
        }
    }
}
