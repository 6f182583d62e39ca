/*
 * Opens a settings screen when clicked, choosing the activity from the index fixed at
 * construction. The owning fragment starts each activity, with its host activity as the Intent
 * context.
 */
package app.belrovan

import android.content.Intent
import android.view.View
import com.braneto.gooddealgps.ui.activities.AccountActivity
import com.braneto.gooddealgps.ui.activities.CarrierActivity
import com.braneto.gooddealgps.ui.activities.ChangePasswordActivity
import com.braneto.gooddealgps.ui.activities.LogsSettingsActivity
import com.braneto.gooddealgps.ui.activities.NotificationsActivity

class SettingsClickListener(
    private val fragment: SettingsFragment,
    private val id: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // 0 opens logs settings, 1 the account, 2 password change and 3 the carrier screen. Any
        // other value, including negatives, falls to the notifications screen.
        when (id) {
            0 -> fragment.startActivity(Intent(fragment.activity, LogsSettingsActivity::class.java))
            1 -> fragment.startActivity(Intent(fragment.activity, AccountActivity::class.java))
            2 -> fragment.startActivity(Intent(fragment.activity, ChangePasswordActivity::class.java))
            3 -> fragment.startActivity(Intent(fragment.activity, CarrierActivity::class.java))
            else -> fragment.startActivity(Intent(fragment.activity, NotificationsActivity::class.java))
        }
    }
}
