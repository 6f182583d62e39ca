/*
 * Shows a signature pad for a DVIR and returns the drawn signature to the caller as Base64-encoded
 * PNG text. When the intent's EXTRA_SIGN_DRIVER is 1, onCreate preloads the pad from saved
 * instance state or, failing that, from the driver's or co-driver's last stored signature. It
 * decodes Base64 text inline, or loads a URL through Glide into SignatureBitmapTarget. The save
 * action encodes the pad and puts the signature and a changed flag into the result.
 * onSaveInstanceState stores the pad, the URL and the starting signature, so a recreation restores
 * both the drawing and the baseline for that flag.
 */
package com.braneto.gooddealgps.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.appcompat.app.AppCompatActivity
import com.androidadvance.topsnackbar.TSnackbar
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.databinding.ActivitySignBinding
import com.bumptech.glide.Glide
import androidx.core.content.ContextCompat as ColorUtils
import app.dispatch.TaskDispatcher
import com.bumptech.glide.request.RequestOptions
import app.ui.listeners.ClickDispatcher
import app.ui.listeners.SignatureBitmapTarget
import java.io.ByteArrayOutputStream

class SignDVIRActivity : AppCompatActivity() {

  companion object {
    const val DEFAULT_ID = 0
  }

  lateinit var binding: ActivitySignBinding
  /**
   * Base64 text of the signature the screen started with; after a save it holds the newly encoded
   * one.
   */
  private var signature: String? = null
  private var signatureUrl: String? = null
  /**
   * Read by the save action: while it is true no result is returned and a prompt is shown instead.
   */
  var signatureMissing = false
  var signatureEnabled = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivitySignBinding.inflate(layoutInflater, null, false)
    val view = binding.root
    this.setContentView(view)
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    val sharedPreferences = this.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)


    /**
     * Sign for driver
     * */if (this.intent.getIntExtra("com.braneto.gooddeal.gps.EXTRA_SIGN_DRIVER", DEFAULT_ID) == 1) { // Check for saved state
      // After a recreation the pad image comes from saved state rather than from prefs, so strokes
      // drawn before it are kept.
      if (savedInstanceState != null) { // Get last driver signature
        signature = savedInstanceState.getString("com.braneto.gooddeal.gps.SIGNATURE")
        signatureUrl = savedInstanceState.getString("com.braneto.gooddeal.gps.SIGNATURE_URL")
      } else { // Check driver/co-driver perspective
        // Co-driver values are used only when both the co-driver token and user id are set and the
        // perspective flag, which defaults to true, is false.
        if ((sharedPreferences.getString("co_driver_token", "") ?: "").isNotEmpty() && (sharedPreferences.getString("co_driver_user_id", "") ?: "").isNotEmpty() && !sharedPreferences.getBoolean("driver_view_perspective", true)) {
          // Get last co-driver signature
          signature = sharedPreferences.getString("co_driver_last_signature", "") ?: ""
          signatureUrl = sharedPreferences.getString("co_driver_last_signature_url", "") ?: ""
        } else {
          // Get last driver signature
          signature = sharedPreferences.getString("driver_last_signature", "") ?: ""
          signatureUrl = sharedPreferences.getString("driver_last_signature_url", "") ?: ""
        }
      } // Check driver signature
      // Inline Base64 text wins over the URL; the URL is fetched only when no text is available.
      if (signature != null && signature!!.isNotEmpty()) { // Set driver signature
        val byteRepresentation: ByteArray?
        var bytesLength = 0
        var bitmap: Bitmap? = null
        if (signature != null) {
          bytesLength = signature!!.toByteArray().size
        }
        // The text is decoded from the string's bytes. If BitmapFactory cannot decode the result
        // it returns null, and the pad receives that null.
        if (bytesLength > 0) {
          val signatureBytes = Base64.decode(signature!!.toByteArray(), Base64.DEFAULT)
          byteRepresentation = signatureBytes
          bitmap = BitmapFactory.decodeByteArray(byteRepresentation, 0, byteRepresentation.size)
        }
        binding.dividerView.setSignatureBitmap(bitmap)
      } else if (signatureUrl != null && signatureUrl!!.isNotEmpty()) { // Set driver signature (get it from server)
        val requestManager = Glide.with(this)
        requestManager.setDefaultRequestOptions(RequestOptions())
        val requestBuilder = requestManager.asBitmap()
          .load(signatureUrl)
        // Glide loads asynchronously, so the pad may be filled after onCreate has returned.
        requestBuilder.into(SignatureBitmapTarget(this, 0))
      }
      // Up to here, signature held the restored pad image; it is now replaced by LAST_SIGNATURE,
      // the signature the screen first opened with. The changed check on save therefore compares
      // against the original and not against the restored strokes.
      if (savedInstanceState != null) { // Restore the signature the screen started with
        signature = savedInstanceState.getString("com.braneto.gooddeal.gps.LAST_SIGNATURE")
      }
    } // Add a press listener
    binding.root.setOnClickListener(ClickDispatcher(3, this))
    // Add a signature listener
    binding.dividerView.setOnSignedListener(TaskDispatcher(6, this))
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.activity_save_signature, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        finish() // Close this activity
        true
      }
      R.id.action_save -> { // Check if driver signed
        if (signatureMissing) { // Show message to driver
          val snackBar = TSnackbar.make(binding.mainLayout, getString(R.string.enter_signature), 0)
          val snackBarView: TSnackbar.SnackbarLayout = snackBar.view
          (snackBarView.layoutParams as CoordinatorLayout.LayoutParams).gravity = 55
          snackBarView.layoutParams = snackBarView.layoutParams

          snackBarView.setBackgroundColor(ColorUtils.getColor(this, R.color.color_error_2))
          val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
          textView.setTextColor(Color.WHITE)

          snackBar.show()
        } else { // Return result
          val returnIntent = Intent()

          val view = binding.dividerView
          // An empty pad still returns RESULT_OK, but with an intent that carries no extras.
          if (!view.isEmpty()) {
            val signatureBitmap: Bitmap? = view.getTransparentSignatureBitmap()

            // Get old signature
            val lastSignature = signature
            // Check if an actual signature exists
            signature = if (signatureBitmap != null) {
              val byteArrayOutputStream = ByteArrayOutputStream()
              // PNG is lossless, so Android ignores the quality value 30 for this format.
              signatureBitmap.compress(Bitmap.CompressFormat.PNG, 30, byteArrayOutputStream)
              val byteArray = byteArrayOutputStream.toByteArray()
              Base64.encodeToString(byteArray, Base64.DEFAULT)
            } else {
              ""
            }

            // Check if signature was changed
            val signatureChanged = lastSignature != null && lastSignature != signature

            // Add results
            returnIntent.putExtra("com.braneto.gooddeal.gps.SIGNATURE", signature)
            returnIntent.putExtra("com.braneto.gooddeal.gps.SIGNATURE_CHANGED", signatureChanged)
          }
          // Set result & finish activity
          setResult(Activity.RESULT_OK, returnIntent)
          finish()
        }
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  /**
   * Uses getSignatureBitmap rather than the transparent variant used on save. The pad image goes
   * under the SIGNATURE key that onCreate decodes, and the current signature field goes under
   * LAST_SIGNATURE as the baseline for the changed check.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    val view = binding.dividerView
    val signatureBitmap: Bitmap? = view.getSignatureBitmap()
    val padSignature = if (signatureBitmap != null) {
      val byteArrayOutputStream = ByteArrayOutputStream()
      signatureBitmap.compress(Bitmap.CompressFormat.PNG, 30, byteArrayOutputStream)
      val byteArray = byteArrayOutputStream.toByteArray()
      Base64.encodeToString(byteArray, Base64.DEFAULT)
    } else {
      ""
    }
    outState.putString("com.braneto.gooddeal.gps.SIGNATURE", padSignature)
    outState.putString("com.braneto.gooddeal.gps.SIGNATURE_URL", signatureUrl)
    outState.putString("com.braneto.gooddeal.gps.LAST_SIGNATURE", signature)
    super.onSaveInstanceState(outState)
  }

}
