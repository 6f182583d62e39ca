/*
 * Turns a click into a VIEW intent for one entry of the fixed DOCUMENTS table, picked by the index
 * given at construction and wrapped in the embedded online viewer address. When no app can handle
 * the intent, a long toast with the no-browser message is shown instead.
 */
package app.ui.listeners

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.GDGDocumentsActivity

/**
 * Opens document index (0 to 4) of GDGDocumentsActivity through the online document viewer, as
 * LegalLinkClickListener does for the terms. The document addresses are placeholders on the same
 * portal host as the terms.
 */
class DocumentClickListener(private val activity: GDGDocumentsActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The index is used as given, so a value outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException here, before any activity is started.
        intent.data = Uri.parse("http://docs.google.com/gview?embedded=true&url=" + DOCUMENTS[index])
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val toast = Toast.makeText(activity, activity.getString(R.string.error_browser_not_installed), Toast.LENGTH_LONG)
            // Toast.setGravity has no effect on text toasts from Android 11 (API 30) on, so it is
            // called only below that level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        }
    }

    companion object {
        private val DOCUMENTS = arrayOf(
            "https://portal.fleetapp.example/Documents/Document1.pdf",
            "https://portal.fleetapp.example/Documents/Document2.pdf",
            "https://portal.fleetapp.example/Documents/Document3.pdf",
            "https://portal.fleetapp.example/Documents/Document4.pdf",
            "https://portal.fleetapp.example/Documents/Document5.pdf"
        )
    }
}
