/*
 * Handles three actions on the log-signing screen: clearing the signature pad, saving the
 * signature, and closing. Saving is refused with a top snackbar while signatureCleared is set.
 * Otherwise it encodes the pad's transparent bitmap as Base64 PNG, picks an annotation number,
 * steps pendingCount, and starts an asynchronous Realm transaction built from two
 * SignLogSaveTransaction objects and a SignLogCallback. Once that transaction is started the
 * listener returns, so finish() runs on the save path only when an exception is thrown first.
 */
package app.ui.listeners

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.SignLogActivity
import com.bumptech.glide.d_2
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref
import com.androidadvance.topsnackbar.TSnackbar as TopMessage

class SignLogClickListener(
    private val activity: SignLogActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        with(activity) {
            when (action) {
                0 -> {
                    // clear() also marks the pad empty.
                    binding.signaturePad.clear()
                    // The save action checks this flag, so after a clear a save shows the
                    // enter-signature snackbar until the flag is reset.
                    signatureCleared = true
                }

                1 -> if (signatureCleared) {
                    val snackBar = TopMessage.make(
                        binding.mainLayout,
                        getString(R.string.enter_signature),
                        0
                    )
                    val params = snackBar.view.layoutParams as CoordinatorLayout.LayoutParams
                    // Top of the screen, full width.
                    params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackBar.view.layoutParams = params
                    snackBar.view.setBackgroundColor(ContextCompat.getColor(this, 2131100460))
                    snackBar.view.findViewById<TextView>(2131296940).setTextColor(Color.WHITE)
                    snackBar.show()
                } else {
                    try {
                        val compressedSignImage: String
                        val signatureBitmap =
                            binding.signaturePad.getTransparentSignatureBitmap()
                        val baos =
                            ByteArrayOutputStream()
                        // A null bitmap gives an empty string instead of failing.
                        compressedSignImage = signatureBitmap?.let { bitmap ->
                            bitmap.compress(Bitmap.CompressFormat.PNG, 30, baos)
                            Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                        } ?: ""
                        val currentTime = System.currentTimeMillis()

                        val annotation: Int
                        // When vehicleId is the current vehicle's, the stored
                        // sequence number plus one is used and saved back. Otherwise the value comes from d_2.t,
                        // or 0 if that throws.
                        if (vehicleId == prefs.getCurrentVehicleId()) {
                            // If sequenceNumber is 7, annotation becomes 8 and 8 is stored for the
                            // next signature on the same vehicle.
                            annotation = prefs.sequenceNumber + 1
                            prefs.setSequenceNumber(annotation)
                        } else {
                            // For another vehicle the number comes from d_2.t, and any exception
                            // it throws gives 0.
                            annotation = try {
                                d_2.t(vehicleId, realmDB)
                            } catch (ignored: Exception) {
                                0
                            }
                        }

                        try {
                            // A count of 0 jumps to 41, 49 stays at 49, and any other value n
                            // becomes n+1, for example 41→42 and 48→49.
                            pendingCount = when (pendingCount) {
                                0 -> 41
                                49 -> 49
                                else -> pendingCount + 1
                            }
                            // Shared between the transaction and its success callback.
                            val transactionResult = Ref.ObjectRef<String>()
                            transactionResult.element = ""
                            val result = SignLogSaveTransaction(
                                this,
                                currentTime,
                                transactionResult,
                                annotation,
                                compressedSignImage
                            )
                            val result1 = SignLogSaveTransaction(
                                this,
                                compressedSignImage,
                                currentTime,
                                annotation,
                                transactionResult
                            )
                            val result2 = SignLogCallback(this, 0)
                            // In Realm's executeTransactionAsync, result runs as the transaction,
                            // result1 as the success callback and result2 as the error callback,
                            // and transactionResult is the object both SignLogSaveTransaction
                            // instances hold.
                            realmDB.executeTransactionAsync(result, result1, result2)
                            // Returning skips the finish() below, so the screen stays open while
                            // the transaction runs.
                            return
                        } catch (ignored: Exception) {
                        }
                    } catch (ignored: Exception) {
                    }
                    // Reached only after one of the two catch blocks has swallowed an exception.
                    finish()
                }
                else -> finish()
            }
        }
    }
}
