/*
 * Opens a legal document for the account-creation screen in whatever app handles a VIEW intent: id
 * 0 opens the terms PDF and any other id opens the privacy policy PDF, each wrapped in a Google
 * Docs viewer URL. Both branches share the same failure path: when no activity can handle the
 * intent, a long toast reports that no browser is installed.
 */
package app.belrovan

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.braneto.gooddealgps.R

class LegalLinkClickListener(private val owner: CreateAccountGeneralFragment, private val id: Int) : View.OnClickListener {
  override fun onClick(v: View?) {
    when (id) {
      0 -> {
        val owner = owner
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse("http://docs.google.com/gview?embedded=true&url=https://portal.fleetapp.example/Terms/TC.pdf")
        try {
          owner.startActivity(i)
        } catch (e: ActivityNotFoundException) {
          val activity = owner.activity
          val text = owner.getString(R.string.error_browser_not_installed)
          // The toast is skipped when the fragment is no longer attached, because activity is then
          // null.
          activity?.let {
            val toast = Toast.makeText(it, text, Toast.LENGTH_LONG)
            // Gravity is set only below Android R, because from R on setGravity has no effect on
            // text toasts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
              toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
          }
        }
      }

      else -> {
        val owner = owner
        val j = Intent(Intent.ACTION_VIEW)
        j.data = Uri.parse("http://docs.google.com/gview?embedded=true&url=https://portal.fleetapp.example/Terms/PrivacyPolicy.pdf")
        try {
          owner.startActivity(j)
        } catch (e: ActivityNotFoundException) {
          val activity = owner.activity
          val text = owner.getString(R.string.error_browser_not_installed)
          activity?.let {
            val toast = Toast.makeText(it, text, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
              toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
          }
        }
      }
    }
  }
}
