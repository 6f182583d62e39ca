package sync

import app.event.Event
import app.registration.net.RealmHelper
import io.realm.Realm

/**
 * Kind 0 marks the event with idEvent as inactive (record status 2), as the invalid events that
 * are then sent to the server with SetEventsInactiveBody.
 */
class EventUpdateTransaction(private val idEvent: Long, private val kind: Int) : Realm.Transaction {

    override fun execute(realm: Realm) {
        if (kind != 0) return
        val event = realm.where(Event::class.java).equalTo("idEvent", idEvent).findFirst() ?: return
        event.setStatusCode(RealmHelper.codeOf(34))
    }
}
