/*
 * Handles a tap on a chip's remove action by deleting the matching entry from the activity's
 * trailer list (mode 0) or shipping-document list (any other mode), taking the chip out of its
 * group, and then refreshing that field's hint and colour.
 */
package app.ui.listeners

import android.view.View
import com.braneto.gooddealgps.ui.activities.EditFormActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class ChipRemoveClickListener(private val activity: EditFormActivity, private val chip: Chip, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                var trailer: String
                // Only the first entry whose text equals the chip's text is removed, so a
                // duplicate stays in the list. The break right after remove stops the loop, so it
                // never keeps iterating over the list it just changed.
                for (t in activity.trailersList) {
                    trailer = t
                    if (chip.text == trailer) {
                        activity.trailersList.remove(trailer)
                        break
                    }
                }

                (activity.binding.trailersChips as ChipGroup).removeView(chip)
                activity.updateTrailersHint()
                activity.updateTrailersColor()
            }
            else -> {
                var shippingDocument: String
                for (s in activity.shippingDocumentsList) {
                    shippingDocument = s
                    if (chip.text == shippingDocument) {
                        activity.shippingDocumentsList.remove(shippingDocument)
                        break
                    }
                }

                (activity.binding.shippingDocumentsChips as ChipGroup).removeView(chip)
                activity.updateShippingDocumentsHint()
                activity.updateShippingDocumentsColor()
            }
        }
    }
}
