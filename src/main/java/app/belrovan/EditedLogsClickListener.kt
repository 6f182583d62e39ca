/*
 * On click, opens EditedLogsActivity from the given LogsFragment, passing logId as a Long extra
 * under the LOG_ID key.
 */
package app.belrovan

import android.content.Intent
import android.view.View
import com.braneto.gooddealgps.ui.activities.EditedLogsActivity

class EditedLogsClickListener(val fragment: LogsFragment, val logId: Long) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(fragment.appCompatActivity, EditedLogsActivity::class.java)
        intent.putExtra("com.braneto.gooddeal.gps.LOG_ID", logId)
        fragment.startActivity(intent)
    }
}
