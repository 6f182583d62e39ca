/*
 * Wraps the server reply to a driving reassignment, adding the list of reassigned events, read
 * from the events key, to the base reply fields.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName
import com.braneto.gooddealgps.network.retrofit.model.EventModel

/**
 * List of events reassigned.
 */
class ReassignDrivingResults( success: Boolean,  code: Int,  errorMsg: String,
    @field:JsonName("events")
    val events: List<EventModel>
) : BaseResults(success, code, errorMsg) {

    override fun toString(): String {
        return "ReassignDrivingResults(events=$events)"
    }

}
