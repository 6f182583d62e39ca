/*
 * Request body sending events with an offLine flag, plus the token and userId given to UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b
import com.braneto.gooddealgps.network.retrofit.model.EventModel

class ChangeEventsBody(
    token: String,
    userId: String,
    @field:b("offLine") private val offLine: Boolean,
    @field:b("events") val events: List<EventModel>
) : UserBody(token, userId) {

    override fun toString(): String {
        return "ChangeEventsBody(offLine=$offLine, events=$events)"
    }
}
