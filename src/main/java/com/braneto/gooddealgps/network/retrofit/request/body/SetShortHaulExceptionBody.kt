/*
 * Request body that turns the short-haul exception on or off for the log found by idLog. It is
 * laid out like SetAdverseDrivingExceptionBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class SetShortHaulExceptionBody(
    token: String,
    userId: String,
    @field:b("idLog")
    val idLog: Long,

    @field:b("useShortHaulException")
    val isUseShortHaulException: Boolean,
) : UserBody(token, userId) {
    /**
     * Leaves token and userId out of the string.
     */
    override fun toString(): String {
        return "SetShortHaulExceptionBody(" +
                "idLog=$idLog, " +
                "isUseShortHaulException=$isUseShortHaulException)"
    }
}
