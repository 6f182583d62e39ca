/*
 * Request body that lists events by id. Gson writes the List<Long> as a JSON array, and an empty
 * list becomes an empty array.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class SetEventsInactiveBody(
    token: String,
    userId: String,
    @field:b("events")
    val events: List<Long>
):UserBody(token,userId){
    override fun toString(): String {
     return "SetEventsInactiveBody(" +
             "events=$events" +
             ")"
    }
}
