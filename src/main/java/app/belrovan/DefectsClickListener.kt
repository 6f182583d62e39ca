/*
 * Opens the defect-selection screen for either the fragment's vehicle or its trailer when the
 * bound view is clicked. The fragment's current defect types, names and comments travel as intent
 * extras. The fragment itself starts the activity, so the result comes back to the fragment under
 * request code 1 or 2.
 */
package app.belrovan

import android.content.Intent
import android.view.View
import com.braneto.gooddealgps.ui.activities.TrailerDefectsActivity
import com.braneto.gooddealgps.ui.activities.VehicleDefectsActivity

class DefectsClickListener(val fragment: DefectsFragment, val caseIndex: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // caseIndex 0 picks the vehicle screen; every other value, not only 1, falls through to
        // the trailer screen.
        when (caseIndex) {
            0 -> {
                val intent = Intent(
                    fragment.activity,
                    VehicleDefectsActivity::class.java
                )
                intent.putExtra(
                    "com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_TYPES",
                    fragment.vehicleDefectTypes
                )
                intent.putExtra(
                    "com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_NAMES",
                    fragment.vehicleDefectNames
                )
                intent.putExtra(
                    "com.braneto.gooddeal.gps.SELECTED_VEHICLE_DEFECTS_COMMENT",
                    fragment.vehicleDefectComments
                )
                // Request code 1 marks a vehicle result; the trailer branch below uses 2, so the
                // fragment's result handling can tell the two apart.
                fragment.startActivityForResult(
                    intent,
                    1
                )

            }
            else -> {
                val intent = Intent(
                    fragment.activity,
                    TrailerDefectsActivity::class.java
                )
                intent.putExtra(
                    "com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_TYPES",
                    fragment.trailerDefectTypes
                )
                intent.putExtra(
                    "com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_NAMES",
                    fragment.trailerDefectNames
                )
                intent.putExtra(
                    "com.braneto.gooddeal.gps.SELECTED_TRAILER_DEFECTS_COMMENT",
                    fragment.trailerDefectComments
                )
                fragment.startActivityForResult(intent, 2)

            }
        }
    }


}
