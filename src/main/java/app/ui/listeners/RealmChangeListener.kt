/*
 * A Realm.Transaction whose execute body, chosen by mode, deactivates, deletes, marks rejected or
 * reactivates the given RankedItem. Any other mode deletes the item whose idEvent equals its
 * modifiedAt.
 */
package app.ui.listeners

import io.realm.Realm
import app.event.RankedItem

class RealmChangeListener(private val log: RankedItem?, private val mode: Int) : Realm.Transaction {

    override fun execute(realm: Realm) {
        when (mode) {
            0 -> log!!.active = false
            1 -> log!!.deleteFromRealm()
            2 -> log!!.deleteFromRealm()
            // Only this mode tolerates a null log, and every other mode throws on null.
            3 -> log?.isRejected = true
            4 -> log!!.active = true
            else -> {
                val pending = realm.where(RankedItem::class.java).equalTo("idEvent", log!!.modifiedAt).findFirst()
                pending?.deleteFromRealm()
            }
        }
    }
}
