/*
 * Request body that approves or rejects one edited log by idLog, and isApprove is serialized under
 * the key approve.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as b

class ApproveEditedLogBody(
    token: String,
    userId: String,
    @field:b("idLog") val idLog: Long,
    @field:b("approve") val isApprove: Boolean
) : UserBody(token, userId) {

    override fun toString(): String {
        return "ApproveEditedLogBody(idLog=$idLog, isApprove=$isApprove)"
    }
}
