/*
 * Opens NewOrEditDVIRActivity for the Dvir of one list row. It passes false for NEW_DVIR along
 * with the DVIR id, the row position and the fragment's logId.
 */
package app.belrovan

import android.content.Intent
import android.view.View
import app.event.Dvir
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity
import io.realm.RealmObject

class OpenDvirClickListener(val dvir: Dvir, val fragment: DvirListFragment, @JvmField val position: Int):
    View.OnClickListener {
    override fun onClick(v: View?) {
        // A Dvir that has been deleted, or whose Realm is closed, is no longer valid, so the click
        // does nothing.
        if (RealmObject.isValid(dvir)) {
            val dvirId = dvir.id

            val intent = Intent(fragment.appCompatActivity, NewOrEditDVIRActivity::class.java)
            intent.putExtra("com.braneto.gooddeal.gps.NEW_DVIR", false)
            intent.putExtra("com.braneto.gooddeal.gps.DVIR_ID", dvirId)
            intent.putExtra("com.braneto.gooddeal.gps.POSITION_DVIR", position)
            intent.putExtra("com.braneto.gooddeal.gps.LOG_ID", fragment.logId)
            fragment.startActivity(intent)
        }
    }
}
