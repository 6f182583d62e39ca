/*
 * Wraps the reply to releasing a vehicle, adding only the event id that Gson reads from the
 * idEvent key.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName

class ReleaseVehicleResults( success: Boolean,  code: Int,  errorMsg: String,
    @field:JsonName("idEvent")
    val idEvent: Int
) : BaseResults(success, code, errorMsg) {

    override fun toString(): String {
        return "ReleaseVehicleResults(idEvent=$idEvent)"
    }

}
