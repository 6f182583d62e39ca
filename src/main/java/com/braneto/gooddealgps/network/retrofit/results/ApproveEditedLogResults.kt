/*
 * Reply model that returns a list of EventModel records under the JSON key events, on top of the
 * BaseResults status fields; toString prints the list through each element's own toString.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName
import com.braneto.gooddealgps.network.retrofit.model.EventModel

class ApproveEditedLogResults(
    success: Boolean,
    errorCode: Int,
    errorMsg: String,
    @JsonName("events")
    val events: List<EventModel>
) : BaseResults(success, errorCode, errorMsg) {

    override fun toString(): String {
        return "ApproveEditedLogResults(" +
                "events=$events" +
                ")"
    }
}
