/*
 * Reply model carrying a list of events and a flag that Gson reads from the JSON key forceInactive
 * into the property isForceInactive. Because the key has no is prefix, the annotation value, not
 * the property name, decides which key is read.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName
import com.braneto.gooddealgps.network.retrofit.model.EventModel

class ChangeEventResults(
    isSuccess: Boolean,
    errorCode: Int,
    errorMsg: String,
    @JsonName("forceInactive")
    val isForceInactive: Boolean,
    @JsonName("events")
    val events: List<EventModel>
) : BaseResults(isSuccess, errorCode, errorMsg) {

    override fun toString(): String {
        return "ChangeEventResults(" +
                "isForceInactive=$isForceInactive" +
                ", events=$events" +
                ")"
    }
}
