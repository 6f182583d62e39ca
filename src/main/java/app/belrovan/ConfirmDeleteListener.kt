/*
 * Handles a click on the delete confirmation dialog for one DVIR and ignores which button index i
 * was pressed. When d_2.L returns true and the id is nonzero, it shows a loading dialog and posts
 * a DeleteDVIRBody on the default EventBus. Otherwise it hands the id to fragment.deleteDvir with
 * true.
 */
package app.belrovan

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.DeleteDVIRBody
import com.bumptech.glide.d_2
import org.greenrobot.eventbus.EventBus

class ConfirmDeleteListener(val fragment: DvirListFragment, val dvirId: Long): DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val isOnline = d_2.L(fragment.requireContext())
        // A false isOnline or an id of 0 skips both the loading dialog and the post.
        if (isOnline && dvirId != 0L) {
            val builder = AlertDialog.Builder(fragment.appCompatActivity)
            builder.setView(View.inflate(fragment.appCompatActivity, R.layout.dialog_loading, null))
            builder.setCancelable(false)
            // The dialog is kept on the fragment so DeleteDvirCallbacks can dismiss it when the
            // delete finishes.
            fragment.alertDialog = builder.create()
            fragment.alertDialog?.show()

            val prefs = fragment.prefs
            // Co-driver credentials are used only when both co-driver fields are non-empty and the
            // driver perspective is off; any other case posts the driver's token and user id.
            if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty()
                    && !prefs.isDriverViewPerspective)
                EventBus.getDefault().post(
                    DeleteDVIRBody(
                        prefs.coDriverToken,
                        prefs.coDriverUserId,
                        dvirId
                    )
                )
            else EventBus.getDefault().post(
                DeleteDVIRBody(
                    prefs.driverToken,
                    prefs.driverUserId,
                    dvirId
                )
            )
        } else fragment.deleteDvir(dvirId, true)
    }

}
