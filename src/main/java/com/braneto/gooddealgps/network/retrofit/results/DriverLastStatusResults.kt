/*
 * Reply model with an optional event type, read from the JSON key idEventType, and an optional
 * Long timestamp. Callers must handle a reply that lacks either value, which toString then prints
 * as null.
 */
package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as JsonName

class DriverLastStatusResults(
    success: Boolean,
    errorCode: Int,
    errorMsg: String,
    @JsonName("idEventType")
    val eventType: Int?,
    @JsonName("timestamp")
    val timestamp: Long?
) : BaseResults(success, errorCode, errorMsg) {

    override fun toString(): String {
        return "DriverLastStatusResults(" +
                "eventType=$eventType" +
                ", timestamp=$timestamp" +
                ")"
    }
}
