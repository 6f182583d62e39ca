/*
 * Realm transaction that deletes the Dvir whose dvirId field matches. When trackDeletion is set
 * and the id is nonzero, it first records the id in the un_deleted_dvirs preference set.
 */
package app.belrovan

import app.event.Dvir
import app.registration.net.RealmHelper
import io.realm.Realm

class DeleteDvirTransaction
    (private val trackDeletion: Boolean, private val dvirId: Long, val fragment: DvirListFragment)
    : Realm.Transaction {
    override fun execute(realm: Realm) {
        if (trackDeletion && dvirId != 0L) {
            val idSet = fragment.prefs.unDeletedDvirs
            // Ids are stored as strings, so 42 becomes "42", and a repeated id leaves the set
            // unchanged.
            idSet.add(dvirId.toString())
            fragment.prefs.putStringSet("un_deleted_dvirs", idSet)
        }

        (RealmHelper.findById(dvirId, realm.where(Dvir::class.java), "dvirId") as Dvir?)
            ?.deleteFromRealm()
    }
}
