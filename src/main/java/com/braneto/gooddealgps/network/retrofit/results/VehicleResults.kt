/*
 * Wraps the reply that lists vehicles; the list is declared nullable, so callers must handle a
 * reply where vehicles is null.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName
import com.braneto.gooddealgps.network.retrofit.model.VehiclesModel

class VehicleResults( success: Boolean,  code: Int,  errorMsg: String,
    @field:JsonName("vehicles")
    val vehicles: List<VehiclesModel>?
) : BaseResults(success, code, errorMsg) {

    override fun toString(): String {
        return "VehicleResults(vehicles=$vehicles)"
    }

}
