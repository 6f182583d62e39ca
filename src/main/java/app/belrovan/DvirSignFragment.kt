/*
 * Shows and collects the driver and mechanic signatures of a DVIR, with a defects-corrected
 * checkbox for each side. onCreate opens Realm and reads the log and DVIR ids from the arguments.
 * onViewCreated then loads any existing DVIR, takes the signatures from saved state or from the
 * record, renders each one and wires the listeners. Signatures, checkbox flags and
 * signatureChanged are mirrored into the hosting NewOrEditDVIRActivity as they change. Signed
 * images come back through onActivityResult under request codes 1 and 2, and onSaveInstanceState
 * keeps only the two signature strings across recreation.
 */
package app.belrovan

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import app.belrovan.DvirSignClickListener as SignClickListener
import app.belrovan.DvirCheckedChangeListener as SignCheckedChangeListener
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity
import app.eld.util.EldUtils
import app.registration.net.RealmHelper
import databinding.DriverInfoBinding
import io.realm.Realm
import app.event.Dvir
import app.event.LogBase
import java.io.ByteArrayOutputStream

class DvirSignFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the !! accesses below are only valid
     * while the view exists.
     */
    var binding: DriverInfoBinding? = null
    /**
     * Assigned in onAttach; every use casts it to NewOrEditDVIRActivity, so the host must be that
     * activity.
     */
    var signListener: DvirSignListener? = null
    /**
     * Defects-corrected state for the driver side; onResume forwards it to the activity and resets
     * it to false when there are no defects.
     */
    var driverChecked: Boolean = false
    var mechanicChecked: Boolean = false

    /**
     * Taken from the SIGNATURE_CHANGED extra of a driver result and forwarded to the activity's
     * hasCoDriver field.
     */
    var signatureChanged: Boolean = false
    /**
     * Holds either an http URL or Base64 image data; null and the empty default of
     * mechanicSignature are both treated as no signature.
     */
    var driverSignature: String? = null
    var mechanicSignature: String? = ""

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    lateinit var realmDB: Realm
    /**
     * Both ids stay 0 unless the arguments supply them in onCreate; they are used only as lookup
     * keys in onViewCreated.
     */
    var dvirId: Long = 0
    var logId: Long = 0

    /**
     * Captured in onCreate and used as the Glide context and for Realm setup.
     */
    lateinit var appCompatActivity: AppCompatActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflated without attaching; the framework adds the returned view to the container
        // itself.
        val view = inflater.inflate(
            R.layout.driver_info,
            container,
            false
        )
        bindViews(view)
        return view
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Only an existing DVIR is loaded: arguments must be present and the NEW_DVIR flag false.
        // Missing arguments are handled as a new DVIR.
        if (arguments != null && !requireArguments().getBoolean("com.braneto.gooddeal.gps.NEW_DVIR")) {
            // When this check on the activity passes, the record is fetched straight from Realm by
            // dvirId; otherwise it is taken from the owning log's list.
            val dvir = if (com.bumptech.glide.d_2.L(activity)) {
                val query = realmDB.where(Dvir::class.java)
                RealmHelper.findById(
                    dvirId,
                    query,
                    "dvirId"
                ) as Dvir?
            } else {
                val logQuery = realmDB.where(LogBase::class.java)
                val log = RealmHelper.findById(
                    logId,
                    logQuery,
                    "idLog"
                ) as LogBase?
                log?.let {
                    val dvirList = it.dvirListOrNew
                    val position = requireArguments().getInt("com.braneto.gooddeal.gps.POSITION_DVIR", 0)
                    // The POSITION_DVIR argument picks the entry. With a list of 2 and position 2
                    // the bound check fails, and the DVIR is looked up by dvirId instead. A
                    // missing log leaves dvir null.
                    if (dvirList.isNotEmpty() && position < dvirList.size) {
                        dvirList[position]
                    } else {
                        val dvirQuery = realmDB.where(Dvir::class.java)
                        RealmHelper.findById(
                            dvirId,
                            dvirQuery,
                            "dvirId"
                        ) as Dvir?
                    }
                }
            }

            // Saved signatures take precedence over the stored record, so signatures captured
            // before recreation are kept; in that case the checkboxes are not set from the record.
            if (savedInstanceState != null) {
                driverSignature = savedInstanceState.getString("signature_driver")
                mechanicSignature = savedInstanceState.getString("signature_mechanic")
            } else if (dvir != null) {
                driverSignature = dvir.driverSignature
                mechanicSignature = dvir.signatureMechanic
                driverChecked = dvir.isDefectsCorrected
                binding!!.driverCheckBox.isChecked = driverChecked
                mechanicChecked = dvir.isDefectsNeedNotBeCorrected
                binding!!.mechanicCheckBox.isChecked = mechanicChecked
            }
        } else {
            if (savedInstanceState != null) {
                driverSignature = savedInstanceState.getString("signature_driver")
                mechanicSignature = savedInstanceState.getString("signature_mechanic")
            }
            // For a new DVIR the flags start from whatever the checkboxes show at this point.
            driverChecked = binding!!.driverCheckBox.isChecked
            mechanicChecked = binding!!.mechanicCheckBox.isChecked
        }

        // A signature is either a URL or Base64-encoded image data
        if (!driverSignature.isNullOrEmpty()) {
            binding!!.driverSignatureImage.visibility = View.VISIBLE
            binding!!.driverEditView.visibility = View.VISIBLE
            binding!!.driverSignButton.visibility = View.GONE

            // A URL is loaded asynchronously through Glide into a DvirImageTarget built with index
            // 0, the driver side; driverSignature keeps the URL string.
            if (driverSignature!!.startsWith("http")) {
                val requestManager = Glide.with(appCompatActivity)
                requestManager.setDefaultRequestOptions(RequestOptions())
                val requestBuilder = requestManager.asBitmap().load(driverSignature)
                requestBuilder.into(DvirImageTarget(this, 0))
            } else {
                var bitmap: Bitmap? = null
                // Base64 data is decoded here; if it is not a valid image, decodeByteArray returns
                // null and the string is left unchanged.
                val decodedString = Base64.decode(driverSignature?.toByteArray(), Base64.DEFAULT)
                bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)

                if (bitmap != null) {
                    binding!!.driverSignatureImage.setImageBitmap(bitmap)
                    val baos = ByteArrayOutputStream()
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 30, baos)

                    // The stored string is replaced by a Base64 PNG re-encoding of the decoded
                    // bitmap, so whatever image format was stored is passed on as PNG.
                    driverSignature = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                }
            }
        } else {
            binding!!.driverSignatureImage.visibility = View.GONE
            binding!!.driverEditView.visibility = View.GONE
            binding!!.driverSignButton.visibility = View.VISIBLE
        }
        // The mechanic side repeats the driver logic with its own views and with index 1 for the
        // Glide target.
        if (!mechanicSignature.isNullOrEmpty()) {
            binding!!.mechanicSignatureImage.visibility = View.VISIBLE
            binding!!.mechanicEditView.visibility = View.VISIBLE
            binding!!.mechanicSignButton.visibility = View.GONE

            if (mechanicSignature!!.startsWith("http")) {
                val requestManager = Glide.with(appCompatActivity)
                requestManager.setDefaultRequestOptions(RequestOptions())
                val requestBuilder = requestManager.asBitmap().load(mechanicSignature)
                requestBuilder.into(DvirImageTarget(this, 1))
            } else {
                var bitmap: Bitmap? = null
                val decodedString = Base64.decode(mechanicSignature?.toByteArray(), Base64.DEFAULT)
                bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)

                if (bitmap != null) {
                    binding!!.mechanicSignatureImage.setImageBitmap(bitmap)
                    val baos = ByteArrayOutputStream()
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 30, baos)
                    mechanicSignature = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                }
            }
        } else {
            binding!!.mechanicSignatureImage.visibility = View.GONE
            binding!!.mechanicEditView.visibility = View.GONE
            binding!!.mechanicSignButton.visibility = View.VISIBLE
        }
        (signListener as NewOrEditDVIRActivity?)?.driverSignature = driverSignature
        (signListener as NewOrEditDVIRActivity?)?.hasCoDriver = signatureChanged
        (signListener as NewOrEditDVIRActivity?)?.coDriverSignature = mechanicSignature
        // Listeners are attached only after the stored checkbox states have been applied above.
        // Index 0 or 1 tells the shared listener classes which side fired; the click listener uses
        // 0–1 for the edit views and 2–3 for the sign buttons.
        binding!!.driverCheckBox.setOnCheckedChangeListener(SignCheckedChangeListener(this, 0))
        binding!!.mechanicCheckBox.setOnCheckedChangeListener(SignCheckedChangeListener(this, 1))
        binding!!.driverEditView.setOnClickListener(SignClickListener(this, 0))
        binding!!.mechanicEditView.setOnClickListener(SignClickListener(this, 1))
        binding!!.driverSignButton.setOnClickListener(SignClickListener(this, 2))
        binding!!.mechanicSignButton.setOnClickListener(SignClickListener(this, 3))
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        // Cancelled or failed results change nothing. With RESULT_OK, data must not be null,
        // because both branches dereference it.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Code 1 carries the driver signature plus the changed flag; code 2 carries only
                // the mechanic signature.
                1 -> {
                    driverSignature =
                        data!!.getStringExtra("com.braneto.gooddeal.gps.SIGNATURE")
                    signatureChanged =
                        data.getBooleanExtra(
                            "com.braneto.gooddeal.gps.SIGNATURE_CHANGED",
                            false
                        )
                    (signListener as NewOrEditDVIRActivity?)?.driverSignature = driverSignature
                    (signListener as NewOrEditDVIRActivity?)?.hasCoDriver = signatureChanged
                    var bitmap: Bitmap? = null
                    if (!driverSignature.isNullOrEmpty()) {
                        binding!!.driverSignatureImage.visibility = View.VISIBLE
                        binding!!.driverEditView.visibility = View.VISIBLE
                        binding!!.driverSignButton.visibility = View.GONE

                        // Unlike in onViewCreated, a returned signature is always decoded as
                        // Base64, with no URL check.
                        val decodedString =
                            Base64.decode(driverSignature?.toByteArray(), Base64.DEFAULT)
                        bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                        binding!!.driverSignatureImage.setImageBitmap(bitmap)
                    } else {
                        binding!!.driverSignatureImage.visibility = View.GONE
                        binding!!.driverEditView.visibility = View.GONE
                        binding!!.driverSignButton.visibility = View.VISIBLE
                    }
                }

                2 -> {
                    mechanicSignature =
                        data!!.getStringExtra("com.braneto.gooddeal.gps.SIGNATURE")
                    (signListener as NewOrEditDVIRActivity?)?.coDriverSignature = mechanicSignature
                    var bitmap: Bitmap? = null
                    if (!mechanicSignature.isNullOrEmpty()) {
                        binding!!.mechanicSignatureImage.visibility = View.VISIBLE
                        binding!!.mechanicEditView.visibility = View.VISIBLE
                        binding!!.mechanicSignButton.visibility = View.GONE

                        val decodedString =
                            Base64.decode(mechanicSignature?.toByteArray(), Base64.DEFAULT)
                        bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                        binding!!.mechanicSignatureImage.setImageBitmap(bitmap)
                    } else {
                        binding!!.mechanicSignatureImage.visibility = View.GONE
                        binding!!.mechanicEditView.visibility = View.GONE
                        binding!!.mechanicSignButton.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun bindViews(view: View) {
        binding = DriverInfoBinding.bind(view)

    }

    /**
     * Only the signatures are saved; onViewCreated reads these keys back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(
            "signature_driver",
            driverSignature
        )
        outState.putString(
            "signature_mechanic",
            mechanicSignature
        )
    }

    override fun onResume() {
        super.onResume()
        val dvirActivity = signListener!! as NewOrEditDVIRActivity
        // Counts the defects in both lists held by the activity. For example, 2 vehicle and 0
        // trailer defects give 2, which shows both checkboxes.
        val defectsSize = dvirActivity.vehicleDefectTypes.size + dvirActivity.trailerDefectTypes.size
        // With no defects, both boxes are hidden and both flags cleared, so the activity receives
        // false below.
        if (defectsSize == 0) {
            binding!!.driverCheckBox.visibility = View.GONE
            binding!!.mechanicCheckBox.visibility = View.GONE
            driverChecked = false
            mechanicChecked = false
        } else {
            binding!!.driverCheckBox.visibility = View.VISIBLE
            binding!!.mechanicCheckBox.visibility = View.VISIBLE
            // At most one checkbox is set by this step: when both flags are true, only the driver
            // box is checked here.
            if (driverChecked) {
                binding!!.driverCheckBox.isChecked = true
            } else if (mechanicChecked) {
                binding!!.mechanicCheckBox.isChecked = true
            }
        }
        (signListener as NewOrEditDVIRActivity?)?.trailerInspected = driverChecked
        (signListener as NewOrEditDVIRActivity?)?.certified = mechanicChecked
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast fails for any host that does not implement DvirSignListener, and the
            // rethrown exception stops the fragment from attaching to such an activity.
            signListener = activity as DvirSignListener
        } catch (castException: ClassCastException) {
            throw ClassCastException("NewOrEditDVIRSignFragment must implement EditNewDVIRSignInfoInterface")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appCompatActivity = activity as AppCompatActivity
        // If the retry after initRealm also fails, the exception propagates out of onCreate.
        realmDB = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            // Realm is not set up yet: initialize it and retry
            EldUtils.initRealm(appCompatActivity)
            Realm.getDefaultInstance()
        }
        // getLong returns 0 for an absent key, so missing ids stay 0.
        if (arguments != null) {
            logId = requireArguments().getLong("com.braneto.gooddeal.gps.LOG_ID")
            dvirId = requireArguments().getLong("com.braneto.gooddeal.gps.DVIR_ID")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view hierarchy be collected while the fragment itself
        // lives on, for example on the back stack.
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Realm instances are reference-counted per thread, so this close balances the
        // getDefaultInstance call in onCreate.
        realmDB.close()
    }
}
