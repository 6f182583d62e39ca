/*
 * Request body that sends the co-driver's user id under the JSON key coDriveruserId, next to the
 * token and userId handled by UserBody; toString prints only that id.
 */
package com.braneto.gooddealgps.network.retrofit.request.body

import com.google.gson.annotations.SerializedName as JsonName

class SwitchDriversBody(
    token: String,
    userId: String,
    @JsonName("coDriveruserId")
    val coDriveruserId: String
) : UserBody(token, userId) {

    override fun toString(): String {
        return "SwitchDriversBody(" +
                "coDriveruserId='$coDriveruserId'" +
                ")"
    }
}
