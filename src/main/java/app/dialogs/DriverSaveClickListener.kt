/*
 * Click listener that takes everything the missing-location submit needs when it is constructed
 * and forwards it unchanged on each click.
 */
package app.dialogs

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import app.driver.DriverSettingsStore
import io.realm.Realm

/**
 * OK button of MissingLocationDialogFragment: validates the inputs and saves the location
 * (MissingLocationDialogFragment.submitMissingLocation).
 */
class DriverSaveClickListener(
    val fragment: MissingLocationDialogFragment,
    val prefs: DriverSettingsStore,
    val dialog: AlertDialog,
    val firstInput: EditText,
    val secondInput: EditText,
    val realm: Realm,
    val driverId: String,
    val userId: String
) : View.OnClickListener {
    /**
     * The clicked view is ignored, so every click makes the same call with the values captured at
     * construction.
     */
    override fun onClick(view: View?) {
        MissingLocationDialogFragment.submitMissingLocation(fragment, prefs, dialog, firstInput, secondInput, realm, driverId, userId)
    }
}
