package db

import app.event.LabeledItem
import app.event.RankedItem
import io.realm.Realm

/**
 * Kind 1 removes the stored unassigned events and users before a newly selected vehicle's ones
 * are stored.
 */
class DatabaseTransaction(private val kind: Int) : Realm.Transaction {

    override fun execute(realm: Realm) {
        if (kind != 1) return
        realm.where(RankedItem::class.java).findAll().deleteAllFromRealm()
        realm.where(LabeledItem::class.java).findAll().deleteAllFromRealm()
    }
}
