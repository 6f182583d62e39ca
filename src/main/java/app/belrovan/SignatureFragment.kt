/*
 * Displays the signature of one stored log and lets the driver sign it or sign it again. onCreate
 * reads the log id and flags from the arguments and opens a Realm instance that stays open until
 * onDestroy. onCreateView builds the binding that onResume relies on. Each onResume reloads the
 * log, switches between the sign button and the signature image, and loads that image from an http
 * value, from a Base64 preference, or from the log's own Base64 data.
 */
package app.belrovan

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.eld.util.EldUtils
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.SignLogActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.d_2
import app.app.util.BuilderContext
import com.bumptech.glide.request.RequestOptions
import app.driver.DriverSettingsStore
import app.event.LogBase
import app.registration.net.RealmHelper
import io.realm.Realm
import java.lang.IllegalStateException

class SignatureFragment : Fragment() {
  var logId: Long = 0
  var log: LogBase? = null
  lateinit var realmDB: Realm
  lateinit var prefs: DriverSettingsStore
  lateinit var appCompatActivity: AppCompatActivity
  var reCertify = false
  var todayLog = false
  var date = ""

  /**
   * Views of the inflated layout: sign button (firstView), signature image (secondView),
   * title text (thirdView) and hint text (fourthView).
   */
  var binding: BuilderContext? = null

  /**
   * Closes the Realm opened in onCreate; realmDB is lateinit, so this assumes onCreate completed.
   */
  override fun onDestroy() {
    super.onDestroy()
    realmDB.close()
  }

  /**
   * Drops the binding together with the view; onResume dereferences binding with !!, so it must
   * run only while a view exists.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(2131492981, container, false)
    // Id of the view being looked up, reported if it is missing from the layout
    var missingId = 2131296420
    // Each lookup is cast and null-checked in turn, and missingId is updated before each one, so
    // the exception below names the first view that was not found.
    val signButton = d_2.s(view, missingId) as Button?
    if (signButton != null) {
      missingId = 2131296657
      val signatureImage = d_2.s(view, missingId) as ImageView?
      if (signatureImage != null) {
        missingId = 2131297053
        val titleText = d_2.s(view, missingId) as TextView?
        if (titleText != null) {
          missingId = 2131297057
          val hintText = d_2.s(view, missingId) as TextView?
          if (hintText != null) {
            // The root is cast to ScrollView, so the layout's root must be one or this throws
            // ClassCastException.
            val root = view as ScrollView
            binding = BuilderContext(root, signButton, signatureImage, titleText, hintText, 20)
            return root
          }
        }
      }
    }
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  override fun onResume() {
    super.onResume()
    // Reloaded on every resume, so changes made to the log while another activity was in front
    // show up on return.
    log = RealmHelper.findById(logId, realmDB.where(LogBase::class.java), "idLog") as LogBase?
    if (log != null && log!!.signature != null && log!!.signature.isEmpty()) {
      (binding!!.firstView as Button).visibility = View.VISIBLE
      (binding!!.secondView as ImageView).visibility = View.GONE
      (binding!!.fourthView as TextView).visibility = View.GONE
    } else {
      (binding!!.firstView as Button).visibility = View.GONE
      (binding!!.secondView as ImageView).visibility = View.VISIBLE
      (binding!!.fourthView as TextView).visibility = View.VISIBLE
      // This branch is reached when the log is missing, its signature is null, or the signature is
      // non-empty. Only a non-empty signature leads to any image loading, so a null signature
      // leaves the image view visible but unset.
      if (log != null) {
        if (log!!.signature != null && log!!.signature.length > 0) {
          if (log!!.signature.contains("http")) {
            // When d_2.L returns false, the http signature is not fetched; instead the driver's
            // last signature, stored as Base64 in prefs, is shown if it decodes to a bitmap.
            if (d_2.L(appCompatActivity)) {
              Glide.with(appCompatActivity)
                  .setDefaultRequestOptions(RequestOptions())
                  .asDrawable()
                  .load(log!!.signature)
                  .into(binding!!.secondView as ImageView)
            } else {
              if (prefs.driverLastSignature.length>0){
                var bitmap: Bitmap? = null
                val signatureBytes = Base64.decode(prefs.driverLastSignature.toByteArray(), Base64.DEFAULT)
                // decodeByteArray returns null for bytes that are not an image, and in that case
                // the image view is left unchanged.
                bitmap = BitmapFactory.decodeByteArray(signatureBytes, 0, signatureBytes.size)
                if (bitmap!=null){
                  (binding!!.secondView as ImageView).setImageBitmap(bitmap)
                }
              }
            }
          } else{
            // A signature without "http" is treated as Base64 image data and decoded the same way
            // as the stored preference.
            var bitmap: Bitmap? = null
            val signature = log?.signature
            if (signature != null && signature.length > 0) {
              val signatureBytes = Base64.decode(signature.toByteArray(), Base64.DEFAULT)
              bitmap = BitmapFactory.decodeByteArray(signatureBytes, 0, signatureBytes.size)
            }
            if (bitmap != null) {
              (binding!!.secondView as ImageView).setImageBitmap(bitmap)
            }
          }
        }
        // Re-certification overrides the display chosen above: the button comes back with the
        // sign-this-log text, and the image and the hint are hidden.
        if(reCertify) {
          (binding!!.thirdView as TextView).text = getString(R.string.re_certify_and_sign)
          (binding!!.firstView as Button).visibility = View.VISIBLE
          (binding!!.firstView as Button).setText(R.string.sign_this_log)
          (binding!!.secondView as ImageView).visibility = View.GONE
          (binding!!.fourthView as TextView).visibility = View.GONE
        }
      }
    }

    (binding!!.fourthView as TextView).setOnClickListener(CarrierButtonListener(this, 0))

    (binding!!.firstView as Button).setOnClickListener(CarrierButtonListener(this, 1))
  }

  /**
   * Starts SignLogActivity for this log; clearSignature is the only extra not taken from the
   * fragment's fields.
   */
  fun openSignLogActivity(clearSignature: Boolean) {
    val intent = Intent(appCompatActivity, SignLogActivity::class.java)
    intent.putExtra("com.braneto.gooddeal.gps.LOG_ID", logId)
    intent.putExtra("clear_signature", clearSignature)
    intent.putExtra("com.braneto.gooddeal.gps.RE_CERTIFY", reCertify)
    intent.putExtra("com.braneto.gooddeal.gps.TODAY_LOG", todayLog)
    intent.putExtra("com.braneto.gooddeal.gps.DATE", date)
    startActivity(intent)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    appCompatActivity = activity as AppCompatActivity
    // If getDefaultInstance throws IllegalStateException, Realm is initialised through
    // EldUtils and the call is retried once. A second failure propagates.
    realmDB = try {
      Realm.getDefaultInstance()
    } catch (e: IllegalStateException) {
      EldUtils.initRealm(appCompatActivity)
      Realm.getDefaultInstance()
    }
    prefs = DriverSettingsStore(appCompatActivity)
    // Without arguments the defaults stay in place: log id 0, both flags false and an empty date.
    if (arguments != null) {
      logId = requireArguments().getLong("com.braneto.gooddeal.gps.LOG_ID")
      reCertify = requireArguments().getBoolean("com.braneto.gooddeal.gps.RE_CERTIFY")
      todayLog = requireArguments().getBoolean("com.braneto.gooddeal.gps.TODAY_LOG")
      // The two-argument getString returns the empty default when the key is absent, which keeps
      // date non-null.
      date = requireArguments().getString("com.braneto.gooddeal.gps.DATE", "")
    }
  }
}
