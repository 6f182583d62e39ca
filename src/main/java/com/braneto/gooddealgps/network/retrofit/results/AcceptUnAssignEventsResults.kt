/*
 * Holds a server reply in which BaseResults keeps the success flag and error fields, and Gson
 * fills four lists from the JSON keys of the same names. The lists split the events into accepted
 * and unaccepted models, ids of inactive events, and full EventModel records.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName
import com.braneto.gooddealgps.network.retrofit.model.AcceptedEventsModel
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.model.UnAcceptedEventsModel

class AcceptUnAssignEventsResults(
    isSuccess: Boolean,
    errorCode: Int,
    errorMsg: String,
    @JsonName("acceptedEvents")
    val acceptedEvents: List<AcceptedEventsModel>,
    @JsonName("unAcceptedEvents")
    val unAcceptedEvents: List<UnAcceptedEventsModel>,
    @JsonName("inactiveEventIds")
    val inactiveEventIds: List<Long>,
    @JsonName("events")
    val events: List<EventModel>
) : BaseResults(isSuccess, errorCode, errorMsg) {

    /**
     * Prints unAcceptedEvents before acceptedEvents, the reverse of the constructor order.
     */
    override fun toString(): String {
        return "AcceptUnAssignEventsResults(" +
                "unAcceptedEvents=$unAcceptedEvents" +
                ", acceptedEvents=$acceptedEvents" +
                ", inactiveEventIds=$inactiveEventIds" +
                ", events=$events" +
                ")"
    }
}
