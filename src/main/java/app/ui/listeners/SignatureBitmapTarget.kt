/*
 * Glide target that puts a loaded signature bitmap into one of two signature screens. Mode 0 casts
 * the owner to SignDVIRActivity and fills its dividerView, and any other mode casts it to
 * SignLogActivity and fills its signaturePad. If the owner does not match the mode, the cast
 * throws ClassCastException. The start, clear and fallback methods do nothing.
 */
package app.ui.listeners

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import com.braneto.gooddealgps.ui.activities.SignDVIRActivity
import com.braneto.gooddealgps.ui.activities.SignLogActivity
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class SignatureBitmapTarget(
    private val owner: BaseActivity,
    private val mode: Int
) : CustomTarget<Bitmap>() {

    override fun onLoadStarted(placeholder: Drawable?) {
        // Nothing to do for either signature screen.
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        when (mode) {
            0 -> (owner as SignDVIRActivity).binding.dividerView.setSignatureBitmap(resource as Bitmap)
            else -> (owner as SignLogActivity).binding.signaturePad.setSignatureBitmap(resource as Bitmap)
        }
    }

    override fun onLoadCleared(drawable: Drawable?) {
    }

    private fun showFallback(drawable: Drawable?) {
    }
}
