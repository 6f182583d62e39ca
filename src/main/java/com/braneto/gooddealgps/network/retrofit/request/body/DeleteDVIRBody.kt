/*
 * Request body that names one DVIR record by id for deletion, on top of the token and user id
 * passed to UserBody.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName

class DeleteDVIRBody(
    token: String,
    userId: String,
    @SerializedName("dvirId") val dvirId: Long
) : UserBody(token, userId) {

    override fun toString(): String {
        return "DeleteDVIRBody{" +
            "dvirId=" + dvirId +
            '}'
    }
}
