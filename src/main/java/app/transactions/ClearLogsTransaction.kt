package app.transactions

import app.event.ItemBase
import app.event.LabeledItem
import app.event.RankedItem
import app.event.Vehicle
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.events.Event
import com.google.firebase.events.EventHandler
import io.realm.Realm

/**
 * Realm transaction that clears stored rows before they are replaced: without a kind (forced
 * logout) the whole database, 2 the stored vehicles, 3 the maintenance messages, 4 what selecting
 * the vehicle stored, its unassigned events and users (after the vehicle is released; the driver's
 * logs stay). As a task listener or as the event
 * handler that DriverSettingsSync subscribes for DataCollectionDefaultChange (kind 17) it has
 * nothing to do.
 */
class ClearLogsTransaction(private val kind: Int = 0) : Realm.Transaction, OnCompleteListener<Any?>,
    EventHandler<Any?> {

    override fun execute(realm: Realm) {
        when (kind) {
            2 -> realm.where(Vehicle::class.java).findAll().deleteAllFromRealm()
            3 -> realm.where(ItemBase::class.java).findAll().deleteAllFromRealm()
            4 -> {
                realm.where(RankedItem::class.java).findAll().deleteAllFromRealm()
                realm.where(LabeledItem::class.java).findAll().deleteAllFromRealm()
            }
            else -> realm.deleteAll()
        }
    }

    override fun onComplete(task: Task<Any?>) {
    }

    override fun handle(event: Event<Any?>) {
    }
}
