/*
 * Glide target that receives a signature bitmap for the driver (type DRIVER) or the mechanic (any
 * other type). When a load finishes, it shows the bitmap in the matching ImageView, compresses it
 * to PNG and Base64-encodes the bytes into the fragment's driverSignature or mechanicSignature.
 * When signListener is set, it also copies that string into the host NewOrEditDVIRActivity. When
 * Glide clears the load, the matching ImageView gets the placeholder.
 */
package app.belrovan

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Base64
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.ByteArrayOutputStream

class DvirImageTarget(
    private val owner: DvirSignFragment,
    private val type: Int
) : CustomTarget<Bitmap>() {

    /**
     * Both helpers do nothing; clearing the load replaces the shown bitmap with the placeholder.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        when (type) {
            DvirCheckedChangeListener.DRIVER -> {
                owner.binding?.driverSignatureImage?.setImageDrawable(placeholder)
                showPlaceholder(placeholder)
            }
            else -> {
                owner.binding?.mechanicSignatureImage?.setImageDrawable(placeholder)
                showError(placeholder)
            }
        }
    }

    /**
     * Requires the fragment's view to still exist, since both branches read binding with !!.
     */
    override fun onResourceReady(error: Bitmap, transition: Transition<in Bitmap>?) {
        when (type) {
            DvirCheckedChangeListener.DRIVER -> {
                val driverSignatureBitmap = error as Bitmap
                val b = owner.binding!!
                b.driverSignatureImage.setImageBitmap(driverSignatureBitmap)

                val streamDriver = ByteArrayOutputStream()
                // PNG is lossless, so Bitmap.compress ignores the quality value.
                driverSignatureBitmap.compress(Bitmap.CompressFormat.PNG, 30, streamDriver)
                val driverImage = streamDriver.toByteArray()
                // Base64.DEFAULT output includes line breaks, and this exact string is what goes
                // to the activity.
                owner.driverSignature = Base64.encodeToString(driverImage, Base64.DEFAULT)
                if (owner.signListener != null) {
                    (owner.signListener as NewOrEditDVIRActivity).driverSignature = owner.driverSignature
                    (owner.signListener as NewOrEditDVIRActivity).hasCoDriver = owner.signatureChanged
                }
            }
            else -> {
                val mechanicSignatureBitmap = error as Bitmap
                val b2 = owner.binding!!
                b2.mechanicSignatureImage.setImageBitmap(mechanicSignatureBitmap)

                val streamMechanic = ByteArrayOutputStream()
                mechanicSignatureBitmap.compress(Bitmap.CompressFormat.PNG, 30, streamMechanic)
                val mechanicImage = streamMechanic.toByteArray()
                owner.mechanicSignature = Base64.encodeToString(mechanicImage, Base64.DEFAULT)
                // Only coDriverSignature is set here, while the driver branch also updates
                // hasCoDriver.
                if (owner.signListener != null) {
                    (owner.signListener as NewOrEditDVIRActivity).coDriverSignature = owner.mechanicSignature
                }
            }
        }
    }

    /**
     * Called only from onLoadCleared: showPlaceholder for the driver, showError for any other
     * type.
     */
    private fun showPlaceholder(placeholder: Drawable?) {
        // no-op
    }

    private fun showError(errorDrawable: Drawable?) {
        // no-op
    }
}
