/*
 * Receives the result of an asynchronous Realm delete for the DVIR list. Both outcomes dismiss the
 * fragment's loading dialog if it is open. On success the list is redrawn first; on error a long
 * toast reports the failure.
 */
package app.belrovan

import android.os.Build
import android.view.Gravity
import android.widget.Toast.LENGTH_LONG
import android.widget.Toast.makeText
import com.braneto.gooddealgps.R
import io.realm.Realm

class DeleteDvirCallbacks(val fragment: DvirListFragment): Realm.Transaction.OnSuccess,
    Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        fragment.alertDialog.apply {
            // The null check is needed because alertDialog is only created on the online path of
            // ConfirmDeleteListener.
            if (this != null && this.isShowing) this.dismiss()
        }
        makeText(fragment.appCompatActivity, fragment.getString(R.string.error_fail_to_delete_dvir), LENGTH_LONG)
            .run {
                // Centering is only applied below API 30, where text toasts still honor
                // setGravity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) setGravity(Gravity.CENTER_VERTICAL,0,0)
                show()
            }
    }

    override fun onSuccess() {
        fragment.showDvirs() //refresh
        fragment.alertDialog.apply {
            if (this != null && this.isShowing) this.dismiss()
        }
    }
}
