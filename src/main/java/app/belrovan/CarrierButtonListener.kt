/*
 * Handles a click for SignatureFragment by opening the sign-log screen, with the path chosen by
 * mode. Mode 0 calls openSignLogActivity(true) at once. Any other mode first makes sure owner.log
 * holds a LogBase, reloading it by id when needed. It then either blocks with a
 * missing-information dialog or calls openSignLogActivity(false). logId and log are written back
 * onto the owner, so later clicks reuse the reloaded record.
 */
package app.belrovan

import android.app.Dialog
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.braneto.gooddealgps.R
import app.ui.listeners.DialogCancelListener
import io.realm.RealmObject
import app.event.LogBase
import app.registration.net.RealmHelper

class CarrierButtonListener(@JvmField val owner: SignatureFragment, @JvmField val mode: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                owner.openSignLogActivity(true)
                return
            }
            else -> {
                // The log is looked up again by id when it is null or when the RealmObject.e check on it
                // fails.
                if (owner.log == null || !RealmObject.isValid(owner.log)) {
                    // A logId of 0 is taken as unset, so the id is read from the fragment
                    // arguments; without arguments it stays 0 for the lookup.
                    if (owner.logId == 0L && owner.arguments != null) {
                        owner.logId = owner.arguments!!.getLong("com.braneto.gooddeal.gps.LOG_ID")
                    }
                    // The result may still be null when no row matches; a null log skips the check
                    // below and goes on to openSignLogActivity(false).
                    owner.log = RealmHelper.findById(
                        owner.logId, owner.realmDB.where(
                            LogBase::class.java
                        ), "idLog"
                    ) as LogBase?
                }

                // Only drivers flagged ELD compliant are checked; a null or empty list of either
                // shipping documents or trailers is enough to block signing.
                if (owner.prefs.isDriverEldCompliant && owner.log != null
                    && (owner.log!!.getShippingDocuments() == null || owner.log!!.getShippingDocuments()!!
                        .isEmpty() || owner.log!!.getTrailers() == null || owner.log!!.getTrailers()!!
                        .isEmpty())
                ) {

                    val appCompatActivity: AppCompatActivity = owner.appCompatActivity

                    val titleStr: String = owner.getString(R.string.missing_information)
                    val messageStr: String = owner.getString(R.string.missing_information_message)
                    val alertDialog: Dialog = AlertDialog.Builder(
                        appCompatActivity, R.style.LightAlertDialogTheme
                    )
                        .setIcon(R.drawable.ic_block_black)
                        .setTitle(titleStr)
                        .setMessage(messageStr)
                        .setPositiveButton(R.string.ok, DialogCancelListener(19))
                        .create()
                    alertDialog.setCancelable(true)
                    alertDialog.show()
                    // Returning here keeps the sign-log screen closed.
                    return

                } else {
                    owner.openSignLogActivity(false)
                    return
                }
            }
        }
    }

}
