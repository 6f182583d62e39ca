/*
 * Replaces the positive button's click handling once the AlertDialog is shown, wiring it to a
 * DriverSaveClickListener that gets this binder's fragment, settings store, inputs, Realm instance
 * and ids.
 */
package app.dialogs

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import app.driver.DriverSettingsStore
import io.realm.Realm

class OnShowButtonBinder(
    val fragment: MissingLocationDialogFragment,
    val prefs: DriverSettingsStore,
    val dialog: AlertDialog,
    val firstInput: EditText,
    val secondInput: EditText,
    val realm: Realm,
    val driverId: String,
    val userId: String
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        val button: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Because the listener is set on the button directly, tapping it runs only
        // DriverSaveClickListener, and the dialog no longer dismisses on its own.
        button.setOnClickListener(
            DriverSaveClickListener(
                fragment,
                prefs,
                dialog,
                firstInput,
                secondInput,
                realm,
                driverId,
                userId
            )
        )
    }
}
