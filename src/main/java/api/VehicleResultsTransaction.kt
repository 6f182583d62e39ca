package api

import app.event.LabeledItem
import app.event.RankedItem
import app.logs.EventLogUtils
import com.braneto.gooddealgps.network.retrofit.results.SelectVehicleResults
import io.realm.Realm

/**
 * Kind 0 stores what selecting a vehicle returned: its unassigned events as RankedItem rows and
 * its users as LabeledItem rows (username, first name, last name, ELD account type).
 */
class VehicleResultsTransaction(private val kind: Int, private val results: SelectVehicleResults?) :
    Realm.Transaction {

    override fun execute(realm: Realm) {
        if (kind != 0 || results == null) return
        results.unAssignEvents?.forEach { model ->
            EventLogUtils.fillEventWriterFromModel(realm.createObject(RankedItem::class.java), model)
        }
        results.userList?.forEach { user ->
            val record = realm.createObject(LabeledItem::class.java)
            record.code = user.eldAccountType
            record.symbol = user.lastName
            record.color = user.firstName
            record.tag = user.username
        }
    }
}
