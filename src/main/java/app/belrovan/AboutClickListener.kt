/*
 * Routes clicks on the about screen to an action picked by the integer the listener was built
 * with. Most ids open a URL string resource through the fragment's openUrl. Id 0 opens a documents
 * activity, 7 opens the phone dialer and 8 opens a mail chooser. AboutFragment creates one
 * instance per view with a fixed id, so the numbers here must match the ones it passes. Any id not
 * listed, such as 13, falls to the else branch.
 */
package app.belrovan

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.GDGDocumentsActivity

/**
 * The view passed to onClick is ignored; what happens depends only on viewId, which is fixed when
 * the listener is built.
 */
class AboutClickListener(private val fragment: AboutFragment, private val viewId: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(viewId) {
            0 -> {
                fragment.startActivity(Intent(fragment.activity, GDGDocumentsActivity::class.java))
            }
            1 -> {
                fragment.openUrl(fragment.getString(R.string.more_address))
            }
            2 -> {
                fragment.openUrl(fragment.getString(R.string.good_deal_gps_address))
            }
            3 -> {
                fragment.openUrl(fragment.getString(R.string.braneto_group_address))
            }
            4 -> {
                fragment.openUrl(fragment.getString(R.string.facebook_address))
            }
            5 -> {
                fragment.openUrl(fragment.getString(R.string.linkedin_address))
            }
            6 -> {
                fragment.openUrl(fragment.getString(R.string.twitter_address))
            }
            7 -> {
                // The dial URI is "tel:" followed by the phone number string resource; ACTION_DIAL
                // only fills in the dialer and does not place the call.
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:" + fragment.getString(R.string.phone_number_text))
                }

                // This checks for a handling app first, because starting an intent that nothing
                // resolves throws ActivityNotFoundException; with no dialer a short toast is shown
                // instead.
                if (intent.resolveActivity(fragment.appCompatActivity.packageManager) != null) {
                    fragment.startActivity(intent)
                } else {
                    val text = fragment.getString(R.string.no_dialer)
                    val toast = Toast.makeText(fragment.appCompatActivity, text, Toast.LENGTH_SHORT)
                    // Gravity is set only below API 30, because newer releases ignore setGravity
                    // on text toasts.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    toast.show()
                }
            }
            8 -> {
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    type = "message/rfc822"
                    data = Uri.parse("mailto:")
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(fragment.getString(R.string.email_address_text)))
                }

                // Wrapping the intent in a chooser lets the user pick which app receives the
                // address passed in EXTRA_EMAIL.
                fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.open_with)))
            }
            9 -> {
                fragment.openUrl(fragment.getString(R.string.good_deal_gps_web_address))
            }
            10 -> {
                fragment.openUrl(fragment.getString(R.string.tutorial1_address))
            }
            11 -> {
                fragment.openUrl(fragment.getString(R.string.tutorial2_address))
            }
            12 -> {
                fragment.openUrl(fragment.getString(R.string.tutorial3_address))
            }
            else -> {
                fragment.openUrl(fragment.getString(R.string.tutorial4_address))
            }
        }
    }
}
