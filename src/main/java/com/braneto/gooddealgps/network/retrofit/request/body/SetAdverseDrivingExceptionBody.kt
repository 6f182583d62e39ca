/*
 * Request body that turns the adverse driving exception on or off for the log found by idLog, with
 * token and userId passed to UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class SetAdverseDrivingExceptionBody(
    token: String,
    userId: String,
    @field:b("idLog")
    val idLog: Long,

    @field:b("useAdverseDrivingException")
    val isUseAdverseDrivingException: Boolean,
    ) : UserBody(token, userId) {
    /**
     * Leaves token and userId out of the string.
     */
    override fun toString(): String {
        return "SetAdverseDrivingExceptionBody(" +
                "idLog=$idLog, " +
                "isUseAdverseDrivingException=$isUseAdverseDrivingException)"
    }
}
