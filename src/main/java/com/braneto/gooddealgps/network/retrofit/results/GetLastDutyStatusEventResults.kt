package com.braneto.gooddealgps.network.retrofit.results

import com.google.gson.annotations.SerializedName as b

/**
 * Helper class that stores details about result status of request invoked on server.
 */
class GetLastDutyStatusEventResults(
    success: Boolean,
    code: Int,
    errorMsg: String,

    @b("eventType")
    val eventType: Int,

    @b("idEvent")
    val idEvent: Long

) : BaseResults(success, code, errorMsg) {

    /**
     * Only eventType and idEvent are printed, and the success, code and errorMsg status values are
     * left out.
     */
    override fun toString(): String = "GetLastDutyStatusEventResults(eventType=$eventType, idEvent=$idEvent)"
}
