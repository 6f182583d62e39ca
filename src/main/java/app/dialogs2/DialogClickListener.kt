/*
 * Handles a dialog button press by acting on the mode fixed at construction. Mode 1 opens the
 * system date settings, and mode 0 opens VehiclesActivity. Modes 3 and 4 call d_2.l0 when d_2.L
 * returns true; otherwise they show a network-unavailable message. Every other mode opens the
 * app's store listing, trying the market URI, then the web URL, then an error dialog.
 */
package app.dialogs2

import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.ui.listeners.DialogCancelListener
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.VehiclesActivity
import com.bumptech.glide.d_2

/**
 * mode selects the action: 0 opens VehiclesActivity, 1 opens date settings, 3 and 4 share one
 * branch, and 2, 5 (the Update button of the app-update dialog, d_2.t0) and every other value open
 * the store listing.
 */
class DialogClickListener(@JvmField val context: Context, @JvmField val mode: Int) : DialogInterface.OnClickListener {
    /**
     * The which argument is ignored, so every button this listener is attached to triggers the
     * same action for a given mode.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {

        when (mode) {
            1 -> {
                context.startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
                // The dialog is dismissed only after the settings activity has been started.
                dialog.dismiss()
            }
            2 -> {
                val packageName = context.packageName
                try {
                    // The market scheme is tried first; if no installed app handles it,
                    // ActivityNotFoundException sends control to the web-URL fallback below.
                    context.startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")))
                } catch (ignored: ActivityNotFoundException) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    // The intent is checked with resolveActivity before it is started, so the web
                    // fallback cannot throw; a null result shows an error dialog instead.
                    if (intent.resolveActivity(context.packageManager) == null) {
                        val title = context.getString(R.string.no_activity_available_title)
                        val message = context.getString(R.string.no_activity_available)
                        val builder = AlertDialogBuilder(context, R.style.AlertDialogStyle)
                        builder.setIcon(R.drawable.ic_baseline_error_24px)
                        builder.setTitle(title)
                        builder.setMessage(message)
                        builder.setPositiveButton(R.string.ok, DialogCancelListener(19))
                        val alertDialog: Dialog = builder.create()
                        // The error dialog is cancelable, so the back button or a touch outside
                        // can close it as well as its OK button.
                        alertDialog.setCancelable(true)
                        alertDialog.show()
                    } else {
                        context.startActivity(intent)
                    }
                }
            }
            3,4 -> {
                // When d_2.L returns false, the dialog is cancelled before the network error text
                // is passed to d_2.z0.
                if (d_2.L(context)) {
                    d_2.l0(context)
                } else {
                    dialog.cancel()
                    val message = context.getString(R.string.error_network_not_available)
                    d_2.z0(context, message)
                }
            }

             // Unlike modes 1, 3 and 4, this branch neither dismisses nor cancels the dialog
             // itself.
             0 -> context.startActivity(Intent(context, VehiclesActivity::class.java))

            else -> {
                // Mode 5, the app-update dialog's Update button, lands here. Same steps as mode 2,
                // so unknown modes also open the store listing.
                val packageName = context.packageName
                // This must stay identical to mode 2's steps, so any change there must be repeated
                // here.
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")))
                } catch (ignored: ActivityNotFoundException) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    if (intent.resolveActivity(context.packageManager) == null) {
                        val title = context.getString(R.string.no_activity_available_title)
                        val message = context.getString(R.string.no_activity_available)
                        val builder = AlertDialogBuilder(context, R.style.AlertDialogStyle)
                        builder.setIcon(R.drawable.ic_baseline_error_24px)
                        builder.setTitle(title)
                        builder.setMessage(message)
                        builder.setPositiveButton(R.string.ok, DialogCancelListener(19))
                        val alertDialog: Dialog = builder.create()
                        alertDialog.setCancelable(true)
                        alertDialog.show()
                    } else {
                        context.startActivity(intent)
                    }
                }
            }
        }
    }

}
