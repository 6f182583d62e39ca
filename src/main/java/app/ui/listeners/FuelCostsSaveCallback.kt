package app.ui.listeners

import com.braneto.gooddealgps.ui.activities.AddOrEditFuelCostsActivity
import io.realm.Realm
import app.event.StoredItem

/**
 * Realm transaction chosen by kind: 0 builds and stores a new StoredItem from the activity's
 * fields, and every other value deletes the activity's fuelCost from the realm.
 */
class FuelCostsSaveCallback(
    private val activity: AddOrEditFuelCostsActivity,
    private val kind: Int,
) : Realm.Transaction {

    override fun execute(realm: Realm) {
        when (kind) {
            0 -> {
            val item = StoredItem()

            // appPreferences must be set before the transaction runs, or the !! throws.
            val appPreferences = activity.appPreferences!!
            // coDriverUserId is used only when both tokens are non-empty and the view is not the
            // driver perspective; every other case uses driverUserId.
            val title: String = if (appPreferences.coDriverToken.isNotEmpty()) {
                if (appPreferences.driverToken.isNotEmpty()) {
                    if (appPreferences.isDriverViewPerspective) appPreferences.driverUserId else appPreferences.coDriverUserId
                } else appPreferences.driverUserId
            } else appPreferences.driverUserId

            item.title = title
            item.startTime = activity.fuelCostId
            item.endTime = appPreferences.currentVehicleId
            item.sortOrder = activity.dateTimeMillis
            item.weight = activity.price
            item.rating = activity.quantity
            item.label = activity.refNumber
            item.description = activity.state
            item.note = activity.notes
            item.duration = activity.odometer

            realm.copyToRealmOrUpdate(item)
        }
            1 -> {
            // Kind 1 requires fuelCost to be set, because the !! throws otherwise; kind 2 and
            // above skip the call when it is null.
            activity.fuelCost!!.deleteFromRealm()
        }
            2 -> {
            if (activity.fuelCost != null)
                activity.fuelCost!!.deleteFromRealm()
        }
            else -> {
            if (activity.fuelCost != null)
                activity.fuelCost!!.deleteFromRealm()
        }
        }
    }
}
