/*
 * Click handler that opens SignDVIRActivity to capture a signature, started through owner so the
 * result is delivered to that fragment. DRIVER and REMOVE_DRIVER both send the driver extra with
 * request code 1. MECHANIC and any other type send the mechanic extra with request code 2.
 */
package app.belrovan

import android.content.Intent
import android.view.View
import com.braneto.gooddealgps.ui.activities.SignDVIRActivity

class DvirSignClickListener(
    private val owner: DvirSignFragment,
    private val type: Int
) : View.OnClickListener {

    companion object {
        const val DRIVER = 0
        const val MECHANIC = 1
        const val REMOVE_DRIVER = 2
    }

    override fun onClick(v: View) {
        when (type) {
            DRIVER, REMOVE_DRIVER -> {
                val intent = Intent(owner.appCompatActivity, SignDVIRActivity::class.java)
                intent.putExtra("com.braneto.gooddeal.gps.EXTRA_SIGN_DRIVER", 1)
                owner.startActivityForResult(intent, 1)
            }
            else -> {
                val intent = Intent(owner.appCompatActivity, SignDVIRActivity::class.java)
                intent.putExtra("com.braneto.gooddeal.gps.EXTRA_SIGN_MECHANIC", 2)
                owner.startActivityForResult(intent, 2)
            }
        }
    }
}
