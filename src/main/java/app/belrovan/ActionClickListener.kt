/*
 * Forwards a click to owner.openEditForm with the index fixed at construction, so one listener
 * always opens the same form slot.
 */
package app.belrovan

import android.view.View

class ActionClickListener(private val owner: LogDetailFragment,private val index: Int) : View.OnClickListener {
    override fun onClick(v:View) {
        when (index) {
            0 -> {
                owner.openEditForm(0)
            }

            1 -> {
                owner.openEditForm(1)
            }

            2 -> {
                owner.openEditForm(2)
            }

            3 -> {
                owner.openEditForm(3)
            }

            4 -> {
                owner.openEditForm(4)
            }

            else -> {
                // Any index outside 0 to 4, negatives included, opens form 5.
                owner.openEditForm(5)
            }
        }
    }

}
